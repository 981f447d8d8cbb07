/*
 * Shows the member's paged return-history records in a RecyclerViewUpRefresh that asks for further
 * pages when scrolled to its end. getYesterdayBack requests the page named by mPageIndex, tagged
 * with id 21. The shared StringCallback parses the JSON array and, depending on mIsLoadMore,
 * either replaces the shown list or appends to it. It then passes the result to
 * YesterdayBackAdapter. mPageIndex and mIsLoadMore are state shared by onRefresh, onLoadMore, the
 * MessageManager handler and the callback, and each of them must set both before calling
 * getYesterdayBack.
 */
package com.evlebex.dlw.mystore_user.ui.fragment;

import and.utils.activity_fragment_ui.ToastUtils;
import and.utils.data.file2io2data.SharedUtils;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.Util.MessageManager;
import com.evlebex.dlw.mystore_user.adapter.YesterdayBackAdapter;
import com.evlebex.dlw.mystore_user.base.BaseFragment;
import com.evlebex.dlw.mystore_user.widght.RecyclerViewUpRefresh.LoadMoreListener;
import com.evlebex.dlw.mystore_user.widght.RecyclerViewUpRefresh.RecyclerViewUpRefresh;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EveryDayReturnRecordFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,LoadMoreListener{
    private ListView mLv;
    private SwipeRefreshLayout mSwipRefreshLayout;
    private RecyclerViewUpRefresh mRecyclerView;
    private YesterdayBackAdapter mYesterdayBackAdapter;
    private List<JSONObject>mJsonObjectList= new ArrayList<>();
    private Handler mHandler;
    /**
     * One-based page number sent as "page"; onLoadMore raises it and a failed load-more lowers it
     * again.
     */
    private int mPageIndex=1;
    /**
     * Sent as "pageSize"; a response with fewer items than this is treated as the last page.
     */
    private int mPageSize=10;
    /**
     * Tells the response handler whether to append the new page (true) or replace the list
     * (false).
     */
    private boolean mIsLoadMore=false;
    /**
     * Records currently shown; reassigned on every response, so the adapter is handed the new
     * reference each time.
     */
    private JSONArray mJSONArray=new JSONArray();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = View.inflate(mActivity, R.layout.fragment_everyday_return_recode, null);
        // Runs before getYesterdayBack so mStringCallBack is set before the request goes out.
        initStringCallBack();
        initRecyclerView();
        getYesterdayBack();
        setClickEmptyViewListener(new BaseFragment.ClickEmptyViewListener() {
            @Override
            public void clickEmptyView() {
                getYesterdayBack();
            }
        });

        // Registered with MessageManager here and removed again in onDestroyView.
        MessageManager.getInstance().addHandler(mHandler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // messages that ask for the list to be reloaded from the first page
                switch (msg.what) {
                    // Codes 9, 11 and 28 all do the same reload; any other code is ignored.
                    case 9:
                    case 11:
                    case 28:
                        // Both are reset before the request so the response replaces the list
                        // instead of appending to a later page.
                        mIsLoadMore=false;
                        mPageIndex=1;
                        getYesterdayBack();
                        break;
                }
            }
        });
        return mFragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops queued reload messages and unregisters, so no request starts after the fragment's
        // view is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        MessageManager.getInstance().removeHandler(mHandler);
    }

    private void initRecyclerView() {
        mRecyclerView= (RecyclerViewUpRefresh) mFragmentView.findViewById(R.id.rv);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mYesterdayBackAdapter = new YesterdayBackAdapter(mJSONArray,mActivity);
        mRecyclerView.setAdapter(mYesterdayBackAdapter);
        // Starts enabled. The response handler turns it off while a page comes back shorter than
        // mPageSize.
        mRecyclerView.setCanloadMore(true);
        mRecyclerView.setLoadMoreListener(this);
    }

    /**
     * Builds the query from the current paging state, so callers set mPageIndex and mIsLoadMore
     * first; id 21 comes back in onResponse, which acts on no other id.
     */
    private void getYesterdayBack() {
        HashMap<String ,String>parmas=new HashMap<>();
        parmas.put("userId", SharedUtils.getMemberId());
        parmas.put("page",""+mPageIndex);
        parmas.put("pageSize",""+mPageSize);
        getRequest(parmas,"https://web.shop.example/business/GetBackHistoryByUserId",mStringCallBack,21);
    }

    @Override
    public void onRefresh() {
        // Going back to page one with mIsLoadMore false makes the response replace the whole list.
        mIsLoadMore=false;
        mPageIndex=1;
        getYesterdayBack();
    }

    @Override
    public void onLoadMore() {
        // Raised before the request; for example, after page 1 the request asks for page 2, and if
        // it fails onError puts the index back to 1.
        mPageIndex++;
        mIsLoadMore=true;
        getYesterdayBack();
    }
    private void initStringCallBack() {
        mStringCallBack = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Only a failed load-more shows the toast, ends the loading indicator and undoes
                // the page increment; a failed first-page request changes nothing here.
                if (mIsLoadMore) {
                    ToastUtils.showShort(mActivity, R.string.wlyc);
                    mRecyclerView.loadMoreComplete();
                    mPageIndex--;
                }
            }

            @Override
            public void onResponse(String response, int id) {
                switch (id) {
                    case 21:
                        try {
                            JSONArray jsonArray=new JSONArray(response);
                            // With mPageSize 10, a response of 7 items turns loading more off,
                            // while exactly 10 keeps it on.
                            if (jsonArray==null||jsonArray.length()<mPageSize){
                                mRecyclerView.setCanloadMore(false);
                            } else {
                                mRecyclerView.setCanloadMore(true);
                            }
                            // Only a load-more request started the bottom loading indicator, so
                            // only then is it ended.
                            if (mIsLoadMore){mRecyclerView.loadMoreComplete();}
                            // A first-page response replaces the list and updates the empty view;
                            // a later page is merged onto the existing records by pingJsonArray.
                            if(!mIsLoadMore){
                                mJSONArray= jsonArray;
                                setEmptyViewVisableOrGone(mJSONArray);
                            }else {
                                mJSONArray=   pingJsonArray(mJSONArray,jsonArray);
                            }
                            mYesterdayBackAdapter.setJsonArray(mJSONArray);
                            mYesterdayBackAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
    }


    /**
     * Reports a fixed five rows, each inflated from item_mrhf, with no data bound to them.
     */
    class LvAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return  5;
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
               view = View.inflate(mActivity,R.layout.item_mrhf,null);
            }
            // Odd positions are tinted and even ones white, so the rows alternate.
            if (i%2!=0){
                view.setBackgroundColor(Color.parseColor("#f7eedf"));
            }else {
                view.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            return view;
        }
    }
}
