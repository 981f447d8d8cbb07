/*
 * Builds a card screen from a three-page pager with a tab strip, plus a header filled in from the
 * member's card data. onCreateView loads that data with request 41 and stores the parsed reply in
 * mDirectorCardJsonObject. The response branches on Status, and when Status is not "0" the
 * fragment also requests an options price (id 42) and multiplies it by the stored Total. The
 * stored object also decides whether tabs 1 and 2 may be opened. A handler registered with
 * MessageManager reloads the card on messages 19, 13, 22 and 21 and is removed in onDestroy.
 */
package com.evlebex.dlw.mystore_user.ui.fragment;

import and.utils.activity_fragment_ui.ToastUtils;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.Util.MessageManager;
import com.evlebex.dlw.mystore_user.Util.TimeUtil;
import com.evlebex.dlw.mystore_user.Util.Utils;
import com.evlebex.dlw.mystore_user.base.BaseFragment;
import com.evlebex.dlw.mystore_user.ui.activity.LoginActivity;
import com.evlebex.dlw.mystore_user.ui.activity.MyDirectorCardActivitty;
import com.evlebex.dlw.mystore_user.ui.activity.WebviewActivity;
import com.evlebex.dlw.mystore_user.widght.ViewPagerFixed;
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

public class DirectorCardFragment  extends BaseFragment{

    /**
     * Kept so onDestroy can remove the same handler instance that onCreateView registered.
     */
    private Handler mHandler;
    private ViewPagerFixed mViewPager;
    /**
     * Page order here fixes the tab indices used by the click gating: 0 privilege, 1
     * MyInvestmentFragment1, 2 investment data.
     */
    private ArrayList<Fragment> fragments;
    private MagicIndicator mMagicIndicator;

    private MyInvestmentFragment1 mInvestmentFragment1;
    private MyPrivilegeFragment myPrivilegeFragment;
    private MyInvestmentFragment myInvestmentFragment;
    private InvestmentDataFragment mInvestmentDataFragment;

    /**
     * Last parsed reply to request 41; null until one non-empty reply arrives. The tab click
     * gating and the id 42 branch both read it.
     */
    private JSONObject mDirectorCardJsonObject;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mFragmentView = View.inflate(mActivity, R.layout.fragment_director_card,null);
        // The pager must exist before initMagicIndicator, which binds the tab strip to mViewPager.
        initViewPager();
        initMagicIndicator();

        mFragmentView.findViewById(R.id.ktdsk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedUtils.isLogin()) {
                    startActivity(new Intent(mActivity,MyDirectorCardActivitty.class));
                }else {
                    ToastUtils.showShort(mActivity,R.string.qxdl);
                    startActivity(new Intent(mActivity,LoginActivity.class));
                }
            }
        });

        // The callback is built before the first request so that getRequest receives a non-null
        // callback.
        initStringCallBack();
        getMyDirectorCard();

        // Reload the card data when one of these messages arrives
        MessageManager.getInstance().addHandler(mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Any of these four message codes triggers a fresh request 41; all other codes are
                // ignored.
                switch (msg.what) {
                    case 19:
                    case 13:
                    case 22:
                    case 21:
                         getMyDirectorCard();
                         break;
                }
            }
        });

        mFragmentView.findViewById(R.id.srgj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, WebviewActivity.class);
                intent.putExtra("url","https://static.meiqia.com/dist/standalone.html?eid=YOUR_MEIQIA_EID");
                startActivity(intent);
            }
        });
        return mFragmentView;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the handler so broadcasts no longer trigger requests for a destroyed
        // fragment.
        MessageManager.getInstance().removeHandler(mHandler);
    }

    /**
     * Sends the current time, formatted by TimeUtil.stampToDate2, as dt with request id 42. It is
     * called only from the 41 branch after mDirectorCardJsonObject has been set.
     */
    private void getOptionsPrice() {
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("dt", TimeUtil.stampToDate2(System.currentTimeMillis()+""));
        getRequest(parmas, "https://api.store.example/Api/Options/GetOptionsPrice",mStringCallBack, 42);
    }

    private void  initViewPager() {
        mViewPager = (ViewPagerFixed) mFragmentView.findViewById(R.id.view_pager);
        // Swiping is off, so a tab click is the only way to change pages and the login and Status
        // checks cannot be bypassed.
        mViewPager.setScrollable(false) ;
        // A limit of 2 keeps all three pages alive whichever one is shown, so their views are not
        // rebuilt when switching.
        mViewPager.setOffscreenPageLimit(2);
        fragments = new ArrayList<>();
        myPrivilegeFragment = new MyPrivilegeFragment();
        myInvestmentFragment = new MyInvestmentFragment();
        mInvestmentFragment1 = new MyInvestmentFragment1();
        mInvestmentDataFragment = new InvestmentDataFragment();

        fragments.add(myPrivilegeFragment);
        fragments.add(mInvestmentFragment1);
        fragments.add(mInvestmentDataFragment);
        mViewPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), fragments));
    }

    private void initMagicIndicator() {
        // The tab count comes from this array, not from the fragments list, so each tab index has
        // to match a page index in the list.
        final String[] tabTitles = getResources().getStringArray(R.array.tab_dsk);
        mMagicIndicator = (MagicIndicator)mFragmentView. findViewById(R.id.magic_indicator);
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
                        // Tab 0 is open to anyone. Tabs 1 and 2 need a login plus a loaded card
                        // whose Status is not "0". For example, a logged-out user is sent to
                        // login, and a logged-in user with Status "0" or no reply yet only gets a
                        // toast and stays on the current page.
                        if (index == 1 ||  index == 2){

                            if (SharedUtils.isLogin()) {
                                if (mDirectorCardJsonObject == null || "0".equals(mDirectorCardJsonObject.optString("Status"))) {
                                    ToastUtils.showShort(mActivity,R.string.qxktdsk);
                                }else {
                                    mViewPager.setCurrentItem(index);
                                }
                            }else {
                                startActivity(new Intent(mActivity,LoginActivity.class));
                                ToastUtils.showShort(mActivity,R.string.qxdl);
                            }
                        }else {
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
                linePagerIndicator.setLineHeight(2);
                linePagerIndicator.setColors(Color.parseColor("#F94C48"));
                return linePagerIndicator;
            }
        });
        mMagicIndicator.setNavigator(commonNavigator);
        // Binding keeps the tab highlight and underline in step with the pager's current page.
        ViewPagerHelper.bind(mMagicIndicator, mViewPager);
        mViewPager.setCurrentItem(0);
    }


    /**
     * Sends no query parameters; the member id is appended to the path, and id 41 selects the
     * card-parsing branch.
     */
    private void getMyDirectorCard() {
        HashMap<String, String> parmas = new HashMap<>();
        getRequest(parmas, "https://api.store.example/Api/Options/GetMyCard/" + SharedUtils.getMemberId(),mStringCallBack, 41);
    }

    private void initStringCallBack() {
        // onError is empty, so a failed request silently leaves the previous values on screen.
        mStringCallBack = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                // Replies can arrive after the fragment is detached, and getString would then
                // throw IllegalStateException, so those replies are dropped.
                if (!isAdded()) {
                    return;
                }
                switch (id) {
                    case 42:
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject != null) {
                                JSONObject optionsPriceJsonObject = jsonObject.optJSONObject("OptionsPrice");
                                if (optionsPriceJsonObject != null) {
                                    // Total is truncated to an int before multiplying. For
                                    // example, Total 300 and Price 50.5 give 15150.0, which the
                                    // next branch rewrites as ¥1.515 followed by the R.string.wan
                                    // text.
                                    double total = mDirectorCardJsonObject.optInt("Total") * optionsPriceJsonObject.optDouble("Price");
                                    ( (TextView) mFragmentView.findViewById(R.id.money)).setText("\uffe5"+total);
                                    // Scaling rule used throughout: below 10000 the raw value
                                    // stays, from 10000 up to 100000000 it is divided by 10000
                                    // with R.string.wan, and at 100000000 or more it is divided by
                                    // 100000000 with R.string.yi. A NaN value fails both
                                    // comparisons, so it lands in the second branch.
                                    if (!(total < 10000) &&  total < 100000000) {
                                        ( (TextView) mFragmentView.findViewById(R.id.money)).setText("\uffe5"+total/10000+getString(R.string.wan));
                                    }else if (!(total < 100000000)) {
                                        ( (TextView) mFragmentView.findViewById(R.id.money)).setText("\uffe5"+total/100000000+getString(R.string.yi));
                                    }


                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                    case 41:
                        // An empty reply is skipped, so the previously stored card object and
                        // display stay as they were.
                        if (!EmptyCheck.isEmpty(response)) {
                            try {
                                // The stored object is replaced before anything is rendered, so
                                // the tab gating follows the newest reply even if a later step
                                // throws.
                                mDirectorCardJsonObject = new JSONObject(response);
                                // Status other than "0" disables the open button and fills in the
                                // card holder's view. Status "0" shows a preview built from
                                // EstimateBonus, LatestPrice and Total.
                                if (!"0".equals(mDirectorCardJsonObject.optString("Status"))) {
                                    mFragmentView.findViewById(R.id.ktdsk).setEnabled(false);
                                    ((ImageView) mFragmentView.findViewById(R.id.ktdsk)).setImageResource(R.drawable.dongshika);
                                    ((TextView) mFragmentView.findViewById(R.id.name)).setText(getString(R.string.dsnh));
                                    ((TextView) mFragmentView.findViewById(R.id.zqyqqgz)).setText(getString(R.string.zqyqqgz));

                                    ((TextView) mFragmentView.findViewById(R.id.fh)).setText("+" +
                                            mDirectorCardJsonObject.optString("EstimateBonus"));
                                    // EstimateBonus 25000 gives formatUpToTwoDecimals(2.5)
                                    // followed by R.string.wan, while 500 stays as the raw string
                                    // +500.
                                    if (!(mDirectorCardJsonObject.optDouble("EstimateBonus") < 10000) &&
                                            mDirectorCardJsonObject.optDouble("EstimateBonus") < 100000000) {
                                        Utils.formatUpToTwoDecimals(mDirectorCardJsonObject.optDouble("EstimateBonus")/10000);
                                        ((TextView) mFragmentView.findViewById(R.id.fh)).setText("+" + Utils.formatUpToTwoDecimals(mDirectorCardJsonObject.optDouble("EstimateBonus")/10000)
                                                + getString(R.string.wan));
                                    } else if (!(mDirectorCardJsonObject.optDouble("EstimateBonus") < 100000000)) {
                                        ((TextView) mFragmentView.findViewById(R.id.fh)).setText("+" +
                                                mDirectorCardJsonObject.optDouble("EstimateBonus")/100000000 + getString(R.string.yi));
                                    }

                                    ((TextView) mFragmentView.findViewById(R.id.syme)).
                                    setText("\uffe5"+  mDirectorCardJsonObject.optString("Bonus"));
                                    // Bonus uses the same ranges as EstimateBonus, but it is
                                    // divided without being passed through formatUpToTwoDecimals.
                                    if (!(mDirectorCardJsonObject.optDouble("Bonus") < 10000) &&
                                            mDirectorCardJsonObject.optDouble("Bonus") < 100000000) {
                                        ((TextView) mFragmentView.findViewById(R.id.syme)).setText("+" +
                                                mDirectorCardJsonObject.optDouble("Bonus")/10000 + getString(R.string.wan));
                                    } else if (!(mDirectorCardJsonObject.optDouble("Bonus") < 100000000)) {
                                        ((TextView) mFragmentView.findViewById(R.id.syme)).setText("+" +
                                                mDirectorCardJsonObject.optDouble("Bonus")/100000000 + getString(R.string.yi));
                                    }


                                    ((TextView) mFragmentView.findViewById(R.id.yhfh)).setText(getString(R.string.yhfh));

                                    // Level is the floor of |ConsumptionTotal| / 10000, plus one.
                                    // For example, 25000 gives 2, displayed as 3, and 0 or a
                                    // missing value displays as 1.
                                    int tenThousands = (int) Math.floor(Math.abs(mDirectorCardJsonObject.optDouble("ConsumptionTotal")) / 10000.0);
                                    ((TextView) mFragmentView.findViewById(R.id.sf)).setText(getString(R.string.dqdj)+(tenThousands+1)+getString(R.string.xds));
                                    // The price is fetched only here, so branch 42 always runs
                                    // after a card with a non-zero Status has been stored.
                                    getOptionsPrice();

                                }else {
                                    ((TextView) mFragmentView.findViewById(R.id.fh)).setText("+" +
                                            mDirectorCardJsonObject.optString("EstimateBonus"));
                                    if (!(mDirectorCardJsonObject.optDouble("EstimateBonus") < 10000) &&
                                            mDirectorCardJsonObject.optDouble("EstimateBonus") < 100000000) {
                                        ((TextView) mFragmentView.findViewById(R.id.fh)).setText("+" +
                                                Utils.formatUpToTwoDecimals(mDirectorCardJsonObject.optDouble("EstimateBonus")/10000) + getString(R.string.wan));
                                    } else if (!(mDirectorCardJsonObject.optDouble("EstimateBonus") < 100000000)) {
                                        ((TextView) mFragmentView.findViewById(R.id.fh)).setText("+" +
                                                mDirectorCardJsonObject.optDouble("EstimateBonus")/100000000 + getString(R.string.yi));
                                    }
                                    ( (TextView) mFragmentView.findViewById(R.id.money)).setText( "\uffe5"+mDirectorCardJsonObject.optString("LatestPrice"));
                                    // The range is tested on the value truncated by optLong but
                                    // displayed from optDouble. For example, 9999.9 tests as 9999
                                    // and keeps its raw string.
                                    if (!(mDirectorCardJsonObject.optLong("LatestPrice") < 10000) &&
                                            !(mDirectorCardJsonObject.optLong("LatestPrice") >= 100000000)) {
                                        ( (TextView) mFragmentView.findViewById(R.id.money)).setText( "\uffe5"+Utils.formatUpToTwoDecimals(mDirectorCardJsonObject.optDouble("LatestPrice")/10000)+getString(R.string.wan));
                                    }else if (!(mDirectorCardJsonObject.optLong("LatestPrice") < 100000000)) {
                                        ( (TextView) mFragmentView.findViewById(R.id.money)).setText( "\uffe5"+mDirectorCardJsonObject.optDouble("LatestPrice")/100000000+getString(R.string.yi));
                                    }


                                    ((TextView) mFragmentView.findViewById(R.id.syme)).setText(mDirectorCardJsonObject.optString("Total"));

                                    // Totals of 10000 or more are shown as a rounded count of
                                    // ten-thousands. For example, 125000 gives 12.5, which
                                    // Math.round turns into 13, followed by R.string.wan.
                                    if (!(mDirectorCardJsonObject.optDouble("Total") < 10000) ) {
                                        ((TextView) mFragmentView.findViewById(R.id.syme)).setText(Math.round(mDirectorCardJsonObject.optDouble("Total")/10000) + getString(R.string.wan));
                                    }

                                }
                            } catch (JSONException e) {
                                // Malformed JSON is only logged, but mDirectorCardJsonObject may
                                // already hold the new object if the failure came after parsing.
                                e.printStackTrace();
                            }
                        }
                            break;
                }
            }
        };
    }

    /**
     * Serves pages from a fixed list; FragmentPagerAdapter keeps each created fragment attached to
     * the child FragmentManager.
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> fragmentsList;

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            // Stores the caller's list itself, so the list passed from initViewPager is the one
            // served.
            this.fragmentsList = fragments;
        }

        public int getCount() {
            return fragmentsList.size();
        }

        public Fragment getItem(int position) {
            return fragmentsList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // The default returns POSITION_UNCHANGED, so notifyDataSetChanged never replaces pages
            // that already exist.
            return super.getItemPosition(object);
        }
    }

}
