/*
 * Lists stores of one type as a paged list and opens StoreDetailActivity for a tapped store. The
 * launching intent supplies the type code, business id, coordinates and a position that picks the
 * title from R.array.buinesstype. One request, tagged 14, fetches each page through the shared
 * StringCallback. Refresh and the empty-view tap restart at page 1 and replace mJsonArray,
 * load-more advances the page and merges through pingJsonArray, and a failed load-more rolls the
 * page number back. The callback is created in onCreate before initLv sends the first request.
 */
package com.evlebex.dlw.mystore_user.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.adapter.StoreAdapter;
import com.evlebex.dlw.mystore_user.base.BaseActivity;
import com.evlebex.dlw.mystore_user.widght.RefreshLayout;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import and.utils.activity_fragment_ui.ToastUtils;

public class StoreListActivity extends BaseActivity {
    /**
     * Intent extra key for the business id; it also serves as the request parameter name.
     */
    public static final String BUSINESS_ID = "businessId";
    public static final String TYPE = "type";
    public static final String LONG = "LONG";
    public static final String LATI = "Lati";
    /**
     * Ten type codes, 1 through 10, sent as the type parameter; 1 is the default when the intent
     * carries none.
     */
    public static final int TYPE_JIUBA = 1;
    public static final int TYPE_GOUWU = 2;
    public static final int TYPE_KTV = 3;
    public static final int TYPE_XIUXIANYULE = 4;
    public static final int TYPE_JIUDIAN = 5;
    public static final int TYPE_ZHULIAOANMO = 6;
    public static final int TYPE_LIREN = 7;
    public static final int TYPE_JIANKANYANSHEN = 8;
    public static final int TYPE_YUNDONGJIANSHENN = 9;
    public static final int TYPE_MUYINYANZI = 10;
    public static final String POSITION = "position";
    private String mLong;
    private String mLati;
    private String mBusinessId;
    private ListView mLv;
    private int mPageIndex = 1;
    /**
     * Sent to the server as pageSize and also used as the threshold below which a page counts as
     * the last.
     */
    private int mPageSize = 10;
    private JSONArray mJsonArray = new JSONArray();
    private StoreAdapter mStoreAdapter;
    private boolean mIsLoadMore = false;
    private RefreshLayout mRefreshLayout;
    private int mGoodsType;
    private int mPosition;
    private TextView mTitleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_list);
        // Falls back to TYPE_JIUBA when the extra is absent.
        mGoodsType = getIntent().getIntExtra(TYPE, TYPE_JIUBA);
        mBusinessId = getIntent().getStringExtra(BUSINESS_ID);
        // mPosition indexes R.array.buinesstype for the title. A value outside that array throws
        // ArrayIndexOutOfBoundsException.
        mPosition = getIntent().getIntExtra(POSITION, 0);
        mLati = getIntent().getStringExtra(LATI);
        // The coordinates stay null when these extras are missing and go into the parameters as
        // they are.
        mLong = getIntent().getStringExtra(LONG);

        String[] businessTypes = getResources().getStringArray(R.array.buinesstype);
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        setTitleBar(businessTypes[mPosition]);
        // Must run before initLv, whose first request passes mStringCallback.
        initStringCallBack();
        initLv();
    }

    private void getStoreByType() {
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put(TYPE, "" + mGoodsType);
        parmas.put("page", "" + mPageIndex);
        parmas.put("pageSize", "" + mPageSize);
        parmas.put("lon", mLong);
        parmas.put("lati", mLati);
        parmas.put(BUSINESS_ID, mBusinessId);
        getRequest(parmas, "https://web.store-platform.example/Business/GetStoreByType", mStringCallback, 14);
    }

    private void initLv() {
        mLv = (ListView) findViewById(R.id.lv);
        // The adapter starts with the empty array; later responses hand it the new mJsonArray
        // through setJsonArray.
        mStoreAdapter = new StoreAdapter(this, mJsonArray);
        mLv.setAdapter(mStoreAdapter);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header, so the click position indexes mJsonArray directly;
                // optJSONObject yields null out of range, and the check below skips that case.
                JSONObject jsonObject = mJsonArray.optJSONObject(position);
                if (jsonObject != null) {
                    Intent intent = new Intent(StoreListActivity.this, StoreDetailActivity.class);
                    // The store's Id field becomes the detail screen's store id.
                    intent.putExtra(StoreDetailActivity.STORE_ID, jsonObject.optString("Id"));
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
                mIsLoadMore = false;
                mPageIndex = 1;
                getStoreByType();
            }
        });
        mRefreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                mIsLoadMore = true;
                mPageIndex++;
                getStoreByType();
            }
        });

        getStoreByType();

        setClickEmptyViewListener(new ClickEmptyViewListener() {
            @Override
            public void clickEmptyView() {
                // Unlike a plain retry, the empty-view tap resets to page 1 so the result replaces
                // the list.
                mIsLoadMore = false;
                mPageIndex = 1;
                getStoreByType();
            }
        });
    }

    private void initStringCallBack() {
        mStringCallback = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (id == 14) {
                    ToastUtils.showShort(mActivity, R.string.wlyc);
                    mRefreshLayout.stopLoadMoreOrRefresh();
                    if (mIsLoadMore) {
                        // Example: load-more moved mPageIndex from 1 to 2; on failure it returns
                        // to 1, so the next load-more requests page 2 again.
                        mPageIndex--;
                    }
                }
            }

            @Override
            public void onResponse(String response, int id) {
                switch (id) {
                    case 14:
                        // Stopped before parsing so the indicator ends even when parsing fails.
                        mRefreshLayout.stopLoadMoreOrRefresh();
                        JSONArray jsonArray = null;
                        try {
                            jsonArray = new JSONArray(response);
                            // With mPageSize 10, a full page of 10 keeps load-more on and a page
                            // of 4 turns it off.
                            if (jsonArray == null || jsonArray.length() < mPageSize) {
                                mRefreshLayout.setLoadMoreEnable(false);
                            } else {
                                mRefreshLayout.setLoadMoreEnable(true);
                            }
                            if (!mIsLoadMore) {
                                mJsonArray = jsonArray;
                                // Only the replace path updates the empty view.
                                setEmptyViewVisableOrGone(mJsonArray);
                            } else {
                                // The merged page becomes mJsonArray, and the adapter is given the
                                // result again below.
                                mJsonArray = pingJsonArray(mJsonArray, jsonArray);
                            }
                            mStoreAdapter.setJsonArray(mJsonArray);
                            mStoreAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            // A body that is not a JSON array leaves the list and the load-more
                            // state unchanged.
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
    }
}
