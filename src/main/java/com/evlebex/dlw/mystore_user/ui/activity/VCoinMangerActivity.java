/*
 * Shows the current user's coin sale orders in a paged list with pull-to-refresh and load-more,
 * and lets the user cancel orders that are still open. Each page request carries the page index
 * and size; its reply either replaces the list (refresh) or is appended (load more), and a reply
 * shorter than a page turns load-more off. Cancelling posts a status change and, on a "true"
 * reply, reloads from page 1. The adapter reads rows straight from the shared JSON array and picks
 * each row's status text and button from its numeric Status.
 */
package com.evlebex.dlw.mystore_user.ui.activity;

import and.utils.activity_fragment_ui.ToastUtils;
import and.utils.data.check.EmptyCheck;
import and.utils.data.convert.DateUtil;
import and.utils.data.file2io2data.SharedUtils;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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

public class VCoinMangerActivity extends BaseActivity {

    /**
     * Backing data for the adapter; it is replaced on refresh and grown on load-more, and starts
     * empty so getCount is 0 before the first reply.
     */
    private JSONArray mJsonArray = new JSONArray();
    private LvAdapter mLvAdapter;
    private ListView mLv;
    private RefreshLayout mRefreshLayout;
    private int mPageIndex = 1;
    private int mPageSize = 10;
    /**
     * Tells the id-64 reply and error paths whether the request was a load-more, to choose between
     * replacing and appending, and whether to roll back the page index.
     */
    private boolean mIsLoadMore = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vcion_manger);
        setTitleBar(R.string.vjbgl);
        initStringCallBack();
        initLv();
    }

    private void initLv() {
        mLv = (ListView) findViewById(R.id.lv);
        mRefreshLayout = (RefreshLayout) findViewById(R.id.refeshLayout);
        mRefreshLayout.setLoadMoreEnable(true);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                mIsLoadMore = false;
                mPageIndex = 1;
                // The refresh resets to page 1 and replace mode before requesting.
                GetWTrade();
            }
        });

        mRefreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {

            @Override
            public void onLoad() {
                mIsLoadMore = true;
                // The page index is advanced before the request; on error it is stepped back so a
                // retry asks for the same page.
                mPageIndex++;
                GetWTrade();
            }
        });
        mLvAdapter = new LvAdapter();
        mLv.setAdapter(mLvAdapter);
        GetWTrade();
    }

    private void GetWTrade() {
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("page", mPageIndex + "");
        parmas.put("pagesize", mPageSize + "");
        parmas.put("userId", SharedUtils.getMemberId() + "");
        getRequest(parmas, "https://web.shop.example/Api/WTrade/GetWTradeByUserId", mStringCallback, 64);
    }

    private void postUpdateWTradeStatus(String id, String status) {
        mLoadingDiaolg.show();
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("id", id);
        parmas.put("status", status);
        System.out.println("====>parmas:" + parmas.toString());
        // Reply id 67 is checked for the literal text "true".
        postRequest(parmas, "https://web.shop.example/Api/WTrade/PostUpdateWTradeStatus", mStringCallback, 67);
    }

    private void initStringCallBack() {
        mStringCallback = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Only list-load errors are handled here; a failed status update shows no toast,
                // though onAfter still dismisses its dialog.
                if (id == 64) {
                    ToastUtils.showShort(mActivity, R.string.wlyc);
                    mRefreshLayout.stopLoadMoreOrRefresh();
                    if (mIsLoadMore) {
                        mPageIndex--;
                    }
                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                mLoadingDiaolg.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                switch (id) {
                    case 64:
                        mRefreshLayout.stopLoadMoreOrRefresh();
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // A page of 10 enables load-more again, while 0–9 rows disable it,
                            // marking the last page.
                            if (jsonArray == null || jsonArray.length() < mPageSize) {
                                mRefreshLayout.setLoadMoreEnable(false);
                            } else {
                                mRefreshLayout.setLoadMoreEnable(true);
                            }
                            // The empty-view check runs only on a first-page load; appended pages
                            // skip it.
                            if (!mIsLoadMore) {
                                mJsonArray = jsonArray;
                                setEmptyViewVisableOrGone(mJsonArray);
                            } else {
                                // The new page is joined with the existing rows by the inherited
                                // helper, and the result becomes the adapter's data.
                                mJsonArray = pingJsonArray(mJsonArray, jsonArray);
                            }
                            mLvAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 67:
                        if ("true".equals(response)) {
                            MessageManager.getInstance().sendMessage(27, new Object());
                            ToastUtils.showShort(mActivity, getString(R.string.xgch));
                            mIsLoadMore = false;
                            mPageIndex = 1;
                            // After a successful cancel, the list is reloaded from the first page
                            // so the changed row's status is refreshed.
                            GetWTrade();
                        }
                        break;
                }
            }
        };
    }

    /**
     * Items are read by position from the shared array; getItem and getItemId return fixed
     * placeholders, so callers must not depend on them.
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
            // Recycled row views are rebound in full: every text and the button visibility are set
            // again for each position.
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.item_vcoin_manger, null);
            }
            final JSONObject jsonObject = mJsonArray.optJSONObject(position);
            if (jsonObject != null) {
                ((TextView) convertView.findViewById(R.id.vcionsl)).setText(jsonObject.optString("Number"));
                ((TextView) convertView.findViewById(R.id.price)).setText(jsonObject.optString("Price"));
                ((TextView) convertView.findViewById(R.id.allprice)).setText(jsonObject.optString("TotalPrice"));
                ((TextView) convertView.findViewById(R.id.orderNumber)).setText(jsonObject.optString("Id"));
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
                Calendar c = Calendar.getInstance();
                // Shown validity ends three days after the creation date
                c.setTime(DateUtil.str2Date(jsonObject.optString("CreateDate").split("T")[0], "yyyy-MM-dd"));
                c.add(Calendar.DAY_OF_MONTH, 3);
                ((TextView) convertView.findViewById(R.id.yxq)).setText(sdf.format(c.getTime()));
                // Status 0 shows a cancel button, and 1, 2 and 3 hide it with their own label; the
                // button's visibility must be reset in each case because views are reused.
                switch (jsonObject.optInt("Status")) {
                    case 0:
                        convertView.findViewById(R.id.buy).setVisibility(View.VISIBLE);
                        ((Button) convertView.findViewById(R.id.buy)).setText(getString(R.string.ch));
                        ((TextView) convertView.findViewById(R.id.status)).setText(getString(R.string.smz));
                        convertView.findViewById(R.id.buy).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The row's JSON object is captured as final, so the click sends
                                // that row's Id with status 3, whichever position the view later
                                // shows.
                                postUpdateWTradeStatus(jsonObject.optString("Id"), 3 + "");
                            }
                        });
                        break;
                    case 1:
                        convertView.findViewById(R.id.buy).setVisibility(View.GONE);
                        // The BuyerId field is compared with the current member id to choose
                        // between two labels for a status-1 order.
                        if (!EmptyCheck.isEmpty(jsonObject.optString("BuyerId")) && jsonObject.optString("BuyerId").equals(SharedUtils.getMemberId())) {
                            ((TextView) convertView.findViewById(R.id.status)).setText(getString(R.string.ymr));
                        } else {
                            ((TextView) convertView.findViewById(R.id.status)).setText(getString(R.string.ymc));
                        }
                        break;
                    case 2:
                        convertView.findViewById(R.id.buy).setVisibility(View.GONE);
                        ((TextView) convertView.findViewById(R.id.status)).setText(getString(R.string.ycs));
                        break;
                    case 3:
                        convertView.findViewById(R.id.buy).setVisibility(View.GONE);
                        ((TextView) convertView.findViewById(R.id.status)).setText(getString(R.string.ych));
                        break;

                }
            }
            return convertView;
        }

    }

}
