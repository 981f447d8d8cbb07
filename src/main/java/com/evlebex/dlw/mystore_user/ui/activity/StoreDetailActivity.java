/*
 * Shows one store's details and a paged list of its comments, keyed by the store id passed in the
 * launching intent. Two requests share one StringCallback and are told apart by id. Id 15 loads
 * the store record, which fills the header views and the mStoreJson that the header click handlers
 * read. Id 16 loads a page of comments into mJsonArray for AppraiseAdapter. Pull-to-refresh resets
 * to page 1 and replaces the list, while load-more advances mPageIndex and merges the new page in;
 * a failed load-more rolls the page number back.
 */
package com.evlebex.dlw.mystore_user.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.Util.SimpleDraweeViewUtil;
import com.evlebex.dlw.mystore_user.adapter.AppraiseAdapter;
import com.evlebex.dlw.mystore_user.base.BaseActivity;
import com.evlebex.dlw.mystore_user.widght.RefreshLayout;
import com.evlebex.dlw.mystore_user.widght.StarView;
import com.evlebex.dlw.mystore_user.zoomabledrawee.ZoomImageActivity;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import and.utils.activity_fragment_ui.ToastUtils;

public class StoreDetailActivity extends BaseActivity {
    /**
     * Intent extra key under which the caller passes the store id; StoreListActivity uses it when
     * a list item is tapped.
     */
    public static final String STORE_ID = "storeId";
    private String mStoreId;
    private ListView mLv;
    /**
     * 1-based page number sent with the comment request; refresh sets it to 1, load-more
     * increments it, and a failed load-more decrements it so the same page is asked for again.
     */
    private int mPageIndex = 1;
    /**
     * Threshold for deciding whether more comments exist: a returned page shorter than this
     * disables load-more.
     */
    private int mPageSize = 10;
    /**
     * Comments shown so far; replaced on refresh and merged with each load-more page through
     * pingJsonArray.
     */
    private JSONArray mJsonArray = new JSONArray();
    private AppraiseAdapter mAppraiseAdapter;
    /**
     * True while the pending comment request was started by load-more; it selects between replace
     * and merge in the response, and whether onError rolls the page back.
     */
    private boolean mIsLoadMore = false;
    private View mHeadView;
    private RefreshLayout mRefreshLayout;
    /**
     * Store record from the id-15 response; null until it arrives, and the header click handlers
     * return early while it is null.
     */
    private JSONObject mStoreJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_detail);
        setTitleBar("");
        ((TextView) findViewById(R.id.tv_title)).setTextColor(Color.WHITE);
        ((ImageView) findViewById(R.id.iv_back)).setImageResource(R.drawable.bn_ht_b);

        mLv = (ListView) findViewById(R.id.lv);
        mStoreId = getIntent().getStringExtra(STORE_ID);
        // Must run before the two request calls below, since both hand mStringCallback to
        // getRequest; initLv sends the first comment request through initRefresgLayout.
        initStringCallBack();
        getStoreInfoById();
        initLv();
    }

    private void initLv() {
        mLv = (ListView) findViewById(R.id.lv);
        mHeadView = View.inflate(this, R.layout.view_head_store_detail1, null);
        mLv.addHeaderView(mHeadView);

        mHeadView.findViewById(R.id.rl_dh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mStoreJson == null) {
                    return;
                }
                // Dials the record's Mobile field; optString gives an empty string when the field
                // is missing.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mStoreJson.optString("Mobile")));
                // Only dial when the call permission has already been granted
                if (ActivityCompat.checkSelfPermission(StoreDetailActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(intent);
                }
            }
        });

        mHeadView.findViewById(R.id.sssq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mStoreJson == null) {
                    return;
                }
                Intent intent = new Intent(mActivity, BusinessCircleActivity.class);
                // Opens BusinessCircleActivity with the record's BusinessId under the extra key
                // id.
                intent.putExtra("id", mStoreJson.optString("BusinessId"));
                startActivity(intent);
            }
        });

        mHeadView.findViewById(R.id.rl_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mStoreJson == null) {
                    return;
                }
                Intent intent = new Intent(StoreDetailActivity.this, LocationMapActivity.class);
                // The map screen gets the record's UserId rather than mStoreId, along with a fixed
                // type marker.
                intent.putExtra("id", mStoreJson.optString("UserId"));
                intent.putExtra("type", "type_bussiness_address_id");
                startActivity(intent);
            }
        });
        // Starts with no data; the id-16 response supplies the array through setJsonArray.
        mAppraiseAdapter = new AppraiseAdapter(this, null);
        mLv.setAdapter(mAppraiseAdapter);
        initRefresgLayout();
    }

    private void initRefresgLayout() {
        mRefreshLayout = (RefreshLayout) findViewById(R.id.refeshLayout);
        // Load-more is switched on here. The id-16 branch switches it off on a short page and back
        // on with a full one.
        mRefreshLayout.setLoadMoreEnable(true);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from page 1 so the response replaces the list instead of
                // merging into it.
                mIsLoadMore = false;
                mPageIndex = 1;
                getStoreAppraise();
            }
        });
        mRefreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // The page number advances before the request; onError undoes this if the request
                // fails.
                mIsLoadMore = true;
                mPageIndex++;
                getStoreAppraise();
            }
        });

        // First comment request, sent while the store-info request may still be pending; the two
        // responses can arrive in either order because they update different state.
        getStoreAppraise();

        setClickEmptyViewListener(new ClickEmptyViewListener() {
            @Override
            public void clickEmptyView() {
                // Retries with the current mPageIndex and mIsLoadMore rather than resetting them.
                getStoreAppraise();
            }
        });
    }

    private void getStoreInfoById() {
        HashMap<String, String> parmas = new HashMap<>();
        // The store id goes into the path rather than into a parameter, so parmas stays empty.
        System.out.println("====>url:https://web.store-platform.example/api/BusinessAPI/GetStoreInfoById/" + mStoreId);
        // Id 15 routes the response to the store-info case of the shared callback.
        getRequest(parmas, "https://web.store-platform.example/api/BusinessAPI/GetStoreInfoById/" + mStoreId, mStringCallback, 15);
    }

    private void getStoreAppraise() {
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("storeId", mStoreId);
        // No pageSize is sent here; mPageSize is only compared with the returned length.
        parmas.put("page", "" + mPageIndex);
        System.out.println("====>url:https://web.store-platform.example/Business/GetStoreComment");
        // Id 16 routes the response to the comment-page case.
        getRequest(parmas, "https://web.store-platform.example/Business/GetStoreComment", mStringCallback, 16);
    }


    private void initStringCallBack() {
        mStringCallback = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Only comment failures are handled here; a failed id-15 request leaves mStoreJson
                // null and the header unfilled.
                if (id == 16) {
                    ToastUtils.showShort(mActivity, R.string.wlyc);
                    mRefreshLayout.stopLoadMoreOrRefresh();
                    if (mIsLoadMore) {
                        // Example: load-more from page 2 raises mPageIndex to 3; on failure it
                        // drops back to 2, so the next load-more asks for page 3 again.
                        mPageIndex--;
                    }
                }
            }

            @Override
            public void onResponse(String response, int id) {
                switch (id) {
                    case 15:
                        try {
                            mStoreJson = new JSONObject(response);
                            // ImgUrl holds image paths separated by |, so "a.jpg|b.jpg" gives two
                            // entries; split never returns null and yields at least one element,
                            // so an empty ImgUrl gives one empty entry.
                            final String[] images = mStoreJson.optString("ImgUrl").split("\\|");
                            if (images != null && images.length > 0) {
                                setTitleBar(mStoreJson.optString("StoreName"));
                                // The first image gets the site prefix added inline, because the
                                // loop below rewrites the array only afterwards.
                                SimpleDraweeViewUtil.setNetWorkImage((SimpleDraweeView) findViewById(R.id.iv), "http://web.store-platform.example/" + images[0]);
                                for (int i = 0; i < images.length; i++) {
                                    // Rewrites in place the same final array the click listener
                                    // captures, so the zoom screen receives full URLs for every
                                    // image.
                                    images[i] = "http://web.store-platform.example/" + images[i];
                                }
                                findViewById(R.id.iv).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(StoreDetailActivity.this, ZoomImageActivity.class);
                                        // The zoom screen opens on the first image of the full
                                        // set.
                                        intent.putExtra("img", images);
                                        intent.putExtra("index", 0);
                                        startActivity(intent);
                                    }
                                });
                                ((TextView) findViewById(R.id.num)).setText("" + images.length);
                                ((TextView) findViewById(R.id.name)).setText(mStoreJson.optString("StoreName") + "(" + mStoreJson.optString("BusinessName") + ")");
                                ((StarView) findViewById(R.id.start_view1)).setCurrentChoose(mStoreJson.optInt("Star"));
                                ((TextView) findViewById(R.id.tv_pf1)).setText(mStoreJson.optInt("Star") + getString(R.string.fen));
                                ((TextView) findViewById(R.id.address)).setText(mStoreJson.optString("AreaName") + mStoreJson.optString("Address"));
                                ((TextView) findViewById(R.id.phonenum)).setText(mStoreJson.optString("Mobile"));
                                ((TextView) findViewById(R.id.buinessname)).setText(mStoreJson.optString("BusinessName"));
                                ((TextView) findViewById(R.id.time)).setText(getString(R.string.yysj) + mStoreJson.optString("Start") + "-" + mStoreJson.optString("Stop"));
                                ((TextView) findViewById(R.id.buinessinfo)).setText(getString(R.string.sjxx) + mStoreJson.optString("Details"));
                                ((TextView) findViewById(R.id.pjnum)).setText(getString(R.string.yhpj) + "(" + mStoreJson.optString("CommentNumber") + ")");
                                // The business license is a single path, wrapped in a one-element
                                // array so ZoomImageActivity gets the same img extra type as for
                                // the store images.
                                final String[] licenseImages = {"http://web.store-platform.example/" + mStoreJson.optString("BusinessLicense")};

                                findViewById(R.id.iv1).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(StoreDetailActivity.this, ZoomImageActivity.class);
                                        intent.putExtra("img", licenseImages);
                                        intent.putExtra("index", 0);
                                        startActivity(intent);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // If the body is not a JSON object, mStoreJson keeps its previous
                            // value and the header stays as it was.
                            e.printStackTrace();
                        }
                        break;

                    case 16:
                        // The spinner is stopped before parsing so it ends even when the body
                        // fails to parse.
                        mRefreshLayout.stopLoadMoreOrRefresh();
                        try {
                            JSONArray jsonArray = new JSONArray(response);

                            // Example with mPageSize 10: a page of 10 keeps load-more enabled,
                            // while a page of 7 disables it as the last page.
                            if (jsonArray == null || jsonArray.length() < mPageSize) {
                                mRefreshLayout.setLoadMoreEnable(false);
                            } else {
                                mRefreshLayout.setLoadMoreEnable(true);
                            }
                            if (!mIsLoadMore) {
                                // Only this replace path updates the empty view; a merged page is
                                // not checked.
                                mJsonArray = jsonArray;
                                setEmptyViewVisableOrGone(mJsonArray);
                            } else {
                                // The array returned by pingJsonArray becomes mJsonArray, so the
                                // adapter is handed the reference again below.
                                mJsonArray = pingJsonArray(mJsonArray, jsonArray);
                            }
                            mAppraiseAdapter.setJsonArray(mJsonArray);
                            mAppraiseAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            // A parse failure leaves the list and the load-more state unchanged;
                            // the spinner was already stopped above.
                            e.printStackTrace();
                        }

                        break;
                }
            }
        };
    }
}
