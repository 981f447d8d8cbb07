/*
 * Builds a home screen fragment: a list of nearby stores under a header that holds an ad carousel,
 * account summary figures, a horizontal strip of nearby business areas and a product grid.
 * onCreateView inflates the layout. initLv then wires the header and fires the requests that need
 * no position, and initMap starts a one-shot location fix whose callback requests business areas
 * and the first page of stores with the new coordinates. Every GET goes through getRequest with a
 * numeric id, and one shared StringCallback switches on that id to parse the JSON and fill the
 * matching field and adapter. The refresh listeners and the store response handler share the
 * paging state in mPageIndex, mIsLoadMore and mJsonArray.
 */
package com.evlebex.dlw.mystore_user.ui.fragment;

import and.utils.activity_fragment_ui.ToastUtils;
import and.utils.data.check.EmptyCheck;
import and.utils.data.convert.DensityUtils;
import and.utils.data.file2io2data.SharedUtils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.Util.MessageManager;
import com.evlebex.dlw.mystore_user.Util.PermissionUtil;
import com.evlebex.dlw.mystore_user.Util.SimpleDraweeViewUtil;
import com.evlebex.dlw.mystore_user.Util.Utils;
import com.evlebex.dlw.mystore_user.adapter.BusinessCityAdapter;
import com.evlebex.dlw.mystore_user.adapter.StoreAdapter;
import com.evlebex.dlw.mystore_user.ui.activity.BusinessCircleActivity;
import com.evlebex.dlw.mystore_user.ui.activity.BusinessCircleListActivity;
import com.evlebex.dlw.mystore_user.ui.activity.BusinessCityActivity;
import com.evlebex.dlw.mystore_user.ui.activity.FinancialRecordActivity1;
import com.evlebex.dlw.mystore_user.ui.activity.GoodDetailActivity;
import com.evlebex.dlw.mystore_user.ui.activity.LoginActivity;
import com.evlebex.dlw.mystore_user.ui.activity.MainActivity1;
import com.evlebex.dlw.mystore_user.ui.activity.OrderListActivivity;
import com.evlebex.dlw.mystore_user.ui.activity.PayActivity;
import com.evlebex.dlw.mystore_user.ui.activity.SearchActivity;
import com.evlebex.dlw.mystore_user.ui.activity.StoreDetailActivity;
import com.evlebex.dlw.mystore_user.ui.activity.WebviewActivity;
import com.evlebex.dlw.mystore_user.widght.AutoGallery;
import com.evlebex.dlw.mystore_user.widght.HorizontalListView;
import com.evlebex.dlw.mystore_user.widght.PageGuide;
import com.evlebex.dlw.mystore_user.widght.RefreshLayout;
import com.evlebex.dlw.mystore_user.widght.StaticGridView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the location listener itself so initMap can register this fragment as the receiver of
 * each fix.
 */
public class HomePageFragment2 extends Fragment implements AMapLocationListener {
    private Activity mActivity;
    private View mFragmentView;
    private HorizontalListView mHorizontalListView;
    private RecyclerView mRecyclerView;
    private View mHeadView;
    private AutoGallery mAutoGallery;
    private AutoGalleryAdapter mAutoGalleryAdapter;
    private PageGuide mPageGuide;
    /**
     * Image addresses for the carousel, appended by the advert response; both AutoGalleryAdapter
     * and the page indicator read its size.
     */
    private List<String> mImageUrls = new ArrayList<>();
    private StringCallback mStringCallBack;
    /**
     * Raw advert array, kept so a carousel click can map its position back to that advert's link.
     */
    private JSONArray mAdvertiseJsonArray;
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Last fixed latitude, static so it outlives this instance; it stays 0.0 until the first
     * successful fix and is sent as is by any store or area request made before then.
     */
    public static double mLati;
    public static double mLong;
    public AMapLocationClient mlocationClient = null;
    private StoreAdapter mStoreAdapter;
    private ListView mLv;
    /**
     * Nearby business areas from request 11, read by both the horizontal list adapter and
     * GalleryAdapter.
     */
    private JSONArray mBuinessAreaJsonArray;
    private BusinessCityAdapter mBusinessCityAdapter;
    private StaticGridView mBusinessCityGv;
    private JSONArray mBusinessCityJsonArray;
    /**
     * Page requested by getBusinessStore, counted from 1; refresh resets it to 1, load-more
     * increments it, and a failed load-more rolls it back.
     */
    private int mPageIndex = 1;
    private int mPageSize = 10;
    /**
     * Stores accumulated across pages and shown by mStoreAdapter; the list's item click listener
     * indexes into it too.
     */
    private JSONArray mJsonArray = new JSONArray();
    private RefreshLayout mRefreshLayout;
    /**
     * Tells the store response whether to append (true) or replace (false); it starts true, so the
     * first page after the location fix is appended to the empty array.
     */
    private boolean mIsLoadMore = true;
    private Handler mHandler;
    /**
     * Request code that onActivityResult checks to recognise a scan result.
     */
    private final int ACTIVITY_RESULT_SCAN = 1;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The activity is cached before inflation because every later helper, listener and adapter
        // uses mActivity as its context.
        mActivity = getActivity();
        mFragmentView = View.inflate(mActivity, R.layout.fragment_homepage1, null);
        // Drops the window background so only the layout's own background is drawn.
        mActivity.getWindow().setBackgroundDrawable(null);

        // initLv must run before initMap: it inflates the header and creates the shared callback,
        // and the requests sent from the location fix rely on both.
        initLv();
        initMap();

        return mFragmentView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1, the location permission, is handled; on denial the permission and
        // code are passed back to PermissionUtil, and on grant location is started again through
        // initMap.
        switch (requestCode) {
            case 1:
                // Reads only the first result, which matches a request for a single permission.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    PermissionUtil.isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION, 1, mActivity);
                } else {
                    initMap();
                }
                break;
        }
    }

    private void initLv() {
        mLv = (ListView) mFragmentView.findViewById(R.id.lv);
        // The header is inflated without a parent and added before setAdapter, so it takes list
        // position 0.
        mHeadView = View.inflate(mActivity, R.layout.headview_find_list2, null);
        mLv.addHeaderView(mHeadView);
        mStoreAdapter = new StoreAdapter(mActivity, null);
        mLv.setAdapter(mStoreAdapter);
        // The callback has to exist before the requests below, because getRequest hands
        // mStringCallBack over as it is at call time.
        initStringBack();
        getAdvertise();
        getUserWRecord();
        setOnClickListener();
        initRefresgLayout();
        initBusinessCityGv();
        getFirstProduct();

        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header occupies position 0, so position 1 maps to store index 0; a tap on
                // the header gives index -1, for which optJSONObject returns null and nothing
                // opens.
                JSONObject jsonObject = mJsonArray.optJSONObject(position - 1);
                if (jsonObject != null) {
                    Intent intent = new Intent(mActivity, StoreDetailActivity.class);
                    intent.putExtra("storeId", jsonObject.optString("Id"));
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Runs on each business area response and installs a new layout manager and adapter, so the
     * strip is rebuilt from the freshly parsed mBuinessAreaJsonArray.
     */
    private void initRecyclerView() {
        mRecyclerView = (RecyclerView) mFragmentView.findViewById(R.id.id_recyclerview_horizontal);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(new GalleryAdapter(mActivity));


    }

    /**
     * Hides two views in the fragment layout; it needs mFragmentView, so it only works after
     * onCreateView.
     */
    public void setViconGone() {
        mFragmentView.findViewById(R.id.view).setVisibility(View.GONE);
        mFragmentView.findViewById(R.id.rl_vjb).setVisibility(View.GONE);
    }

    /**
     * Pull-to-refresh and load-more both call getBusinessStore; they differ only in the flag and
     * page they set first, which the response and error handlers then read.
     */
    private void initRefresgLayout() {
        mRefreshLayout = (RefreshLayout) mFragmentView.findViewById(R.id.refeshLayout);
        mRefreshLayout.setLoadMoreEnable(true);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The flag is cleared so the response replaces the list with page 1 instead of
                // appending it.
                mIsLoadMore = false;
                mPageIndex = 1;
                getBusinessStore();
            }
        });
        mRefreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // The page is advanced before the request; if the request fails, onError undoes
                // this increment.
                mIsLoadMore = true;
                mPageIndex += 1;
                getBusinessStore();
            }
        });
    }

    private void initBusinessCityGv() {
        mBusinessCityGv = (StaticGridView) mHeadView.findViewById(R.id.gd_sc);
        mBusinessCityAdapter = new BusinessCityAdapter(mActivity, null);
        mBusinessCityGv.setAdapter(mBusinessCityAdapter);
        mBusinessCityGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid has no header, so the position indexes the product array from request
                // 30 directly.
                JSONObject jsonObject = mBusinessCityJsonArray.optJSONObject(position);
                if (jsonObject != null) {
                    Intent intent = new Intent(mActivity, GoodDetailActivity.class);
                    intent.putExtra("goodId", jsonObject.optString("Id"));
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 初始化定位
     */
    public void initMap() {
        // A new client is created on every call, including the call after a permission grant.
        mlocationClient = new AMapLocationClient(mActivity);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(this);
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        //设置定位参数
        mlocationClient.setLocationOption(getDefaultOption());
        // 启动定位
        mlocationClient.startLocation();
    }

    /**
     * Builds the options actually applied: high accuracy without GPS priority, a 30-second network
     * timeout, address lookup and a single fix, so each startLocation yields one location
     * callback.
     */
    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationMode.Hight_Accuracy);// 设置定位模式为高精度模式
        mOption.setGpsFirst(false);// 设置不使用gps优先
        mOption.setHttpTimeOut(30000);// 设置网络请求超时时间为30秒
        mOption.setInterval(2000);// 设置定位间隔为2秒
        mOption.setNeedAddress(true);// 设置返回逆地理地址信息
        mOption.setOnceLocation(true);// 设置单次定位
        return mOption;
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                mLati = amapLocation.getLatitude();//获取纬度
                mLong = amapLocation.getLongitude();//获取经度

                // Both requests read mLati and mLong while building their parameters, so they must
                // come after the assignments above.
                getAllNearByBusinessArea();
                getBusinessStore();
                System.out.println("====>mLati:" + mLati);
            } else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息
                Log.e("AmapError", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
                System.out.println("====>Error:location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
                ToastUtils.showLong(mActivity, "====>Error:location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
            }
        }
    }

    /**
     * Wires the header and layout buttons. The buttons that need an account check
     * SharedUtils.isLogin(); if it fails, they set a static tag on MainActivity1 and open the
     * login screen with a short toast. The rest open web pages, search or listing screens
     * directly.
     */
    private void setOnClickListener() {

        mHeadView.findViewById(R.id.qb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedUtils.isLogin()) {
                    mActivity.startActivity(new Intent(mActivity, FinancialRecordActivity1.class));
                } else {
                    // Tag 1 is set by this button and by the orders button; the more button below
                    // sets 3.
                    MainActivity1.mNeedBackTag = 1;
                    mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                    ToastUtils.showShort(mActivity, R.string.qxdl);
                }
            }
        });

        mHeadView.findViewById(R.id.wddd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedUtils.isLogin()) {
                    Intent intent = new Intent(mActivity, OrderListActivivity.class);
                    startActivity(intent);
                } else {
                    MainActivity1.mNeedBackTag = 1;
                    mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                    ToastUtils.showShort(mActivity, R.string.qxdl);
                }
            }
        });

        // Opens a fixed page of the shop site in the in-app web view.
        mFragmentView.findViewById(R.id.bzzx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, WebviewActivity.class);
                intent.putExtra("url", "http://web.shop.example/News/Index");
                startActivity(intent);
            }
        });

        mFragmentView.findViewById(R.id.zxkf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, WebviewActivity.class);
                intent.putExtra("url", "https://static.meiqia.com/dist/standalone.html?eid=YOUR_MEIQIA_EID");
                startActivity(intent);
            }
        });

        mFragmentView.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.startActivity(new Intent(mActivity, SearchActivity.class));
            }
        });

        mHeadView.findViewById(R.id.ckgd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (SharedUtils.isLogin()) {
                    // A logged-in user triggers message 8 through MessageManager instead of
                    // starting an activity from here.
                    MessageManager.getInstance().sendMessage(8, new Object());
                } else {
                    MainActivity1.mNeedBackTag = 3;
                    mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                    ToastUtils.showShort(mActivity, R.string.qxdl);
                }
            }
        });

        mHeadView.findViewById(R.id.ckqb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, BusinessCircleListActivity.class);
                startActivity(intent);
            }
        });

        mHeadView.findViewById(R.id.zxhd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, WebviewActivity.class);
                intent.putExtra("url", "http://web.shop.example/News/Detail/20");
                startActivity(intent);
            }
        });

        mHeadView.findViewById(R.id.ckqbsc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.startActivity(new Intent(mActivity, BusinessCityActivity.class));
            }
        });

    }

    //跳转回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for ACTIVITY_RESULT_SCAN that carry data are handled; the "result" string
        // and the stored member id are forwarded to the payment screen.
        if (requestCode == ACTIVITY_RESULT_SCAN && data != null) {
            String result = data.getStringExtra("result");
            Intent intent = new Intent(mActivity, PayActivity.class);
            intent.putExtra("scanResult", result);
            intent.putExtra("id", SharedUtils.getMemberId());
            startActivity(intent);
        }
    }

    /**
     * Two item-click listeners are set, and the second replaces the first, so a tap opens the
     * business circle with the tapped area's id, coordinates and distance.
     */
    private void initHorizontalListView() {
        mHorizontalListView = (HorizontalListView) mHeadView.findViewById(R.id.hlv);
        mHorizontalListView.setAdapter(new HlvAdapter());

        mHorizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mActivity.startActivity(new Intent(mActivity, BusinessCircleActivity.class));
            }
        });

        mHorizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject jsonObject = mBuinessAreaJsonArray.optJSONObject(position);
                if (jsonObject != null) {
                    Intent intent = new Intent(mActivity, BusinessCircleActivity.class);
                    intent.putExtra("id", jsonObject.optString("Id"));
                    intent.putExtra("lati", jsonObject.optString("Lati"));
                    intent.putExtra("lon", jsonObject.optString("Long"));
                    intent.putExtra("distant", jsonObject.optString("Distance"));
                    startActivity(intent);
                }
            }
        });
    }

    // get请求
    public void getRequest(HashMap<String, String> parmas, String url, StringCallback stringCallback, int id) {
        // Every request carries the stored token and mobile number as headers. The id is passed
        // back to the callback, which is how the shared handler knows which response it is
        // parsing.
        GetBuilder getBuilder = OkHttpUtils.get();
        getBuilder.url(url).
                params(parmas).
                addHeader("Token", SharedUtils.getToken()).
                addHeader("Mobile", SharedUtils.getMobile()).
                id(id).
                build().
                execute(stringCallback);
    }

    private void getAdvertise() {
        HashMap<String, String> parmas = new HashMap<>();
        // Id 9: adverts, sent with no parameters.
        getRequest(parmas, "https://web.shop.example/api/BusinessAPI/GetAdv/", mStringCallBack, 9);
    }

    private void getUserWRecord() {
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("userId", SharedUtils.getMemberId());

        // Id 10: account summary for the stored member id.
        getRequest(parmas, "https://web.shop.example/business/GetUserWDetails", mStringCallBack, 10);
    }

    private void getAllNearByBusinessArea() {
        HashMap<String, String> parmas = new HashMap<>();

        // Coordinates become strings by concatenation, so 31.23 is sent as "31.23"; this id 11
        // request always asks for page 1 with 5 areas.
        parmas.put("lon", mLong + "");
        parmas.put("lati", mLati + "");
        parmas.put("page", "1");
        parmas.put("pageSize", "5");
        getRequest(parmas, "https://web.shop.example/api/BusinessAPI/GetAllNearByBusinessArea", mStringCallBack, 11);
    }

    private void getBusinessStore() {
        HashMap<String, String> parmas = new HashMap<>();
        // Id 13: the current page of mPageSize stores around the last coordinates.
        parmas.put("page", mPageIndex + "");
        parmas.put("pagesize", mPageSize + "");
        parmas.put("lon", mLong + "");
        parmas.put("lati", mLati + "");
        getRequest(parmas, "https://web.shop.example/api/BusinessAPI/GetBusinessStore", mStringCallBack, 13);
    }

    private void getFirstProduct() {
        HashMap<String, String> parmas = new HashMap<>();
        // Id 30: data for the product grid.
        getRequest(parmas, "https://web.shop.example/api/product/GetFirstProduct", mStringCallBack, 30);
    }

    /**
     * Configures the carousel for an adapter that reports Integer.MAX_VALUE items. Starting at
     * 4000000 leaves room to scroll both ways, and each position is reduced modulo the image
     * count. With three images, 4000000 % 3 = 1, so the second image shows first.
     */
    private void initAutoGallery() {
        mAutoGallery = (AutoGallery) mFragmentView.findViewById(R.id.autoGallery);
        mAutoGalleryAdapter = new AutoGalleryAdapter();
        mAutoGallery.setAdapter(mAutoGalleryAdapter);
        mAutoGallery.setSelection(4000000);
        // Both the carousel length and the indicator count are read from mImageUrls at call time,
        // so they cover only the images added so far.
        mAutoGallery.setLength(mImageUrls.size());
        mAutoGallery.setDuration(2000);
        mAutoGallery.setAutoScroll();

        mPageGuide = (PageGuide) mFragmentView.findViewById(R.id.pageguide);
        mPageGuide.setRes(R.drawable.shape_qiehuanyuan_pre, R.drawable.shape_qiehuanyuan_pnor);
        mPageGuide.setParams(mImageUrls.size(), DensityUtils.dp2px(mActivity, 7), DensityUtils.dp2px(mActivity, 7));

        mAutoGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (mImageUrls.size() > 0) {
                    // The same modulo as in the adapter keeps the indicator dot in step; position
                    // 4000002 with three images selects dot 0.
                    mPageGuide.setSelect(i % mImageUrls.size());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mAutoGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mAdvertiseJsonArray != null && mAdvertiseJsonArray.length() > 0) {
                    // Maps the virtual position to an advert by taking it modulo the advert array
                    // length, the same reduction used for the images.
                    JSONObject jsonObject = mAdvertiseJsonArray.optJSONObject(position % mAdvertiseJsonArray.length());
                    if (jsonObject != null) {
                        Intent intent = new Intent(mActivity, WebviewActivity.class);
                        intent.putExtra("url", jsonObject.optString("AdvUrl"));
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Appends every object of the second array onto the first in place and returns the first. For
     * example, 10 stored stores plus a page of 4 give 14. A null or empty second array leaves the
     * first unchanged, and a null first array is returned as null.
     */
    public JSONArray pingJsonArray(JSONArray jsonArray1, JSONArray jsonArray2) {
        if (jsonArray1 != null && jsonArray2 != null && jsonArray2.length() > 0) {
            for (int i = 0; i < jsonArray2.length(); i++) {
                jsonArray1.put(jsonArray2.optJSONObject(i));
            }
        }
        return jsonArray1;
    }

    /**
     * One callback serves every request, and responses are routed by the id that was passed to
     * getRequest.
     */
    private void initStringBack() {
        mStringCallBack = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Only store-page failures are handled: a toast, the spinner stopped, and for
                // load-more the page index rolled back so the next attempt asks for the same page
                // again. Failures of any other id produce no reaction.
                if (id == 13) {
                    ToastUtils.showShort(mActivity, R.string.wlyc);
                    mRefreshLayout.stopLoadMoreOrRefresh();
                    if (mIsLoadMore) {
                        mPageIndex--;
                    }
                }
            }

            @Override
            public void onResponse(String response, int id) {
                // Responses that arrive after the fragment is detached are dropped, since the
                // handlers call getString, which needs an attached fragment.
                if (!isAdded()) {
                    return;
                }
                switch (id) {
                    case 9:
                        try {
                            // Each advert object adds its SourceUrl, with the site prefix, to
                            // mImageUrls, and the carousel is configured again after each
                            // addition.
                            mAdvertiseJsonArray = new JSONArray(response);

                            if (mAdvertiseJsonArray != null && mAdvertiseJsonArray.length() > 0) {
                                for (int i = 0; i < mAdvertiseJsonArray.length(); i++) {
                                    JSONObject json = mAdvertiseJsonArray.optJSONObject(i);
                                    if (json != null) {
                                        mImageUrls.add("http://web.shop.example/" + json.optString("SourceUrl"));
                                        initAutoGallery();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 10:
                        try {
                            // Fills the header's summary texts from fixed response keys,
                            // formatting amounts to two decimals and appending unit strings.
                            JSONObject jsonObject = new JSONObject(response);
                            ((TextView) mHeadView.findViewById(R.id.dlzxf)).setText(Utils.formatTwoDecimals(jsonObject.optDouble("昨日总消费")) + getString(R.string.yuan));
                            ((TextView) mHeadView.findViewById(R.id.zrzfh)).setText(Utils.formatTwoDecimals(jsonObject.optDouble("昨日大盘总返还")) + getString(R.string.yuan));
                            ((TextView) mHeadView.findViewById(R.id.wdbb)).setText(jsonObject.optString("系统总W币") + getString(R.string.mei));
                            // An empty returned amount is shown as zero.
                            if (!EmptyCheck.isEmpty(jsonObject.optString("系统已返还"))) {
                                ((TextView) mHeadView.findViewById(R.id.wyvb)).setText(jsonObject.optString("系统已返还") + getString(R.string.yuan));
                            } else {
                                ((TextView) mHeadView.findViewById(R.id.wyvb)).setText("0" + getString(R.string.yuan));
                            }
                            // The per-coin figure divides the returned amount by the coin total,
                            // so 500 over 200 shows 2.50. The guard uses optInt, so a total below
                            // 1, such as 0.5, reads as 0 and takes the zero branch.
                            if (jsonObject.optInt("系统总W币") != 0) {
                                ((TextView) mHeadView.findViewById(R.id.mmhf)).setText(Utils.formatTwoDecimals(jsonObject.optDouble("昨日大盘总返还") / jsonObject.optDouble("系统总W币")) + getString(R.string.yuan));
                            } else {
                                ((TextView) mHeadView.findViewById(R.id.mmhf)).setText("￥0");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 11:
                        try {
                            // The area strip is rebuilt from scratch on each area response.
                            mBuinessAreaJsonArray = new JSONArray(response);
                            initRecyclerView();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 13:
                        // The spinner is stopped before parsing, so a malformed body still ends
                        // the refresh or load.
                        mRefreshLayout.stopLoadMoreOrRefresh();

                        try {
                            JSONArray jsonArray = new JSONArray(response);

                            // A full page (10 or more with mPageSize 10) keeps load-more on; a
                            // short page, for example 7 items, turns it off as the last page.
                            if (jsonArray != null && jsonArray.length() >= mPageSize) {
                                mRefreshLayout.setLoadMoreEnable(true);
                            } else {
                                mRefreshLayout.setLoadMoreEnable(false);
                            }

                            // A refresh replaces the list with this page; a load-more appends it
                            // to the existing array through pingJsonArray.
                            if (!mIsLoadMore) {
                                mJsonArray = jsonArray;
                            } else {
                                mJsonArray = pingJsonArray(mJsonArray, jsonArray);
                            }
                            mStoreAdapter.setJsonArray(mJsonArray);
                            mStoreAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    case 30:
                        try {
                            // The array is kept so the grid's click listener can map positions
                            // back to product ids.
                            mBusinessCityJsonArray = new JSONArray(response);
                            mBusinessCityAdapter.setmJsonArray(mBusinessCityJsonArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    // 横向滑动的LV
    class HlvAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count follows the area array and is zero before the first area response.
            return mBuinessAreaJsonArray == null ? 0 : mBuinessAreaJsonArray.length();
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
            // A recycled row is reused when given, and a new one is inflated only otherwise.
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.item_buiness_hlv, null);
            }

            JSONObject jsonObject = mBuinessAreaJsonArray.optJSONObject(position);
            if (jsonObject != null) {
                SimpleDraweeViewUtil.setNetWorkImage((SimpleDraweeView) convertView.findViewById(R.id.iv_buiness), "http://web.shop.example/" + jsonObject.optString("ImgUrl"));
                ((TextView) convertView.findViewById(R.id.name)).setText(jsonObject.optString("Name"));
                ((TextView) convertView.findViewById(R.id.address)).setText(jsonObject.optString("Address") + " " + jsonObject.optString("Distance") + "m");
                if (jsonObject.optInt("ViewTimes") == 0) {
                    ((TextView) convertView.findViewById(R.id.rq)).setText(jsonObject.optInt("ViewTimes") + getString(R.string.rq));
                } else {
                    ((TextView) convertView.findViewById(R.id.rq)).setText(jsonObject.optInt("ViewTimes") + getString(R.string.wrq));
                }

                // Area types 1, 2 and 3 each get their own label; any other type leaves the label
                // text untouched.
                switch (jsonObject.optInt("Type")) {
                    case 1:
                        ((TextView) convertView.findViewById(R.id.type)).setText(getString(R.string.zhsq));
                        break;
                    case 2:
                        ((TextView) convertView.findViewById(R.id.type)).setText(getString(R.string.gwsq));
                        break;
                    case 3:
                        ((TextView) convertView.findViewById(R.id.type)).setText(getString(R.string.ylsq));
                        break;
                    default:
                        break;
                }
            }
            return convertView;
        }
    }

    /**
     * Fixed adapter that returns five rows of the same inflated layout with no data bound.
     */
    class LvAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 5;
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
                convertView = View.inflate(mActivity, R.layout.item_buiness_lv, null);
            }
            return convertView;
        }
    }

    // 自动滚动的广告轮播
    class AutoGalleryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reports Integer.MAX_VALUE whenever the list exists, even when it is empty, so the
            // carousel appears endless; getView maps positions back with modulo.
            return mImageUrls == null ? 0 : Integer.MAX_VALUE;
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
                convertView = new SimpleDraweeView(mActivity);
            }

            int currentPage;

            //大量数据时的取余运算
            if (position >= mImageUrls.size()) {
                // Positions at or past the image count wrap around, so position 7 with three
                // images gives 1; smaller positions are used directly.
                currentPage = position % mImageUrls.size();
            } else {
                currentPage = position;
            }

            ((SimpleDraweeView) convertView).setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
            ((SimpleDraweeView) convertView).setScaleType(ImageView.ScaleType.CENTER_CROP);
            SimpleDraweeViewUtil.setNetWorkImage((SimpleDraweeView) convertView, mImageUrls.get(currentPage));
            return convertView;
        }
    }

    /**
     * 附近商圈横向列表的数据适配器
     */
    public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
        private LayoutInflater mInflater;

        private List<Integer> mDatas;

        /**
         * The inflater comes from the given context, and item data is read from the enclosing
         * fragment's mBuinessAreaJsonArray.
         */
        public GalleryAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            // The count follows the area array as it is at call time.
            return mBuinessAreaJsonArray.length();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            // Inflated against the parent without attaching it, so RecyclerView adds the row
            // itself and the row gets the parent's layout params.
            View convertView = mInflater.inflate(R.layout.item_buiness_hlv, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(convertView);
            viewHolder.mSimpleDraweeView = (SimpleDraweeView) convertView.findViewById(R.id.iv_buiness);
            viewHolder.mBusinessNameTv = (TextView) convertView.findViewById(R.id.name);
            viewHolder.mAddressTv = (TextView) convertView.findViewById(R.id.address);
            viewHolder.mTypetV = (TextView) convertView.findViewById(R.id.type);
            viewHolder.mRenqiqTv = (TextView) convertView.findViewById(R.id.rq);
            // Clicks are handled on the inner view with id itemview, not on the whole row.
            viewHolder.itemview = convertView.findViewById(R.id.itemview);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            // Object read by position and made final so the click listener below can capture it.
            final JSONObject jsonObject = mBuinessAreaJsonArray.optJSONObject(i);

            System.out.println("====>jsonObject:" + jsonObject);

            if (jsonObject != null) {
                SimpleDraweeViewUtil.setNetWorkImage(viewHolder.mSimpleDraweeView, "http://web.shop.example/" + jsonObject.optString("ImgUrl"));
                viewHolder.mBusinessNameTv.setText(jsonObject.optString("Name"));
                viewHolder.mAddressTv.setText(jsonObject.optString("Address") + " " + jsonObject.optString("Distance") + "m");
                if (jsonObject.optInt("ViewTimes") == 0) {
                    viewHolder.mRenqiqTv.setText(jsonObject.optInt("ViewTimes") + getString(R.string.rq));
                } else {
                    viewHolder.mRenqiqTv.setText(jsonObject.optInt("ViewTimes") + getString(R.string.wrq));
                }

                switch (jsonObject.optInt("Type")) {
                    case 1:
                        viewHolder.mTypetV.setText(getString(R.string.zhsq));
                        break;
                    case 2:
                        viewHolder.mTypetV.setText(getString(R.string.gwsq));
                        break;
                    case 3:
                        viewHolder.mTypetV.setText(getString(R.string.ylsq));
                        break;
                    default:
                        break;
                }

                // A new listener on every bind makes a recycled holder open the area it currently
                // shows.
                viewHolder.itemview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivity, BusinessCircleActivity.class);
                        intent.putExtra("id", jsonObject.optString("Id"));
                        intent.putExtra("lati", jsonObject.optString("Lati"));
                        intent.putExtra("lon", jsonObject.optString("Long"));
                        intent.putExtra("distant", jsonObject.optString("Distance"));
                        startActivity(intent);
                    }
                });
            }
        }

        /**
         * Holds the views found once in onCreateViewHolder, so binding skips repeated lookups.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            SimpleDraweeView mSimpleDraweeView;
            TextView mBusinessNameTv;
            TextView mAddressTv;
            TextView mRenqiqTv;
            TextView mTypetV;
            View itemview;

            public ViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
