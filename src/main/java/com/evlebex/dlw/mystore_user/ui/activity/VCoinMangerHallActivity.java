/*
 * An Android screen that lists W coin trade offers from a paged server endpoint and shows the
 * user's own W coin balance. Both requests share one StringCallback, which tells them apart by
 * request id: 65 is the offer list and 10 is the balance. Pull-to-refresh, the sort headers,
 * onResume and message 27 reload page 1 and replace the list. Load-more asks for the next page and
 * appends it, and a failed load-more steps the page index back. The callback reads mIsLoadMore
 * when the response arrives, so every caller sets it before calling GetWTrade.
 */
package com.evlebex.dlw.mystore_user.ui.activity;

import and.utils.activity_fragment_ui.ToastUtils;
import and.utils.data.convert.DateUtil;
import and.utils.data.file2io2data.SharedUtils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.Util.MessageManager;
import com.evlebex.dlw.mystore_user.base.BaseActivity;
import com.evlebex.dlw.mystore_user.widght.RefreshLayout;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VCoinMangerHallActivity extends BaseActivity {

    private RefreshLayout mRefreshLayout;
    private ListView mLv;
    /**
     * One-based page sent to the server: reset to 1 for a reload, incremented by load-more, and
     * decremented again if that load fails.
     */
    private int mPageIndex = 1;
    /**
     * Also the full-page threshold: a response with fewer rows than this turns load-more off.
     */
    private int mPageSize = 10;
    private LvAdapter mLvAdapter;
    /**
     * Rows shown by the adapter; starts empty so getCount is 0 until the first list response.
     */
    private JSONArray mJsonArray = new JSONArray();
    private Handler mHandler;
    /**
     * Tells the list response whether to replace mJsonArray (false) or append to it (true).
     */
    private boolean mIsLoadMore = false;
    private int mOrderBy = 1;     ////按价格排列 1：正序，2：倒序 按数量排列 3：正序，4：倒序

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vcoin_manger_hall);
        setTitleBar(R.string.njbgldt);
        // Must run before initLv and getUserWRecord, because their requests hand over
        // mStringCallback, which is only assigned here.
        initStringCallBack();
        setOnClickListener();
        initLv();
        // onResume runs right after and sends both requests again; each page-1 response replaces
        // the list, so the screen ends up the same.
        getUserWRecord();

        // The handler is kept in mHandler so that onDestroy can unregister the same instance.
        MessageManager.getInstance().addHandler(mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // After a trade, reload page 1 and the balance so the sold offer and the new
                    // holdings appear.
                    case 27:   //单笔成交
                        mIsLoadMore = false;
                        mPageIndex = 1;
                        GetWTrade();
                        getUserWRecord();
                        break;
                }
            }
        });
    }

    private void setOnClickListener() {
        findViewById(R.id.gl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, VCoinMangerActivity.class));
            }
        });
        findViewById(R.id.tg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, TrusteeshipVCionActivity.class));
            }
        });
        // Price header: 1 becomes 2, and any other value becomes 1, so clicking it while sorted by
        // quantity (3 or 4) gives 1. The quantity arrow goes back to its neutral icon.
        findViewById(R.id.rl_jiage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOrderBy == 1) {////按价格排列 1：正序，2：倒序 按数量排列 3：正序，4：倒序
                    mOrderBy = 2;
                    ((ImageView) findViewById(R.id.iv_jg)).setImageResource(R.drawable.jiage3);
                } else {
                    mOrderBy = 1;
                    ((ImageView) findViewById(R.id.iv_jg)).setImageResource(R.drawable.jiage2);
                }
                ((ImageView) findViewById(R.id.iv_sl)).setImageResource(R.drawable.jiage1);
                // Page 1 without load-more makes the response replace the list rather than append
                // to it.
                mIsLoadMore = false;
                mPageIndex = 1;
                GetWTrade();
            }
        });
        // Mirrors the price header: 3 becomes 4, and anything else, including 1 or 2, becomes 3.
        findViewById(R.id.rl_shul).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOrderBy == 3) {////按价格排列 1：正序，2：倒序 按数量排列 3：正序，4：倒序
                    mOrderBy = 4;
                    ((ImageView) findViewById(R.id.iv_sl)).setImageResource(R.drawable.jiage3);
                } else {
                    mOrderBy = 3;
                    ((ImageView) findViewById(R.id.iv_sl)).setImageResource(R.drawable.jiage2);
                }
                ((ImageView) findViewById(R.id.iv_jg)).setImageResource(R.drawable.jiage1);
                mIsLoadMore = false;
                mPageIndex = 1;
                GetWTrade();
            }
        });
    }

    /**
     * Runs each time the screen comes back, for example from the buy or manage screens, so the
     * offers and the balance are fetched fresh.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mIsLoadMore = false;
        mPageIndex = 1;
        GetWTrade();
        getUserWRecord();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the addHandler in onCreate.
        MessageManager.getInstance().removeHandler(mHandler);
    }

    //----------------------------------------------------------------------------------------------------------初始化------------------------------------------------------------------------------

    //--------初始化listView
    private void initLv() {
        mLv = (ListView) findViewById(R.id.lv);
        mRefreshLayout = (RefreshLayout) findViewById(R.id.refeshLayout);
        // Enabled at first; each list response then enables it only when a full page came back.
        mRefreshLayout.setLoadMoreEnable(true);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mIsLoadMore = false;
                mPageIndex = 1;
                GetWTrade();
            }
        });
        mRefreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                mIsLoadMore = true;
                // The page is incremented before the request; onError undoes it, so a failed page
                // is asked for again with the same index next time.
                mPageIndex++;
                GetWTrade();
            }
        });
        mLvAdapter = new LvAdapter();
        mLv.setAdapter(mLvAdapter);
        GetWTrade();
    }

    /**
     * Builds the query from the current page, size and sort fields at call time. Id 65 routes the
     * reply to the list branch of mStringCallback.
     */
    private void GetWTrade() {
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("page", "" + mPageIndex);
        parmas.put("pagesize", "" + mPageSize);
        parmas.put("orderBy", "" + mOrderBy);////按价格排列 1：正序，2：倒序 按数量排列 3：正序，4：倒序
        getRequest(parmas, "https://web.shop.example/Api/WTrade/GetWTrade", mStringCallback, 65);
    }


    /**
     * Reads mJsonArray directly, so it shows whatever array the callback last stored once
     * notifyDataSetChanged is called.
     */
    private class LvAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mJsonArray.length();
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
                // Rows are reused: a new view is inflated only when there is none to recycle.
                convertView = View.inflate(mActivity, R.layout.item_vcoin_manger, null);
            }
            final JSONObject jsonObject = mJsonArray.optJSONObject(position);
            // optJSONObject gives null for an entry that is not an object; that row is then left
            // unfilled.
            if (jsonObject != null) {
                ((TextView) convertView.findViewById(R.id.vcionsl)).setText(jsonObject.optString("Number"));//W币数量
                ((TextView) convertView.findViewById(R.id.price)).setText(jsonObject.optString("Price"));//单价
                ((TextView) convertView.findViewById(R.id.allprice)).setText(jsonObject.optString("TotalPrice"));//总价
                ((TextView) convertView.findViewById(R.id.orderNumber)).setText(jsonObject.optString("Id"));////交易单号
                // The listener is set again on every bind, so a recycled row captures the current
                // row's jsonObject.
                convertView.findViewById(R.id.buy).setOnClickListener(new View.OnClickListener() {//购买
                    @Override
                    public void onClick(View v) {  ///////判断是否可以购买
                        // Offers posted by the logged-in member cannot be bought and show a toast.
                        // Any other offer opens BuyVcoinActivity with the whole offer JSON under
                        // "VcoinJsonString".
                        if (SharedUtils.getMemberId().equals(jsonObject.optString("UserId"))) {
                            ToastUtils.showShort(mActivity, R.string.bkygmzjtgdvjb);
                        } else {
                            startActivity(new Intent(mActivity, BuyVcoinActivity.class).putExtra("VcoinJsonString", jsonObject.toString()));
                        }
                    }
                });
                // The displayed expiry is the creation date plus three days, printed as
                // yyyy.MM.dd.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");        //yyyy-MM-dd'T'HH:mm:ss
                Calendar c = Calendar.getInstance();////过期时间 3天
                // Keeps the text before the first "T" and parses it as yyyy-MM-dd.
                c.setTime(DateUtil.str2Date(jsonObject.optString("CreateDate").split("T")[0], "yyyy-MM-dd"));
                // Calendar carries over month ends, so the 30th of a 31-day month becomes the 2nd
                // of the next month.
                c.add(Calendar.DAY_OF_MONTH, 3);
                ((TextView) convertView.findViewById(R.id.yxq)).setText(sdf.format(c.getTime()));
            }
            return convertView;
        }
    }

    /**
     * Asks for the member's W coin details under id 10; the reply fills the balance text.
     */
    private void getUserWRecord() {
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("userId", SharedUtils.getMemberId());
        getRequest(parmas, "https://web.shop.example/business/GetUserWDetails", mStringCallback, 10);
    }


    private void initStringCallBack() {
        mStringCallback = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Only list failures are handled; a failed balance request leaves the balance text
                // as it was.
                if (id == 65) {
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
                    case 10:
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            ((TextView) findViewById(R.id.wdvjb)).setText(getString(R.string.wdvjb) + jsonObject.optDouble("持有W币") + getString(R.string.ge));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 65:
                        // The spinner is stopped before parsing, so a malformed reply does not
                        // leave it running.
                        mRefreshLayout.stopLoadMoreOrRefresh();
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // With pagesize 10, a reply of 10 rows keeps load-more on, while 7
                            // rows turns it off because no further page is expected.
                            if (jsonArray != null && jsonArray.length() >= mPageSize) {
                                mRefreshLayout.setLoadMoreEnable(true);
                            } else {
                                mRefreshLayout.setLoadMoreEnable(false);
                            }
                            // Page 1 replaces the array and updates the empty view; later pages
                            // are combined with the current rows through pingJsonArray.
                            if (!mIsLoadMore) {
                                mJsonArray = jsonArray;
                                setEmptyViewVisableOrGone(mJsonArray);
                            } else {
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
}
