/*
 * Shows a paged list of report titles with pull-to-refresh and load-more. Each request asks for
 * page mPageIndex of mPageSize items. A refresh resets to page 1 and replaces mJsonArray, while a
 * load-more moves to the next page and appends the reply. The shared mIsLoadMore flag tells the
 * single callback which case it is answering, and on an error the callback rolls the page back.
 * Load-more is switched off whenever a page comes back shorter than mPageSize, and LvAdapter reads
 * mJsonArray directly, so each change is followed by notifyDataSetChanged.
 */
package com.evlebex.dlw.mystore_user.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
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

//投资报告
public class InvestmentReportActivity extends BaseActivity {

    private RefreshLayout mRefreshLayout;
    /**
     * 1-based number of the last page requested.
     */
    private int mPageIndex = 1;
    private int mPageSize = 10;
    /**
     * All rows loaded so far; it starts empty so getCount returns 0 before the first reply.
     */
    private JSONArray mJsonArray = new JSONArray();
    /**
     * Set by whichever action sent the last request and read when that request's reply arrives.
     */
    private boolean mIsLoadMore = false;
    private ListView mLv;
    private LvAdapter mLvAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_investment_report);

        setTitleBar(R.string.tzbg);

        // The callback must exist before initLv runs, because initLv ends by sending the first
        // request.
        initStringCallBack();

        initLv();

    }

    //刷新layout
    private void initRefresgLayout() {
        mRefreshLayout = (RefreshLayout) findViewById(R.id.refeshLayout);
        mRefreshLayout.setLoadMoreEnable(true);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mIsLoadMore = false;
                mPageIndex = 1;
                getDirectorCardList();
            }
        });
        mRefreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                mIsLoadMore = true;
                // The page advances before the request and onError undoes it, so a failed load of
                // page 3 leaves mPageIndex at 2 and the next load asks for page 3 again.
                mPageIndex++;
                getDirectorCardList();
            }
        });
        // First load: mIsLoadMore is still false, so it is handled as a refresh of page 1.
        getDirectorCardList();
        // Tapping the empty view reloads page 1 in the same way as a pull.
        setClickEmptyViewListener(new ClickEmptyViewListener() {
            @Override
            public void clickEmptyView() {
                mIsLoadMore = false;
                mPageIndex = 1;
                getDirectorCardList();
            }
        });
    }

    //获取投资报告列表
    private void getDirectorCardList() {
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("pageIndex", "" + mPageIndex);
        parmas.put("pageSize", "" + mPageSize);
        getRequest(parmas, "https://web.mystore.example/Api/NewsAPI/GetNewsList/1402", mStringCallback, 59);
    }

    //lv
    private void initLv() {
        mLv = (ListView) findViewById(R.id.lv);
        mLvAdapter = new LvAdapter();
        mLv.setAdapter(mLvAdapter);

        initRefresgLayout();
    }

    private void initStringCallBack() {
        mStringCallback = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (id == 59) {
                    ToastUtils.showShort(mActivity, R.string.wlyc);
                    // Stops the spinner on any failed list request so the layout is not left
                    // refreshing.
                    mRefreshLayout.stopLoadMoreOrRefresh();
                    if (mIsLoadMore) {
                        mPageIndex--;
                    }
                }
            }

            @Override
            public void onResponse(String response, int id) {
                switch (id) {
                    case 59:
                        // 停止刷新
                        mRefreshLayout.stopLoadMoreOrRefresh();
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // 如果空或者小于pagesize，就不能在加载了
                            if (jsonArray == null || jsonArray.length() < mPageSize) {
                                mRefreshLayout.setLoadMoreEnable(false);
                            } else {
                                mRefreshLayout.setLoadMoreEnable(true);
                            }
                            if (!mIsLoadMore) {
                                mJsonArray = jsonArray;
                                // The empty view is updated only on a refresh, where the whole
                                // list is replaced.
                                setEmptyViewVisableOrGone(mJsonArray);
                            } else {
                                // The new page is merged into the existing rows through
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
            if (convertView == null) {
                convertView = View.inflate(InvestmentReportActivity.this, R.layout.item_tzbg, null);
            }
            // optJSONObject gives null for an entry that is not an object, in which case the view
            // is returned as it is.
            JSONObject jsonObject = mJsonArray.optJSONObject(position);
            if (jsonObject != null) {
                TextView titleTv = ((TextView) convertView.findViewById(R.id.title1));
                titleTv.setText(jsonObject.optString("Title"));
            }
            return convertView;
        }
    }
}
