/*
 * Shows one business circle: a header with its picture, address, view count and info buttons, a
 * ten-category grid, and below it a paged list of the circle's stores. onCreate reads the circle
 * id and location extras, builds the shared callback, then fires the detail request (id 12) and,
 * through initLv and initRefresgLayout, the first store-page request (id 13). Both responses come
 * back to the same StringCallback, which switches on the request id. mPageIndex and mIsLoadMore
 * are shared by the refresh, load-more, error and response paths. They decide whether a page
 * replaces the list or is merged into it.
 */
package com.evlebex.dlw.mystore_user.ui.activity;

import and.utils.activity_fragment_ui.ToastUtils;
import and.utils.data.check.EmptyCheck;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.Util.SimpleDraweeViewUtil;
import com.evlebex.dlw.mystore_user.adapter.StoreAdapter;
import com.evlebex.dlw.mystore_user.base.BaseActivity;
import com.evlebex.dlw.mystore_user.ui.fragment.HomePageFragment1;
import com.evlebex.dlw.mystore_user.ui.view.BottomWebviewDialog;
import com.evlebex.dlw.mystore_user.widght.RefreshLayout;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商圈详情
 */
public class BusinessCircleActivity extends BaseActivity {
    private ListView mLv;
    private View mHeadView;
    /**
     * Detail object parsed from the id-12 response. It stays null until that response parses, and
     * the address, wifi, map and parking handlers read it.
     */
    private JSONObject mBusinessCricleJsonObject;
    /**
     * 1-based store page. Load more increments it before requesting, and a failed load more
     * decrements it back.
     */
    private int mPageIndex = 1;
    private int mPageSize = 10;
    private RefreshLayout mRefreshLayout;
    /**
     * Stores shown under the header. A refresh replaces this reference and load more replaces it
     * with the merged result, so the adapter must be handed it again after each change.
     */
    private JSONArray mJsonArray = new JSONArray();
    private StoreAdapter mStoreAdapter;
    /**
     * Tells the id-13 response and error handlers whether the request in flight was a load more
     * (merge, roll back the page on failure) or a refresh (replace).
     */
    private boolean mIsLoadMore = false;
    private String mId;
    private String mLon;
    private String mLati;
    /**
     * Distance from the intent. When it is non-empty it is prefixed to the address text in metres.
     */
    private String mDistant;
    /**
     * Intent extra keys that callers use to pass the circle id, coordinates and distance; onCreate
     * reads them.
     */
    public static final String LON = "lon";
    public static final String DISTANT = "distant";

    public static final String LATI = "lati";
    public static final String ID = "id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buiness);
        // "#00000000" has zero alpha, so the title bar background becomes fully transparent.
        findViewById(R.id.titlebar).setBackgroundColor(Color.parseColor("#00000000"));

        // The title starts empty; the detail response sets it from the circle's Type.
        setTitleBar("");

        mId = getIntent().getStringExtra(ID);
        mLon = getIntent().getStringExtra(LON);
        mLati = getIntent().getStringExtra(LATI);
        mDistant = getIntent().getStringExtra(DISTANT);
        // The callback must exist before the next line, because getRequest is handed
        // mStringCallback.
        initStringCallBack();
        // The response handler writes into mHeadView, which initLv creates further down in this
        // same method.
        getBusinessAreaDetail();

        initLv();

    }

    private void getBusinessAreaDetail() {
        HashMap<String, String> parmas = new HashMap<>();
        // The request coordinates come from HomePageFragment1's static fields, not from the
        // lon/lati intent extras.
        parmas.put("lon", HomePageFragment1.mLong + "");
        parmas.put("lati", HomePageFragment1.mLati + "");
        parmas.put("id", mId);
        // Id 12 is the value onResponse switches on to handle the circle detail.
        getRequest(parmas, "https://shop-api.example/Business/BusinessIndex", mStringCallback, 12);
    }

    /**
     * Requests page mPageIndex of mPageSize stores for this circle. The caller sets mIsLoadMore
     * and mPageIndex first, and the id-13 response uses them.
     */
    private void getBusinessStore() {
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("bussinessId", mId);
        parmas.put("page", mPageIndex + "");
        parmas.put("pageSize", mPageSize + "");

        parmas.put("lon", HomePageFragment1.mLong + "");
        parmas.put("lati", HomePageFragment1.mLati + "");
        getRequest(parmas, "https://shop-api.example/Business/GetBusinessStore", mStringCallback, 13);
    }

    /**
     * 初始化listview
     */
    private void initLv() {
        mLv = (ListView) findViewById(R.id.lv);
        // The header is added before setAdapter, so it sits at list position 0 ahead of every
        // store row.
        mHeadView = View.inflate(this, R.layout.view_buiness_head1, null);

        mLv.addHeaderView(mHeadView);
        mStoreAdapter = new StoreAdapter(this, mJsonArray);
        mLv.setAdapter(mStoreAdapter);

        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Because of the header, store i is at position i+1. Tapping the header gives
                // index -1, where optJSONObject returns null and nothing opens.
                JSONObject jsonObject = mJsonArray.optJSONObject(position - 1);
                if (jsonObject != null) {
                    Intent intent = new Intent(mActivity, StoreDetailActivity.class);
                    intent.putExtra("storeId", jsonObject.optString("Id"));
                    startActivity(intent);
                }
            }
        });


        GridView gv = (GridView) mHeadView.findViewById(R.id.gv);
        // The category grid lives inside the list header, not in the activity layout.
        gv.setAdapter(new GvAdapter());
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(BusinessCircleActivity.this, StoreListActivity.class);
                // Grid position 0–9 maps to a StoreListActivity type constant, in the same order
                // as GvAdapter's icon and name arrays. Any other position sends no TYPE extra.
                switch (position) {
                    case 0:
                        intent.putExtra(StoreListActivity.TYPE, StoreListActivity.TYPE_GOUWU);
                        break;
                    case 1:
                        intent.putExtra(StoreListActivity.TYPE, StoreListActivity.TYPE_XIUXIANYULE);
                        break;
                    case 2:
                        intent.putExtra(StoreListActivity.TYPE, StoreListActivity.TYPE_KTV);
                        break;
                    case 3:
                        intent.putExtra(StoreListActivity.TYPE, StoreListActivity.TYPE_JIUDIAN);
                        break;
                    case 4:
                        intent.putExtra(StoreListActivity.TYPE, StoreListActivity.TYPE_JIUBA);
                        break;
                    case 5:
                        intent.putExtra(StoreListActivity.TYPE, StoreListActivity.TYPE_LIREN);
                        break;
                    case 6:
                        intent.putExtra(StoreListActivity.TYPE, StoreListActivity.TYPE_YUNDONGJIANSHENN);
                        break;
                    case 7:
                        intent.putExtra(StoreListActivity.TYPE, StoreListActivity.TYPE_ZHULIAOANMO);
                        break;
                    case 8:
                        intent.putExtra(StoreListActivity.TYPE, StoreListActivity.TYPE_MUYINYANZI);
                        break;
                    case 9:
                        intent.putExtra(StoreListActivity.TYPE, StoreListActivity.TYPE_JIANKANYANSHEN);
                        break;
                }
                // The raw grid position is sent as well. The coordinates here are the intent
                // values, not HomePageFragment1's.
                intent.putExtra("businessId", mId);
                intent.putExtra("position", position);
                intent.putExtra("Lati", mLati);
                intent.putExtra("LONG", mLon);
                startActivity(intent);

            }
        });

        setOnClicklistener();

        // Setting up the refresh layout also issues the first store request.
        initRefresgLayout();
    }


    private void initRefresgLayout() {
        mRefreshLayout = (RefreshLayout) findViewById(R.id.refeshLayout);
        // Load more starts enabled. Each id-13 response turns it on or off depending on that
        // page's size.
        mRefreshLayout.setLoadMoreEnable(true);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh resets to page 1 and marks the request as a replace, not a
                // merge.
                mIsLoadMore = false;
                mPageIndex = 1;
                getBusinessStore();
            }
        });
        mRefreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Load more increments the page before requesting. If the request fails, onError
                // undoes the increment.
                mIsLoadMore = true;
                mPageIndex++;
                getBusinessStore();
            }
        });

        // First store page, requested with mPageIndex 1 and mIsLoadMore false.
        getBusinessStore();
        setClickEmptyViewListener(new ClickEmptyViewListener() {
            @Override
            public void clickEmptyView() {
                // Tapping the empty view repeats the request using whatever page and mode are
                // currently set.
                getBusinessStore();
            }
        });

    }


    private void setOnClicklistener() {
        //评价
        mHeadView.findViewById(R.id.lv_apprise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BusinessCircleActivity.this, BusinessCircleAppraiseActivity.class));
            }
        });
        //评价
        mHeadView.findViewById(R.id.lv_apprise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setOnClickListener keeps only the latest listener, so this handler, which passes
                // the circle id, is the one that runs for lv_apprise.
                Intent intent = new Intent(BusinessCircleActivity.this, BusinessCircleAppraiseActivity.class);
                intent.putExtra(BusinessCircleAppraiseActivity.BUINESS_ID, mId);
                startActivity(intent);
            }
        });

        //地址
        mHeadView.findViewById(R.id.address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the detail response has parsed there are no coordinates to show, so the
                // tap is ignored.
                if (mBusinessCricleJsonObject == null) {
                    return;
                }
                // The map screen gets the circle's own Lati/Long/Address/Name from the detail
                // JSON, not the user's location.
                Intent intent = new Intent(BusinessCircleActivity.this, LocationMapActivity.class);
                //纬度
                intent.putExtra("lati", mBusinessCricleJsonObject.optString("Lati"));
                //经度
                intent.putExtra("long", mBusinessCricleJsonObject.optString("Long"));
                //地址
                intent.putExtra("address", mBusinessCricleJsonObject.optString("Address"));
                //名称
                intent.putExtra("business_name", mBusinessCricleJsonObject.optString("Name"));

                startActivity(intent);
            }
        });

        //wifi
        mHeadView.findViewById(R.id.wifi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built on the first tap and reused. Its HTML is set only then, so
                // it keeps the WiFi text present at that moment.
                if (mBottomWebviewDialog == null) {
                    mBottomWebviewDialog = new BottomWebviewDialog(BusinessCircleActivity.this);
                    mBottomWebviewDialog.setHtmlString(mBusinessCricleJsonObject.optString("WiFi"));
                }
                mBottomWebviewDialog.show();

            }
        });

        //地图
        mHeadView.findViewById(R.id.sjt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same lazy pattern as the wifi dialog, using the detail's Map HTML.
                if (mMapWebviewDialog == null) {
                    mMapWebviewDialog = new BottomWebviewDialog(BusinessCircleActivity.this);
                    mMapWebviewDialog.setHtmlString(mBusinessCricleJsonObject.optString("Map"));
                }
                mMapWebviewDialog.show();
            }
        });

        //停车信息
        mHeadView.findViewById(R.id.tcxx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same lazy pattern again, using the Park HTML.
                if (mParkWebviewDialog == null) {
                    mParkWebviewDialog = new BottomWebviewDialog(BusinessCircleActivity.this);
                    mParkWebviewDialog.setHtmlString(mBusinessCricleJsonObject.optString("Park"));
                }
                mParkWebviewDialog.show();
            }
        });

    }

    /**
     * One dialog per header button, each created on its first tap and reused afterwards.
     */
    private BottomWebviewDialog mBottomWebviewDialog;
    private BottomWebviewDialog mMapWebviewDialog;
    private BottomWebviewDialog mParkWebviewDialog;

    private void initStringCallBack() {
        // A single callback serves both requests, and the int id passed to getRequest selects the
        // branch.
        mStringCallback = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Only store-list failures are handled. A failed detail request leaves the header
                // unfilled and shows no message.
                if (id == 13) {
                    ToastUtils.showShort(mActivity, R.string.wlyc);
                    mRefreshLayout.stopLoadMoreOrRefresh();
                    if (mIsLoadMore) {
                        // Example: load more moves the page to 3 and the request fails. The page
                        // drops back to 2, so the next load more asks for page 3 again.
                        mPageIndex--;
                    }
                }
            }

            @Override
            public void onResponse(String response, int id) {
                switch (id) {
                    //获取商圈详情
                    case 12:
                        try {
                            // Kept in the field so the address and dialog click handlers can read
                            // it later.
                            mBusinessCricleJsonObject = new JSONObject(response);

                            // ImgUrl is used as a path and gets the server base prefixed before
                            // loading.
                            SimpleDraweeViewUtil.setNetWorkImage((SimpleDraweeView) findViewById(R.id.iv_buin), "http://shop-api.example/" + mBusinessCricleJsonObject.optString("ImgUrl"));

                            // Example: with distant "350" and Address "Main St", the text becomes
                            // "350m Main St". Without a distance only the address is shown.
                            if (!EmptyCheck.isEmpty(mDistant)) {
                                ((TextView) findViewById(R.id.address)).setText(mDistant + "m " + mBusinessCricleJsonObject.optString("Address"));
                            } else {
                                ((TextView) findViewById(R.id.address)).setText(mBusinessCricleJsonObject.optString("Address"));
                            }

                            ((TextView) mHeadView.findViewById(R.id.name)).setText(mBusinessCricleJsonObject.optString("Name"));
                            // The view count is followed by one of two suffix strings, chosen by
                            // whether the count is zero.
                            if (mBusinessCricleJsonObject.optInt("ViewTimes") == 0) {
                                ((TextView) findViewById(R.id.rq)).setText(mBusinessCricleJsonObject.optInt("ViewTimes") + getString(R.string.rq));
                            } else {
                                ((TextView) findViewById(R.id.rq)).setText(mBusinessCricleJsonObject.optInt("ViewTimes") + getString(R.string.wrq));
                            }

                            // Types 1–3 each pick a title. Any other value leaves the empty title
                            // from onCreate.
                            switch (mBusinessCricleJsonObject.optInt("Type")) {
                                case 1:
                                    setTitleBar(getString(R.string.zhsq));
                                    break;
                                case 2:
                                    setTitleBar(getString(R.string.gwsq));
                                    break;
                                case 3:
                                    setTitleBar(getString(R.string.ylsq));
                                    break;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    //商圈商家
                    case 13:
                        // The indicator is stopped before parsing, so it also stops when the body
                        // fails to parse.
                        mRefreshLayout.stopLoadMoreOrRefresh();
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // A short page marks the end. Example: with mPageSize 10, a page of 7
                            // stores turns load more off, and a page of 10 keeps it on.
                            if (jsonArray == null || jsonArray.length() < mPageSize) {
                                mRefreshLayout.setLoadMoreEnable(false);
                            } else {
                                mRefreshLayout.setLoadMoreEnable(true);
                            }
                            // A refresh replaces the list and updates the empty view. A load more
                            // sends the old list and the new page through pingJsonArray and keeps
                            // the result.
                            if (!mIsLoadMore) {
                                mJsonArray = jsonArray;
                                setEmptyViewVisableOrGone(mJsonArray);
                            } else {
                                mJsonArray = pingJsonArray(mJsonArray, jsonArray);
                            }

                            // The adapter is given the current reference because mJsonArray may
                            // have just been replaced.
                            mStoreAdapter.setJsonArray(mJsonArray);
                            mStoreAdapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
    }

    /**
     * Fixed ten-cell category grid whose icons and names share an index with the switch in the
     * grid click listener.
     */
    class GvAdapter extends BaseAdapter {
        int[] pictures = {R.drawable.ico_gw, R.drawable.ico_xxyl, R.drawable.ico_ktv, R.drawable.ico_jd, R.drawable.ico_jb,
                R.drawable.ico_lr, R.drawable.ico_ydjs, R.drawable.ico_zlam, R.drawable.ico_myqz, R.drawable.ico_jkys};
        /**
         * Read when the adapter is created. The array needs at least pictures.length entries, or
         * getView indexes past its end.
         */
        String types[] = getResources().getStringArray(R.array.buinesstype);

        @Override
        public int getCount() {
            return pictures.length;
        }

        @Override
        public Object getItem(int position) {
            // Item and id are placeholders; the click listener works from position alone.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled cells are reused, and only the icon and text are reset for the new
                // position.
                convertView = View.inflate(BusinessCircleActivity.this, R.layout.item_gv_buin, null);
            }
            ((ImageView) convertView.findViewById(R.id.iv)).setImageResource(pictures[position]);
            ((TextView) convertView.findViewById(R.id.tv)).setText(types[position]);

            return convertView;
        }
    }

}
