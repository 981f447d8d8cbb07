/*
 * Runs the app's main screen: a bottom bar of tabs that swap fragments inside R.id.fl_fragment,
 * plus the network calls made at launch. onCreate wires the tab clicks, fires a simulated home
 * click, and builds a Handler that messages can use to switch tabs or reset cached fragments. It
 * then sends a login, a version check and a V-coin record request. Each request goes through the
 * inherited getRequest or postRequest with the shared mStringCallback, and the integer id passed
 * with the request picks its branch in onResponse. The version check can lead to a config request
 * that hides or shows the wallet tabs, and a QR scan leads to a store lookup that opens
 * PayActivity.
 */
package com.evlebex.dlw.mystore_user.ui.activity;

import and.utils.activity_fragment_ui.ToastUtils;
import and.utils.data.check.EmptyCheck;
import and.utils.data.file2io2data.SharedUtils;
import and.utils.data.info.AppUtils;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.Util.MessageManager;
import com.evlebex.dlw.mystore_user.Util.Utils;
import com.evlebex.dlw.mystore_user.base.BaseActivity;
import com.evlebex.dlw.mystore_user.ui.fragment.DirectorCardFragment;
import com.evlebex.dlw.mystore_user.ui.fragment.HomePageFragment1;
import com.evlebex.dlw.mystore_user.ui.fragment.MyFragment;
import com.evlebex.dlw.mystore_user.ui.fragment.NearFrament;
import com.evlebex.dlw.mystore_user.ui.fragment.VcoinFragment;
import com.evlebex.dlw.mystore_user.ui.view.PaySuccessDialog;
import com.evlebex.dlw.mystore_user.ui.view.TipDialog;
import com.evlebex.dlw.mystore_user.widght.ColorProgressBar;
import com.evlebex.dlw.mystore_user.widght.UpdateAppDialog;
import com.evlebex.dlw.mystore_user.widght.UpdateAppProgressDialog;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity1 extends BaseActivity {


    private FragmentManager mFragmentManager;
    /**
     * Transaction opened by setAllNoSelect; a tab click fills it with hide, add and show calls and
     * then commits it, so it is only meaningful within one click handler.
     */
    private FragmentTransaction mFragmentTransaction;

    /**
     * Cached copy of the login flag, refreshed in onCreate and onStart. The V-coin and My tabs
     * read this copy, while the scan button asks SharedUtils directly.
     */
    private boolean mIsLogin;

    //5个首页要显示的页面
    private MyFragment mMyFragment;
    /**
     * Each fragment is created on the first click of its tab and kept, so later clicks only show
     * it again. Handler messages 0 and 10 drop three of these references.
     */
    private DirectorCardFragment mDirectorCardFragment;
    private HomePageFragment1 mHomePageFragment1;
    private VcoinFragment mVcoinFragment;

    /**
     * Set to 1, 2, 3 or 4 by the home, nearby, V-coin and My tab clicks. The V-coin and My tabs
     * set it even when the user is not logged in. The director card tab leaves it unchanged.
     */
    public static int mNeedBackTag = 1;//需要回退的位置  默认为1


    public Handler mHandler;
    private JSONObject mMemberInfoJson;
    private JSONObject mVCoinjsonObject;
    /**
     * Static, so it keeps its value across new instances of this activity in the same process. It
     * is set true when the record response arrives and cleared by handler messages 0 and 10.
     */
    private static boolean mIsAlive = false;//是否已获取过+n个V币的记录
    private PaySuccessDialog mPaySuccessDialog;
    private TipDialog mTipDialog;
    private UpdateAppDialog mUpdateAppDialog;
    private UpdateAppProgressDialog mUpdateAppProgressDialog;
    private WebView mWebView;
    private NearFrament mNearFrament;
    private ColorProgressBar mColorProgressBar;
    /**
     * Request code the scan button passes to startActivityForResult; onActivityResult only handles
     * results that carry it.
     */
    public static final int REQUEST_CODE = 111;
    private final int ACTIVITY_RESULT_SCAN = 1;

    //跳转到商家页面获取的信息
    private JSONObject mStoreJson;
    /**
     * Raw text of the config response handled under id 36.
     */
    private String mIsVcionGone;//是否要隐藏v币 积分线

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main1);

        // Clears the window background, so only the layout draws behind the content.
        getWindow().setBackgroundDrawable(null);

        mIsLogin = SharedUtils.isLogin();

        // Must be set before setOnClicklistener, because that method ends with a simulated home
        // click that opens a transaction from this manager.
        mFragmentManager = getSupportFragmentManager();

        setOnClicklistener();

        // Each message code maps to a tab click or a reset. Codes not listed here are ignored.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case 0:
                        // Codes 0 and 10 switch to home first, so the other fragments are hidden
                        // while their references still exist. The three references are then
                        // dropped, so the next visit to those tabs builds and adds new instances.
                        // Clearing mIsAlive lets getWRecord fetch the record again.
                        findViewById(R.id.homepage).callOnClick();
                        mVcoinFragment = null;
                        mMyFragment = null;
                        mDirectorCardFragment = null;
                        mIsAlive = false;
                        break;
                    case 3:
                        // Codes 3 and 8 both run the V-coin tab click, which also sends message 9
                        // through MessageManager.
                        findViewById(R.id.vjb).callOnClick();
                        break;
                    case 4:
                        findViewById(R.id.wd).callOnClick();
                        break;
                    case 8://这是刷新VCoinFragment
                        findViewById(R.id.vjb).callOnClick();
                        break;
                    case 10:
                        findViewById(R.id.homepage).callOnClick();
                        mVcoinFragment = null;
                        mMyFragment = null;
                        mDirectorCardFragment = null;
                        mIsAlive = false;
                        break;
                    case 12:
                        findViewById(R.id.fj).callOnClick();
                        break;
                    case 13:
                        // Code 13 re-runs getWRecord, which does nothing when the user is logged
                        // out or the record was already fetched.
                        getWRecord();
                        break;
                }
            }
        };
        // Registered so that messages routed through MessageManager reach the switch above;
        // onDestroy removes it.
        MessageManager.getInstance().addHandler(mHandler);

        // These requests are sent one after another without waiting for replies, and their replies
        // are told apart only by the id each request carries.
        initStringBack();
        login();
        updateApp();
        getWRecord();


    }
    //刷新用户的信息状态
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen. A nonzero Status in the reply (id 8) opens a
        // TipDialog.
        getAccountInformation();
    }

    //用于记录当前登录状态
    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes the cached flag, so a login done in LoginActivity unlocks the V-coin and My
        // tabs when the user comes back.
        mIsLogin = SharedUtils.isLogin();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending messages so no queued tab click runs on a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);//清空handler的内存
        MessageManager.getInstance().removeHandler(mHandler);
        // Clears every registered handler, not only this one.
        MessageManager.getInstance().removeAllHandler();
    }



    /**
     * 判断用户是否需要显示+n个V币动画
     */
    private void getWRecord() {
        // Both conditions must hold. After a record arrives, mIsAlive stays true until message 0
        // or 10 clears it.
        if (SharedUtils.isLogin() && !mIsAlive) {
            getUserWRecord();
        }
    }

    /**
     * 初始化支付成功的弹框
     */
    private void initPaySuccessDialog() {
        // The dialog is built once and reused. It is shown before the reply sets its text, so case
        // 10 updates content that is already on screen.
        if (mPaySuccessDialog == null) {
            mPaySuccessDialog = new PaySuccessDialog(mActivity);
            mPaySuccessDialog.setNoBtnListen();
        }
        mPaySuccessDialog.show();
    }

    /**
     * 获取 + n个v币的接口
     */
    private void getUserWRecord() {
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("userId", SharedUtils.getMemberId());
        // Reply handled under id 10.
        getRequest(parmas, "https://api.shop.example/business/GetUserWDetails", mStringCallback, 10);
    }

    /**
     * 获取用户的信息状态
     */
    private void getAccountInformation() {
        HashMap<String, String> parmas = new HashMap<>();
        System.out.println("====>url:https://api.shop.example/Account/GetAccount/" + SharedUtils.getMemberId());
        // The member id goes in the URL path, so the parameter map stays empty. Reply handled
        // under id 8.
        getRequest(parmas, "https://api.shop.example/Account/GetAccount/" + SharedUtils.getMemberId(), mStringCallback, 8);
    }

    /**
     * 请求判断应用是否需要更新
     */
    private void updateApp() {
        HashMap<String, String> parmas = new HashMap<>();
        // Reply handled under id 29.
        getRequest(parmas, "https://api.shop.example/app/GetAppVision?type=3", mStringCallback, 29);
    }

    /**
     * 获取商家信息
     *
     * @param userId 商家的id
     */
    private void getStoreMessage(String userId) {
        // Only this request shows the loading dialog. onAfter dismisses it after every request,
        // whatever its id.
        mLoadingDiaolg.show();
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("userId", userId);
        // Reply handled under id 54.
        getRequest(parmas, "https://api.shop.example/api/BusinessAPI/GetStoreInfo", mStringCallback, 54);
    }

    //二维码回调页
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理扫描结果
        if (requestCode == REQUEST_CODE) {
            if (null != data) {
                // A missing data intent or empty extras ends handling quietly.
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                // Type 1 carries the decoded text, which is used as the store's user id. Type 2
                // shows a failure toast. Any other type is ignored.
                if (bundle.getInt("result_type") == 1) {
                    String result = bundle.getString("result_string");
                    getStoreMessage(result);
                } else if (bundle.getInt("result_type") == 2) {
                    Toast.makeText(MainActivity1.this, "解析二维码失败", Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    /**
     * 版本号的值：前三段每段占三位，缺少或不是数字的段按0算，如 1.2.10 为 1002010
     */
    private static int versionValue(String versionName) {
        // The dot is escaped because split takes a regular expression.
        String[] s = versionName.split("\\.");
        int value = 0;
        for (int i = 0; i < 3; i++) {
            // Each pass shifts the value left by three decimal digits. For "2.0", the missing
            // third segment counts as 0, giving 2000000. For "1.1000.3", "1000" fails the
            // one-to-three-digit pattern, giving 1000003.
            value = value * 1000 + (i < s.length && s[i].matches("\\d{1,3}") ? Integer.valueOf(s[i]) : 0);
        }
        // At most 999999999, which fits in an int.
        return value;
    }

    /**
     * 登录
     */
    private void login() {
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("Name", SharedUtils.getLoginName());
        // Sends the saved login name and a saved value read through SharedUtils, with a fixed
        // fallback when none is stored. The reply under id 1 logs the user out unless it reports
        // success.
        parmas.put("Password", SharedUtils.get("mmpd", "nopsw"));
        postRequest(parmas, "https://api.shop.example/Account/Login", mStringCallback, 1);
    }

    /**
     * 获取钱包是否要隐藏
     */
    private void getConfig() {
        HashMap<String, String> parmas = new HashMap<>();
        // Reply handled under id 36, which sets the visibility of the wallet tabs.
        getRequest(parmas, "https://api.shop.example/api/options/GetSetConfig/AWShow", mStringCallback, 36);
    }

    private void setOnClicklistener() {
        //首页
        findViewById(R.id.homepage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNeedBackTag = 1;
                // setAllNoSelect opens the transaction that dismissAllFragment and the lines below
                // use, so it must run first.
                setAllNoSelect();
                dismissAllFragment();
                ((ImageView) findViewById(R.id.iv_homepage)).setImageResource(R.drawable.bn_zy_h);
                ((TextView) findViewById(R.id.tv_homapage)).setTextColor(Color.parseColor("#F94C48"));
                //判断如果对应的fragment为空初始化添加那么就不需要重新初始化,否则就显示出来
                if (mHomePageFragment1 == null) {
                    // A new fragment is added to the container and shown in the same transaction
                    // as the hides.
                    mHomePageFragment1 = new HomePageFragment1();
                    mFragmentTransaction.add(R.id.fl_fragment, mHomePageFragment1);
                    mFragmentTransaction.show(mHomePageFragment1);
                } else {
                    mFragmentTransaction.show(mHomePageFragment1);
                }
                // commitAllowingStateLoss lets the commit go ahead even after the activity state
                // is saved, for example when a handler message triggers the click. The change may
                // then be missing after a restore.
                mFragmentTransaction.commitAllowingStateLoss();

                // Every home visit refreshes the account status; the nearby, scan, V-coin and My
                // clicks do the same.
                getAccountInformation();
            }
        });
        //附近
        findViewById(R.id.fj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNeedBackTag = 2;
                setAllNoSelect();
                dismissAllFragment();
                ((ImageView) findViewById(R.id.iv_fj)).setImageResource(R.drawable.bn_fj_h);
                ((TextView) findViewById(R.id.tv_fj)).setTextColor(Color.parseColor("#F94C48"));
                if (mNearFrament == null) {
                    mNearFrament = new NearFrament();
                    mFragmentTransaction.add(R.id.fl_fragment, mNearFrament);
                    mFragmentTransaction.show(mNearFrament);
                } else {
                    mFragmentTransaction.show(mNearFrament);
                }
                mFragmentTransaction.commitAllowingStateLoss();

                getAccountInformation();
            }
        });
        //扫描付
        findViewById(R.id.smf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the live login state rather than mIsLogin. The result of the scan comes
                // back through onActivityResult with REQUEST_CODE.
                if (SharedUtils.isLogin()) {
                    Intent intent = new Intent(MainActivity1.this, CaptureActivity.class);
                    startActivityForResult(intent, REQUEST_CODE);
                } else {
                    startActivity(new Intent(mActivity, LoginActivity.class));
                }
                getAccountInformation();
            }
        });
        //v币交易
        findViewById(R.id.vjb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNeedBackTag = 3;
                // When the cached flag is false, the tab and fragments stay as they are and only
                // the login screen opens.
                if (mIsLogin) {
                    setAllNoSelect();
                    dismissAllFragment();
                    ((ImageView) findViewById(R.id.iv_vjb)).setImageResource(R.drawable.hongbaoon);
                    ((TextView) findViewById(R.id.tv_vjb)).setTextColor(Color.parseColor("#F94C48"));
                    if (mVcoinFragment == null) {
                        mVcoinFragment = new VcoinFragment();
                        mFragmentTransaction.add(R.id.fl_fragment, mVcoinFragment);
                        mFragmentTransaction.show(mVcoinFragment);
                    } else {
                        mFragmentTransaction.show(mVcoinFragment);
                    }
                    mFragmentTransaction.commitAllowingStateLoss();
                    // Sent after the commit, so the V-coin fragment is already added when the
                    // refresh request goes out.
                    MessageManager.getInstance().sendMessage(9, new Object());//刷新面板
                } else {
                    startActivity(new Intent(mActivity, LoginActivity.class));
                }
                getAccountInformation();
            }
        });
        //我得
        findViewById(R.id.wd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNeedBackTag = 4;
                if (mIsLogin) {
                    setAllNoSelect();
                    dismissAllFragment();
                    ((ImageView) findViewById(R.id.iv_wd)).setImageResource(R.drawable.bn_wd_h);
                    ((TextView) findViewById(R.id.tv_wd)).setTextColor(Color.parseColor("#F94C48"));
                    if (mMyFragment == null) {
                        mMyFragment = new MyFragment();
                        mFragmentTransaction.add(R.id.fl_fragment, mMyFragment);
                        mFragmentTransaction.show(mMyFragment);
                    } else {
                        mFragmentTransaction.show(mMyFragment);
                    }
                    mFragmentTransaction.commitAllowingStateLoss();
                } else {
                    startActivity(new Intent(mActivity, LoginActivity.class));
                }
                getAccountInformation();
            }
        });
        //董事卡
        findViewById(R.id.dsk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This tab has no login check and does not refresh the account.
                setAllNoSelect();
                dismissAllFragment();
                ((ImageView) findViewById(R.id.iv_dsk)).setImageResource(R.drawable.bn_dsk_h);
                ((TextView) findViewById(R.id.tv_dsk)).setTextColor(Color.parseColor("#F94C48"));
                if (mDirectorCardFragment == null) {
                    mDirectorCardFragment = new DirectorCardFragment();
                    mFragmentTransaction.add(R.id.fl_fragment, mDirectorCardFragment);
                }
                // Runs for both a new and an existing fragment, which folds together the two
                // branches the other tabs write out.
                mFragmentTransaction.show(mDirectorCardFragment);
                mFragmentTransaction.commitAllowingStateLoss();
            }
        });
        //附近商圈
        findViewById(R.id.fjsq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a separate screen instead of switching fragments. Its visibility is set by
                // the reply under id 36.
                Intent intent = new Intent(MainActivity1.this, BusinessCircleListActivity.class);
                startActivity(intent);
            }
        });
        // Selects the home tab at startup, which also creates the home fragment and requests
        // account information.
        findViewById(R.id.homepage).callOnClick();//模拟一次首页点击
    }

    /**
     * 隐藏所有的底部导航栏的背景色
     */
    private void setAllNoSelect() {
        // Each call starts a fresh transaction. Every caller commits it before another click can
        // start a new one.
        mFragmentTransaction = mFragmentManager.beginTransaction();
        ((ImageView) findViewById(R.id.iv_homepage)).setImageResource(R.drawable.bn_zy);
        ((TextView) findViewById(R.id.tv_homapage)).setTextColor(Color.parseColor("#5E5E66"));
        ((ImageView) findViewById(R.id.iv_fj)).setImageResource(R.drawable.bn_fj);
        ((TextView) findViewById(R.id.tv_fj)).setTextColor(Color.parseColor("#5E5E66"));
        ((ImageView) findViewById(R.id.iv_vjb)).setImageResource(R.drawable.hongbaooff);
        ((TextView) findViewById(R.id.tv_vjb)).setTextColor(Color.parseColor("#5E5E66"));
        ((ImageView) findViewById(R.id.iv_wd)).setImageResource(R.drawable.bn_wd);
        ((TextView) findViewById(R.id.tv_wd)).setTextColor(Color.parseColor("#5E5E66"));
        ((ImageView) findViewById(R.id.iv_dsk)).setImageResource(R.drawable.bn_dsk);
        ((TextView) findViewById(R.id.tv_dsk)).setTextColor(Color.parseColor("#5E5E66"));
    }

    /**
     * 隐藏所有的Fragment
     */
    private void dismissAllFragment() {
        // Only fragments already created are hidden; null ones were never added.
        if (mHomePageFragment1 != null) {
            mFragmentTransaction.hide(mHomePageFragment1);
        }
        if (mDirectorCardFragment != null) {
            mFragmentTransaction.hide(mDirectorCardFragment);
        }
        if (mVcoinFragment != null) {
            mFragmentTransaction.hide(mVcoinFragment);
        }
        if (mMyFragment != null) {
            mFragmentTransaction.hide(mMyFragment);
        }
        if (mNearFrament != null){
            mFragmentTransaction.hide(mNearFrament);
        }
    }

    /**
     * 初始化StringCallback
     */
    private void initStringBack() {
        // One callback serves every request in this class, and the request id routes each reply.
        mStringCallback = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            public void onAfter(int id) {
                super.onAfter(id);
                // Runs after each request, so the loading dialog opened by getStoreMessage closes
                // however the reply ends.
                mLoadingDiaolg.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                switch (id) {
                    case 1://登录
                        try {
                            if (!EmptyCheck.isEmpty(response)) {
                                JSONObject jsonObject = new JSONObject(response);
                                // optBoolean returns false when "Suc" is missing, so a reply
                                // without that field also logs the user out. An empty reply
                                // changes nothing.
                                if (!jsonObject.optBoolean("Suc")) {
                                    SharedUtils.logout(MainActivity1.this);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    case 8://获取用户的信息
                        try {
                            mMemberInfoJson = new JSONObject(response);
                            // A missing Status reads as 0, so no dialog appears. Any nonzero value
                            // opens a new TipDialog showing Remark.
                            if (mMemberInfoJson.optInt("Status") != 0) {//用户的审核状态 成功 失败
                                mTipDialog = new TipDialog(mActivity);
                                mTipDialog.setContent(mMemberInfoJson.optString("Remark"));
                                mTipDialog.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    case 10://获取 + n个v币的接口
                        try {
                            mVCoinjsonObject = new JSONObject(response);
                            // Set before the dialog opens, so later getWRecord calls skip the
                            // request.
                            mIsAlive = true;
                            //首先初始化动画
                            initPaySuccessDialog();
                            // The value under "再消费" decides the text: 0 uses the full 300;
                            // otherwise the rest is used, as below.
                            if (mVCoinjsonObject.optDouble("再消费") == 0.0) {//已经消费完毕啦
                                String content = getString(R.string.dcvjb1) + mVCoinjsonObject.optInt("持有W币") + getString(R.string.gjb) + 300 + getString(R.string.yuan);
                                if (mPaySuccessDialog != null) {
                                    mPaySuccessDialog.setContent(content);
                                }
                            } else {//还没有消费完毕
                                // Example: with 120.5 under "再消费", value is 300 - 120.5 = 179.5,
                                // and the displayed amount is passed through
                                // Utils.formatTwoDecimals again.
                                double value = 300 - Double.valueOf(Utils.formatTwoDecimals(mVCoinjsonObject.optDouble("再消费")));
                                String content = getString(R.string.dcvjb1) + mVCoinjsonObject.optInt("持有W币") + getString(R.string.gjb) + Utils.formatTwoDecimals(value) + getString(R.string.yuan);
                                if (mPaySuccessDialog != null) {
                                    mPaySuccessDialog.setContent(content);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 29://检查应用更新
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Both names go through versionValue, so "1.2.10" and "1.10.0" compare
                            // as numbers segment by segment and not as text.
                            int serverVersion = versionValue(jsonObject.optString("AppVersion"));//服务器应用版本的值
                            int appVersion = versionValue(AppUtils.getVersionName(MainActivity1.this));//当前应用版本的值
                            System.out.println("====>serverVersion:" + serverVersion);
                            System.out.println("====>appVersion:" + appVersion);
                            //对值进行比较
                            if (serverVersion > appVersion) {
                                // Listeners are attached only when the dialog is first created;
                                // later replies reuse that dialog and only change its text.
                                if (mUpdateAppDialog == null) {
                                    mUpdateAppDialog = new UpdateAppDialog(MainActivity1.this);
                                    mUpdateAppDialog.setmLeftBtnListener(new UpdateAppDialog.LeftBtnListener() {
                                        @Override
                                        public void leftBtnClick() {
                                            mUpdateAppDialog.dismiss();
                                        }
                                    });
                                    mUpdateAppDialog.setRightBtnListener(new UpdateAppDialog.RightBtnListener() {
                                        @Override
                                        public void rightBtnClick() {
                                            Intent intent = new Intent();
                                            intent.setAction("android.intent.action.VIEW");
                                            Uri content_url = Uri.parse(jsonObject.optString("DownloadURL"));
                                            intent.setData(content_url);
                                            startActivity(intent);
                                        }
                                    });
                                }
                                mUpdateAppDialog.show();
                                mUpdateAppDialog.setUpdateText(jsonObject.optString("Description"));
                                // Forced updates hide the left (dismiss) button, leaving only the
                                // download action.
                                if (jsonObject.optBoolean("ForceUpdate")) {//是否启动强制更新
                                    mUpdateAppDialog.isSetLeftBtnVisiable(false);
                                }
                            } else if (appVersion > serverVersion) {
                                // The wallet config is fetched only when the installed version is
                                // newer than the server's.
                                getConfig();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 36://获取钱包页是否显示
                        mIsVcionGone = response;
                        // A plain text search, not JSON parsing: "false" anywhere in the reply
                        // hides the V-coin and scan tabs and shows the business circle tab.
                        if (response.contains("false")) {//获取钱包页是否显示是false，那么隐藏钱包
                            findViewById(R.id.vjb).setVisibility(View.GONE);
                            findViewById(R.id.smf).setVisibility(View.GONE);
                            findViewById(R.id.fjsq).setVisibility(View.VISIBLE);
                            // If the home fragment does not exist yet, only the bottom bar
                            // changes.
                            if (mHomePageFragment1 != null) {//首页钱包隐藏
                                mHomePageFragment1.setViconGone();
                            }
                        } else {//否则就显示出来
                            findViewById(R.id.vjb).setVisibility(View.VISIBLE);
                            findViewById(R.id.smf).setVisibility(View.VISIBLE);
                            findViewById(R.id.fjsq).setVisibility(View.GONE);
                            if (mHomePageFragment1 != null) {//首页钱包显示
                                mHomePageFragment1.setViconVisable();
                            }
                        }
                        break;
                    case 54://扫码获取商家的信息
                        if (!EmptyCheck.isEmpty(response)) {
                            try {
                                mStoreJson = new JSONObject(response);
                                // optString turns a numeric Status into text, so -1 and "-1" match
                                // alike. Status -1 and 0 show different toasts; any other value
                                // opens PayActivity.
                                if ("-1".equals(mStoreJson.optString("Status"))) {
                                    ToastUtils.showShort(mActivity, R.string.skwtg);
                                } else if ("0".equals(mStoreJson.optString("Status"))) {
                                    ToastUtils.showShort(mActivity, R.string.skz);
                                } else {//跳转到支付的页面
                                    Intent intent = new Intent(mActivity, PayActivity.class);
                                    // PayActivity receives the store's UserId from the reply, not
                                    // the raw scanned string, together with the member id.
                                    intent.putExtra("scanResult", mStoreJson.optString("UserId"));
                                    intent.putExtra("id", SharedUtils.getMemberId());
                                    startActivity(intent);
                                    System.out.println("====>mStoreJson:" + mStoreJson);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;

                }
            }
        };
    }


    //退出确认弹框
    protected void dialog() {
        // Shown in place of the default back action. Confirming finishes this activity; cancelling
        // only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认退出吗？");
        builder.setTitle("提示");
        //添加AlertDialog.Builder对象的setPositiveButton()方法
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press event opens the dialog and consumes the event; repeat events
        // from a held key and all other keys go to default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            dialog();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
