/*
 * Shows a member's investment summary (a holdings count, a bonus and a computed value) above a
 * list that switches between business areas and stores. On creation it sets up both recycler views
 * and the click handlers, builds one shared string callback, then sends the card request and the
 * business-area request. Every response returns through that callback and is routed by the request
 * id passed to getRequest. A card response whose Status is not "0" triggers the price request,
 * which multiplies the price by the card Total saved from that earlier response. A handler
 * registered with MessageManager re-requests the card data on messages 19 and 22 and is removed in
 * onDestroy.
 */
package com.evlebex.dlw.mystore_user.ui.fragment;

import and.utils.data.check.EmptyCheck;
import and.utils.data.file2io2data.SharedUtils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.Util.MessageManager;
import com.evlebex.dlw.mystore_user.Util.TimeUtil;
import com.evlebex.dlw.mystore_user.adapter.InvestmentReportAdapter;
import com.evlebex.dlw.mystore_user.adapter.StoreRecycleViewAdapter;
import com.evlebex.dlw.mystore_user.base.BaseFragment;
import com.evlebex.dlw.mystore_user.ui.activity.OptionsSubscribeActivity;
import com.evlebex.dlw.mystore_user.ui.activity.TransferActivity;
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

public class MyInvestmentFragment extends BaseFragment {

    private ViewPager mViewPager;
    private MagicIndicator mMagicIndicator;
    private ArrayList<MyInvestmentStoreOrBusinessCircleFragment> fragments;
    private MyInvestmentStoreOrBusinessCircleFragment mInvestmentStoreFragment;
    private MyInvestmentStoreOrBusinessCircleFragment mInvestmentBusinessCircleFragment;
    private RecyclerView mRecyclerView;
    /**
     * Last parsed card response, kept so the price branch of the callback can read its Total after
     * the second request returns.
     */
    private JSONObject mDirectorCardJsonObject;
    private InvestmentReportAdapter mInvestmentReportAdapter;
    private RecyclerView mRecyclerViewUpRefresh;
    private StoreRecycleViewAdapter mStoreRecycleViewAdapter;
    private Handler mHandler;
    private int mInvestmentTag = 1; //标志位   1：查看业务用，2：查看门店用
    /**
     * The array most recently handed to the store adapter, whether it came from the business-area
     * request or the store request.
     */
    private JSONArray mJsonArray;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent into mFragmentView, which every findViewById in this class
        // reads, so this must run before any of the init calls below.
        mFragmentView = View.inflate(mActivity, R.layout.fragment_my_investment, null);
        initInvestmentReportRecyclerView();
        setOnClickListener();
        // Must run before the two requests that follow, because they pass mStringCallBack; calling
        // them earlier would hand getRequest an unset callback.
        initStringCallBack();
        getMyDirectorCard();
        // The store adapter must exist before the business-area response arrives, since ids 55 and
        // 56 write straight into mStoreRecycleViewAdapter.
        initRecyclerViewUpRefresh();
        getMyInvestmentBusinessArea();
        // The handler is stored in mHandler in the same expression so onDestroy can remove this
        // exact instance.
        MessageManager.getInstance().addHandler(mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // 董事卡数量变化后刷新
                    case 19:
                    case 22:
                        getMyDirectorCard();
                        break;
                    default:
                        break;
                }
            }
        });


        return mFragmentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // MessageManager keeps a reference to the handler, so without this removal card refreshes
        // would keep firing after the fragment is destroyed.
        MessageManager.getInstance().removeHandler(mHandler);
    }

    // 设置各种点击监听器
    private void setOnClickListener() {
        // 转让
        mFragmentView.findViewById(R.id.zr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 跳转转让页面
                Intent intent = new Intent(mActivity, TransferActivity.class);
                startActivity(intent);
            }
        });
        // 追加投资
        mFragmentView.findViewById(R.id.zjtz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 跳转到期权典藏界面
                Intent intent = new Intent(mActivity, OptionsSubscribeActivity.class);
                startActivity(intent);
            }
        });

        // 查看业务
        mFragmentView.findViewById(R.id.rl_wtzdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both list requests report to the same callback branch, so the tag records which
                // kind of data the shared list is showing.
                mInvestmentTag = 1;
                getMyInvestmentBusinessArea();
            }
        });
        // 查看门店
        mFragmentView.findViewById(R.id.rl_wtzdsd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInvestmentTag = 2;
                getMyInvestmentStore();
            }
        });
    }

    private void initRecyclerViewUpRefresh() {
        mRecyclerViewUpRefresh = (RecyclerView) mFragmentView.findViewById(R.id.rv1);
        mRecyclerViewUpRefresh.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts with no data; the array is supplied later by setJsonArray in the 55/56 branch of
        // the callback.
        mStoreRecycleViewAdapter = new StoreRecycleViewAdapter(mActivity, null);
        mRecyclerViewUpRefresh.setAdapter(mStoreRecycleViewAdapter);
    }

    /**
     * 查看业务
     */
    private void getMyInvestmentBusinessArea() {
        HashMap<String, String> parmas = new HashMap<>();
        // Sends no parameters; id 55 routes the reply to the array branch that refills the shared
        // list.
        getRequest(parmas, "https://api.shop.example/Api/BusinessAPI/GetBusinessArea", mStringCallBack, 55);
    }

    /**
     * 查看门店
     */
    private void getMyInvestmentStore() {
        HashMap<String, String> parmas = new HashMap<>();
        getRequest(parmas, "https://api.shop.example/Api/BusinessAPI/GetStore", mStringCallBack, 56);
    }

    private void getMyDirectorCard() {
        HashMap<String, String> parmas = new HashMap<>();
        // The member id is appended to the path instead of being sent as a parameter; id 41 routes
        // the reply to the card branch.
        getRequest(parmas, "https://api.shop.example/Api/Options/GetMyCard/" + SharedUtils.getMemberId(), mStringCallBack, 41);
    }

    private void getOptionsPrice() {
        HashMap<String, String> parmas = new HashMap<>();
        // The current time in milliseconds is passed as a string and formatted by
        // TimeUtil.stampToDate2 into the dt parameter.
        parmas.put("dt", TimeUtil.stampToDate2(System.currentTimeMillis() + ""));
        getRequest(parmas, "https://api.shop.example/Api/Options/GetOptionsPrice", mStringCallBack, 42);
    }

    private void initInvestmentReportRecyclerView() {
        mRecyclerView = (RecyclerView) mFragmentView.findViewById(R.id.rv_tzbg);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Created with no data so the list can be attached before anything is loaded.
        mInvestmentReportAdapter = new InvestmentReportAdapter(null, mActivity);
        mRecyclerView.setAdapter(mInvestmentReportAdapter);
    }

    private void initViewPager() {
        mViewPager = (ViewPager) mFragmentView.findViewById(R.id.view_pager);
        // With a limit of 2 and only two pages, both child fragments stay attached when the user
        // switches between them.
        mViewPager.setOffscreenPageLimit(2);
        fragments = new ArrayList<MyInvestmentStoreOrBusinessCircleFragment>();
        mInvestmentStoreFragment = new MyInvestmentStoreOrBusinessCircleFragment();
        Bundle storeArgs = new Bundle();
        // Both pages use the same fragment class, and the TYPE argument selects its content: page
        // 0 shows stores and page 1 shows business circles.
        storeArgs.putInt(MyInvestmentStoreOrBusinessCircleFragment.TYPE, MyInvestmentStoreOrBusinessCircleFragment.TYPE_STORE);
        mInvestmentStoreFragment.setArguments(storeArgs);
        fragments.add(mInvestmentStoreFragment);
        mInvestmentBusinessCircleFragment = new MyInvestmentStoreOrBusinessCircleFragment();
        Bundle businessCircleArgs = new Bundle();
        businessCircleArgs.putInt(MyInvestmentStoreOrBusinessCircleFragment.TYPE, MyInvestmentStoreOrBusinessCircleFragment.TYPE_BUSINESS_CIRCLE);
        mInvestmentBusinessCircleFragment.setArguments(businessCircleArgs);
        fragments.add(mInvestmentBusinessCircleFragment);
        // The child fragment manager is used because these pages are nested inside this fragment.
        mViewPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), fragments));
    }

    private void initMagicIndicator() {
        // The length of this array sets how many titles the navigator draws, and each title's
        // index is the page it selects.
        final String[] tabTitles = getResources().getStringArray(R.array.wdtz);
        mMagicIndicator = (MagicIndicator) mFragmentView.findViewById(R.id.magic_indicator);
        mMagicIndicator.setBackgroundColor(Color.WHITE);
        CommonNavigator commonNavigator = new CommonNavigator(mActivity);
        // Adjust mode spreads the titles across the full indicator width instead of letting them
        // scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(Color.parseColor("#C4C4CC"));
                simplePagerTitleView.setSelectedColor(Color.parseColor("#F94C48"));
                simplePagerTitleView.setText(tabTitles[index]);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // index is final so this listener can capture it; tapping a title moves
                        // the pager to the page at the same position.
                        mViewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setMode(1);
                linePagerIndicator.setLineHeight(2.0F);

                linePagerIndicator.setColors(Color.parseColor("#F94C48"));
                return linePagerIndicator;
            }
        });
        mMagicIndicator.setNavigator(commonNavigator);
        // Binding makes the indicator follow the pager's scrolling and selection.
        ViewPagerHelper.bind(mMagicIndicator, mViewPager);
        mViewPager.setCurrentItem(0);
    }


    private void initStringCallBack() {
        mStringCallBack = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                // id is the value passed as the last argument of getRequest: 41 is the card, 42 is
                // the price, and 55 or 56 are the list data.
                switch (id) {
                    case 41:
                        if (!EmptyCheck.isEmpty(response)) {
                            try {
                                mDirectorCardJsonObject = new JSONObject(response);
                                // optString returns an empty string when Status is missing, which
                                // is not "0", so the fields are still filled. Example: Status "1",
                                // Total "5", Bonus "12.5" shows 5 and ￥12.5, then requests the
                                // price.
                                if (!"0".equals(mDirectorCardJsonObject.optString("Status"))) {
                                    ((TextView) mFragmentView.findViewById(R.id.num_zyfe)).setText(mDirectorCardJsonObject.optString("Total"));
                                    ((TextView) mFragmentView.findViewById(R.id.yhfh)).setText("￥" + mDirectorCardJsonObject.optString("Bonus"));
                                    // The price is requested only here, after
                                    // mDirectorCardJsonObject has been set, because the 42 branch
                                    // multiplies by its Total.
                                    getOptionsPrice();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 42:
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject != null) {
                                // If the reply has no OptionsPrice object, the money text is left
                                // unchanged.
                                JSONObject priceJson = jsonObject.optJSONObject("OptionsPrice");
                                if (priceJson != null) {
                                    ((TextView) mFragmentView.findViewById(R.id.money)).setText("￥" + (mDirectorCardJsonObject.optInt("Total") * priceJson.optDouble("Price")));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 55:
                    case 56:
                        try {
                            // Both list endpoints must return a top-level array; any other body
                            // throws JSONException, which is printed, and the list keeps its
                            // previous data.
                            JSONArray jsonArray = new JSONArray(response);
                            mJsonArray = jsonArray;
                            mStoreRecycleViewAdapter.setJsonArray(mJsonArray);
                            mStoreRecycleViewAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }


    /**
     * Serves a fixed list of pages; the count and positions come straight from that list.
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<MyInvestmentStoreOrBusinessCircleFragment> fragmentsList;

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Keeps the caller's list by reference, so the pages are exactly the fragments built in
         * initViewPager, in the same order.
         */
        public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<MyInvestmentStoreOrBusinessCircleFragment> fragments) {
            super(fm);
            this.fragmentsList = fragments;
        }

        @Override
        public int getCount() {
            return fragmentsList.size();
        }

        /**
         * 得到每个页面
         */
        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when it has no existing fragment for the
            // position, so the same instance is reused for each page.
            return fragmentsList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }
}
