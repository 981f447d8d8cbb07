/*
 * Shows a user's W coin summary screen. A header and a three-row horizontal list are filled from
 * one server response, and a two-page pager of record fragments sits under a tab indicator.
 * onCreateView builds the pager first, then the indicator bound to it, then the response callback,
 * then the click handlers, and only then sends the first request, since that request hands the
 * callback along. Each response replaces mVCoinjsonObject, which the header, the dkhb button and
 * HlvAdapter all read. A handler registered with MessageManager resends the request on certain
 * message codes and is removed again in onDestroy.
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
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.Util.MessageManager;
import com.evlebex.dlw.mystore_user.Util.Utils;
import com.evlebex.dlw.mystore_user.base.BaseFragment;
import com.evlebex.dlw.mystore_user.ui.activity.OpenHongBaoActivity;
import com.evlebex.dlw.mystore_user.ui.activity.VCoinMangerHallActivity;
import com.evlebex.dlw.mystore_user.ui.activity.WebviewActivity;
import com.evlebex.dlw.mystore_user.ui.view.HongBaoDialog;
import com.evlebex.dlw.mystore_user.ui.view.Tip1Dialog;
import com.evlebex.dlw.mystore_user.ui.view.TipDialog;
import com.evlebex.dlw.mystore_user.widght.HorizontalListView;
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

public class VcoinFragment extends BaseFragment {
    private MagicIndicator mMagicIndicator;
    /**
     * The three dialogs are created on first use and then reused, so each one's listener is
     * attached only once.
     */
    private Tip1Dialog mTip1Dialog;
    private TipDialog mTipDialog;
    private HongBaoDialog mHongBaoDialog;
/**
 * Kept in a field so onDestroy can pass removeHandler the same instance that onCreateView
 * registered.
 */
private Handler mHandler;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mFragmentView = View.inflate(mActivity, R.layout.fragment_vjb, null);
        // Clears the window background of the host activity, which affects the whole activity
        // window and not only this fragment's area.
        mActivity.getWindow().setBackgroundDrawable(null);
        // initViewPager must run before initMagicIndicator, which binds the indicator to
        // mViewPager and would otherwise receive null.
        initViewPager();
        initMagicIndicator();
        // The callback has to exist before getUserWRecord, which passes mStringCallBack to
        // getRequest. Swapping these two calls would send the first request without a callback.
        initStringBack();
        setOnClickListener();
        getUserWRecord();
        // Registered after the first request is sent. Any of the listed message codes triggers a
        // fresh request, whose response rewrites the header and the list.
        MessageManager.getInstance().addHandler(mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // reload the W coin details when one of these app events is broadcast
                switch (msg.what) {
                    case 8:
                    case 9:
                    case 15:
                    case 19:
                    case 28:
                        getUserWRecord();
                        break;
                }
            }
        });
        return mFragmentView;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removal happens only here, so reload messages still arrive while the fragment is stopped
        // but not yet destroyed.
        MessageManager.getInstance().removeHandler(mHandler);
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * Last parsed server response, or null before the first one arrives. It is replaced on every
     * response and read by the dkhb click handler, the header code and HlvAdapter.
     */
    private JSONObject mVCoinjsonObject;
    private void setOnClickListener() {
        mFragmentView.findViewById(R.id.maimai).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, VCoinMangerHallActivity.class));
            }
        });
        mFragmentView.findViewById(R.id.dkhb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Until the first response is parsed the object is null, so a tap shows
                    // Tip1Dialog. optInt yields 0 for a missing or non-numeric value, which also
                    // leads to Tip1Dialog, so HongBaoDialog opens only for a positive count.
                    if (mVCoinjsonObject != null && mVCoinjsonObject.optInt("可拆红包") > 0) {
                        initHongBaoDialog();
                    } else {
                        initTip1Dialog();
                    }
            }
        });
        mFragmentView.findViewById(R.id.xxsm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, WebviewActivity.class);
                intent.putExtra("url", "http://web.app.example/News/Detail/16");
                startActivity(intent);
            }
        });
        mFragmentView.findViewById(R.id.hbsm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, WebviewActivity.class);
                intent.putExtra("url", "http://web.app.example/News/Detail/16");
                startActivity(intent);
            }
        });
    }

    /**
     * Builds HongBaoDialog once. Its dkhb callback opens OpenHongBaoActivity and then dismisses
     * the dialog, so the dialog is not left open behind the new screen.
     */
    private void initHongBaoDialog() {
        if (mHongBaoDialog == null) {
            mHongBaoDialog = new HongBaoDialog(mActivity);
            mHongBaoDialog.setOnClickListen(new HongBaoDialog.OnClickListen() {
                @Override
                public void dkhb() {
                    startActivity(new Intent(mActivity, OpenHongBaoActivity.class));
                    mHongBaoDialog.dismiss();
                }
            });
        }
        mHongBaoDialog.show();
    }

    /**
     * Same lazy pattern as initHongBaoDialog. The hdhb callback opens WebviewActivity with the
     * same page that the xxsm and hbsm buttons open.
     */
    private void initTip1Dialog() {
        if (mTip1Dialog == null) {
            mTip1Dialog = new Tip1Dialog(mActivity);
            mTip1Dialog.setOnClickListen(new Tip1Dialog.OnClickListen() {
                @Override
                public void hdhb() {
                    Intent intent = new Intent(mActivity, WebviewActivity.class);
                    intent.putExtra("url", "http://web.app.example/News/Detail/16");
                    startActivity(intent);
                }
            });
        }
        mTip1Dialog.show();
    }

    private void initTipDialog() {
        if (mTipDialog == null) {
            mTipDialog = new TipDialog(mActivity);
        }
        mTipDialog.show();
    }

    /**
     * Requests the details for the member id held by SharedUtils. The 10 is the request id that
     * case 10 in onResponse matches.
     */
    private void getUserWRecord() {
        HashMap<String, String> parmas = new HashMap<String, String>();
        parmas.put("userId", SharedUtils.getMemberId());
        getRequest(parmas, "https://web.app.example/business/GetUserWDetails", mStringCallBack, 10);
    }


    /**
     * Assigns the inherited mStringCallBack. onError has no body, so a failed request leaves every
     * view as it was.
     */
    private void initStringBack() {
        mStringCallBack = new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                // Only id 10, the id used by getUserWRecord, is handled. Any other id is ignored.
                switch (id) {
                    case 10:
                        try {
                            // A malformed body throws here, before any view is touched. For the
                            // total, 25000 is passed to formatTwoDecimals as 2.5 with the
                            // R.string.wan unit, while 9999 is passed unchanged with an empty
                            // unit.
                            mVCoinjsonObject = new JSONObject(response);
                            // amounts of 10000 and more are shown in units of ten thousand
                            if (mVCoinjsonObject.optDouble("昨日大盘总返还") < 10000) {
                                ((TextView) mFragmentView.findViewById(R.id.money)).setText(Utils.formatTwoDecimals(mVCoinjsonObject.optDouble("昨日大盘总返还")));
                                ((TextView) mFragmentView.findViewById(R.id.dw)).setText("");
                            } else {
                                ((TextView) mFragmentView.findViewById(R.id.money)).setText(Utils.formatTwoDecimals(mVCoinjsonObject.optDouble("昨日大盘总返还") / 10000));
                                ((TextView) mFragmentView.findViewById(R.id.dw)).setText(getString(R.string.wan));
                            }
                            // optString returns an empty string for a missing key, so the count
                            // then shows as 0 followed by R.string.ci.
                            if (EmptyCheck.isEmpty(mVCoinjsonObject.optString("可拆红包"))) {
                                ((TextView) mFragmentView.findViewById(R.id.xtzwb)).setText("0" + getString(R.string.ci));
                            } else {
                                ((TextView) mFragmentView.findViewById(R.id.xtzwb)).setText(mVCoinjsonObject.optString("可拆红包") + getString(R.string.ci));
                            }

                            ((TextView) mFragmentView.findViewById(R.id.xtyfze)).setText(mVCoinjsonObject.optInt("总瓜分会员") + getString(R.string.ren));
                            // With no spend yet, the literal 300d is concatenated, which Java
                            // renders as 300.0.
                            if (mVCoinjsonObject.optDouble("再消费") == 0) {
                                ((TextView) mFragmentView.findViewById(R.id.zxf)).setText(getString(R.string.zxf1) + 300d + getString(R.string.zxf2));
                            } else {
                                // The spend is formatted, parsed back to a double and subtracted
                                // from 300. For example, 120.5 gives 179.5, which is formatted
                                // again for display.
                                double zx = 300d - Double.valueOf(Utils.formatTwoDecimals(mVCoinjsonObject.optDouble("再消费")));
                                ((TextView) mFragmentView.findViewById(R.id.zxf)).setText(getString(R.string.zxf1) + Utils.formatTwoDecimals(zx) + getString(R.string.zxf2));
                            }
                            // A new HlvAdapter is set on every response, so the list is redrawn
                            // from the object just assigned. The adapter is created only here,
                            // after mVCoinjsonObject has been set, so its rows never read null.
                            HorizontalListView hlv = (HorizontalListView) mFragmentView.findViewById(R.id.hlv);
                            hlv.setAdapter(new HlvAdapter());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
    }

    /**
     * Feeds the horizontal list with three fixed rows built from mVCoinjsonObject. getItem and
     * getItemId carry no data because each row is chosen by its position alone.
     */
    class HlvAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 3;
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
            // Reuses a recycled row when the list supplies one, and inflates item_vjb only
            // otherwise.
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.item_vjb, null);
            }
            ImageView iv = (ImageView) convertView.findViewById(R.id.iv);

            TextView tv1 = (TextView) convertView.findViewById(R.id.tv1);
            TextView tv2 = (TextView) convertView.findViewById(R.id.tv2);
            // Each row hides the image and pairs a fixed label string with one value taken from
            // the response.
            switch (position) {
                case 0:
                    iv.setVisibility(View.GONE);
                    tv1.setText(getString(R.string.zrhdflr1));
                    // optInt turns a missing count into 0 before the R.string.ge suffix is
                    // appended.
                    tv2.setText(mVCoinjsonObject.optInt("持有W币") + getString(R.string.ge));
                    break;
                case 1:
                    iv.setVisibility(View.GONE);
                    tv1.setText(getString(R.string.syhdflr1));
                    tv2.setText(Utils.formatTwoDecimals(mVCoinjsonObject.optDouble("总获得回返")) + getString(R.string.yuan));
                    // Only this row's value receives the grey text colour.
                    tv2.setTextColor(Color.parseColor("#939399"));
                    break;
                case 2:
                    iv.setVisibility(View.GONE);
                    tv1.setText(getString(R.string.xtyf));
                    tv2.setText(Utils.formatTwoDecimals(mVCoinjsonObject.optDouble("系统已返还")) + getString(R.string.yuan));
                    break;
                case 3:
                    iv.setVisibility(View.GONE);
                    tv1.setText(getString(R.string.zhhf));
                    tv2.setText(Utils.formatTwoDecimals(mVCoinjsonObject.optDouble("总获得回返")) + getString(R.string.yuan));
                    break;
            }
            return convertView;
        }
    }

    /**
     * Builds two child pages in a fixed order, with EveryDayReturnRecordFragment at index 0 and
     * WcoinDetailRecordFragment at index 1. The tab titles line up with these pages by index.
     */
    private void initViewPager() {
        mViewPager = (ViewPager) mFragmentView.findViewById(R.id.view_pager);
        // A limit of 2 covers both pages, so neither page is torn down when the user switches
        // tabs.
        mViewPager.setOffscreenPageLimit(2);
        fragments = new ArrayList<>();
        mEveryDayReturnRecordFragment = new EveryDayReturnRecordFragment();
        mWcoinDetailRecordFragment = new WcoinDetailRecordFragment();
        fragments.add(mEveryDayReturnRecordFragment);
        fragments.add(mWcoinDetailRecordFragment);
        // getChildFragmentManager ties the pages to this fragment's lifecycle rather than the
        // activity's.
        mViewPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), fragments));
    }

    private EveryDayReturnRecordFragment mEveryDayReturnRecordFragment;
    private WcoinDetailRecordFragment mWcoinDetailRecordFragment;
    /**
     * The tab count comes from the WICON string array. Tapping the title at index i moves the
     * pager to page i.
     */
    private void initMagicIndicator() {
        final String[] tabTitles = getResources().getStringArray(R.array.WICON);
        mMagicIndicator = (MagicIndicator) mFragmentView.findViewById(R.id.magic_indicator);
        mMagicIndicator.setBackgroundColor(Color.WHITE);
        CommonNavigator commonNavigator = new CommonNavigator(mActivity);
        // Adjust mode spreads the titles evenly across the indicator's width instead of letting
        // them scroll.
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
                        mViewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                // The underline matches the width of the title text rather than the full tab
                // width.
                linePagerIndicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                linePagerIndicator.setLineHeight(2);
                linePagerIndicator.setColors(Color.parseColor("#F94C48"));
                return linePagerIndicator;
            }
        });
        mMagicIndicator.setNavigator(commonNavigator);
        // bind keeps the indicator in step with swipes, while the title click listeners drive the
        // pager in the other direction.
        ViewPagerHelper.bind(mMagicIndicator, mViewPager);
        mViewPager.setCurrentItem(0);
    }

    private ViewPager mViewPager;
    private ArrayList<Fragment> fragments;

    /**
     * Serves pages from the list it is given. The reference is stored, not copied, so the adapter
     * sees the same ArrayList as the fragments field.
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragmentsList;

        public MyFragmentPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public MyFragmentPagerAdapter(FragmentManager fragmentManager, ArrayList<Fragment> fragments) {
            super(fragmentManager);
            fragmentsList = fragments;
        }

        @Override
        public int getCount() {
            return fragmentsList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentsList.get(position);
        }

        /**
         * Delegates to FragmentPagerAdapter's default, which reports every page as unchanged, so
         * notifyDataSetChanged would not replace pages that already exist.
         */
        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }
}
