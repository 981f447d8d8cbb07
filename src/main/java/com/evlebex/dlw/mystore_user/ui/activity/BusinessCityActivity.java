/*
 * Shows a product list from the GetProduct endpoint, sorted by one of three tabs, with products
 * laid out two per row. Tab clicks, refresh and load-more set mRankType, mPageIndex and
 * mIsLoadMore, then call getGoodList. The callback replaces or extends mJsonArray and regroups all
 * of it into pairs in mGoodJsonArray. LvAdapter renders each pair through a nested GridView whose
 * cells open GoodDetailActivity. A Handler registered with MessageManager finishes the screen on
 * message 21 and is unregistered in onDestroy.
 */
package com.evlebex.dlw.mystore_user.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.Util.MessageManager;
import com.evlebex.dlw.mystore_user.adapter.BusinessCityAdapter;
import com.evlebex.dlw.mystore_user.base.BaseActivity;
import com.evlebex.dlw.mystore_user.widght.RefreshLayout;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import and.utils.activity_fragment_ui.ToastUtils;

public class BusinessCityActivity extends BaseActivity {

    /**
     * Sent to the server as orderBy. The first two tabs set 0 and 1, while the third tab toggles
     * between 2 and 3.
     */
    private int mRankType = 0;
    private ListView mLv;
    private LvAdapter mLvAdapter;
    private int mPageIndex = 1;
    private int mPageSize = 10;
    private JSONArray mJsonArray = new JSONArray();
    private boolean mIsLoadMore = true;
    private RefreshLayout mRefreshLayout;
    private Handler mHandler;
    /**
     * Rows for the list: each element is a JSONArray holding one or two products taken from
     * mJsonArray.
     */
    private JSONArray mGoodJsonArray = new JSONArray();
    /**
     * Position counter for the pairing loop. It is kept between responses, so recover and
     * onRefresh set it back to 0.
     */
    private int mNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_city);
        setOnClicklistener();
        // The callback is created before initLv, because initLv ends by sending the first request
        // with mStringCallback.
        initStringBack();
        initLv();
        setTitleBar(R.string.sc1);
        // The handler is kept in mHandler so onDestroy can remove this same instance from
        // MessageManager.
        MessageManager.getInstance().addHandler(mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 21:
                        finish();
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops MessageManager from delivering message 21 to an activity that has
        // already been destroyed.
        MessageManager.getInstance().removeHandler(mHandler);
    }

    private void setOnClicklistener() {
        findViewById(R.id.ll1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset every tab to its unselected look, and reset the pair counter, before
                // marking the tapped tab.
                recover();
                mRankType = 0;
                ((TextView) findViewById(R.id.tv_zh)).setTextColor(Color.parseColor("#F94C48"));
                // Changing the sort starts again from page 1 and replaces the list rather than
                // appending to it.
                mIsLoadMore = false;
                mPageIndex = 1;
                getGoodList();
            }
        });
        findViewById(R.id.ll2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recover();
                mRankType = 1;
                ((TextView) findViewById(R.id.tv2)).setTextColor(Color.parseColor("#F94C48"));
                mIsLoadMore = false;
                mPageIndex = 1;
                getGoodList();
            }
        });
        findViewById(R.id.ll3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recover();
                ((TextView) findViewById(R.id.tv3)).setTextColor(Color.parseColor("#F94C48"));
                // Repeated taps on the third tab alternate between order 2 with icon bym8 and
                // order 3 with icon bym9. Coming from tab 0 or 1, it always starts at 2.
                switch (mRankType) {
                    case 0:
                    case 1:
                        mRankType = 2;
                        ((ImageView) findViewById(R.id.iv)).setImageResource(R.drawable.bym8);
                        break;
                    case 2:
                        mRankType = 3;
                        ((ImageView) findViewById(R.id.iv)).setImageResource(R.drawable.bym9);
                        break;
                    case 3:
                        mRankType = 2;
                        ((ImageView) findViewById(R.id.iv)).setImageResource(R.drawable.bym8);
                        break;
                }
                mIsLoadMore = false;
                mPageIndex = 1;
                getGoodList();
            }
        });
    }

    private void recover() {
        ((TextView) findViewById(R.id.tv_zh)).setTextColor(Color.parseColor("#939399"));
        ((TextView) findViewById(R.id.tv2)).setTextColor(Color.parseColor("#939399"));
        ((TextView) findViewById(R.id.tv3)).setTextColor(Color.parseColor("#939399"));
        ((ImageView) findViewById(R.id.iv)).setImageResource(R.drawable.bym7);
        mNum = 0;
    }

    private void initLv() {
        mLv = (ListView) findViewById(R.id.lv);
        mLvAdapter = new LvAdapter();
        mLv.setAdapter(mLvAdapter);
        initRefresgLayout();
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                JSONObject jsonObject = mJsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    switch (jsonObject.optInt("Status")) {

                    }
                }
            }
        });
    }

    private void initRefresgLayout() {
        mRefreshLayout = (RefreshLayout) findViewById(R.id.refeshLayout);
        mRefreshLayout.setLoadMoreEnable(true);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mIsLoadMore = false;
                mPageIndex = 1;
                // Refresh also zeroes mNum, so the rebuild pairs products starting from the first
                // one.
                mNum = 0;
                getGoodList();
            }
        });
        mRefreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                mIsLoadMore = true;
                // Load-more asks for the next page under the current sort and leaves mNum as it
                // is.
                mPageIndex += 1;
                getGoodList();
            }
        });
        getGoodList();
    }

    private void getGoodList() {
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("page", mPageIndex + "");
        parmas.put("pageSize", mPageSize + "");
        parmas.put("orderBy", mRankType + "");
        // Request id 32 lets the shared callback ignore responses meant for other requests.
        getRequest(parmas, "https://web.mystore.example/api/product/GetProduct", mStringCallback, 32);
    }

    private void initStringBack() {
        mStringCallback = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (id == 32) {
                    ToastUtils.showShort(mActivity, R.string.wlyc);
                    mRefreshLayout.stopLoadMoreOrRefresh();
                    if (mIsLoadMore) {
                        // Roll back the page increment from onLoad so the failed page is requested
                        // again on the next load.
                        mPageIndex--;
                    }
                }
            }

            @Override
            public void onResponse(String response, int id) {
                switch (id) {
                    case 32:
                        mRefreshLayout.stopLoadMoreOrRefresh();
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            if (jsonArray == null) {
                                mRefreshLayout.setLoadMoreEnable(false);
                            } else {
                                // Fewer than mPageSize items marks the last page; with 10 per
                                // page, a response of 4 items turns load-more off.
                                if (jsonArray.length() < mPageSize) {
                                    mRefreshLayout.setLoadMoreEnable(false);
                                } else {
                                    mRefreshLayout.setLoadMoreEnable(true);
                                }
                            }
                            // Sort changes and refresh set mIsLoadMore to false and replace the
                            // list. Load-more goes through pingJsonArray, and so does the first
                            // load, because the field starts true.
                            if (!mIsLoadMore) {
                                mJsonArray = jsonArray;
                            } else {
                                mJsonArray = pingJsonArray(mJsonArray, jsonArray);
                            }
                            // group the goods into rows of two for the grid rows
                            mGoodJsonArray = new JSONArray();
                            JSONArray jsonArray1 = null;
                            // The whole of mJsonArray is regrouped, not only the new page. With
                            // mNum at 0 and five products, items 0 and 1 form the first row, 2 and
                            // 3 the second, and item 4 sits alone in a third row.
                            for (int k = 0; k < mJsonArray.length(); k++) {
                                JSONObject jsonObject = mJsonArray.optJSONObject(k);
                                // An odd count opens a new row. Reaching 2 resets the counter and
                                // adds the product to the row opened by the previous product.
                                mNum += 1;
                                if (mNum == 2) {
                                    mNum = 0;
                                    if (jsonArray1 != null) {
                                        jsonArray1.put(jsonObject);
                                    }
                                } else {
                                    jsonArray1 = new JSONArray();
                                    jsonArray1.put(jsonObject);
                                    mGoodJsonArray.put(jsonArray1);
                                }
                            }
                            // Calling notifyDataSetChanged is enough, because LvAdapter reads
                            // mGoodJsonArray directly rather than holding its own copy.
                            mLvAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
    }

    /**
     * Adapts mGoodJsonArray so that each list row is one pair, shown through its own GridView.
     */
    private class LvAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Row count is the number of pairs; for example, 5 products give 3 rows.
            return mGoodJsonArray.length();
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
        public View getView(final int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                // A recycled row view is reused, and item_good is inflated only when none is
                // passed in.
                view = View.inflate(BusinessCityActivity.this, R.layout.item_good, null);
            }
            GridView gridView = (GridView) view.findViewById(R.id.gd_sc);
            JSONArray jsonArray = mGoodJsonArray.optJSONArray(i);
            if (jsonArray != null) {
                // A new BusinessCityAdapter is set on every bind, so the grid shows this row's one
                // or two products.
                gridView.setAdapter(new BusinessCityAdapter(BusinessCityActivity.this, jsonArray));
            }
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int j, long l) {
                    // Row i is captured as final and looked up again at click time; cell j then
                    // picks the product within that pair.
                    JSONArray jsonArray = mGoodJsonArray.optJSONArray(i);
                    if (jsonArray != null) {
                        JSONObject jsonObject = jsonArray.optJSONObject(j);
                        if (jsonObject != null) {
                            Intent intent = new Intent(mActivity, GoodDetailActivity.class);
                            intent.putExtra("goodId", jsonObject.optString("Id"));
                            startActivity(intent);
                        }
                    }
                }
            });
            return view;
        }
    }
}
