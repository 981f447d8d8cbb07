/*
 * Shows the latest announcements as a paged list with pull-to-refresh and load-more, each row
 * showing only a title. Every request goes to one fixed news category with tag 69. The single
 * StringCallback built in initStringCallBack either replaces mJsonArray for page 1 or appends the
 * next page to it. The adapter and the row click listener both read mJsonArray by position, and a
 * click opens WebviewActivity with a detail URL built from the item's Id.
 */
package com.evlebex.dlw.mystore_user.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.base.BaseActivity;
import com.evlebex.dlw.mystore_user.widght.RefreshLayout;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import and.utils.activity_fragment_ui.ToastUtils;

/**
 * 最新公告
 */
public class NewestActivity extends BaseActivity {

    private ListView mLv;
    private RefreshLayout mRefreshLayout;
    /**
     * Page number sent to the server, starting at 1. onLoad raises it before the request, and
     * onError lowers it again when a load-more fails.
     */
    private int mPageIndex = 1;
    private int mPageSize = 10;
    private JSONArray mJsonArray = new JSONArray();
    private LvAdapter mLvAdapter;
    /**
     * Separates a load-more answer, which is appended, from a refresh or first load, which
     * replaces the list.
     */
    private boolean mIsLoadMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new);

        // Has to come before initLv, because initLv calls initRefresgLayout, which sends the first
        // request using mStringCallback.
        initStringCallBack();

        setTitleBar(R.string.zxgg);

        initLv();
    }

    private void initLv() {
        mLv = (ListView) findViewById(R.id.lv);
        mLvAdapter = new LvAdapter();
        mLv.setAdapter(mLvAdapter);


        initRefresgLayout();

        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The clicked row is read from mJsonArray because getItem always returns null. A
                // null object, such as for a position beyond the array, opens nothing.
                JSONObject jsonObject = mJsonArray.optJSONObject(position);

                if (jsonObject != null) {
                    Intent intent = new Intent(mActivity, WebviewActivity.class);
                    intent.putExtra("url", "http://web.shop.example/News/Detail/" + jsonObject.optString("Id"));
                    startActivity(intent);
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

                getNewsList();
            }
        });

        mRefreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                mIsLoadMore = true;
                mPageIndex++;
                getNewsList();
            }
        });

        // Loads page 1 when the screen opens. The empty-view tap below repeats the same
        // reset-and-fetch as a pull-to-refresh.
        getNewsList();

        setClickEmptyViewListener(new ClickEmptyViewListener() {
            @Override
            public void clickEmptyView() {
                mIsLoadMore = false;
                mPageIndex = 1;
                getNewsList();
            }
        });
    }

    /**
     * 获取最新公告
     */
    private void getNewsList() {

        HashMap<String, String> parmas = new HashMap<>();

        parmas.put("pageIndex", "" + mPageIndex);
        parmas.put("pageSize", "" + mPageSize);

        // Tag 69 is the id that both callback methods check, so responses with any other id are
        // ignored.
        getRequest(parmas, "https://web.shop.example/Api/NewsAPI/GetNewsList/14", mStringCallback, 69);

    }

    private void initStringCallBack() {
        mStringCallback = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // On failure the indicator is stopped and, for a load-more, the page index goes
                // back, so a retry asks for the same page. For example, a failed request for page
                // 4 returns the index to 3.
                if (id == 69) {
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
                    case 69:
                        mRefreshLayout.stopLoadMoreOrRefresh();
                        try {
                            JSONArray jsonArray = new JSONArray(response);

                            // Fewer than mPageSize (10) items marks the last page and turns
                            // load-more off. A full page of ten turns it back on.
                            if (jsonArray == null || jsonArray.length() < mPageSize) {
                                mRefreshLayout.setLoadMoreEnable(false);
                            } else {
                                mRefreshLayout.setLoadMoreEnable(true);
                            }

                            if (!mIsLoadMore) {
                                mJsonArray = jsonArray;
                                // The empty view depends only on a replacing result, not on
                                // appended pages.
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

    private class LvAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count tracks mJsonArray, so swapping or extending it and then calling
            // notifyDataSetChanged redraws the list.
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
                // A row is inflated only when no recycled view is passed in. A recycled row just
                // has its title text replaced.
                convertView = View.inflate(mActivity, R.layout.item_new, null);
            }

            JSONObject jsonObject = mJsonArray.optJSONObject(position);

            if (jsonObject != null) {
                ((TextView) convertView.findViewById(R.id.tv_title)).setText(jsonObject.optString("Title"));
            }

            return convertView;
        }
    }
}
