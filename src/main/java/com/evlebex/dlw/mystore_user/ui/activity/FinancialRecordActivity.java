/*
 * Shows the member's balance and a paged list of finance records, with buttons that open recharge
 * and withdrawal screens. initLv attaches LvAdapter and sets up a RefreshLayout: pull-to-refresh
 * resets to page 1, and load-more moves to the next page. Those listeners, and a what=6 message
 * from MessageManager, call getFinancialRecord, which sends the page request under id 22. The
 * shared StringCallback handles id 22 by stopping the refresh animation, showing Balance, and
 * either replacing mJsonArray with the "Model" array or appending that array to it. The flag
 * mIsLoadMore and the page counter mPageIndex decide between replacing and appending, and onError
 * rolls the page counter back.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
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

/**
 * 财务界面
 */
public class FinancialRecordActivity extends BaseActivity {


    private Handler mHandler;
    private ListView mLv;
    private LvAdapter mLvAdapter;
    /**
     * Page number sent as "page". It starts at 1, load-more increments it before each request, and
     * refresh or message 6 resets it to 1.
     */
    private int mPageIndex = 1;
    /**
     * Sent as "pageSize" and also used to spot the last page: a reply with fewer rows than this
     * turns load-more off.
     */
    private int mPageSize = 10;
    /**
     * Last parsed id-22 reply. It stays null until the first one arrives, and the withdraw button
     * checks that before reading Balance.
     */
    private JSONObject mFinancialJsonObject;
    private RefreshLayout mRefreshLayout;
    /**
     * Rows rendered by LvAdapter; it becomes null if a reply lacks a "Model" array, which getCount
     * reports as zero rows.
     */
    private JSONArray mJsonArray = new JSONArray();
    /**
     * True while the pending request is a load-more; onResponse then appends rather than replaces,
     * and onError undoes the page increment.
     */
    private boolean mIsLoadMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_financial);
        ((TextView) findViewById(R.id.tv_title)).setTextColor(Color.WHITE);
        ((ImageView) findViewById(R.id.iv_back)).setImageResource(R.drawable.bn_ht_b);
        setTitleBar(R.string.cwmx);
        // The callback must exist before initLv, because initRefresgLayout sends the first request
        // at once and passes mStringCallback.
        initStringCallBack();

        initLv();
        setOnClickListener();

        // Registered so that other code can post what=6 to force a reload from page 1; the handler
        // is unregistered in onDestroy.
        MessageManager.getInstance().addHandler(mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case 6:
                        mIsLoadMore = false;
                        mPageIndex = 1;
                        getFinancialRecord();
                        break;

                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears queued messages before unregistering, so a pending reload is dropped once the
        // activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);

        MessageManager.getInstance().removeHandler(mHandler);
    }

    private void setOnClickListener() {

        findViewById(R.id.tv_cz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FinancialRecordActivity.this, RechargeActivity.class));
            }
        });


        findViewById(R.id.tv_tx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Withdrawal needs Balance from a reply, so taps made before the first id-22 reply
                // are ignored.
                if (mFinancialJsonObject == null) {
                    return;
                }
                Intent intent = new Intent(FinancialRecordActivity.this, WithdrawalActivity.class);
                intent.putExtra("banlance", mFinancialJsonObject.optString("Balance"));

                startActivity(intent);
            }
        });


    }


    /**
     * 获取财务记录
     */
    private void getFinancialRecord() {

        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("page", "" + mPageIndex);
        parmas.put("pageSize", "" + mPageSize);

        // The member id is appended to the path, and id 22 routes the reply to the matching branch
        // of mStringCallback.
        getRequest(parmas, "https://api.store.example/Finance/IndexPage/" + SharedUtils.getMemberId(), mStringCallback, 22);
    }


    private void initLv() {
        mLv = (ListView) findViewById(R.id.lv);
        mLvAdapter = new LvAdapter();
        mLv.setAdapter(mLvAdapter);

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
                getFinancialRecord();
            }
        });

        mRefreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                mIsLoadMore = true;
                // Increments before requesting; e.g. while on page 2 this asks for page 3, and if
                // that fails onError sets the page back to 2.
                mPageIndex++;
                getFinancialRecord();
            }
        });


        // Initial load: mIsLoadMore still holds its default true, so the first page is appended to
        // the empty starting array.
        getFinancialRecord();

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
            if (convertView == null) {
                convertView = View.inflate(FinancialRecordActivity.this, R.layout.item_finance, null);
            }
            JSONObject jsonObject = mJsonArray.optJSONObject(position);

            if (jsonObject != null) {
                ((TextView) convertView.findViewById(R.id.tv_status)).setText(jsonObject.optString("Remarks"));
                ((TextView) convertView.findViewById(R.id.tv_time)).setText(jsonObject.optString("CreateTime"));

                // A positive Quota is shown red with a plus sign. Zero, negative, or a missing
                // Quota (optDouble gives NaN, which is not > 0) is shown green as returned.
                if (jsonObject.optDouble("Quota") > 0) {
                    ((TextView) convertView.findViewById(R.id.tv_num)).setTextColor(Color.parseColor("#F74D4D"));
                    ((TextView) convertView.findViewById(R.id.tv_num)).setText("+" + jsonObject.optString("Quota"));
                } else {
                    ((TextView) convertView.findViewById(R.id.tv_num)).setTextColor(Color.parseColor("#51BD13"));
                    ((TextView) convertView.findViewById(R.id.tv_num)).setText(jsonObject.optString("Quota"));
                }

                // Both branches set a colour because recycled convertViews keep whatever
                // background they were last given.
                if (position % 2 != 0) {
                    convertView.setBackgroundColor(Color.parseColor("#f5f5f5"));
                } else {
                    convertView.setBackgroundColor(Color.parseColor("#ffffff"));
                }

            }

            return convertView;
        }
    }


    private void initStringCallBack() {
        mStringCallback = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (id == 22) {
                    ToastUtils.showShort(mActivity, R.string.wlyc);
                    mRefreshLayout.stopLoadMoreOrRefresh();
                    // A failed load-more steps the page back so the next attempt asks for the same
                    // page; a failed refresh leaves it at 1.
                    if (mIsLoadMore) {
                        mPageIndex--;
                    }
                }
            }

            @Override
            public void onResponse(String response, int id) {

                switch (id) {
                    case 22:         //财务明细记录

                        mRefreshLayout.stopLoadMoreOrRefresh();
                        try {
                            mFinancialJsonObject = new JSONObject(response);
                            ((TextView) findViewById(R.id.banlance)).setText(mFinancialJsonObject.optString("Balance"));

                            if (mFinancialJsonObject != null) {
                                JSONArray jsonArray = mFinancialJsonObject.optJSONArray("Model");
                                // A missing or short page counts as the last one; e.g. 7 rows with
                                // size 10 disables load-more, while a full 10 enables it again.
                                if (jsonArray == null || jsonArray.length() < mPageSize) {
                                    mRefreshLayout.setLoadMoreEnable(false);
                                } else {
                                    mRefreshLayout.setLoadMoreEnable(true);
                                }

                                if (mIsLoadMore == false) {
                                    // Refresh replaces the list with the new page, which may be
                                    // null.
                                    mJsonArray = jsonArray;
                                } else {
                                    // Load-more merges the existing rows with the new page through
                                    // pingJsonArray.
                                    mJsonArray = pingJsonArray(mJsonArray, jsonArray);
                                }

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
}
