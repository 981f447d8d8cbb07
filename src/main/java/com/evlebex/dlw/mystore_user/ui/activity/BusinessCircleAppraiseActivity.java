/*
 * Shows a business circle's comments as a paged list and opens the publish screen from a title-bar
 * button, passing the circle id through. Refresh, load more and the initial request all go through
 * getBusniessComment, and its response (id 17) replaces or merges the list depending on
 * mIsLoadMore. A Handler registered with MessageManager reloads page 1 when message 5 arrives, and
 * onDestroy unregisters it.
 */
package com.evlebex.dlw.mystore_user.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.Util.MessageManager;
import com.evlebex.dlw.mystore_user.adapter.AppraiseAdapter;
import com.evlebex.dlw.mystore_user.base.BaseActivity;
import com.evlebex.dlw.mystore_user.widght.RefreshLayout;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;

import and.utils.activity_fragment_ui.ToastUtils;

public class BusinessCircleAppraiseActivity extends BaseActivity {
    /**
     * Comments shown in the list. It starts empty, and the response handler replaces or merges it
     * and hands it to the adapter.
     */
    private JSONArray mJsonArray = new JSONArray();
    private ListView mLv;
    private RefreshLayout mRefreshLayout;
    private int mPageIndex = 1;
    private int mPageSize = 10;
    private AppraiseAdapter mAppraiseAdapter;
    private String mBuinessId;
    /**
     * Extra key for the circle id. This screen reads it, and it reuses the same key when it
     * forwards the id to PublishAppraiseActivity.
     */
    public static final String BUINESS_ID = "buinessId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appraise);
        setTitleBar(R.string.sqpj);
        mBuinessId = getIntent().getStringExtra(BUINESS_ID);
        // The title bar's optional text button is shown and used as the entry to publish a
        // comment.
        findViewById(R.id.tv_other).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_other)).setText(getString(R.string.pj));
        findViewById(R.id.tv_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BusinessCircleAppraiseActivity.this, PublishAppraiseActivity.class);
                intent.putExtra(BUINESS_ID, mBuinessId);
                startActivity(intent);
            }
        });
        initStringCallBack();
        initLv();

        // The handler is kept in mHandler so onDestroy can remove exactly this instance.
        MessageManager.getInstance().addHandler(mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // 评价发布后刷新列表
                    case 5:
                        mIsLoadMore = false;
                        mPageIndex = 1;
                        getBusniessComment();
                        break;
                }
            }
        });
    }

    private Handler mHandler;
    /**
     * Starts true, so the first request's page goes through pingJsonArray together with the empty
     * initial array instead of replacing it.
     */
    private boolean mIsLoadMore = true;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending messages are cleared and the handler is unregistered, so no reload runs after
        // the screen is gone.
        mHandler.removeCallbacksAndMessages(null);
        MessageManager.getInstance().removeHandler(mHandler);
    }

    private void getBusniessComment() {
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("businessId", mBuinessId);
        // No page size is sent. The response still treats fewer than mPageSize (10) items as the
        // last page.
        parmas.put("page", mPageIndex + "");

        getRequest(parmas, "https://shop-api.example/Business/GetBusniessComment", mStringCallback, 17);
    }


    /**
     * 初始化listview
     */
    private void initLv() {
        mLv = (ListView) findViewById(R.id.lv);
        // The adapter starts with no data. It is given mJsonArray after the first response.
        mAppraiseAdapter = new AppraiseAdapter(this, null);
        mLv.setAdapter(mAppraiseAdapter);

        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


            }
        });

        initRefresgLayout();
    }

    private void initRefresgLayout() {
        mRefreshLayout = (RefreshLayout) findViewById(R.id.refeshLayout);
        // Load more starts enabled, and each response turns it on or off based on the page length.
        mRefreshLayout.setLoadMoreEnable(true);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mIsLoadMore = false;
                mPageIndex = 1;
                getBusniessComment();
            }
        });
        mRefreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                mIsLoadMore = true;
                mPageIndex++;
                getBusniessComment();
            }
        });

        // First page request, sent with mPageIndex 1 and mIsLoadMore still true.
        getBusniessComment();
    }


    private void initStringCallBack() {
        mStringCallback = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (id == 17) {
                    ToastUtils.showShort(mActivity, R.string.wlyc);
                    mRefreshLayout.stopLoadMoreOrRefresh();
                    if (mIsLoadMore) {
                        // A failed load more rolls the page back, so the next attempt asks for the
                        // same page again.
                        mPageIndex--;
                    }
                }
            }

            @Override
            public void onResponse(String response, int id) {
                switch (id) {
                    case 17:
                        // The indicator is stopped before parsing, so it also stops if the body
                        // does not parse.
                        mRefreshLayout.stopLoadMoreOrRefresh();
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // Example: a page of 4 comments turns load more off, and a page of 10
                            // leaves it on.
                            if (jsonArray == null || jsonArray.length() < mPageSize) {
                                mRefreshLayout.setLoadMoreEnable(false);
                            } else {
                                mRefreshLayout.setLoadMoreEnable(true);
                            }
                            // A refresh replaces the list. Otherwise the previous list and the new
                            // page are merged through pingJsonArray.
                            if (!mIsLoadMore) {
                                mJsonArray = jsonArray;
                            } else {
                                mJsonArray = pingJsonArray(mJsonArray, jsonArray);
                            }

                            mAppraiseAdapter.setJsonArray(mJsonArray);
                            mAppraiseAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }


            }
        };
    }

}
