/*
 * Builds the "my investment" screen: a director-card summary, a tabbed list of stores or business
 * areas, and a short list of investment-report titles. onCreateView fires three GET requests that
 * all report to one StringCallback, which tells them apart by the integer id passed to getRequest
 * (41, 42, 55, 56, 59). The card response (41) triggers the price request (42), and the price
 * handler reuses the stored card JSON, so these two must run in that order. The field mType is
 * shared by the tab click handlers, the list item click and the response filter, so the tab shown
 * always decides which reply is displayed.
 */
package com.evlebex.dlw.mystore_user.ui.fragment;

import and.utils.data.check.EmptyCheck;
import and.utils.data.file2io2data.SharedUtils;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.Util.MessageManager;
import com.evlebex.dlw.mystore_user.Util.TimeUtil;
import com.evlebex.dlw.mystore_user.adapter.InvestmentReportAdapter;
import com.evlebex.dlw.mystore_user.adapter.StoreRecycleViewAdapter;
import com.evlebex.dlw.mystore_user.base.BaseFragment;
import com.evlebex.dlw.mystore_user.ui.activity.BusinessCircleActivity;
import com.evlebex.dlw.mystore_user.ui.activity.InvestmentReportActivity;
import com.evlebex.dlw.mystore_user.ui.activity.OptionsSubscribeActivity;
import com.evlebex.dlw.mystore_user.ui.activity.StoreDetailActivity;
import com.evlebex.dlw.mystore_user.ui.activity.TransferActivity;
import com.evlebex.dlw.mystore_user.widght.RecyclerViewUpRefresh.RecyclerViewHeader;
import com.evlebex.dlw.mystore_user.widght.RecyclerViewUpRefresh.RecyclerViewUpRefresh;
import com.evlebex.dlw.mystore_user.widght.StaticListView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInvestmentFragment1 extends BaseFragment {

    /**
     * Rows of the store or business-area list now on screen, replaced only by a 55 or 56 reply
     * that matches the selected tab; the item click listener reads the tapped row from it by
     * position.
     */
    private JSONArray mJsonArray;
    private RecyclerView mRecyclerView;
    private StoreRecycleViewAdapter mStoreRecycleViewAdapter;
    /**
     * Selected tab: 1 for stores, 2 for business areas; it starts at 1 because the store list is
     * what onCreateView requests first.
     */
    private int mType = 1;
    private InvestmentReportAdapter mInvestmentReportAdapter;
    /**
     * Kept from the 41 reply so the later 42 reply can multiply its Total by the unit price.
     */
    private JSONObject mDirectorCardJsonObject;
    private StaticListView mSlv;
    private LvAdapter mLvAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Handler mHandler;
    private RecyclerViewUpRefresh mRecyclerViewUpRefresh;
    private RecyclerViewHeader mRecyclerViewHeader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = View.inflate(mActivity, R.layout.fragment_my_investment1, null);
        initRecyclerView();
        // The callback must exist before the three requests below, since each one passes
        // mStringCallBack to getRequest.
        initStringCallBack();
        // 2、董事卡信息
        getMyDirectorCard();
        // 3、我的投资-门店列表
        getMyInvestmentStore();
        // 4、投资报告列表
        getDirectorCardList();
        setOnClickListener();
        initSwipeRefreshLayout();
        // Registers a handler with the shared MessageManager so other screens can post message 13
        // to re-fetch the card totals; onDestroy removes the same handler through mHandler.
        MessageManager.getInstance().addHandler(mHandler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case 13:
                        //刷新董事卡信息
                        getMyDirectorCard();
                        break;
                }
            }
        });
        return mFragmentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageManager.getInstance().removeHandler(mHandler);
    }

    private void initSwipeRefreshLayout() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) mFragmentView.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only clears the spinner; it sends no request.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void initRecyclerView() {
        mRecyclerViewUpRefresh = (RecyclerViewUpRefresh) mFragmentView.findViewById(R.id.rv);
        mRecyclerViewUpRefresh.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerViewHeader = (RecyclerViewHeader) mFragmentView.findViewById(R.id.recyclerViewHeader);
        // The header view is attached to the list so it scrolls with the rows.
        mRecyclerViewHeader.attachTo(mRecyclerViewUpRefresh);
        mStoreRecycleViewAdapter = new StoreRecycleViewAdapter(mActivity, null);
        mRecyclerViewUpRefresh.setAdapter(mStoreRecycleViewAdapter);
        mRecyclerViewUpRefresh.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes mJsonArray directly, so the adapter is expected to show the
                // rows in the same order as that array.
                JSONObject jsonObject = mJsonArray.optJSONObject(position);
                if(jsonObject != null){
                    Intent intent =null;
                    // Tab 1 opens store details with the extra key "storeId"; tab 2 opens the
                    // business-circle screen with the key "id". Both read the row's "Id" field.
                    if(mType == 1) {
                        intent = new Intent(mActivity, StoreDetailActivity.class);
                        intent.putExtra("storeId", jsonObject.optString("Id"));
                    }else {
                        intent = new Intent(mActivity, BusinessCircleActivity.class);
                        intent.putExtra("id", jsonObject.optString("Id"));
                    }
                    startActivity(intent);
                }
            }
        });
    }

    private void getDirectorCardList() {
        HashMap<String,String> parmas = new HashMap<String, String>();
        // Asks for only the first page of three news items; the reply is handled under id 59.
        parmas.put("pageIndex","1");
        parmas.put("pageSize","3");
        getRequest(parmas, "https://web.shop.example/Api/NewsAPI/GetNewsList/1402",mStringCallBack,59);
    }

    private void initInvestmentReportRecyclerView(JSONArray jsonArray) {
        mSlv = (StaticListView) mFragmentView.findViewById(R.id.slv);
        // Each 59 reply builds a new LvAdapter around the fresh array instead of updating an
        // existing one.
        mSlv.setAdapter(new LvAdapter(jsonArray));

    }

    private void setOnClickListener() {
        mFragmentView.findViewById(R.id.zr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, TransferActivity.class));
            }
        });
        mFragmentView.findViewById(R.id.zjtz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, OptionsSubscribeActivity.class));
            }
        });
        mFragmentView.findViewById(R.id.rl_wtzdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets both tab labels to grey and hides both underlines before marking this tab
                // red, so exactly one tab looks selected.
                setAllViewNoSelect();
                ((TextView)mFragmentView.findViewById(R.id.tv_wtzdd)).setTextColor(Color.parseColor("#F94C48"));
                mFragmentView.findViewById(R.id.view1).setVisibility(View.VISIBLE);
                getMyInvestmentStore();
                // mType is set after the request is issued; the reply filter compares against
                // mType when the reply is handled, not when it is sent.
                mType = 1;
                mStoreRecycleViewAdapter.setType(1);

            }
        });
        mFragmentView.findViewById(R.id.rl_wtzdsd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAllViewNoSelect();
                ((TextView)mFragmentView.findViewById(R.id.wtzdsq)).setTextColor(Color.parseColor("#F94C48"));
                mFragmentView.findViewById(R.id.view2).setVisibility(View.VISIBLE);
                getMyInvestmentBusinessArea();
                mType = 2;
                mStoreRecycleViewAdapter.setType(2);
            }
        });
        mFragmentView.findViewById(R.id.rl_tzbg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, InvestmentReportActivity.class));
            }
        });
    }

    private void setAllViewNoSelect(){
        ((TextView)mFragmentView.findViewById(R.id.tv_wtzdd)).setTextColor( Color.parseColor("#C4C4CC"));
        mFragmentView.findViewById(R.id.view1).setVisibility(View.GONE);
        ((TextView)mFragmentView.findViewById(R.id.wtzdsq)).setTextColor( Color.parseColor("#C4C4CC"));
        mFragmentView.findViewById(R.id.view2).setVisibility(View.GONE);
    }

    /**
     * 我的投资-业务区域
     */
    private void getMyInvestmentBusinessArea() {
        HashMap<String,String> parmas = new HashMap<String, String>();
        getRequest(parmas, "https://web.shop.example/Api/BusinessAPI/GetBusinessArea",mStringCallBack,55);
    }

    /**
     * 我的投资-门店列表
     */
    private void getMyInvestmentStore() {
        HashMap<String,String> parmas = new HashMap<String, String>();
        getRequest(parmas, "https://web.shop.example/Api/BusinessAPI/GetStore",mStringCallBack,56);
    }

    private void getOptionsPrice() {
        HashMap<String,String> parmas = new HashMap<String, String>();
        // The "dt" value comes from the current time in milliseconds, passed as a string to
        // TimeUtil.stampToDate2.
        parmas.put("dt", TimeUtil.stampToDate2(System.currentTimeMillis()+""));
        getRequest(parmas, "https://web.shop.example/Api/Options/GetOptionsPrice",mStringCallBack,42);
    }

    private void getMyDirectorCard() {
        HashMap<String,String> parmas = new HashMap<String, String>();
        // The card is fetched for the member id stored by SharedUtils, appended to the URL path.
        getRequest(parmas, "https://web.shop.example/Api/Options/GetMyCard/"+ SharedUtils.getMemberId(),mStringCallBack,41);
    }


    private void initStringCallBack() {
        mStringCallBack = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                switch (id){
                    case 41://个人董事卡

                        if(!EmptyCheck.isEmpty(response)){
                            try {
                                mDirectorCardJsonObject = new JSONObject(response);
                                // optString returns an empty string when "Status" is absent, so
                                // only an explicit "0" skips the update; any other value fills the
                                // totals and goes on to fetch the price.
                                if(!"0".equals(mDirectorCardJsonObject.optString("Status"))){
                                    ((TextView)mFragmentView.findViewById(R.id.num_zyfe)).setText(mDirectorCardJsonObject.optString("Total"));
                                    ((TextView)mFragmentView.findViewById(R.id.yhfh)).setText("￥"+mDirectorCardJsonObject.optString("Bonus"));
                                    getOptionsPrice();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        break;
                    case 42://董事卡价格

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if(jsonObject != null){
                                JSONObject priceJson = jsonObject.optJSONObject("OptionsPrice");
                                if(priceJson != null){
                                    ((TextView)mFragmentView.findViewById(R.id.money)).setText("￥"+(mDirectorCardJsonObject.optInt("Total") * priceJson.optDouble("Price")));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                    case 55://我的投资-业务区域
                    case 56://我的投资-门店列表
                        // 只显示当前选中的列表的回复
                        if (id == 55 && mType == 1 || id == 56 && mType == 2) {
                            break;
                        }

                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // The array is swapped first so later item clicks index the same rows
                            // the adapter is given.
                            mJsonArray = jsonArray;
                            mStoreRecycleViewAdapter.setJsonArray(mJsonArray);
                            mStoreRecycleViewAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                    case 59://投资报告列表
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            initInvestmentReportRecyclerView(jsonArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                }
            }
        };
    }


    /**
     * Feeds the report list from a JSONArray and shows each entry's "Title" only; getItem and
     * getItemId return fixed placeholders.
     */
    class LvAdapter extends BaseAdapter{

        JSONArray jsonArray;

        public LvAdapter(JSONArray jsonArray) {
           this.jsonArray = jsonArray;
        }

        @Override
        public int getCount() {
            // A null array counts as an empty list.
            return jsonArray == null ? 0 : jsonArray.length();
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
            // Inflates a row only when no recycled view is passed in; a recycled row's title is
            // overwritten below.
            if(convertView==null){
                convertView = View.inflate(mActivity, R.layout.item_tzbg, null);
            }

            JSONObject jsonObject = jsonArray.optJSONObject(position);
            // An entry that is not a JSON object keeps whatever title the recycled row already
            // had.
            if(jsonObject != null){
                ((TextView)convertView.findViewById(R.id.title1)).setText(jsonObject.optString("Title"));
            }
            return convertView;
        }
    }

}
