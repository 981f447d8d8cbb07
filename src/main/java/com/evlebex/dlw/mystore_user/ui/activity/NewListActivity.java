/*
 * Shows a paged, pull-to-refresh list of news items, drawn by LvAdapter, for the category id given
 * in the NEW_ID intent extra. The items are fetched as a JSON array. The refresh, load-more and
 * empty-view listeners all go through getDirectorCardList, and one shared StringCallback then
 * either replaces or extends mJsonArray. Both the adapter and the item click listener read
 * mJsonArray by position. mPageIndex and mIsLoadMore together tell the callback which kind of
 * request an answer belongs to.
 */
package com.evlebex.dlw.mystore_user.ui.activity;

import and.TimeDiffUtils;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.Util.SimpleDraweeViewUtil;
import com.evlebex.dlw.mystore_user.Util.TimeUtil;
import com.evlebex.dlw.mystore_user.base.BaseActivity;
import com.evlebex.dlw.mystore_user.widght.RefreshLayout;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import and.utils.activity_fragment_ui.ToastUtils;

public class NewListActivity extends BaseActivity {


    /**
     * Intent extra key for the category id, which is appended to the request URL.
     */
    public static final String NEW_ID = "newId";
    private ListView mLv;
    private RefreshLayout mRefreshLayout;
    /**
     * One-based page number sent as pageIndex. It is reset to 1 on refresh and on an empty-view
     * tap, and raised by one on load-more.
     */
    private int mPageIndex = 1;
    private int mPageSize = 10;
    private JSONArray mJsonArray = new JSONArray();
    private LvAdapter mLvAdapter;
    /**
     * True while the pending request is a load-more, so the response is appended and a failure
     * rolls mPageIndex back. False means the response replaces the list.
     */
    private boolean mIsLoadMore = false;
    private String mNewId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_list);

        mNewId = getIntent().getStringExtra(NEW_ID);

        // The id "1400" selects one title and request tag 50. Every other id, including a missing
        // extra (null), gets the other title and tag 51.
        if ("1400".equals(mNewId)) {
            setTitleBar(R.string.dshd);
        } else {
            setTitleBar(R.string.dsktzdt);
        }
        findViewById(R.id.titlebar).setBackgroundColor(Color.WHITE);

        // Must run before initLv, because initLv's initRefresgLayout sends the first request using
        // mStringCallback.
        initStringCallBack();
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

                // The adapter's getItem returns null, so the row data is read straight from
                // mJsonArray by position. optJSONObject yields null for a position outside the
                // array or a non-object entry, and such clicks do nothing.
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

                getDirectorCardList();
            }
        });

        mRefreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                mIsLoadMore = true;
                // Example: with pages 1 and 2 shown, this asks for page 3. If that fails, onError
                // sets mPageIndex back to 2, so the next load-more requests page 3 again.
                mPageIndex++;
                getDirectorCardList();
            }
        });

        getDirectorCardList();

        setClickEmptyViewListener(new ClickEmptyViewListener() {
            @Override
            public void clickEmptyView() {
                mIsLoadMore = false;
                mPageIndex = 1;
                getDirectorCardList();
            }
        });
    }

    private void getDirectorCardList() {

        HashMap<String, String> parmas = new HashMap<>();

        parmas.put("pageIndex", "" + mPageIndex);
        parmas.put("pageSize", "" + mPageSize);

        if ("1400".equals(mNewId)) {
            // The last argument is the id the callback later receives, which is how onResponse and
            // onError tell which request answered.
            getRequest(parmas, "https://web.shop.example/Api/NewsAPI/GetNewsList/" + mNewId, mStringCallback, 50);
        } else {
            getRequest(parmas, "https://web.shop.example/Api/NewsAPI/GetNewsList/" + mNewId, mStringCallback, 51);
        }
    }

    private void initStringCallBack() {
        mStringCallback = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Only failures tagged 51 show the toast, stop the indicator and undo the page
                // bump. Failures tagged 50 take no action in this method.
                if (id == 51) {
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
                    case 50:
                    case 51:
                        // The indicator is stopped before parsing so that the refresh or load-more
                        // ends even when the body is not a JSON array and the catch below is
                        // taken.
                        mRefreshLayout.stopLoadMoreOrRefresh();
                        try {
                            JSONArray jsonArray = new JSONArray(response);

                            // A page shorter than mPageSize is treated as the last one. With
                            // pageSize 10, seven items turn load-more off, while exactly ten leave
                            // it on, so the next pull may return an empty page.
                            if (jsonArray == null || jsonArray.length() < mPageSize) {
                                mRefreshLayout.setLoadMoreEnable(false);
                            } else {
                                mRefreshLayout.setLoadMoreEnable(true);
                            }

                            // Only a first-page answer decides whether the empty view shows. A
                            // later page is combined with the existing array through
                            // pingJsonArray.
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

    class LvAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // getCount follows mJsonArray, so calling notifyDataSetChanged after each response is
            // enough to redraw the rows.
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
                convertView = View.inflate(mActivity, R.layout.item_find, null);
            }

            JSONObject jsonObject = mJsonArray.optJSONObject(position);

            if (jsonObject != null) {
                SimpleDraweeViewUtil.setNetWorkImage((SimpleDraweeView) convertView.findViewById(R.id.iv),
                        "http://web.shop.example/" + jsonObject.optString("ImgUrl"));

                ((TextView) convertView.findViewById(R.id.tv)).setText(jsonObject.optString("Title"));

                // PublishTime has a T between the date and the time. It is replaced by a space
                // before TimeUtil.dateToStamp converts it, and the returned string is parsed as a
                // millisecond count for Date.
                String timeString = jsonObject.optString("PublishTime").replace("T", " ");

                System.out.println("====>timeString:"+timeString);
                Date publishDate = new Date(Long.parseLong(TimeUtil.dateToStamp(timeString)));
                Date date = new Date(System.currentTimeMillis());
                try {
                    // The day count from the publish time to now is shown, followed by the tq
                    // string.
                    int day = TimeDiffUtils.daysBetween(publishDate, date);

                    ((TextView) convertView.findViewById(R.id.time)).setText(day + getString(R.string.tq));
                } catch (ParseException e) {
                    e.printStackTrace();
                }


            }

            return convertView;
        }
    }
}
