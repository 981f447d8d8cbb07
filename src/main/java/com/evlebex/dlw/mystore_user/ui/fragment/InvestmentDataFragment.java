/*
 * Shows an investment summary block above a paged list of investment rows. onCreateView builds one
 * shared StringCallback, sets up the list and its header, and then sends two GET requests. The
 * callback's switch picks the handler for each response by its request number: 57 for the summary
 * and 58 for a list page. Reaching the end of the list calls onLoadMore, which raises mPageIndex
 * and asks for the next page. Each page is folded into mJSONArray through pingJsonArray and handed
 * to the adapter. A page shorter than mPageSize turns load-more off, and a failed page request
 * rolls the page index back.
 */
package com.evlebex.dlw.mystore_user.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.adapter.InvestmentDateRecyclerViewAdapter;
import com.evlebex.dlw.mystore_user.base.BaseFragment;
import com.evlebex.dlw.mystore_user.widght.RecyclerViewUpRefresh.LoadMoreListener;
import com.evlebex.dlw.mystore_user.widght.RecyclerViewUpRefresh.RecyclerViewHeader;
import com.evlebex.dlw.mystore_user.widght.RecyclerViewUpRefresh.RecyclerViewUpRefresh;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import and.utils.activity_fragment_ui.ToastUtils;

/**
 * 功能：投资记录
 */

public class InvestmentDataFragment extends BaseFragment implements LoadMoreListener {

    private RecyclerViewUpRefresh mRecyclerViewUpRefresh;
    private InvestmentDateRecyclerViewAdapter mInvestmentDateRecyclerViewAdapter;
    private ListView mLv;
    private View mHeadView;
    /**
     * The page number is 1-based and is sent as pageIndex. onLoadMore raises it, and onError
     * lowers it again when that request fails.
     */
    private int mPageIndex=1;
    /**
     * This value is sent as pageSize and is also the last-page test: a reply with fewer rows than
     * this ends load-more.
     */
    private int mPageSize=10;
    /**
     * Starts true and is set true again on every load-more. Only while it is true do onError and
     * the list branch finish the footer or roll back the page.
     */
    private boolean mIsLoadMore = true;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private JSONObject mInvestmentSummaryJson;
    private RecyclerViewHeader mRecyclerViewHeader;
    private JSONArray mJSONArray=new JSONArray();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mFragmentView = View.inflate(mActivity, R.layout.fragment_investment_data2, null);
        // The callback must exist before the requests below pass it, and the list and adapter must
        // exist before a response can reach them, so this order matters.
        initStringCallBack();
        initRecyclerView();
        getInvestmentSummary();
        getStoreInvestment();
        initSwipeRefreshLayout();
        return mFragmentView;
    }

    private void initRecyclerView() {
        mRecyclerViewUpRefresh = (RecyclerViewUpRefresh) mFragmentView.findViewById(R.id.rv);

        mRecyclerViewUpRefresh.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL,false));
        mRecyclerViewHeader = (RecyclerViewHeader) mFragmentView.findViewById(R.id.headview);
        mRecyclerViewHeader.attachTo(mRecyclerViewUpRefresh);
        // The adapter starts with no data; rows reach it through setJsonArray once the first page
        // answers.
        mInvestmentDateRecyclerViewAdapter = new InvestmentDateRecyclerViewAdapter(mActivity,null);
        mRecyclerViewUpRefresh.setAdapter(mInvestmentDateRecyclerViewAdapter);
        // The fragment itself is the LoadMoreListener, so reaching the list end runs onLoadMore
        // below.
        mRecyclerViewUpRefresh.setLoadMoreListener(this);
    }
    private void initSwipeRefreshLayout() {
        mSwipeRefreshLayout= (SwipeRefreshLayout) mFragmentView.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // This only hides the pull spinner; no request is sent, so the summary and list
                // keep their current data.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }


    private void getInvestmentSummary() {
        // 得到请求的地址和请求参数信息

        HashMap<String, String> parmas = new HashMap<String, String>();
        // 得到请求的地址和请求参数信息
        getRequest(parmas, "https://web.shop.example/Api/Options/GetInvestmentSummary", mStringCallBack, 57);
    }

    private void getStoreInvestment() {
        HashMap<String, String> parmas = new HashMap<String, String>();

        parmas.put("pageIndex", mPageIndex + "");

        parmas.put("pageSize", mPageSize+ "");
        // 得到请求的地址和请求参数信息
        getRequest(parmas, "https://web.shop.example/Api/BusinessAPI/GetStoreInvestment", mStringCallBack, 58);
    }
    @Override
    public void onLoadMore() {
        // The index is advanced before the call so the request carries the new page. If it fails,
        // onError undoes this: page 3 failing drops the index back to 2, so the next scroll asks
        // for 3 again.
        mPageIndex++;
        mIsLoadMore = true;
        getStoreInvestment();
    }

    private void initStringCallBack() {
        mStringCallBack = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Only list-page failures are handled, and a failed summary request leaves the
                // header as inflated. Because mIsLoadMore starts true, a failure of the very first
                // page also takes this branch.
                if (id == 58 && mIsLoadMore) {
                    ToastUtils.showShort(mActivity, R.string.wlyc);
                    mRecyclerViewUpRefresh.loadMoreComplete();
                    mPageIndex--;
                }
            }

            @Override
            public void onResponse(String response, int id) {
                // Responses can arrive after the fragment is detached, when getString and its
                // views can no longer be used, so they are dropped.
                if (!isAdded()) {
                    return;
                }
                switch (id) {
                    case 57:
                        try {
                            // optString turns missing keys into empty strings, so an absent field
                            // blanks its label instead of throwing.
                            mInvestmentSummaryJson = new JSONObject(response);
                            ((TextView)mFragmentView.findViewById(R.id.num_zfhs)).setText(mInvestmentSummaryJson.optString("TotalOptions"));
                            ((TextView)mFragmentView.findViewById(R.id.num_syfs)).setText(mInvestmentSummaryJson.optString("Surplus"));
                            ((TextView)mFragmentView.findViewById(R.id.num_dqmfgz)).setText(mInvestmentSummaryJson.optString("Price"));
                            ((TextView)mFragmentView.findViewById(R.id.num_dskrs)).setText(mInvestmentSummaryJson.optString("TotalCard"));
                            ((TextView)mFragmentView.findViewById(R.id.num_ztzq)).setText(mInvestmentSummaryJson.optString("TotalStore"));
                            // optJSONObject yields null when TotalFinancing is absent or not an
                            // object, and then the financing total is left untouched.
                            JSONObject jsonObject = mInvestmentSummaryJson.optJSONObject("TotalFinancing");
                            if(jsonObject!=null){
                                ((TextView)mFragmentView.findViewById(R.id.num_rzze)).setText(jsonObject.optLong("Price")+"");
                                // The raw value is written first and then replaced by a scaled
                                // one, with a unit in dw. Integer division truncates: 250000 shows
                                // 25 with R.string.wan, and 350000000 shows 3 with R.string.yi. A
                                // value of 9999 stays 9999 and leaves dw as it was.
                                if(jsonObject.optLong("Price")>=10000&&jsonObject.optLong("Price")<100000000){
                                    ((TextView)mFragmentView.findViewById(R.id.num_rzze)).setText(jsonObject.optLong("Price")/10000+"");
                                    ((TextView)mFragmentView.findViewById(R.id.dw)).setText(getString(R.string.wan));
                                }else if(jsonObject.optLong("Price")>=100000000){
                                    ((TextView)mFragmentView.findViewById(R.id.num_rzze)).setText(jsonObject.optLong("Price")/100000000+"");
                                    ((TextView)mFragmentView.findViewById(R.id.dw)).setText(getString(R.string.yi));
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 58:
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // A short page marks the end. With mPageSize 10, a reply of 7 rows
                            // turns load-more off. Exactly 10 rows keeps it on, so one more
                            // request is made.
                            if(jsonArray==null||jsonArray.length()<mPageSize){
                                mRecyclerViewUpRefresh.setCanloadMore(false);
                            }
                            if(mIsLoadMore){
                                mRecyclerViewUpRefresh.loadMoreComplete();
                            }
                            // pingJsonArray takes the rows held so far and the new page, and its
                            // result replaces mJSONArray. That result becomes the adapter's whole
                            // data set, followed by a full redraw.
                            mJSONArray = pingJsonArray(mJSONArray,jsonArray);
                            mInvestmentDateRecyclerViewAdapter.setJsonArray(mJSONArray);
                            mInvestmentDateRecyclerViewAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
    }


    /**
     * The adapter reports five rows and inflates item_tzjl for each without binding data. It
     * reuses convertView when the list offers one.
     */
    class LvAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return 5;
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
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.item_tzjl, null);
            }
            return convertView;
        }
    }

}
