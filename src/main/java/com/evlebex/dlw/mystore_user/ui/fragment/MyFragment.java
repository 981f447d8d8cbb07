/*
 * Builds the account screen from three GET requests that share one callback. Request 8 fills the
 * name, avatar and member badge, request 22 fills the wallet balance, and request 60 fills the
 * real-name status label. Taps open other activities, or open WebviewActivity with a url extra. A
 * Handler registered with MessageManager reruns single requests when matching message codes are
 * posted, so those parts refresh without rebuilding the fragment. onDestroy clears and unregisters
 * that handler, and a failed request leaves the views as they were.
 */
package com.evlebex.dlw.mystore_user.ui.fragment;

import and.utils.data.check.EmptyCheck;
import and.utils.data.file2io2data.SharedUtils;
import and.utils.data.info.AppUtils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.Util.MessageManager;
import com.evlebex.dlw.mystore_user.Util.SimpleDraweeViewUtil;
import com.evlebex.dlw.mystore_user.base.BaseFragment;
import com.evlebex.dlw.mystore_user.ui.activity.AccountMangerActivity;
import com.evlebex.dlw.mystore_user.ui.activity.BusinessCityOrderActivity;
import com.evlebex.dlw.mystore_user.ui.activity.FinancialRecordActivity1;
import com.evlebex.dlw.mystore_user.ui.activity.OrderListActivivity;
import com.evlebex.dlw.mystore_user.ui.activity.RealNameAuthenticationActivity;
import com.evlebex.dlw.mystore_user.ui.activity.WebviewActivity;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends BaseFragment {

    private JSONObject mMemberJson;
    private Handler mHandler;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mFragmentView = View.inflate(mActivity, R.layout.fragmnet_my, null);
        // Clearing the window background affects the whole hosting activity, not just this
        // fragment, and it stays cleared after the fragment leaves.
        mActivity.getWindow().setBackgroundDrawable(null);
        // The callback must be built before the three requests below hand it over.
        initStringCallBack();
        getAccountInformation();
        getFinancialRecord();
        getUserRealNameAuth();
        setOnClicklistener();
        // The Handler is created on the thread running onCreateView, so handleMessage runs there
        // too. It is kept in mHandler so that onDestroy can remove this same instance.
        MessageManager.getInstance().addHandler(mHandler=new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Codes that are not listed are ignored. Several codes share one refresh: 15, 19,
                // 22 and 28 all reload the balance, and 13, 16 and 23 all reload the account.
                switch (msg.what) {
                    case 28:
                    case 22:
                    case 19:
                    case 15:
                        getFinancialRecord();
                        break;
                    case 26:
                        getUserRealNameAuth();
                        break;
                    case 13:
                    case 16:
                    case 23:
                        getAccountInformation();
                        break;
                }
            }
        });
        ((TextView)mFragmentView.findViewById(R.id.version)).setText("当前版本："+ AppUtils.getVersionName(mActivity));
        return mFragmentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending messages are cleared first so nothing queued runs against the destroyed
        // fragment. Removing the handler stops MessageManager from reaching this fragment through
        // the anonymous Handler, which holds a reference to it.
        mHandler.removeCallbacksAndMessages(null);
        MessageManager.getInstance().removeHandler(mHandler);
    }

    /**
     * Each tap starts a new screen. The four web entries all open WebviewActivity and differ only
     * in the url extra.
     */
    private void setOnClicklistener() {
        mFragmentView.findViewById(R.id.accountmanger).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, AccountMangerActivity.class));
            }
        });
        mFragmentView.findViewById(R.id.wddd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, OrderListActivivity.class));
            }
        });
        mFragmentView.findViewById(R.id.wdqb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, FinancialRecordActivity1.class));
            }
        });
        mFragmentView.findViewById(R.id.lxwm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, WebviewActivity.class);
                intent.putExtra("url", "https://static.meiqia.com/dist/standalone.html?eid=MEIQIA_EID");
                startActivity(intent);
            }
        });
        mFragmentView.findViewById(R.id.gywdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, WebviewActivity.class);
                intent.putExtra("url", "http://web.shop.example/News/Detail/8");
                startActivity(intent);
            }
        });
        mFragmentView.findViewById(R.id.bzzx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, WebviewActivity.class);
                intent.putExtra("url", "http://web.shop.example/News/Index");
                startActivity(intent);
            }
        });
        mFragmentView.findViewById(R.id.scdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, BusinessCityOrderActivity.class));
            }
        });
        mFragmentView.findViewById(R.id.fxszx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, WebviewActivity.class);
                // The member id is read when the item is tapped, not when the listener is set.
                intent.putExtra("url", "http://web.shop.example/MemberWeb/ShareCenter?userId=" + SharedUtils.getMemberId());
                startActivity(intent);
            }
        });
        mFragmentView.findViewById(R.id.smrz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, RealNameAuthenticationActivity.class));
            }
        });
    }

    /**
     * The member id goes in the path and the parameter map stays empty; the println only echoes
     * the URL to standard output.
     */
    private void getAccountInformation() {
        // 得到请求的地址和请求参数信息

        HashMap<String, String> parmas = new HashMap<String, String>();
        System.out.println("====>url:https://web.shop.example/Account/GetAccount/" + SharedUtils.getMemberId());
        // 得到请求的地址和请求参数信息
        getRequest(parmas, "https://web.shop.example/Account/GetAccount/" + SharedUtils.getMemberId(), mStringCallBack, 8);
    }

    /**
     * Asks for the first page with a page size of one; only the Balance field of the reply is
     * used.
     */
    private void getFinancialRecord() {
        // 得到请求的地址和请求参数信息

        HashMap<String, String> parmas = new HashMap<String, String>();
        parmas.put("page", "1");
        parmas.put("pageSize", "1");
        // 得到请求的地址和请求参数信息
        getRequest(parmas, "https://web.shop.example/Finance/IndexPage/" + SharedUtils.getMemberId(), mStringCallBack, 22);
    }

    private void getUserRealNameAuth() {
        // 得到请求的地址和请求参数信息
        HashMap<String, String> parmas = new HashMap<String, String>();
        // The reply comes back under request 60, and an empty body is handled as a state of its
        // own in the callback.
        parmas.put("userId", SharedUtils.getMemberId());
        // 得到请求的地址和请求参数信息
        getRequest(parmas, "https://web.shop.example/Api/Member/GetUserRealNameAuth", mStringCallBack, 60);
    }

    private void initStringCallBack() {
        mStringCallBack = new StringCallback() {
            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                // onAfter follows both success and error, so mLoadingDiaolg is dismissed whatever
                // the outcome.
                mLoadingDiaolg.dismiss();
            }

            // Errors are ignored here: labels keep what they showed before, and only onAfter runs.
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                switch (id) {
                    case 22:
                        try {
                            // Balance is shown as the server's string; a missing key shows an
                            // empty label.
                            JSONObject mFinancialJsonObject = new JSONObject(response);
                            ((TextView) mFragmentView.findViewById(R.id.money)).setText(mFinancialJsonObject.optString("Balance"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 8:
                        try {
                            mMemberJson = new JSONObject(response);
                            // HeadImg is a path appended to the site root and is loaded only when
                            // non-empty, so an empty value keeps the current image.
                            if (!EmptyCheck.isEmpty(mMemberJson.optString("HeadImg")))
                                SimpleDraweeViewUtil.setNetWorkImage((SimpleDraweeView) mFragmentView.findViewById(R.id.head_img1), "http://web.shop.example/" + mMemberJson.optString("HeadImg"));
                            // Nickname wins, and Name is used when the nickname is empty.
                            if (!EmptyCheck.isEmpty(mMemberJson.optString("Nickname")))
                                ((TextView) mFragmentView.findViewById(R.id.account)).setText(mMemberJson.optString("Nickname"));
                            else
                                ((TextView) mFragmentView.findViewById(R.id.account)).setText(mMemberJson.optString("Name"));
                            // Only a true IsShare changes the badge. A false value leaves the
                            // current icon in place, even one set by an earlier response.
                            if (mMemberJson.optBoolean("IsShare")) {
                                ((ImageView) mFragmentView.findViewById(R.id.hyzt)).setImageResource(R.drawable.ico_zshy);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 60:
                        try {
                            if (!EmptyCheck.isEmpty(response)) {
                                JSONObject jsonObject = new JSONObject(response);
                                // optInt gives 0 when Status is missing or not a number, so such a
                                // reply shows R.string.smrz_3. A status other than -1, 0 or 1
                                // leaves the label unchanged.
                                switch (jsonObject.optInt("Status")) {
                                    case -1:
                                        ((TextView) mFragmentView.findViewById(R.id.tv_smrz)).setText(getString(R.string.smrz_2));
                                        break;
                                    case 0:
                                        ((TextView) mFragmentView.findViewById(R.id.tv_smrz)).setText(getString(R.string.smrz_3));
                                        break;
                                    case 1:
                                        ((TextView) mFragmentView.findViewById(R.id.tv_smrz)).setText(getString(R.string.smrz_4));
                                        break;
                                }
                            } else {
                                // 空响应：尚未提交实名认证
                                ((TextView) mFragmentView.findViewById(R.id.tv_smrz)).setText(getString(R.string.smrz_1));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };

    }
}
