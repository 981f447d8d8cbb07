/*
 * Shows a paged list of business areas near the location held in HomePageFragment1, fetched as
 * JSON from the GetAllNearByBusinessArea endpoint. initLv binds the adapter to mJsonArray and
 * wires the pull-to-refresh and load-more listeners. Each listener sets mPageIndex and mIsLoadMore
 * before calling getAllNearByBusinessArea. The shared callback then replaces or extends mJsonArray
 * depending on mIsLoadMore. Tapping a row opens BusinessCircleActivity with that row's id,
 * coordinates and distance.
 */
package com.evlebex.dlw.mystore_user.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.adapter.BusinessCircleAdapter;
import com.evlebex.dlw.mystore_user.base.BaseActivity;
import com.evlebex.dlw.mystore_user.ui.fragment.HomePageFragment1;
import com.evlebex.dlw.mystore_user.widght.RefreshLayout;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import and.utils.activity_fragment_ui.ToastUtils;

public class BusinessCircleListActivity extends BaseActivity {
    private RefreshLayout mRefreshLayout;
    /**
     * Page to request next. It starts at 1, refresh resets it to 1, load-more raises it, and a
     * failed load-more lowers it again.
     */
    private int mPageIndex = 1;
    private int mPageSize = 10;
    private BusinessCircleAdapter mBusinessCircleAdapter;
    private ListView mLv;
    private JSONArray mJsonArray = new JSONArray();
    /**
     * True means the next response is appended to mJsonArray, false means it replaces it. It
     * starts true, so the very first page also goes through pingJsonArray together with the empty
     * array.
     */
    private boolean mIsLoadMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buiness_circle_list);
        setTitleBar(R.string.sqlb);
        // The callback must exist before initLv runs, because initLv ends by firing the first
        // request with mStringCallback.
        initStringCallBack();
        initLv();
    }

    private void getAllNearByBusinessArea() {
        HashMap<String, String> parmas = new HashMap<>();
        // Coordinates are read from static fields of HomePageFragment1, so they are whatever that
        // fragment last stored there.
        parmas.put("lon", HomePageFragment1.mLong + "");
        parmas.put("lati", HomePageFragment1.mLati + "");
        parmas.put("page", mPageIndex + "");
        parmas.put("pageSize", mPageSize + "");
        // Request id 11 tags this call, so the shared callback handles only its own responses and
        // errors.
        getRequest(parmas, "https://web.mystore.example/api/BusinessAPI/GetAllNearByBusinessArea", mStringCallback, 11);
    }

    private void initLv() {
        mLv = (ListView) findViewById(R.id.lv);
        mBusinessCircleAdapter = new BusinessCircleAdapter(this, mJsonArray);
        mLv.setAdapter(mBusinessCircleAdapter);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes mJsonArray directly. This lines up because the adapter is
                // handed the same array after every response.
                JSONObject jsonObject = mJsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    Intent intent = new Intent(BusinessCircleListActivity.this, BusinessCircleActivity.class);
                    intent.putExtra("id", jsonObject.optString("Id"));
                    intent.putExtra("lati", jsonObject.optString("Lati"));
                    intent.putExtra("lon", jsonObject.optString("Long"));
                    intent.putExtra("distant", jsonObject.optString("Distance"));
                    startActivity(intent);
                }
            }
        });
        initRefresgLayout();
    }

    private void initRefresgLayout() {
        mRefreshLayout = (RefreshLayout) findViewById(R.id.refeshLayout);
        mRefreshLayout.setLoadMoreEnable(true);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh starts over at page 1 and makes the response replace the list instead of
                // extending it.
                mIsLoadMore = false;
                mPageIndex = 1;
                getAllNearByBusinessArea();
            }
        });
        mRefreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                mIsLoadMore = true;
                // Load-more asks for the following page; for example, after pages 1 and 2 it
                // requests page 3.
                mPageIndex += 1;
                getAllNearByBusinessArea();
            }
        });
        getAllNearByBusinessArea();
    }


    private void initStringCallBack() {
        mStringCallback = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (id == 11) {
                    ToastUtils.showShort(mActivity, R.string.wlyc);
                    mRefreshLayout.stopLoadMoreOrRefresh();
                    if (mIsLoadMore) {
                        // Undo the increment from onLoad so the failed page is requested again.
                        // For example, a failed page 3 puts mPageIndex back to 2, and the next
                        // load asks for 3 once more.
                        mPageIndex--;
                    }
                }
            }

            @Override
            public void onResponse(String response, int id) {
                switch (id) {
                    case 11:
                        mRefreshLayout.stopLoadMoreOrRefresh();
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            if (jsonArray == null) {
                                mRefreshLayout.setLoadMoreEnable(false);
                            } else {
                                // A short page ends paging. With mPageSize 10, a page of 7 items
                                // turns load-more off, while a full page of 10 keeps it on.
                                if (jsonArray.length() < mPageSize) {
                                    mRefreshLayout.setLoadMoreEnable(false);
                                } else {
                                    mRefreshLayout.setLoadMoreEnable(true);
                                }
                            }
                            if (!mIsLoadMore) {
                                mJsonArray = jsonArray;
                            } else {
                                mJsonArray = pingJsonArray(mJsonArray, jsonArray);
                            }
                            // The adapter is given the current array reference, because the
                            // assignment above may have replaced the object it held.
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
