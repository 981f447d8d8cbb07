/*
 * Shows a user's W-coin summary above a two-page tabbed pager of record lists. onCreateView builds
 * the pager, then the tab strip bound to it, then the response callback, and only then fires the
 * summary request, so the request carries the ready callback. The callback fills the summary text
 * views and a progress bar from the JSON reply. A handler registered with MessageManager
 * re-requests the summary when message 9 or 11 arrives, and onDestroy unregisters it.
 */
package com.evlebex.dlw.mystore_user.ui.fragment;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.Util.MessageManager;
import com.evlebex.dlw.mystore_user.Util.Utils;
import com.evlebex.dlw.mystore_user.base.BaseFragment;
import com.evlebex.dlw.mystore_user.ui.activity.WebviewActivity;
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

import org.json.JSONException;
import org.json.JSONObject;

public class WCoinFragment extends BaseFragment {
    private MagicIndicator mMagicIndicator;
    private ViewPager mViewPager;
    /**
     * Pages in pager order: index 0 is the EveryDayReturnRecordFragment and index 1 the
     * WcoinDetailRecordFragment. The tab titles map onto these by the same index.
     */
    private ArrayList<Fragment> fragments;
    private EveryDayReturnRecordFragment mEveryDayReturnRecordFragment;
    private WcoinDetailRecordFragment mWcoinDetailRecordFragment;
    /**
     * Kept in a field so onDestroy can clear the queue of, and unregister, the same instance that
     * was added to MessageManager.
     */
    private Handler mHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = View.inflate(mActivity, R.layout.fragment_w_icon, null);
        initViewPager();
        initMagicIndicator();
        // Must run before getUserWRecord, which hands mStringCallBack to the request. Requesting
        // first would pass whatever the field held before.
        initStringBack();
        getUserWRecord();
        setOnClicklistener();
        // Messages 9 and 11 broadcast through MessageManager trigger a fresh summary fetch. Any
        // other what value is ignored.
        MessageManager.getInstance().addHandler(mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 9:
                    case 11:
                        getUserWRecord();
                        break;
                }
            }
        });
        return this.mFragmentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued messages first so none of them call getUserWRecord after the fragment is
        // gone. It then removes the handler from MessageManager so later broadcasts no longer
        // reach it.
        mHandler.removeCallbacksAndMessages(null);
        MessageManager.getInstance().removeHandler(mHandler);
    }

    private void setOnClicklistener() {
        mFragmentView.findViewById(R.id.rl_wbsm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, WebviewActivity.class);
                intent.putExtra("url", "http://web.shop-host.example/News/Detail/16");
                startActivity(intent);
            }
        });
    }

    /**
     * Requests the summary for the stored member id with request id 10, the only case the
     * callback's switch handles.
     */
    private void getUserWRecord() {
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("userId", SharedUtils.getMemberId());
        getRequest(parmas, "https://web.shop-host.example/business/GetUserWDetails", mStringCallBack, 10);
    }


    private void initViewPager() {
        mViewPager = (ViewPager) mFragmentView.findViewById(R.id.view_pager);
        // With two pages, a limit of 2 keeps both page fragments alive instead of recreating them
        // on each swipe.
        mViewPager.setOffscreenPageLimit(2);
        fragments = new ArrayList<>();
        mEveryDayReturnRecordFragment = new EveryDayReturnRecordFragment();
        mWcoinDetailRecordFragment = new WcoinDetailRecordFragment();
        fragments.add(mEveryDayReturnRecordFragment);
        fragments.add(mWcoinDetailRecordFragment);
        // The child fragment manager is used because the pages are nested inside this fragment.
        mViewPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), fragments));
    }


    /**
     * Serves a fixed list of fragments. getCount and getItem read the list passed to the
     * two-argument constructor, which is the one initViewPager uses.
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> fragmentsList;

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fragmentsList = fragments;
        }

        @Override
        public int getCount() {
            return fragmentsList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentsList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {

            // Delegates to the base behavior, which reports every page as unchanged, so pages are
            // not rebuilt or moved on notifyDataSetChanged.
            return super.getItemPosition(object);
        }
    }


    private void initMagicIndicator() {
        // The tab count comes from this string array, and each title's index is the page index it
        // selects.
        final String[] tabTitles = getResources().getStringArray(R.array.WICON);
        mMagicIndicator = (MagicIndicator) mFragmentView.findViewById(R.id.magic_indicator);
        mMagicIndicator.setBackgroundColor(Color.WHITE);
        CommonNavigator commonNavigator = new CommonNavigator(mActivity);
        // Adjust mode spreads the tabs across the full width rather than letting them scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // The title color blends between the normal and selected colors as the page
                // scrolls between tabs.
                SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(Color.parseColor("#5E5E66"));
                simplePagerTitleView.setSelectedColor(Color.parseColor("#DEAD64"));
                simplePagerTitleView.setText(tabTitles[index]);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // index is final so each click handler captures its own tab's position.
                        mViewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                // Wrap-content mode sizes the underline to the width of the title text.
                linePagerIndicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                linePagerIndicator.setLineHeight(2);
                linePagerIndicator.setColors(Color.parseColor("#DEAD64"));
                return linePagerIndicator;
            }
        });
        mMagicIndicator.setNavigator(commonNavigator);
        // Binding forwards ViewPager scroll and selection events to the indicator, so the
        // underline and title colors follow swipes as well as taps.
        ViewPagerHelper.bind(mMagicIndicator, mViewPager);
        mViewPager.setCurrentItem(0);
    }

    private void initStringBack() {
        // Errors are ignored, so after a failed request the summary views keep their previous
        // text.
        mStringCallBack = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {


            }

            @Override
            public void onResponse(String response, int id) {
                // Only id 10, the summary request, is handled; replies with any other id are
                // ignored.
                switch (id) {
                    //获取个人W币信息
                    case 10:
                        try {
                            // optDouble and optString do not throw on missing keys, so only a
                            // reply that is not a JSON object reaches the catch. A missing numeric
                            // field yields NaN before it is formatted.
                            JSONObject jsonObject = new JSONObject(response);
                            ((TextView) mFragmentView.findViewById(R.id.money))
                                    .setText(Utils.formatTwoDecimals(jsonObject.optDouble("昨日大盘总返还")));
                            ((TextView) mFragmentView.findViewById(R.id.xtzwb))
                                    .setText(jsonObject.optString("系统总W币"));
                            ((TextView) mFragmentView.findViewById(R.id.xtyfze))
                                    .setText(Utils.formatTwoDecimals(jsonObject.optDouble("系统已返还"))+WCoinFragment.this.getString(R.string.yuan));
                            ((TextView) mFragmentView.findViewById(R.id.tv_zrhf))
                                    .setText(Utils.formatTwoDecimals(jsonObject.optDouble("昨日获得回返")));
                            ((TextView) mFragmentView.findViewById(R.id.tv_sykfh))
                                    .setText(Utils.formatTwoDecimals(jsonObject.optDouble("剩余可返回")));
                            ((TextView) mFragmentView.findViewById(R.id.tv_qywb))
                                    .setText(jsonObject.optString("持有W币"));
                            ((TextView) mFragmentView.findViewById(R.id.tv_zhfh))
                                    .setText(Utils.formatTwoDecimals(jsonObject.optDouble("总获得回返")));

                            // 对数据特殊处理
                            Double result = 0d;
                            // A zero value shows the full 300 as remaining and leaves progress at
                            // 0. Otherwise the remaining amount is 300 minus the value rounded to
                            // two decimals, e.g. 120 shows 180.0.
                            if (jsonObject.optDouble("再消费") == 0) {
                                ((TextView) mFragmentView.findViewById(R.id.zxf))
                                        .setText(getString(R.string.zxf1) + 300d + getString(R.string.zxf2));
                            } else {
                                ((TextView) mFragmentView.findViewById(R.id.zxf))
                                        .setText(getString(R.string.zxf1) + (300d - Double.valueOf(Utils.formatTwoDecimals(jsonObject.optDouble("再消费"))))
                                                + getString(R.string.zxf2));
                                // The percentage uses the integer part of the value: 150 gives 150
                                // / 300 * 100 = 50.0.
                                result = jsonObject.optInt("再消费") * 1.0 / 300d * 100.0;
                            }
                            // Floors the percentage and keeps the digits before the decimal point.
                            // For example 66.66 becomes "66.0" and then 66, the value given to the
                            // ProgressBar.
                            String progressText = String.valueOf(Math.floor(result.doubleValue()));
                            int progress = Integer.valueOf(progressText.split("\\.")[0]);
                            ((ProgressBar) mFragmentView.findViewById(R.id.my_progress))
                                    .setProgress(progress);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                }
            }
        };

    }

}
