/*
 * Lists a user's W-coin records in a paged RecyclerViewUpRefresh, ten per page. Pages are fetched
 * with request id 20: a first page or a refresh replaces the list, while a load-more raises
 * mPageIndex and adds the reply to it. mIsLoadMore tells the callback which of these two cases a
 * reply belongs to, and a reply shorter than the page size turns loading more off. Messages 9 and
 * 11 from MessageManager reload from page one, and a tap on the empty view retries the current
 * page.
 */
package com.evlebex.dlw.mystore_user.ui.fragment;

import and.utils.activity_fragment_ui.ToastUtils;
import and.utils.data.file2io2data.SharedUtils;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.Util.MessageManager;
import com.evlebex.dlw.mystore_user.adapter.WcoinAdapter1;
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

public class WcoinDetailRecordFragment extends BaseFragment implements LoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    private ListView mLv;
    private RecyclerViewUpRefresh mRecyclerView;
    private SwipeRefreshLayout mSwipRefreshLayout;
    private WcoinAdapter1 mWcoinAdapter;
    private List<JSONObject> mJsonObjectList = new ArrayList<>();
    /**
     * Page number sent with each request, starting at 1. onLoadMore raises it, and it is rolled
     * back when that load fails.
     */
    private int mPageIndex = 1;
    private int mPageSize = 10;
    /**
     * True while the pending request is a load-more. It decides whether the reply is added to the
     * list or replaces it, and whether an error is reported.
     */
    private boolean mIsLoadMore = false;
    /**
     * The current list contents, handed to the adapter after every successfully parsed page.
     */
    private JSONArray mJSONArray = new JSONArray();
    private Handler mHandler;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mFragmentView = View.inflate(mActivity, R.layout.fragment_everyday_return_recode, null);
        AudioManager audioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
        // The callback is built before the first request so that getUserWcoinRecord passes a ready
        // mStringCallBack.
        initStringCallBack();
        initRecyclerView();
        getUserWcoinRecord();
        // Retries with mPageIndex and mIsLoadMore left as they are.
        setClickEmptyViewListener(new ClickEmptyViewListener() {
            @Override
            public void clickEmptyView() {
                getUserWcoinRecord();
            }
        });
        MessageManager.getInstance().addHandler(mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 9:
                    case 11:
                        // Resets to a first-page fetch so the reply replaces the list instead of
                        // being added to it.
                        mIsLoadMore = false;
                        mPageIndex = 1;
                        getUserWcoinRecord();
                        break;
                }
            }
        });
        return this.mFragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears pending messages and unregisters from MessageManager so broadcasts no longer
        // start requests against a destroyed view.
        mHandler.removeCallbacksAndMessages(null);
        MessageManager.getInstance().removeHandler(mHandler);
    }

    private void initLv() {
        mLv = (ListView) mFragmentView.findViewById(R.id.lv);
        mLv.setAdapter(new LvAdapter());
    }

    //————————————————————初始化RecyclerView———————————————————————
    private void initRecyclerView() {
        mRecyclerView = (RecyclerViewUpRefresh) mFragmentView.findViewById(R.id.rv);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mWcoinAdapter = new WcoinAdapter1(mJSONArray, mActivity);
        mRecyclerView.setAdapter(mWcoinAdapter);
        // 上拉加载更多
        mRecyclerView.setCanloadMore(true);
        mRecyclerView.setLoadMoreListener(this);
    }

    @Override
    public void onLoadMore() {
        // Advances the page before requesting. From page 1 this asks for page 2, and onError moves
        // it back to 1 if the call fails.
        mPageIndex++;
        mIsLoadMore = true;
        getUserWcoinRecord();
    }

    private void getUserWcoinRecord() {
        HashMap<String, String> parmas = new HashMap<String, String>();
        parmas.put("userId", SharedUtils.getMemberId());
        parmas.put("page", "" + mPageIndex);
        parmas.put("pageSize", "" + mPageSize);
        // Sends the member id, page and page size; id 20 is the case the callback handles.
        getRequest(parmas, "https://web.shop-host.example/business/GetUserWRecord", mStringCallBack, 20);
    }

    @Override
    public void onRefresh() {
        mIsLoadMore = false;
        mPageIndex = 1;
        getUserWcoinRecord();
    }


    private void initStringCallBack() {
        mStringCallBack = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Only a failed load-more is reported. It ends the loading footer and undoes the
                // page increment, so the next attempt asks for the same page; a failed first page
                // leaves the list as it was.
                if (mIsLoadMore) {
                    ToastUtils.showShort(mActivity, R.string.wlyc);
                    mRecyclerView.loadMoreComplete();
                    mPageIndex--;
                }
            }

            @Override
            public void onResponse(String response, int id) {
                switch (id) {
                    case 20:
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // A short page means there is no more data. With mPageSize 10, a reply
                            // of 7 records disables further loads, while exactly 10 keeps them on.
                            if (jsonArray == null || jsonArray.length() < mPageSize) {
                                mRecyclerView.setCanloadMore(false);
                            } else {
                                mRecyclerView.setCanloadMore(true);
                            }
                            if (mIsLoadMore) {
                                mRecyclerView.loadMoreComplete();
                            }
                            if (!mIsLoadMore) {
                                // A first page replaces the list, and only then is the empty view
                                // updated from it.
                                mJSONArray = jsonArray;
                                setEmptyViewVisableOrGone(mJSONArray);
                            } else {
                                // For a load-more, the held list and the new page go through
                                // pingJsonArray, and its result becomes the list.
                                mJSONArray = pingJsonArray(mJSONArray, jsonArray);
                            }
                            // The adapter is given the array again because mJSONArray may now be a
                            // different object from the one it was built with.
                            mWcoinAdapter.setJsonArray(mJSONArray);
                            mWcoinAdapter.notifyDataSetChanged();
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
                convertView = View.inflate(mActivity, R.layout.item_wbmx, null);
            }
            // Odd rows get the tinted background and even rows white. Both branches set a color
            // because a recycled convertView keeps its old one.
            if (position % 2 != 0) {
                convertView.setBackgroundColor(Color.parseColor("#f7eedf"));
            } else {
                convertView.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            return convertView;
        }

    }

}
