/*
 * Builds the home tab: a ListView of nearby stores under a large header that holds an advert
 * carousel, a news ticker, a horizontal strip of nearby business areas, a product grid and
 * shortcut buttons. onCreateView inflates the layout, wires the header through initLv and starts a
 * one-shot location request. When a location result arrives in onLocationChanged, the coordinates
 * go into static fields and are used to fetch business areas and stores. Every HTTP request here
 * goes through getRequest with the shared mStringCallBack, and the integer id sent with each
 * request picks the branch in onResponse that parses the reply and fills its view. Pull-to-refresh
 * and load-more both re-run getBusinessStore; mPageIndex and mIsLoadMore decide whether the
 * results replace mJsonArray or extend it.
 */
package com.evlebex.dlw.mystore_user.ui.fragment;

import and.utils.activity_fragment_ui.ToastUtils;
import and.utils.data.check.EmptyCheck;
import and.utils.data.convert.DensityUtils;
import and.utils.data.file2io2data.SharedUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evlebex.dlw.mystore_user.Config.Constants;
import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.Util.MessageManager;
import com.evlebex.dlw.mystore_user.Util.PermissionUtil;
import com.evlebex.dlw.mystore_user.Util.SimpleDraweeViewUtil;
import com.evlebex.dlw.mystore_user.Util.Utils;
import com.evlebex.dlw.mystore_user.adapter.BusinessCityAdapter;
import com.evlebex.dlw.mystore_user.adapter.StoreAdapter;
import com.evlebex.dlw.mystore_user.base.BaseActivity;
import com.evlebex.dlw.mystore_user.base.BaseFragment;
import com.evlebex.dlw.mystore_user.ui.activity.BusinessCircleActivity;
import com.evlebex.dlw.mystore_user.ui.activity.BusinessCircleListActivity;
import com.evlebex.dlw.mystore_user.ui.activity.BusinessCityActivity;
import com.evlebex.dlw.mystore_user.ui.activity.FinancialRecordActivity1;
import com.evlebex.dlw.mystore_user.ui.activity.GoodDetailActivity;
import com.evlebex.dlw.mystore_user.ui.activity.LoginActivity;
import com.evlebex.dlw.mystore_user.ui.activity.MainActivity1;
import com.evlebex.dlw.mystore_user.ui.activity.NewestActivity;
import com.evlebex.dlw.mystore_user.ui.activity.OrderListActivivity;
import com.evlebex.dlw.mystore_user.ui.activity.PayActivity;
import com.evlebex.dlw.mystore_user.ui.activity.SearchActivity;
import com.evlebex.dlw.mystore_user.ui.activity.StoreDetailActivity;
import com.evlebex.dlw.mystore_user.ui.activity.WebviewActivity;
import com.evlebex.dlw.mystore_user.ui.view.PaySuccessDialog;
import com.evlebex.dlw.mystore_user.ui.view.TipDialog;
import com.evlebex.dlw.mystore_user.widght.AutoGallery;
import com.evlebex.dlw.mystore_user.widght.HorizontalListView;
import com.evlebex.dlw.mystore_user.widght.PageGuide;
import com.evlebex.dlw.mystore_user.widght.RefreshLayout;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own AMap location listener, so the results requested in initMap are delivered to
 * onLocationChanged on this fragment.
 */
public class HomePageFragment1 extends BaseFragment implements AMapLocationListener {
    private ListView mLv;
    private View mHeadView;
    private HorizontalListView mHorizontalListView;
    private ViewFlipper mViewFlipper;
    private AutoGallery mAutoGallery;
    private AutoGalleryAdapter mAutoGalleryAdapter;
    private PageGuide mPageGuide;
    private PaySuccessDialog mPaySuccessDialog;
    private TipDialog mTipDialog;
    private GridView mBusinessCityGv;
    private BusinessCityAdapter mBusinessCityAdapter;
    /**
     * Latitude and longitude of the last successful location result. They are static and public,
     * so the values outlive this instance and other classes can read them. Both stay 0.0 until the
     * first success, and any area or store request sent before then carries those zeros.
     */
    public static double mLati;
    public static double mLong;
    private StoreAdapter mStoreAdapter;
    private JSONObject mMemberInfoJson;
    /**
     * Full advert image URLs, appended in the advert reply; AutoGalleryAdapter and the page guide
     * size themselves from this list.
     */
    private List<String> mImageUrls = new ArrayList<>();
    public AMapLocationClientOption mLocationOption = null;
    public AMapLocationClient mlocationClient = null;
    private RefreshLayout mRefreshLayout;
    /**
     * 1-based store page number. Refresh resets it to 1, load-more increments it before the
     * request, and a failed load-more steps it back.
     */
    private int mPageIndex = 1;
    private int mPageSize = 10;//表示每页的数量
    private JSONArray mJsonArray = new JSONArray();//已加载的所有商家的数据
    /**
     * Starts true, so the first store page fetched after a location result is joined onto the
     * empty mJsonArray, which gives the same result as replacing it.
     */
    private boolean mIsLoadMore = true;//true表示执行的是加载更多
    /**
     * Raw advert array; carousel clicks map a position onto it by modulo.
     */
    private JSONArray mAdvertiseJsonArray;
    /**
     * Nearby business areas from reply id 11. HlvAdapter and GalleryAdapter read this field live
     * on every call.
     */
    private JSONArray mBuinessAreaJsonArray;
    /**
     * Products for the header grid from reply id 30 or 32; grid clicks index into it by position.
     */
    private JSONArray mBusinessCityJsonArray;
    private RecyclerView mRecyclerView;
    /**
     * Registered with the MessageManager singleton in onCreateView and removed in onDestroy. It is
     * kept in a field so that the same instance can be removed.
     */
    private Handler mHandler;
    /**
     * Request code that onActivityResult checks to recognise a scan result.
     */
    private final int ACTIVITY_RESULT_SCAN = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = View.inflate(mActivity, R.layout.fragment_homepage1, null);
        mActivity.getWindow().setBackgroundDrawable(null);
        // Messages routed through MessageManager reach this handler: what 13 reloads the account
        // information and what 28 reloads the user record. The handler is created here on the main
        // thread, so both requests are started from that thread.
        MessageManager.getInstance().addHandler(mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 13:
                        getAccountInformation();
                        break;
                    case 28:
                        getUserWRecord();
                        break;
                }
            }
        });
        // initLv creates mRefreshLayout and mStoreAdapter, and the store reply triggered by a
        // location result from initMap writes into both of them.
        initLv();
        initMap();
        ((BaseActivity) mActivity).setLocationSuccessListener(new BaseActivity.locationSuccessListener() {
            @Override
            public void locationSuccess() {
                // The old header is removed first because initLv inflates and adds a new one;
                // without this step two headers would stack at the top of the list. After that,
                // every header request and a new location request are sent again.
                mLv.removeHeaderView(mHeadView);
                initLv();
                initMap();
            }
        });
        //如果未获取到权限,再次申请权限
        ((BaseActivity) mActivity).isPermissionsAllGranted(Constants.permArray, 4);
        return mFragmentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without removal, the MessageManager singleton would keep a reference to the handler, and
        // through it to this fragment, after destruction.
        MessageManager.getInstance().removeHandler(mHandler);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // grantResults[0] is compared with 0, the value of
                // PackageManager.PERMISSION_GRANTED. A denial asks for coarse location again with
                // request code 1; a grant starts location at once.
                if (grantResults[0] != 0) {
                    PermissionUtil.isPermissionGranted("android.permission.ACCESS_COARSE_LOCATION", 1, mActivity);
                } else {
                    initMap();
                }
                break;
        }
    }

    /**
     * Builds the list and its header, then fires the header requests (adverts, user record,
     * product grid, news, account) in one batch. Each reply arrives on its own through
     * mStringCallBack, so they can come back in any order. Stores are not requested here; they
     * wait for a location result or a refresh.
     */
    private void initLv() {
        mLv = (ListView) mFragmentView.findViewById(R.id.lv);
        mHeadView = View.inflate(mActivity, R.layout.headview_find_list2, null);
        mLv.addHeaderView(mHeadView);
        // The adapter starts with no data; store rows appear once the store reply hands it
        // mJsonArray.
        mStoreAdapter = new StoreAdapter(mActivity, null);
        mLv.setAdapter(mStoreAdapter);
        // The callback has to exist before the getRequest calls below, which pass the field's
        // current value along.
        initStringBack();
        getAdvertise();
        getUserWRecord();
        setOnClickListener();
        initRefresgLayout();
        initBusinessCityGv();
        getFirstProduct();
        getNewsList();
        getAccountInformation();
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header takes ListView position 0, so store rows start at 1 and position 1
                // maps to index 0. Tapping the header gives -1; optJSONObject returns null for it,
                // so nothing opens.
                JSONObject jsonObject = mJsonArray.optJSONObject(position-1);
                if (jsonObject != null) {
                    Intent intent = new Intent(mActivity, StoreDetailActivity.class);
                    intent.putExtra("storeId", jsonObject.optString("Id"));//商家Id
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 获取最新公告
     */
    private void getNewsList() {
        // Asks for the first 5 news items; the reply comes back as id 69 and feeds
        // initViewFlipper.
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("pageIndex", "1");
        parmas.put("pageSize", "5");
        getRequest(parmas, "https://web.store.example/Api/NewsAPI/GetNewsList/14", mStringCallBack, 69);
    }

    /**
     * 获取账户余额
     */
    private void getAccountInformation() {
        // Puts the stored member id in the last path segment. The reply (id 8) only shows
        // something when its Status is not 0.
        HashMap<String, String> parmas = new HashMap<>();
        System.out.println("====>url:https://web.store.example/Account/GetAccount/" + SharedUtils.getMemberId());
        getRequest(parmas, "https://web.store.example/Account/GetAccount/" + SharedUtils.getMemberId(), mStringCallBack, 8);
    }

    /**
     * 最新公告
     */
    private void initViewFlipper(JSONArray jsonArray) {
        // Adds one flipper child per news item, and each child opens that item's detail page in
        // WebviewActivity by Id. A null or empty array adds nothing, does not start flipping and
        // sets no click handler on the more-news row.
        mViewFlipper = (ViewFlipper) mFragmentView.findViewById(R.id.flipper);
        if (jsonArray != null && jsonArray.length() > 0) {
            int count = jsonArray.length();
            for (int i = 0; i < count; i++) {
                View ll_content = View.inflate(mActivity, R.layout.item_flipper, null);
                // Each child's click listener captures the item from its own loop iteration.
                final JSONObject jsonObject = jsonArray.optJSONObject(i);
                TextView tv1 = (TextView) ll_content.findViewById(R.id.tv1);
                tv1.setText(jsonObject.optString("Title"));
                ll_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivity, WebviewActivity.class);
                        intent.putExtra("url", "http://web.store.example/News/Detail/" + jsonObject.optString("Id"));
                        startActivity(intent);
                    }
                });
                mViewFlipper.addView(ll_content);
            }
            mViewFlipper.startFlipping();
            mFragmentView.findViewById(R.id.ll_zxgg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(mActivity, NewestActivity.class));
                }
            });
        }

    }

    private void initRecyclerView() {
        // Called from the business-area reply (id 11) after mBuinessAreaJsonArray is set, because
        // GalleryAdapter reads its count from that array. A new adapter is attached every time
        // that reply arrives.
        mRecyclerView = (RecyclerView) mHeadView.findViewById(R.id.id_recyclerview_horizontal);
        //设置布局管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        //设置Adapter
        mRecyclerView.setAdapter(new GalleryAdapter(mActivity));
    }

    /**
     * Hides the header views with ids view and rl_vjb, and setViconVisable shows them again. Both
     * methods use mHeadView, so they only work after initLv has run.
     */
    public void setViconGone() {
        mHeadView.findViewById(R.id.view).setVisibility(View.GONE);
        mHeadView.findViewById(R.id.rl_vjb).setVisibility(View.GONE);
    }

    public void setViconVisable() {
        mHeadView.findViewById(R.id.view).setVisibility(View.VISIBLE);
        mHeadView.findViewById(R.id.rl_vjb).setVisibility(View.VISIBLE);
    }

    /**
     * Refresh and load-more share getBusinessStore and differ only in the two fields they set
     * first. Refresh goes back to page 1 and replaces the list; load-more asks for the next page
     * and appends. Load-more starts enabled, and the store reply turns it off when a page comes
     * back short.
     */
    private void initRefresgLayout() {
        mRefreshLayout = (RefreshLayout) mFragmentView.findViewById(R.id.refeshLayout);
        mRefreshLayout.setLoadMoreEnable(true);//开启上拉加载功能
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mIsLoadMore = false;
                mPageIndex = 1;
                getBusinessStore();
            }
        });
        mRefreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                mIsLoadMore = true;
                mPageIndex += 1;
                getBusinessStore();
            }
        });
    }

    /**
     * The grid adapter starts empty. The product reply (id 30 or 32) hands it
     * mBusinessCityJsonArray, and clicks read the same array by position, so adapter rows and
     * array indexes line up.
     */
    private void initBusinessCityGv() {
        mBusinessCityGv = (GridView) mHeadView.findViewById(R.id.gd_sc);
        mBusinessCityAdapter = new BusinessCityAdapter(mActivity, null);
        mBusinessCityGv.setAdapter(mBusinessCityAdapter);
        mBusinessCityGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final JSONObject jsonObject = mBusinessCityJsonArray.optJSONObject(position);
                if (jsonObject != null) {
                    Intent intent = new Intent(mActivity, GoodDetailActivity.class);
                    intent.putExtra("goodId", jsonObject.optString("Id"));//商品Id
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Creates a fresh location client on every call, so each call (from onCreateView, the
     * permission result or the location-success callback) starts a new request. The options
     * actually applied are the ones from getDefaultOption, which ask for a single result per
     * start.
     */
    public void initMap() {
        mlocationClient = new AMapLocationClient(mActivity);
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(this);
        //设置为高精度定位模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        //设置定位参数
        mlocationClient.setLocationOption(getDefaultOption());
        // 启动定位
        mlocationClient.startLocation();
    }

    /**
     * 默认的定位参数
     *
     */
    private AMapLocationClientOption getDefaultOption() {
        // Asks for one high-accuracy result that does not prefer GPS, allows 30000 ms for its
        // network request and includes address data.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式，可选的模式有高精度、仅设备、仅网络
        mOption.setGpsFirst(false);//可选，设置是否gps优先，只在高精度模式下有效
        mOption.setHttpTimeOut(30000);//可选，设置网络请求超时时间。在仅设备模式下无效
        mOption.setInterval(2000);//可选，设置定位间隔
        mOption.setNeedAddress(true);//可选，设置是否返回逆地理地址信息
        mOption.setOnceLocation(true);//可选，设置是否单次定位
        return mOption;
    }

    /**
     * Wires the header shortcuts and the top search button. Wallet, orders and view-more require
     * login: when logged out they set MainActivity1.mNeedBackTag (1 for wallet and orders, 3 for
     * view-more), open LoginActivity and show a toast. The other shortcuts open without a login
     * check.
     */
    private void setOnClickListener() {
        //我的钱包
        mHeadView.findViewById(R.id.qb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedUtils.isLogin()) {
                    mActivity.startActivity(new Intent(mActivity, FinancialRecordActivity1.class));
                } else {
                    MainActivity1.mNeedBackTag = 1;
                    mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                    ToastUtils.showShort(mActivity, R.string.qxdl);
                }
            }
        });
        //我的订单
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
        //帮助中心
        mHeadView.findViewById(R.id.bzzx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, WebviewActivity.class);
                intent.putExtra("url", "http://web.store.example/News/Index");
                startActivity(intent);
            }
        });
        //在线客服
        mHeadView.findViewById(R.id.zxkf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, WebviewActivity.class);
                intent.putExtra("url", "https://static.meiqia.com/dist/standalone.html?eid=YOUR_MEIQIA_EID");
                startActivity(intent);
            }
        });
        //搜索
        mFragmentView.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.startActivity(new Intent(mActivity, SearchActivity.class));
            }
        });
        //查看更多
        mHeadView.findViewById(R.id.ckgd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedUtils.isLogin()) {
                    // When logged in, posts message 8 through MessageManager with an empty payload
                    // instead of starting an activity here; whichever handler receives 8 decides
                    // what happens next.
                    MessageManager.getInstance().sendMessage(8, new Object());
                } else {
                    MainActivity1.mNeedBackTag = 3;
                    mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                    ToastUtils.showShort(mActivity, R.string.qxdl);
                }
            }
        });
        //查看全部
        mHeadView.findViewById(R.id.ckqb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, BusinessCircleListActivity.class);
                startActivity(intent);
            }
        });
        //最新活动
        mHeadView.findViewById(R.id.zxhd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, WebviewActivity.class);
                intent.putExtra("url", "http://web.store.example/News/Detail/20");
                startActivity(intent);
            }
        });
        //查看全部商城
        mHeadView.findViewById(R.id.ckqbsc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.startActivity(new Intent(mActivity, BusinessCityActivity.class));
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the scan request code is handled, and a result without a data intent does nothing.
        // The scanned text goes to PayActivity together with the member id.
        if (requestCode == ACTIVITY_RESULT_SCAN) {
            if (data != null) {
                String result = data.getStringExtra("result");
                Intent intent = new Intent(mActivity, PayActivity.class);
                intent.putExtra("scanResult", result);
                intent.putExtra("id", SharedUtils.getMemberId());
                startActivity(intent);
            }
        }

    }

    //水平的ListView
    private void initHorizontalListView() {
        mHorizontalListView = (HorizontalListView) mHeadView.findViewById(R.id.hlv);
        mHorizontalListView.setAdapter(new HlvAdapter());
        mHorizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mActivity.startActivity(new Intent(mActivity, BusinessCircleActivity.class));

            }
        });
        // A tap opens BusinessCircleActivity with the tapped area's Id, Lati, Long and Distance as
        // string extras. A position outside the array yields null and opens nothing.
        mHorizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final JSONObject jsonObject = mBuinessAreaJsonArray.optJSONObject(position);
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

    /**
     * 获取广告条
     */
    private void getAdvertise() {
        HashMap<String, String> parmas = new HashMap<>();
        // Sends no parameters; the reply (id 9) supplies the advert images.
        getRequest(parmas, "https://web.store.example/api/BusinessAPI/GetAdv/", mStringCallBack, 9);
    }

    /**
     * 获取用户的未退款的钱
     */
    private void getUserWRecord() {
        HashMap<String, String> parmas = new HashMap<>();
        // Sends the member id as userId; the reply (id 10) fills five header counters.
        parmas.put("userId", SharedUtils.getMemberId());
        getRequest(parmas, "https://web.store.example/business/GetUserWDetails", mStringCallBack, 10);
    }

    /**
     * 获取商圈列表
     */
    private void getAllNearByBusinessArea() {
        HashMap<String, String> parmas = new HashMap<>();
        // Uses the last location result and asks for page 1 with 5 areas; the reply is id 11.
        parmas.put("lon", mLong + "");
        parmas.put("lati", mLati + "");
        parmas.put("page", 1 + "");
        parmas.put("pageSize", 5 + "");
        getRequest(parmas, "https://web.store.example/api/BusinessAPI/GetAllNearByBusinessArea", mStringCallBack, 11);
    }

    /**
     * 获取周边信息
     */
    private void getBusinessStore() {
        HashMap<String, String> parmas = new HashMap<>();
        // Page number and size come from the paging fields, so callers set mPageIndex and
        // mIsLoadMore before calling. The reply and any error both arrive with id 13.
        parmas.put("page", mPageIndex + "");
        parmas.put("pagesize", mPageSize + "");
        parmas.put("lon", mLong + "");
        parmas.put("lati", mLati + "");
        getRequest(parmas, "https://web.store.example/api/BusinessAPI/GetBusinessStore", mStringCallBack, 13);
    }

    /**
     * 获取商城中显示的商品
     */
    private void getFirstProduct() {
        HashMap<String, String> parmas = new HashMap<>();
        // The reply (id 30) fills the product grid.
        getRequest(parmas, "https://web.store.example/api/product/GetFirstProduct", mStringCallBack, 30);
    }

    /**
     * 获取商品列表
     */
    private void getGoodList() {
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("page", "1");
        parmas.put("pageSize", "6");
        parmas.put("orderBy", "0");
        // The reply (id 32) falls into the same branch as getFirstProduct and overwrites the same
        // grid data.
        getRequest(parmas, "https://web.store.example/api/product/GetProduct", mStringCallBack, 32);
    }

    /**
     * 初始化广告的工具
     */
    private void initAutoGallery() {
        // Called from the advert reply once per advert entry, so the carousel length and the dot
        // count follow mImageUrls as it grows.
        mAutoGallery = (AutoGallery) mHeadView.findViewById(R.id.autoGallery);
        mAutoGalleryAdapter = new AutoGalleryAdapter();
        mAutoGallery.setAdapter(mAutoGalleryAdapter);
        // The adapter reports Integer.MAX_VALUE items, so starting at 4,000,000 leaves room to
        // scroll backwards as well as forwards. With 3 images, that start shows image 4000000 % 3
        // = 1.
        mAutoGallery.setSelection(4000000);
        mAutoGallery.setLength(mImageUrls.size());
        mAutoGallery.setDuration(2000);
        mAutoGallery.setAutoScroll();
        mPageGuide = (PageGuide) mHeadView.findViewById(R.id.pageguide);
        mPageGuide.setRes(R.drawable.shape_qiehuanyuan_pre, R.drawable.shape_qiehuanyuan_pnor);
        // One dot per image, with both 7 dp sizes converted to pixels for the screen density.
        mPageGuide.setParams(mImageUrls.size(), DensityUtils.dp2px(mActivity, 7), DensityUtils.dp2px(mActivity, 7));
        mAutoGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The size check keeps the modulo from dividing by zero. The selected carousel
                // position is reduced to an image index for the dots; for example, position
                // 4000002 with 3 images selects dot 0.
                if (mImageUrls.size() > 0) {
                    mPageGuide.setSelect(i % mImageUrls.size());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        /**
         * 点击事件
         */
        mAutoGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reduces the position modulo the advert count to find the tapped advert. Only
                // entries with a non-empty AdvUrl open a web page.
                if (mAdvertiseJsonArray != null && mAdvertiseJsonArray.length() > 0) {
                    JSONObject jsonObject = mAdvertiseJsonArray.optJSONObject(position % mAdvertiseJsonArray.length());
                    if (jsonObject != null && !EmptyCheck.isEmpty(jsonObject.optString("AdvUrl"))) {
                        Intent intent = new Intent(mActivity, WebviewActivity.class);
                        intent.putExtra("url", jsonObject.optString("AdvUrl"));
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * 获取当前地理位置
     * @param amapLocation
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Error code 0 marks success: the coordinates are stored, then the area list and the store
        // list are requested with them. Any other code is logged, printed and shown to the user as
        // a long toast with the code and message, and no data is requested.
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                mLati = amapLocation.getLatitude();
                mLong = amapLocation.getLongitude();
                getAllNearByBusinessArea();
                getBusinessStore();
                System.out.println("====>mLati:" + mLati);
            } else {
                //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息，详见错误码表。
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
     * One callback serves every request in this fragment; the int id given to getRequest comes
     * back here and picks the branch. Parse failures are printed and otherwise ignored, which
     * leaves the affected views as they were.
     */
    private void initStringBack() {
        mStringCallBack = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Only store-list failures get a response. The spinner stops, a network-error
                // toast shows, and a failed load-more rolls the page back so the next pull asks
                // for the same page again. For example, if page 3 fails, the index returns to 2
                // and the next load requests 3. Failures for other ids are silent.
                if (id == 13) {
                    ToastUtils.showShort(mActivity, R.string.wlyc);
                    mRefreshLayout.stopLoadMoreOrRefresh();
                    if (mIsLoadMore) {
                        mPageIndex--;
                    }
                }
            }

            // JSONArray.remove, used in the product branch, exists only from API level 19, which
            // is why this annotation is here.
            @RequiresApi(api = 19)
            @Override
            public void onResponse(String response, int id) {
                switch (id) {
                    case 8:
                        try {
                            mMemberInfoJson = new JSONObject(response);
                            // A Status of 0 shows nothing; any other value shows the server's
                            // Remark in a new TipDialog.
                            if (mMemberInfoJson.optInt("Status") != 0) {
                                mTipDialog = new TipDialog(mActivity);
                                mTipDialog.setContent(mMemberInfoJson.optString("Remark"));
                                mTipDialog.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 9:
                        try {
                            // Each advert object adds its SourceUrl, prefixed with the site root,
                            // to mImageUrls; entries that are not objects are skipped.
                            mAdvertiseJsonArray = new JSONArray(response);
                            if (mAdvertiseJsonArray != null && mAdvertiseJsonArray.length() > 0) {
                                for (int i = 0; i < mAdvertiseJsonArray.length(); i++) {
                                    JSONObject json = mAdvertiseJsonArray.optJSONObject(i);
                                    if (json != null) {
                                        mImageUrls.add("http://web.store.example/" + json.optString("SourceUrl"));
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
                            // The first and third values are formatted to two decimals (optDouble
                            // gives NaN for a missing key), the member count is read as an int (0
                            // when missing), and the last two are shown as raw strings. Each value
                            // gets its unit string appended.
                            JSONObject jsonObject = new JSONObject(response);
                            //续单中心
                            ((TextView) mHeadView.findViewById(R.id.dlzxf)).setText(Utils.formatTwoDecimals(jsonObject.optDouble("昨日总消费")) + getString(R.string.yuan));
                            //专瓜分会员
                            ((TextView) mHeadView.findViewById(R.id.zrzfh)).setText(jsonObject.optInt("总瓜分会员") + getString(R.string.ren));
                            //我的报表
                            ((TextView) mHeadView.findViewById(R.id.wdbb)).setText(Utils.formatTwoDecimals(jsonObject.optDouble("昨日大盘总返还")) + getString(R.string.yuan));
                            //我有V币
                            ((TextView) mHeadView.findViewById(R.id.wyvb)).setText(jsonObject.optString("系统已返还") + getString(R.string.yuan));
                            //慢慢还返
                            ((TextView) mHeadView.findViewById(R.id.mmhf)).setText(jsonObject.optString("剩余可瓜分") + getString(R.string.yuan));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 11:
                        try {
                            // The area array is stored before initRecyclerView runs, because the
                            // new GalleryAdapter sizes itself from it.
                            mBuinessAreaJsonArray = new JSONArray(response);
                            initRecyclerView();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;


                    case 13:
                        // The spinner stops before parsing, so it also stops when the reply is not
                        // valid JSON.
                        mRefreshLayout.stopLoadMoreOrRefresh();
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // A full page (10 or more items with mPageSize 10) keeps load-more on.
                            // A short page means there are no further pages, so load-more turns
                            // off; for example, 7 stores returned disables it.
                            if (jsonArray != null && jsonArray.length() >= mPageSize) {
                                mRefreshLayout.setLoadMoreEnable(true);
                            } else {
                                mRefreshLayout.setLoadMoreEnable(false);
                            }
                            if (!mIsLoadMore) {
                                //执行的是刷新
                                mJsonArray = jsonArray;
                            } else {
                                //执行的是加载更多,只需要将新获取到的数据拼接到之前的数组中
                                mJsonArray = pingJsonArray(mJsonArray, jsonArray);
                            }

                            // The adapter receives the whole accumulated array, not just the
                            // newest page.
                            mStoreAdapter.setJsonArray(mJsonArray);
                            mStoreAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 32:
                    case 30:
                        try {
                            mBusinessCityJsonArray = new JSONArray(response);
                            // For example, 5 products become 4 and 3 become 2; any other count is
                            // shown unchanged.
                            if (mBusinessCityJsonArray.length() == 5 || mBusinessCityJsonArray.length() == 3) {
                                //如果有5项或者3项，那么移除掉最后一项
                                mBusinessCityJsonArray.remove(mBusinessCityJsonArray.length() - 1);
                            }
                            mBusinessCityAdapter.setmJsonArray(mBusinessCityJsonArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 69:
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // News items feed the flipper; an empty array leaves it idle.
                            initViewFlipper(jsonArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                }
            }
        };
    }

    /**
     * Fixed five-row adapter that only inflates the item layout and binds no data.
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


    /**
     * Adapter over mBuinessAreaJsonArray for the HorizontalListView. It reads the field on every
     * call instead of keeping its own copy.
     */
    class HlvAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns zero rows until the business-area reply has arrived.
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
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.item_buiness_hlv, null);
            }
            JSONObject jsonObject = mBuinessAreaJsonArray.optJSONObject(position);
            if (jsonObject != null) {
                SimpleDraweeView simpleDraweeView = (SimpleDraweeView) convertView.findViewById(R.id.iv_buiness);
                SimpleDraweeViewUtil.setNetWorkImage(simpleDraweeView, "http://web.store.example/" + jsonObject.optString("ImgUrl"));
                ((TextView) convertView.findViewById(R.id.name)).setText(jsonObject.optString("Name"));
                ((TextView) convertView.findViewById(R.id.address)).setText(jsonObject.optString("Address") + " " + jsonObject.optString("Distance") + "m");
                // Zero and non-zero ViewTimes print the same number followed by different suffix
                // strings, rq or wrq.
                if (jsonObject.optInt("ViewTimes") == 0) {
                    ((TextView) convertView.findViewById(R.id.rq)).setText(jsonObject.optInt("ViewTimes") + getString(R.string.rq));
                } else {
                    ((TextView) convertView.findViewById(R.id.rq)).setText(jsonObject.optInt("ViewTimes") + getString(R.string.wrq));
                }
                //1：正号商圈  2：购物商圈 3：娱乐商圈
                switch (jsonObject.optInt("Type")) {
                    // Type values other than 1, 2 or 3 leave the type label with whatever text the
                    // recycled view already had.
                    case 1:
                        ((TextView) convertView.findViewById(R.id.type)).setText(getString(R.string.zhsq));
                        break;
                    case 2:
                        ((TextView) convertView.findViewById(R.id.type)).setText(getString(R.string.gwsq));
                        break;
                    case 3:
                        ((TextView) convertView.findViewById(R.id.type)).setText(getString(R.string.ylsq));
                        break;
                }

            }
            return convertView;
        }
    }

    /**
     * 广告条的图片适配
     */
    class AutoGalleryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reports Integer.MAX_VALUE whenever the list exists, which lets the gallery scroll
            // without end; getView maps each position back onto a real image.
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
            // 无限循环的列表，按图片数量取模得到实际图片的下标
            int i = position >= mImageUrls.size() ? position % mImageUrls.size() : position;
            ((SimpleDraweeView) convertView).setLayoutParams(new Gallery.LayoutParams(
                    Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
            ((SimpleDraweeView) convertView).setScaleType(ImageView.ScaleType.CENTER_CROP);
            // For example, with 4 images, position 4000001 gives 4000001 % 4 = 1. Positions below
            // the count are used as they are, which matches what the modulo would give.
            SimpleDraweeViewUtil.displayImage(mImageUrls.get(i), (SimpleDraweeView) convertView);
            return convertView;
        }
    }

    //RecyclerView
    public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
        /**
         * Created from the context passed to the constructor. It inflates each item with the
         * RecyclerView as parent but does not attach it.
         */
        private LayoutInflater mInflater;
        private List<Integer> mDatas;

        public GalleryAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            // Read live from the fragment's business-area array, and initRecyclerView only
            // attaches this adapter after that array is set.
            return mBuinessAreaJsonArray.length();
        }

        /**
         * 创建ViewHolder
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // The holder caches its child views once here, so binding does not search the layout
            // again.
            View convertview = mInflater.inflate(R.layout.item_buiness_hlv, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(convertview);
            viewHolder.mSimpleDraweeView = (SimpleDraweeView) convertview.findViewById(R.id.iv_buiness);
            viewHolder.mBusinessNameTv = (TextView) convertview.findViewById(R.id.name);
            viewHolder.mAddressTv = (TextView) convertview.findViewById(R.id.address);
            viewHolder.mTypetV = (TextView) convertview.findViewById(R.id.type);
            viewHolder.mRenqiqTv = (TextView) convertview.findViewById(R.id.rq);
            viewHolder.itemview = convertview.findViewById(R.id.itemview);
            return viewHolder;
        }

        /**
         * Holds the item's image, type, name, popularity and address views plus the clickable
         * itemview child. onCreateViewHolder fills these fields, not the constructor.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            SimpleDraweeView mSimpleDraweeView;
            TextView mTypetV;
            TextView mBusinessNameTv;
            TextView mRenqiqTv;
            TextView mAddressTv;
            View itemview;

            public ViewHolder(View itemView) {
                super(itemView);
            }

        }

        /**
         * 设置值
         */
        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            // Shows the area image (site root plus ImgUrl), name, address with distance in metres,
            // popularity and type label, using the same layout and rules as HlvAdapter.
            final JSONObject jsonObject = mBuinessAreaJsonArray.optJSONObject(i);
            System.out.println("====>jsonObject:" + jsonObject.toString());
            if (jsonObject != null) {
                SimpleDraweeViewUtil.displayImage("http://web.store.example/" + jsonObject.optString("ImgUrl"), viewHolder.mSimpleDraweeView);
                viewHolder.mBusinessNameTv.setText(jsonObject.optString("Name"));
                viewHolder.mAddressTv.setText(jsonObject.optString("Address") + " " + jsonObject.optString("Distance") + "m");
                if (jsonObject.optInt("ViewTimes") == 0) {
                    viewHolder.mRenqiqTv.setText(jsonObject.optInt("ViewTimes") + getString(R.string.rq));
                } else {
                    viewHolder.mRenqiqTv.setText(jsonObject.optInt("ViewTimes") + getString(R.string.wrq));
                }
                //1：正号商圈  2：购物商圈 3：娱乐商圈
                switch (jsonObject.optInt("Type")) {
                    // Type values other than 1, 2 or 3 leave the label as it was on the recycled
                    // holder.
                    case 1:
                        viewHolder.mTypetV.setText(getString(R.string.zhsq));
                        break;
                    case 2:
                        viewHolder.mTypetV.setText(getString(R.string.gwsq));
                        break;
                    case 3:
                        viewHolder.mTypetV.setText(getString(R.string.ylsq));
                        break;
                }
                // The listener is set again on every bind, so a recycled row opens the area it now
                // shows rather than the one it showed before. The captured jsonObject supplies
                // that area's Id, Lati, Long and Distance.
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
    }

}
