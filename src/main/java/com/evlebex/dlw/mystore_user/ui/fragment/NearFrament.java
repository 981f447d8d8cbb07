/*
 * Lists nearby business areas in pages of ten, requested with coordinates read from static fields
 * on HomePageFragment1. Pull-to-refresh reloads page 1 and replaces the list, while load-more asks
 * for the next page and merges it through pingJsonArray. mIsLoadMore tells the shared callback
 * which of the two to do, and on a failure it decides whether the page number is rolled back. A
 * reply shorter than a page turns load-more off. Tapping a row opens BusinessCircleActivity with
 * that area's id, coordinates and distance.
 */
package com.evlebex.dlw.mystore_user.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.adapter.BusinessCircleAdapter;
import com.evlebex.dlw.mystore_user.base.BaseFragment;
import com.evlebex.dlw.mystore_user.ui.activity.BusinessCircleActivity;
import com.evlebex.dlw.mystore_user.widght.RefreshLayout;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import and.utils.activity_fragment_ui.ToastUtils;

/**
 * 附近商圈
 */
public class NearFrament extends BaseFragment {

    private ListView mLv;
    private RefreshLayout mRefreshLayout;
    /**
     * Page to request: it rises on load-more, goes back to 1 on refresh, and drops again if a
     * load-more request fails.
     */
    private int mPageIndex = 1;
    /**
     * Also the threshold for paging: a reply with fewer items than this turns load-more off.
     */
    private int mPageSize = 10;
    private BusinessCircleAdapter mBusinessCircleAdapter;
    /**
     * Rows currently shown; row clicks index into it by position.
     */
    private JSONArray mJsonArray = new JSONArray();
    /**
     * Starts true, so the first load from initRefresgLayout merges page 1 into the empty array
     * instead of replacing it.
     */
    private boolean mIsLoadMore = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mFragmentView = View.inflate(mActivity, R.layout.fragment_near, null);
        ((TextView) mFragmentView.findViewById(R.id.tv_title)).setText(getString(R.string.sqlb));
        mFragmentView.findViewById(R.id.iv_back).setVisibility(View.GONE);
        initStringCallBack();
        initLv();
        return mFragmentView;
    }

    private void getAllNearByBusinessArea() {//获取附近的商圈
        HashMap<String, String> parmas = new HashMap<>();
        // Coordinates are read at request time, so every page uses the current values.
        parmas.put("lon", HomePageFragment1.mLong + "");
        parmas.put("lati", HomePageFragment1.mLati + "");
        parmas.put("page", mPageIndex + "");
        parmas.put("pageSize", mPageSize + "");
        getRequest(parmas, "https://web.shop.example/api/BusinessAPI/GetAllNearByBusinessArea", mStringCallBack, 11);
    }

    private void initLv() {
        mLv = (ListView) mFragmentView.findViewById(R.id.lv);
        mBusinessCircleAdapter = new BusinessCircleAdapter(mActivity, mJsonArray);
        mLv.setAdapter(mBusinessCircleAdapter);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the row from mJsonArray rather than from the adapter, so this array must
                // match what the adapter shows.
                JSONObject jsonObject = mJsonArray.optJSONObject(position);
                if (jsonObject != null) {
                    Intent intent = new Intent(mActivity, BusinessCircleActivity.class);
                    intent.putExtra("id" ,jsonObject.optString("Id"));
                    intent.putExtra("lati",jsonObject.optString("Lati"));
                    intent.putExtra("lon",jsonObject.optString("Long"));
                    intent.putExtra("distant",jsonObject.optString("Distance"));
                    startActivity(intent);
                }
            }
        });
        initRefresgLayout();
    }

    private void initRefresgLayout() {
        mRefreshLayout = (RefreshLayout) mFragmentView.findViewById(R.id.refeshLayout);
        mRefreshLayout.setLoadMoreEnable(true);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mIsLoadMore = false;
                mPageIndex = 1;
                getAllNearByBusinessArea();
            }
        });
        mRefreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                mIsLoadMore = true;
                mPageIndex = mPageIndex + 1;
                getAllNearByBusinessArea();
            }
        });
        // Initial request for page 1, made once both listeners are attached.
        getAllNearByBusinessArea();
    }

    private void initStringCallBack() {
        mStringCallBack = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (id == 11) {
                    ToastUtils.showShort(mActivity, R.string.wlyc);
                    mRefreshLayout.stopLoadMoreOrRefresh();
                    // Undoing the increment from onLoad lets the next load-more ask for the same
                    // page again. A failed refresh leaves the index at 1.
                    if (mIsLoadMore) {
                        mPageIndex--;
                    }
                }
            }

            @Override
            public void onResponse(String response, int id) {
                switch (id) {
                    case 11://获取附近的商圈
                        mRefreshLayout.stopLoadMoreOrRefresh();
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // Example: page 2 returning 7 items, fewer than 10, disables
                            // load-more, while a full page of 10 keeps it on.
                            if (jsonArray == null || jsonArray.length() < mPageSize) {
                                mRefreshLayout.setLoadMoreEnable(false);
                            } else {
                                mRefreshLayout.setLoadMoreEnable(true);
                            }
                            if (!mIsLoadMore) {
                                mJsonArray = jsonArray;
                            } else {
                                mJsonArray = pingJsonArray(mJsonArray, jsonArray);
                            }
                            // The adapter is handed the current array because mJsonArray may now
                            // be a different object from the one given to its constructor.
                            mBusinessCircleAdapter.setJsonArray(mJsonArray);
                            mBusinessCircleAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
    }

}
