/*
 * Shows the member's orders as a paged list with pull-to-refresh and load-more. mPageIndex and
 * mIsLoadMore are shared state. Refresh, an empty-view click and MessageManager message 7 reset to
 * page 1 in replace mode, while load-more advances the page in append mode. getOrderList sends the
 * page, and the single id 22 callback uses the flag to replace or extend mJsonArray. Orders with
 * Status 1 are dropped before display, and the adapter renders straight from mJsonArray.
 */
package com.evlebex.dlw.mystore_user.ui.activity;

import and.utils.activity_fragment_ui.ToastUtils;
import and.utils.data.file2io2data.SharedUtils;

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
import android.widget.ListView;
import android.widget.TextView;

import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.Util.MessageManager;
import com.evlebex.dlw.mystore_user.base.BaseActivity;
import com.evlebex.dlw.mystore_user.widght.RefreshLayout;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListActivivity extends BaseActivity {

    private ListView mLv;
    private RefreshLayout mRefreshLayout;
    /**
     * Kept so onDestroy can clear and unregister the same instance that was added to
     * MessageManager.
     */
    private Handler mHandler;
    /**
     * 1-based page number; a failed load-more rolls it back by one.
     */
    private int mPageIndex = 1;
    /**
     * Not sent to the server; it is compared with the raw page length to decide whether more pages
     * may exist.
     */
    private int mPageSize = 10;
    /**
     * The single data source for the adapter; it is replaced on refresh and extended on load-more.
     */
    private JSONArray mJsonArray = new JSONArray();
    private LvAdapter mLvAdapter;
    /**
     * Tells the shared callback whether the reply replaces the list or extends it, and whether an
     * error must undo the page increment.
     */
    private boolean mIsLoadMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        setTitleBar(R.string.wddd);
        findViewById(R.id.titlebar).setBackgroundColor(Color.WHITE);
        initStringCallBack();
        initLv();
        // Message 7 from elsewhere in the app reloads the list from page 1, like a
        // pull-to-refresh.
        MessageManager.getInstance().addHandler(mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 7:
                        mIsLoadMore = false;
                        mPageIndex = 1;
                        getOrderList();
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending messages and unregisters, so MessageManager no longer delivers to this
        // handler after the activity ends.
        mHandler.removeCallbacksAndMessages(null);
        MessageManager.getInstance().removeHandler(mHandler);
    }

    private void initLv() {
        mLv = (ListView) findViewById(R.id.lv);
        mLv.setAdapter(mLvAdapter = new LvAdapter());
        initRefresgLayout();
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes mJsonArray directly, because the adapter draws rows
                // from the same array.
                final JSONObject jsonObject = mJsonArray.optJSONObject(position);
                if (jsonObject != null) {
                    switch (jsonObject.optInt("Status")) {
                        case 2:
                            break;
                        case 3:
                            break;
                        case 4:
                            break;
                    }
                }
            }
        });
    }

    private void initRefresgLayout() {
        mRefreshLayout = ((RefreshLayout) findViewById(R.id.refeshLayout));
        // Enabled at the start; each id 22 reply then switches it on or off depending on the page
        // length.
        mRefreshLayout.setLoadMoreEnable(true);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mIsLoadMore = false;
                mPageIndex = 1;
                getOrderList();
            }
        });
        mRefreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                mIsLoadMore = true;
                // The page is advanced before the request; onError steps it back if the request
                // fails.
                mPageIndex++;
                getOrderList();
            }
        });

        // The first load is started here, once both listeners are in place.
        getOrderList();
        setClickEmptyViewListener(new ClickEmptyViewListener() {
            @Override
            public void clickEmptyView() {
                mIsLoadMore = false;
                mPageIndex = 1;
                getOrderList();
            }
        });

    }

    private void getOrderList() {
        final HashMap<String, String> parmas = new HashMap<>();
        // Only the page number and member id are sent; the page size is not.
        parmas.put("page", "" + mPageIndex);
        parmas.put("userid", SharedUtils.getMemberId());
        getRequest(parmas, "https://api.shop-backend.example/business/GetMemberOrder", mStringCallback, 22);
    }

    /**
     * Returns a new array holding every object whose Status is not 1, skipping non-object entries.
     * A null or empty input gives an empty array, and statuses [1, 3, 4] give [3, 4].
     */
    private JSONArray pickPayedOrder(JSONArray jsonArray) {
        JSONArray jsonArray1 = new JSONArray();
        if (jsonArray != null) {
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    final JSONObject jsonObject = jsonArray.optJSONObject(i);
                    if (jsonObject != null) {
                        if (jsonObject.optInt("Status") != 1) {
                            jsonArray1.put(jsonObject);
                        }
                    }
                }
            }
        }
        return jsonArray1;
    }

    private void initStringCallBack() {
        mStringCallback = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Only the order request is handled: the spinner stops, and a failed load-more
                // takes the page back. If page 3 fails, the index returns to 2, so the next onLoad
                // asks for 3 again.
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
                            JSONArray jsonArray = new JSONArray(response);
                            // The check uses the unfiltered page. With a size of 10, a full page
                            // of 10 that has 2 Status 1 orders shows 8 rows but keeps load-more
                            // on, while a page of 7 turns it off.
                            if (jsonArray == null || jsonArray.length() < mPageSize) {
                                mRefreshLayout.setLoadMoreEnable(false);
                            } else {
                                mRefreshLayout.setLoadMoreEnable(true);
                            }
                            jsonArray = pickPayedOrder(jsonArray);
                            // In replace mode the empty view is updated from the new list; in
                            // append mode it is left alone.
                            if (!mIsLoadMore) {
                                mJsonArray = jsonArray;
                                setEmptyViewVisableOrGone(mJsonArray);
                            } else {
                                // The current list and the new filtered page are combined through
                                // pingJsonArray.
                                mJsonArray = pingJsonArray(mJsonArray, jsonArray);
                            }
                            mLvAdapter.notifyDataSetChanged();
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
            return mJsonArray == null ? 0 : mJsonArray.length();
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
            // Rows are recycled, so every field set below must be set on each call, or a reused
            // view keeps the previous order's values.
            if (convertView == null) {
                convertView = View.inflate(OrderListActivivity.this, R.layout.item_ording, null);
            }
            final JSONObject jsonObject = mJsonArray.optJSONObject(position);
            if (jsonObject != null) {
                ((TextView) convertView.findViewById(R.id.tv_yhxx)).setText(getString(R.string.sjxx)+jsonObject.optString("StoreName"));
                ((TextView) convertView.findViewById(R.id.tv_ddbh)).setText(getString(R.string.ddbh)+jsonObject.optString("Id"));
                ((TextView) convertView.findViewById(R.id.tv_jysj)).setText(getString(R.string.jysj)+jsonObject.optString("CreateDate").replace("T", " "));
                ((TextView) convertView.findViewById(R.id.tv_ZFFS)).setText(getString(R.string.jyfs)+jsonObject.optString("PayWayTag"));
                ((TextView) convertView.findViewById(R.id.tv_zfje)).setText("￥" + jsonObject.optString("Pay"));
                if (jsonObject.optInt("PayWay") == 4 && jsonObject.optInt("Status") == 1) {
                    ((TextView) convertView.findViewById(R.id.tv_status)).setText(getString(R.string.ddqr));
                }
                // Visibility is set in both branches, so a recycled row that once showed the
                // button hides it for orders whose Status is not 3.
                if (jsonObject.optInt("Status") == 3) {
                    convertView.findViewById(R.id.btn_xf).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.btn_xf).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Intent intent = new Intent(OrderListActivivity.this, PublishAppraiseActivity.class);
                            // The appraisal screen is opened in store mode for this row's order
                            // Id.
                            intent.putExtra(PublishAppraiseActivity.TYPE_APPRAISE, PublishAppraiseActivity.TYPE_STORE);
                            intent.putExtra("orderId", jsonObject.optString("Id"));
                            startActivity(intent);
                        }
                    });
                } else {
                    convertView.findViewById(R.id.btn_xf).setVisibility(View.GONE);
                }
                // Status 4 shows the ypj string; any other status shows the server's StatusTag
                // text.
                if (jsonObject.optInt("Status") == 4) {
                    ((TextView) convertView.findViewById(R.id.tv_status)).setText(getString(R.string.ypj));
                } else {
                    ((TextView) convertView.findViewById(R.id.tv_status)).setText(jsonObject.optString("StatusTag"));
                }
            }
            return convertView;
        }
    }


}
