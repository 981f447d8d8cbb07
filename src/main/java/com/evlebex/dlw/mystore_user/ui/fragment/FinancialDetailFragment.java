/*
 * Shows the member's finance records in a ListView inside a RefreshLayout that supports
 * pull-to-refresh and loading more at the bottom. getFinancialRecord requests the page in
 * mPageIndex, putting the member id in the URL and tagging the request with id 22. The callback
 * ends the refresh or load indicator and broadcasts the response's "Balance" through
 * MessageManager as message 14. It then replaces or appends the "Model" array into mJsonArray,
 * which LvAdapter reads directly. onCreateView registers the handler and builds the callback
 * before initLv, and initLv's initRefresgLayout sends the first request, so the callback exists
 * before any response.
 */
package com.evlebex.dlw.mystore_user.ui.fragment;

import and.utils.activity_fragment_ui.ToastUtils;
import and.utils.data.file2io2data.SharedUtils;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.Util.MessageManager;
import com.evlebex.dlw.mystore_user.Util.TimeUtil;
import com.evlebex.dlw.mystore_user.base.BaseFragment;
import com.evlebex.dlw.mystore_user.widght.RefreshLayout;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinancialDetailFragment extends BaseFragment{

    private ListView mLv;
    private LvAdapter mLvAdapter;
    private RefreshLayout mRefreshLayout;
    /**
     * Last parsed response object; its "Balance" and "Model" fields are read as soon as it is
     * assigned.
     */
    private JSONObject mFinancialJsonObject;
    private Handler mHandler;
    private int mPageIndex=1;
    private int mPageSize=10;
    /**
     * Rows LvAdapter reads; becomes null when a first-page response has no "Model" array, which
     * getCount treats as zero rows.
     */
    private JSONArray mJsonArray =new JSONArray();
    private boolean mIsLoadMore=false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mFragmentView = View.inflate(mActivity, R.layout.fragment_finaanceldetail, null);
        // Registered with MessageManager for the life of the view; onDestroyView removes it again.
        MessageManager.getInstance().addHandler(mHandler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // messages that ask for the records to be reloaded from the first page
                switch (msg.what) {
                    // Codes 6 and 15 both reload from page one; other codes are ignored.
                    case 6:
                    case 15:
                        mIsLoadMore=false;
                        mPageIndex=1;
                        getFinancialRecord();
                        break;
                }
            }
        });
        initStringCallBack();
        initLv();

        return mFragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears queued messages and unregisters, so no reload request starts once the view is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
        MessageManager.getInstance().removeHandler(mHandler);
    }

    private void initLv() {
        mLv= (ListView) mFragmentView.findViewById(R.id.lv);
        mLvAdapter = new LvAdapter();
        mLv.setAdapter(mLvAdapter);
        initRefresgLayout();
    }

    private void initRefresgLayout() {
        mRefreshLayout= (RefreshLayout) mFragmentView.findViewById(R.id.refeshLayout);
        // Starts enabled; each response turns it off when the page comes back shorter than
        // mPageSize.
        mRefreshLayout.setLoadMoreEnable(true);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mIsLoadMore=false;
                mPageIndex=1;
                getFinancialRecord();
            }
        });
        mRefreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Asks for the next page in append mode; onError lowers mPageIndex again if the
                // request fails.
                mIsLoadMore=true;
                mPageIndex++;
                getFinancialRecord();
            }
        });
        // First load happens here, after the callback has been built in onCreateView.
        getFinancialRecord();
        // Tapping the empty view repeats the request with the current paging state.
        setClickEmptyViewListener(new ClickEmptyViewListener() {
            @Override
            public void clickEmptyView() {
                getFinancialRecord();
            }
        });
    }

    private void getFinancialRecord() {
        HashMap<String ,String>parmas=new HashMap<>();
        parmas.put("page",""+mPageIndex);
        parmas.put("pageSize",""+mPageSize);
        // Member id is a path segment, while page and pageSize go in the params map; id 22 routes
        // the result in onError and onResponse.
        getRequest(parmas, "https://web.shop.example/Finance/IndexPage/"+ SharedUtils.getMemberId(),mStringCallBack,22);
    }

    private void initStringCallBack() {
        mStringCallBack = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Any failed request for id 22 shows the toast and stops the indicator, but only a
                // load-more also undoes the page increment.
                if (id == 22) {
                    ToastUtils.showShort(mActivity, R.string.wlyc);
                    mRefreshLayout.stopLoadMoreOrRefresh();
                    if (mIsLoadMore) {
                        mPageIndex--;
                    }
                }
            }

            @Override
            public void onResponse(String response, int id) {
                switch (id) {
                    case 22:
                        mRefreshLayout.stopLoadMoreOrRefresh();
                        try {
                            mFinancialJsonObject = new JSONObject(response);
                            if (mFinancialJsonObject != null) {
                                // Sent on every successful response, load-more pages included, to
                                // the handlers registered with MessageManager.
                                MessageManager.getInstance().sendMessage(14,mFinancialJsonObject.optString("Balance"));

                                // optJSONArray gives null when "Model" is missing or not an array,
                                // and the null check below then turns loading more off.
                                JSONArray jsonArray = mFinancialJsonObject.optJSONArray("Model");
                                // With mPageSize 10, a page of 4 records disables loading more; 10
                                // records keep it enabled.
                                if (jsonArray==null||jsonArray.length()<mPageSize){
                                    mRefreshLayout.setLoadMoreEnable(false);
                                } else {
                                    mRefreshLayout.setLoadMoreEnable(true);
                                }
                                if (!mIsLoadMore) {
                                    mJsonArray = jsonArray;
                                    setEmptyViewVisableOrGone( mJsonArray);
                                }else {
                                    mJsonArray =   pingJsonArray(mJsonArray,jsonArray);
                                }
                                // The adapter reads mJsonArray itself, so a notify is enough after
                                // it is replaced or extended.
                                mLvAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
    }


    class LvAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mJsonArray ==null?0: mJsonArray.length();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view==null){
               view = View.inflate(mActivity,R.layout.item_finance,null);
            }
            // optJSONObject returns null for a non-object entry, in which case the recycled or
            // fresh view is returned without new data.
            final JSONObject jsonObject = mJsonArray.optJSONObject(i);
            if (jsonObject!=null) {
                ((TextView) view.findViewById(R.id.tv_status)).setText(jsonObject.optString("Remarks"));
                // The substring drops the first six and last two characters, so a 20-character
                // value keeps indices 6 to 17; a value shorter than eight characters makes
                // substring throw.
                String timeString = jsonObject.optString("CreateTime");
                // strip the wrapper around the millisecond timestamp
                timeString=timeString.substring(6,timeString.length()-2);
                ((TextView) view.findViewById(R.id.tv_time)).setText(TimeUtil.stampToDate1(timeString));
                // A positive Quota is shown red with a leading "+", for example 12.5 as "+12.5";
                // zero, negative or missing values (optDouble gives NaN, which is not > 0) are
                // shown green as given.
                if (jsonObject.optDouble("Quota")>0){
                    ((TextView) view.findViewById(R.id.tv_num)).setTextColor(Color.parseColor("#F74D4D"));
                    ((TextView) view.findViewById(R.id.tv_num)).setText("+" + jsonObject.optString("Quota"));}
                else {
                    ((TextView) view.findViewById(R.id.tv_num)).setTextColor(Color.parseColor("#51BD13"));
                    ((TextView) view.findViewById(R.id.tv_num)).setText( jsonObject.optString("Quota"));
                }
                // Odd positions get a grey background and even ones white, so rows alternate.
                if (i % 2 != 0) {
                    view.setBackgroundColor(Color.parseColor("#f5f5f5"));
                } else {
                    view.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            }
            return view;
        }
    }
}
