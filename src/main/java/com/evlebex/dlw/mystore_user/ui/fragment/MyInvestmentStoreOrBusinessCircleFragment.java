/*
 * Lists the user's investment stores or business areas in one fragment, picked by the "type"
 * argument (1 for stores, 2 for business areas, stores by default). The right endpoint is
 * requested once while the view is built, and the reply, tagged 55 or 56, fills a StoreAdapter.
 * Only store rows open a detail screen. Refresh and load-more gestures update the paging fields
 * and stop the indicator when a reply arrives.
 */
package com.evlebex.dlw.mystore_user.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.adapter.StoreAdapter;
import com.evlebex.dlw.mystore_user.base.BaseFragment;
import com.evlebex.dlw.mystore_user.ui.activity.StoreDetailActivity;
import com.evlebex.dlw.mystore_user.widght.RefreshLayout;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInvestmentStoreOrBusinessCircleFragment extends BaseFragment {


    public static final int TYPE_BUSINESS_CIRCLE = 2;
    public static final int TYPE_STORE = 1;
    public static final String TYPE = "type";
    private int mType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = View.inflate(mActivity,R.layout.fragment_investment_store_or_bus,null);
        // Missing "type" falls back to TYPE_STORE.
        mType = getArguments().getInt(TYPE,TYPE_STORE);
        initStringCallBack();
        initRefresgLayout();
        return mFragmentView;
    }

    private void initRefresgLayout() {
        mLv = (ListView) mFragmentView.findViewById(R.id.lv);
        mStoreAdapter = new StoreAdapter(mActivity,mJsonArray);
        mLv.setAdapter(mStoreAdapter);
        mRefreshLayout = (RefreshLayout) mFragmentView.findViewById(R.id.refeshLayout);
        // Load-more is enabled here, but the call further down turns it off again, so only
        // pull-to-refresh stays active.
        mRefreshLayout.setLoadMoreEnable(true);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh resets paging to page 1 and marks the next reply as a
                // replacement, not an append; the spinner is cleared at once.
                mIsLoadMore = false;
                mPageIndex = 1;
                mRefreshLayout.setRefreshing(false);
            }
        });
        mRefreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Load-more moves to the next page and flags the next reply as an append.
                mIsLoadMore = true;
                mPageIndex ++;
            }
        });
        mRefreshLayout.setLoadMoreEnable(false);

        getMyInvestmentGetBusinessArea();

        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject jsonObject = mJsonArray.optJSONObject(position);
                // Business-area rows take no action on tap; store rows open StoreDetailActivity
                // with the row's "Id" as "storeId".
                if(jsonObject != null && mType != TYPE_BUSINESS_CIRCLE){
                    Intent intent = new Intent(mActivity,StoreDetailActivity.class);
                    intent.putExtra("storeId",jsonObject.optString("Id"));
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 我的投资-业务区域或门店列表
     */
    private void getMyInvestmentGetBusinessArea() {
        HashMap<String,String> parmas = new HashMap<String, String>();
        // Type 2 asks for business areas (reply id 55); any other value asks for stores (reply id
        // 56).
        if(mType == TYPE_BUSINESS_CIRCLE){
            getRequest(parmas, "https://web.shop.example/Api/BusinessAPI/GetBusinessArea",mStringCallBack,55);
        }else {
            getRequest(parmas, "https://web.shop.example/Api/BusinessAPI/GetStore",mStringCallBack,56);
        }

    }
    private int mPageIndex = 1;
    private int mPageSize = 10;
    /**
     * Starts as an empty array so the adapter and the click handler have something to index before
     * the first reply.
     */
    private JSONArray mJsonArray = new JSONArray();
    private ListView mLv;
    private StoreAdapter mStoreAdapter;
    private boolean mIsLoadMore = false;
    private RefreshLayout mRefreshLayout;

    private void initStringCallBack() {
        mStringCallBack = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                switch (id){
                    case 55://我的投资-业务区域
                    case 56://我的投资-门店列表
                        // The refresh or load-more indicator is stopped before parsing, so it also
                        // stops when the body is not a valid JSON array.
                        mRefreshLayout.stopLoadMoreOrRefresh();
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            mJsonArray = jsonArray;
                            // Only a non-empty array reaches the adapter. An empty reply goes to
                            // setEmptyViewVisableOrGone and leaves the adapter's previous rows in
                            // place, although mJsonArray has already been replaced.
                            if(mJsonArray != null && mJsonArray.length() != 0){
                                mStoreAdapter.setJsonArray(mJsonArray);
                                mStoreAdapter.notifyDataSetChanged();
                            }else {
                                setEmptyViewVisableOrGone(mJsonArray);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
    }
}
