/*
 * Finance screen with three pages (detail, recharge and withdraw fragments) in a ViewPager,
 * switched through a MagicIndicator tab bar. onCreate first builds the shared StringCallback, then
 * requests the real-name status (id 60) and the distribution earnings (id 70), then builds the
 * pager and the tabs; onResponse routes each reply by its id. The withdraw tab opens only when the
 * stored real-name reply has Status 1; otherwise a dialog offers real-name authentication. A
 * MessageManager handler for what=14 shows a balance string and keeps it in the public static
 * mBanlance. The class also holds paged finance-record logic (id 22) with a ListView adapter and
 * the same replace-or-append rules as the single-list screen.
 */
package com.evlebex.dlw.mystore_user.ui.activity;

import and.utils.data.check.EmptyCheck;
import and.utils.data.file2io2data.SharedUtils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.Util.MessageManager;
import com.evlebex.dlw.mystore_user.base.BaseActivity;
import com.evlebex.dlw.mystore_user.ui.fragment.FinancialDetailFragment;
import com.evlebex.dlw.mystore_user.ui.fragment.RechargeFragment;
import com.evlebex.dlw.mystore_user.ui.fragment.WithdrawFrament;
import com.evlebex.dlw.mystore_user.widght.RefreshLayout;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 财务界面
 */
public class FinancialRecordActivity1 extends BaseActivity {


    /**
     * Registered with MessageManager in onCreate and unregistered in onDestroy.
     */
    private Handler mHandler;
    private ListView mLv;
    private LvAdapter mLvAdapter;
    /**
     * Page sent with id-22 requests: refresh resets it to 1, and load-more increments it before
     * sending.
     */
    private int mPageIndex = 1;
    /**
     * Sent as "pageSize" and also the threshold below which a reply counts as the last page.
     */
    private int mPageSize = 10;
    private JSONObject mFinancialJsonObject;
    private RefreshLayout mRefreshLayout;
    /**
     * Rows for LvAdapter, replaced on refresh and merged through pingJsonArray on load-more.
     */
    private JSONArray mJsonArray = new JSONArray();
    /**
     * Chooses append over replace when an id-22 reply arrives.
     */
    private boolean mIsLoadMore = true;

    private MagicIndicator mMagicIndicator;
    private ViewPager mViewPager;
    private FinancialDetailFragment mFinancialDetailFragment;
    private WithdrawFrament mWithdrawFrament;
    private RechargeFragment mRechargeFragment;
    private ArrayList<Fragment> fragments;
    /**
     * Static, so the value is shared across instances and survives this activity; it is written
     * from the obj of what=14 messages.
     */
    public static String mBanlance;
    /**
     * Parsed id-60 reply. While it is null (not yet arrived, empty or unparsable), tapping the
     * withdraw tab shows the dialog.
     */
    private JSONObject mRealNameAuthenticationJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_financial1);
        ((TextView) findViewById(R.id.tv_title)).setTextColor(Color.WHITE);
        ((ImageView) findViewById(R.id.iv_back)).setImageResource(R.drawable.bn_ht_b);
        setTitleBar(R.string.cwmx);
        initStringCallBack();

        // Both requests go through mStringCallback, created on the line above, and their replies
        // are told apart by ids 60 and 70.
        getUserRealNameAuth();

        GetUserTjBalance();
        initViewPager();
        initMagicIndicator();

        MessageManager.getInstance().addHandler(mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    // A what=14 message must carry a String in obj; it is shown in the money view
                    // and stored in mBanlance.
                    case 14:
                        ((TextView) findViewById(R.id.money)).setText((String) msg.obj);
                        mBanlance = (String) msg.obj;
                        break;

                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        MessageManager.getInstance().removeHandler(mHandler);
    }

    private void initViewPager() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        // A limit of 2 with three pages keeps every fragment attached, whichever page is current.
        mViewPager.setOffscreenPageLimit(2);
        fragments = new ArrayList<>();
        mFinancialDetailFragment = new FinancialDetailFragment();
        mRechargeFragment = new RechargeFragment();
        mWithdrawFrament = new WithdrawFrament();
        fragments.add(mFinancialDetailFragment);
        fragments.add(mRechargeFragment);
        fragments.add(mWithdrawFrament);


        // Page order detail, recharge, withdraw must match the order of titles in R.array.cw,
        // because tab i selects page i and the click handler treats index 2 as withdraw.
        mViewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
    }


    private void initMagicIndicator() {
        // Final so that the anonymous adapter below can read the titles for its count and labels.
        final String[] tabTitles = getResources().getStringArray(R.array.cw);

        mMagicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        mMagicIndicator.setBackgroundColor(Color.WHITE);
        CommonNavigator commonNavigator = new CommonNavigator(mActivity);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);

                simplePagerTitleView.setNormalColor(Color.parseColor("#5E5E66"));
                simplePagerTitleView.setSelectedColor(Color.parseColor("#F94C48"));
                simplePagerTitleView.setText(tabTitles[index]);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Index 2 is the withdraw page. E.g. a reply with Status 0, or no reply
                        // yet, opens the dialog instead of switching.
                        if (index == 2) {
                            //判断实名是否认证通过
                            if (mRealNameAuthenticationJson != null) {
                                if (mRealNameAuthenticationJson.optInt("Status") == 1) {
                                    mViewPager.setCurrentItem(index);

                                } else {
                                    dialog();
                                }
                            } else {
                                dialog();
                            }

                        } else {
                            mViewPager.setCurrentItem(index);
                        }
                    }
                });


                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                linePagerIndicator.setLineHeight(2.0f);
                linePagerIndicator.setColors(Color.parseColor("#F94C48"));
                return linePagerIndicator;
            }


        });
        mMagicIndicator.setNavigator(commonNavigator);

        // Binds the indicator to the pager so the tabs follow swipes; the selection then starts on
        // the detail page.
        ViewPagerHelper.bind(mMagicIndicator, mViewPager);
        mViewPager.setCurrentItem(0);
    }

    /**
     * Positive button opens RealNameAuthenticationActivity; negative only dismisses. Either way
     * the pager stays on its current page.
     */
    protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您当前实名认证未通过，暂无法申请提现?");
        builder.setTitle("提示");
        builder.setPositiveButton("立即认证", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(FinancialRecordActivity1.this, RealNameAuthenticationActivity.class));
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

    private void setOnClickListener() {

        findViewById(R.id.tv_cz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FinancialRecordActivity1.this, RechargeActivity.class));
            }
        });


        findViewById(R.id.tv_tx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(FinancialRecordActivity1.this, WithdrawalActivity.class);
                // Reads Balance from the last id-22 reply, so one must have arrived before this
                // button is tapped.
                intent.putExtra("banlance", mFinancialJsonObject.optString("Balance"));

                startActivity(intent);
            }
        });


    }


    /**
     * 获取财务记录
     */
    private void getFinancialRecord() {

        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("page", "" + mPageIndex);
        parmas.put("pageSize", "" + mPageSize);

        // Same paged request as the single-list screen; id 22 selects its branch in onResponse.
        getRequest(parmas, "https://api.store.example/Finance/IndexPage/" + SharedUtils.getMemberId(), mStringCallback, 22);
    }

    /**
     * 查询个人是否实名认证
     */
    private void getUserRealNameAuth() {
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("userId", SharedUtils.getMemberId());

        // The reply is kept as JSON and consulted only when the withdraw tab is tapped.
        getRequest(parmas, "https://api.store.example/Api/Member/GetUserRealNameAuth", mStringCallback, 60);

    }

    //分销收益
    private void GetUserTjBalance(){
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("userId",SharedUtils.getMemberId());

        // The reply text is shown as it arrives, without parsing, in the id-70 branch.
        getRequest(parmas, "https://api.store.example/Api/Businessapi/GetUserTjBalance", mStringCallback, 70);
    }

    private void initLv() {
        mLv = (ListView) findViewById(R.id.lv);
        mLvAdapter = new LvAdapter();
        mLv.setAdapter(mLvAdapter);

        initRefresgLayout();
    }


    private void initRefresgLayout() {
        mRefreshLayout = (RefreshLayout) findViewById(R.id.refeshLayout);
        // Load-more starts enabled; the first short page turns it off.
        mRefreshLayout.setLoadMoreEnable(true);

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh: replace the list with page 1.
                mIsLoadMore = false;
                mPageIndex = 1;
                getFinancialRecord();
            }
        });

        mRefreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Load-more: request the next page and append it.
                mIsLoadMore = true;
                mPageIndex++;
                getFinancialRecord();
            }
        });


        // First request: mIsLoadMore is still true, so the reply is appended to the empty starting
        // array.
        getFinancialRecord();

    }


    class LvAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Zero rows when a reply had no "Model" array and set mJsonArray to null.
            return mJsonArray == null ? 0 : mJsonArray.length();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row view when given one and inflates item_finance only otherwise.
            if (convertView == null) {
                convertView = View.inflate(FinancialRecordActivity1.this, R.layout.item_finance, null);
            }
            JSONObject jsonObject = mJsonArray.optJSONObject(position);

            if (jsonObject != null) {
                ((TextView) convertView.findViewById(R.id.tv_status)).setText(jsonObject.optString("Remarks"));
                ((TextView) convertView.findViewById(R.id.tv_time)).setText(jsonObject.optString("CreateTime"));

                // Red with a plus sign for positive Quota; green and unchanged for zero, negative
                // or missing (NaN) values.
                if (jsonObject.optDouble("Quota") > 0) {
                    ((TextView) convertView.findViewById(R.id.tv_num)).setTextColor(Color.parseColor("#F74D4D"));
                    ((TextView) convertView.findViewById(R.id.tv_num)).setText("+" + jsonObject.optString("Quota"));
                } else {
                    ((TextView) convertView.findViewById(R.id.tv_num)).setTextColor(Color.parseColor("#51BD13"));
                    ((TextView) convertView.findViewById(R.id.tv_num)).setText(jsonObject.optString("Quota"));
                }

                // Odd rows light grey, even rows white; both are set because recycled views keep
                // their old colour.
                if (position % 2 != 0) {
                    convertView.setBackgroundColor(Color.parseColor("#f5f5f5"));
                } else {
                    convertView.setBackgroundColor(Color.parseColor("#ffffff"));
                }

            }

            return convertView;
        }
    }


    private void initStringCallBack() {
        mStringCallback = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {


            }

            @Override
            public void onResponse(String response, int id) {

                switch (id) {
                    case 60:
                        // An empty reply leaves the previous value, and a parse failure leaves it
                        // unchanged because the field is assigned only after the JSONObject is
                        // built.
                        if (!EmptyCheck.isEmpty(response)) {
                            try {
                                mRealNameAuthenticationJson = new JSONObject(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 22:         //财务明细记录

                        // Stops the refresh or load-more animation before parsing, so it stops
                        // even when parsing throws.
                        mRefreshLayout.stopLoadMoreOrRefresh();
                        try {
                            mFinancialJsonObject = new JSONObject(response);
                            ((TextView) findViewById(R.id.banlance)).setText(mFinancialJsonObject.optString("Balance"));

                            if (mFinancialJsonObject != null) {
                                JSONArray jsonArray = mFinancialJsonObject.optJSONArray("Model");
                                // A missing page or one shorter than mPageSize turns load-more
                                // off; e.g. 4 rows with size 10.
                                if (jsonArray == null || jsonArray.length() < mPageSize) {
                                    mRefreshLayout.setLoadMoreEnable(false);
                                }

                                // False means refresh: the new page replaces the list. True means
                                // load-more: it is merged with the existing rows.
                                if (mIsLoadMore == false) {
                                    mJsonArray = jsonArray;
                                } else {
                                    mJsonArray = pingJsonArray(mJsonArray, jsonArray);
                                }

                                mLvAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 70:
                        System.out.println("====>s:"+response);
                        ((TextView)findViewById(R.id.fxsy)).setText(response);
                        break;
                }


            }
        };
    }


    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        /**
         * Held by reference and set only by the two-argument constructor; it is the list built in
         * initViewPager.
         */
        private ArrayList<Fragment> fragmentsList;


        /**
         * Leaves fragmentsList null, so getCount and getItem need the two-argument constructor.
         */
        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            fragmentsList = fragments;
        }

        @Override
        public int getCount() {
            return fragmentsList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same fragment instances created in initViewPager; FragmentPagerAdapter
            // asks only for positions it has not yet created.
            return fragmentsList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Keeps the base behaviour, which reports every page as unchanged, so the page set is
            // fixed after setup.
            return super.getItemPosition(object);
        }


    }
}
