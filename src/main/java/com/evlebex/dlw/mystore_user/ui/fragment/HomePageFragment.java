/*
 * Builds the home screen: a store list whose header holds an auto-scrolling advert gallery,
 * account figures, shortcut buttons and a horizontal strip of nearby business areas. All server
 * calls go through getRequest with the shared mStringCallBack, and each passes an id (9, 10, 11 or
 * 13) that onResponse switches on to decide which view to fill. Adverts and account figures are
 * requested as soon as the view is built. Nearby areas and the first page of stores wait for a
 * successful location fix, because both send mLati and mLong. Pull-to-refresh and load-more then
 * page through stores by changing mPageIndex and mIsLoadMore before calling getBusinessStore
 * again.
 */
package com.evlebex.dlw.mystore_user.ui.fragment;

import and.utils.activity_fragment_ui.ToastUtils;
import and.utils.data.convert.DensityUtils;
import and.utils.data.file2io2data.SharedUtils;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.amap.api.location.AMapLocationListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.Util.MessageManager;
import com.evlebex.dlw.mystore_user.Util.SimpleDraweeViewUtil;
import com.evlebex.dlw.mystore_user.Util.Utils;
import com.evlebex.dlw.mystore_user.adapter.StoreAdapter;
import com.evlebex.dlw.mystore_user.base.BaseFragment;
import com.evlebex.dlw.mystore_user.ui.activity.BusinessCircleActivity;
import com.evlebex.dlw.mystore_user.ui.activity.BusinessCircleListActivity;
import com.evlebex.dlw.mystore_user.ui.activity.LoginActivity;
import com.evlebex.dlw.mystore_user.ui.activity.OrderListActivivity;
import com.evlebex.dlw.mystore_user.ui.activity.PayActivity;
import com.evlebex.dlw.mystore_user.ui.activity.SearchActivity;
import com.evlebex.dlw.mystore_user.ui.activity.StoreDetailActivity;
import com.evlebex.dlw.mystore_user.ui.activity.WebviewActivity;
import com.evlebex.dlw.mystore_user.widght.AutoGallery;
import com.evlebex.dlw.mystore_user.widght.HorizontalListView;
import com.evlebex.dlw.mystore_user.widght.MyHorizontalScrollView;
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
 * Also acts as the AMap location listener, so onLocationChanged below receives the result started
 * in initMap.
 */
public class HomePageFragment extends BaseFragment implements AMapLocationListener{
    private View mHeadView;
    private ListView mLv;
    private HorizontalListView mHorizontalListView;
    /**
     * Full image URLs for the advert gallery, filled from response id 9; its size drives the
     * gallery modulo and the page-guide dot count.
     */
    private List<String> mImageUrls = new ArrayList<String>();
    private PageGuide mPageGuide;
    /**
     * Parsed advert list, kept so a gallery click can look up the link for the tapped advert.
     */
    private JSONArray mAdvertiseJsonArray;
    /**
     * Parsed nearby business areas that HlvAdapter reads directly by position.
     */
    private JSONArray mBuinessAreaJsonArray;
    /**
     * Static, so the last fix outlives this instance and can be read as HomePageFragment.mLati; it
     * stays 0.0 until the first successful fix.
     */
    public static double mLati;
    public static double mLong;
    public AMapLocationClientOption mLocationOption = null;//声明定位参数
    public AMapLocationClient mlocationClient = null;//声明定位客户端
    private MyHorizontalScrollView myHorizontalScrollView;
    private AutoGallery mAutoGallery;
    private AutoGalleryAdapter mAutoGalleryAdapter;
    /**
     * Request code compared in onActivityResult to pick out scan results.
     */
    private final int ACTIVITY_RESULT_SCAN = 1;
    private StoreAdapter mStoreAdapter;
    private RefreshLayout mRefreshLayout;
    /**
     * One-based page number sent as "page"; refresh resets it to 1, load-more increments it, and a
     * failed load-more steps it back.
     */
    private int mPageIndex=1;
    private int mPageSize=10;
    /**
     * All stores shown so far; list positions map to it after skipping the header row.
     */
    private JSONArray mJsonArray=new JSONArray();
    /**
     * Chooses whether a store response replaces mJsonArray (false, after refresh) or is appended
     * to it (true, load-more). It starts true, so the first page after a fix is appended to the
     * empty array.
     */
    private boolean mIsLoadMore=true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView=View.inflate(mActivity, R.layout.fragment_homepage, null);
        // initLv runs first so the list, header, adapters and callback exist before a location fix
        // can trigger store and area requests.
        initLv();
        initMap();
        return mFragmentView;
    }
    //初始化ListView
    private void initLv() {

        mLv=(ListView)mFragmentView.findViewById(R.id.lv);
        mHeadView=View.inflate(mActivity, R.layout.headview_find_list, null);
        // Adding the header makes it list position 0, which is why the item click subtracts one.
        mLv.addHeaderView(mHeadView);
        // Starts with no data; rows appear only after setJsonArray is called from response id 13.
        mStoreAdapter=new StoreAdapter(mActivity,null);
        mLv.setAdapter(mStoreAdapter);
        // initStringBack must run before the two requests below, because each passes
        // mStringCallBack as an argument and would otherwise pass whatever it held before.
        initStringBack();
        getAdvertise();
        getUserWRecord();
        setOnClickListener();
        initRefresgLayout();

        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, so position 1 maps to store index 0; for the header
                // itself optJSONObject(-1) returns null and nothing opens.
                JSONObject jsonObject=mJsonArray.optJSONObject(position-1);
                if (jsonObject!=null){
                    Intent intent =new Intent(mActivity, StoreDetailActivity.class);
                    intent.putExtra("storeId",jsonObject.optString("Id"));
                    startActivity(intent);
                }
            }
        });
    }

    private void initRefresgLayout() {
        mRefreshLayout = (RefreshLayout)mFragmentView.findViewById(R.id.refeshLayout);
        mRefreshLayout.setLoadMoreEnable(true);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh reloads from page 1 and marks the response to replace the current list.
                mIsLoadMore=false;
               mPageIndex=1;
               getBusinessStore();
            }
        });
        mRefreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Load-more asks for the next page and marks the response to be appended; onError
                // undoes the increment if the request fails.
                mIsLoadMore=true;
                mPageIndex++;
                getBusinessStore();
            }
        });
    }

    private void initMap() {
        mlocationClient = new AMapLocationClient(mActivity);
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(this);
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        //给定位客户端对象设置定位参数
        mlocationClient.setLocationOption(getDefaultOption());

        //启动定位
        mlocationClient.startLocation();
    }
    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption(){
        // These are the options actually handed to the client: high accuracy, no GPS priority, a
        // 30000 ms network timeout, address lookup on, and a single fix, so onLocationChanged is
        // expected to fire for one result.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度模式
        mOption.setGpsFirst(false);//设置是否gps优先
        mOption.setHttpTimeOut(30000);//设置网络请求超时时间
        mOption.setInterval(2000);//设置定位间隔
        mOption.setNeedAddress(true);//设置是否返回逆地理地址信息
        mOption.setOnceLocation(true);//设置是否单次定位
        return mOption;
    }

    private void setOnClickListener() {
        mHeadView.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.startActivity(new Intent(mActivity, SearchActivity.class));
            }
        });
        mHeadView.findViewById(R.id.ckqb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.startActivity(new Intent(mActivity, BusinessCircleListActivity.class));
            }
        });
        mHeadView.findViewById(R.id.smf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the login screen with a toast only when the user is not logged in; when
                // logged in this click does nothing here.
                if (!SharedUtils.isLogin()){
                    startActivity(new Intent(mActivity, LoginActivity.class));
                    ToastUtils.showShort(mActivity,R.string.qxdl);
                }
            }
        });
        mHeadView.findViewById(R.id.wbgl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts message 8 with an empty payload through MessageManager; the yuan view
                // below sends the same message.
                MessageManager.getInstance().sendMessage(8,new Object());
            }
        });
        mHeadView.findViewById(R.id.wddd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mActivity,OrderListActivivity.class);
                startActivity(intent);
            }
        });
        mHeadView.findViewById(R.id.yuan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageManager.getInstance().sendMessage(8,new Object());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for ACTIVITY_RESULT_SCAN with data are handled: the "result" extra and the
        // member id are forwarded to PayActivity.
        if (requestCode==ACTIVITY_RESULT_SCAN){
            if (data!=null){
                String result = data.getStringExtra("result");
                Intent intent =new Intent(mActivity, PayActivity.class);
                intent.putExtra("scanResult",result);
                intent.putExtra("id", SharedUtils.getMemberId());
                startActivity(intent);
            }
        }
    }

    /**
     * Fixed five-row adapter that inflates item_buiness_lv and binds no data.
     */
    class LvAdapter extends BaseAdapter{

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
            if (convertView==null){
                convertView=View.inflate(mActivity, R.layout.item_buiness_lv, null);
            }
            return convertView;
        }
    }
    class HlvAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Zero rows until the nearby-area response has been parsed.
            return mBuinessAreaJsonArray==null?0:mBuinessAreaJsonArray.length();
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
            if (convertView==null){
                convertView=View.inflate(mActivity,R.layout.item_buiness_hlv,null);
            }
            JSONObject jsonObject=mBuinessAreaJsonArray.optJSONObject(position);
            if (jsonObject!=null){
                // ImgUrl is treated as a path and prefixed with the image host.
                SimpleDraweeViewUtil.setNetWorkImage((SimpleDraweeView) convertView.findViewById(R.id.iv_buiness),"http://api.shop.example/"+jsonObject.optString("ImgUrl"));
                ((TextView)convertView.findViewById(R.id.name)).setText(jsonObject.optString("Name"));
                ((TextView)convertView.findViewById(R.id.address)).setText(jsonObject.optString("Address")+" "+jsonObject.optString("Distance")+"m");
                if (jsonObject.optInt("ViewTimes")==0){
                    ((TextView)convertView.findViewById(R.id.rq)).setText(jsonObject.optInt("ViewTimes")+getString(R.string.rq));
                }else {
                    ((TextView)convertView.findViewById(R.id.rq)).setText(jsonObject.optInt("ViewTimes")+getString(R.string.wrq));
                }
                // Types 1, 2 and 3 each set a label; any other Type leaves the type view as it
                // was, which for a recycled row is the previous row's label.
                switch (jsonObject.optInt("Type")){
                    case 1:
                        ((TextView)convertView.findViewById(R.id.type)).setText(getString(R.string.zhsq));
                        break;
                    case 2:
                        ((TextView)convertView.findViewById(R.id.type)).setText(getString(R.string.gwsq));
                        break;
                    case 3:
                        ((TextView)convertView.findViewById(R.id.type)).setText(getString(R.string.ylsq));
                        break;

                }
            }
            return convertView;
        }
    }

    private void initHorizontalListView() {
        // Called on every nearby-area response, so each response installs a new HlvAdapter over
        // the newly parsed array.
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
                // Passes the tapped area's Id, Lati and Long as strings; a position with no JSON
                // object opens nothing.
                JSONObject jsonObject=mBuinessAreaJsonArray.optJSONObject(position);
                if (jsonObject!=null){
                    Intent intent =new Intent(mActivity,BusinessCircleActivity.class);
                    intent.putExtra("id",jsonObject.optString("Id"));
                    intent.putExtra("lati",jsonObject.optString("Lati"));
                    intent.putExtra("lon",jsonObject.optString("Long"));
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * 获取广告
     */
    private void getAdvertise(){
        HashMap<String, String> parmas = new HashMap<>();
        // Id 9 routes the reply to the advert branch of onResponse.
        getRequest(parmas, "https://api.shop.example/api/BusinessAPI/GetAdv/",mStringCallBack,9);
    }
    /**
     * 获取账户数据明细
     */
    private void getUserWRecord(){
        HashMap<String, String> parmas=new HashMap<>();
        // Account figures are fetched for the stored member id.
        parmas.put("userId", SharedUtils.getMemberId());
        getRequest(parmas,"https://api.shop.example/business/GetUserWDetails",mStringCallBack,10);
    }

    /**
     * 获取附近商圈
     */
    private void getAllNearByBusinessArea(){
        HashMap<String, String> parmas=new HashMap<>();
        parmas.put("lon",""+mLong);
        parmas.put("lati",""+mLati);
        // Only the first 5 nearby areas are requested; this list has no paging.
        parmas.put("page","1");
        parmas.put("pageSize","5");
        getRequest(parmas,"https://api.shop.example/api/BusinessAPI/GetAllNearByBusinessArea",mStringCallBack,11);
    }
    private void getBusinessStore(){
        HashMap<String, String> parmas=new HashMap<>();
        // Coordinates are sent as Java double strings, for example "0.0" before any fix.
        parmas.put("page",""+mPageIndex);
        parmas.put("pagesize",""+mPageSize);
        parmas.put("lon",""+mLong);
        parmas.put("lati",""+mLati);
        getRequest(parmas, "https://api.shop.example/api/BusinessAPI/GetBusinessStore",mStringCallBack,13);
    }

    /**
     * 初始化头部广告自动展示
     */
    private void initAutoGallery() {
        mAutoGallery = (AutoGallery)mFragmentView.findViewById(R.id.autoGallery);
        mAutoGalleryAdapter = new AutoGalleryAdapter();
        mAutoGallery.setAdapter(mAutoGalleryAdapter);
        // The adapter reports Integer.MAX_VALUE items, so starting near position 4000000 leaves
        // room to scroll backwards as well as forwards.
        mAutoGallery.setSelection(4000000);
        // The gallery gets the number of real images so it can cycle through the virtual
        // positions.
        mAutoGallery.setLength(mImageUrls.size());
        mAutoGallery.setDuration(2000);
        mAutoGallery.setAutoScroll();
        mPageGuide = (PageGuide) mFragmentView.findViewById(R.id.pageguide);
        mPageGuide.setRes(R.drawable.shape_qiehuanyuan_pre, R.drawable.shape_qiehuanyuan_pnor);
        mPageGuide.setParams(mImageUrls.size(),
                DensityUtils.dp2px(mActivity, 7), DensityUtils.dp2px(mActivity, 7));
        mAutoGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (mImageUrls.size()>0){
                    // Maps the virtual position to a real dot: with 3 images, position 4000000
                    // gives 4000000 % 3 = 1, the second dot.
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
                if (mAdvertiseJsonArray!=null&&mAdvertiseJsonArray.length()>0){
                     // Uses the same modulo as the image lookup, so the tapped slide and the
                     // opened AdvUrl come from the same advert.
                     JSONObject jsonObject=mAdvertiseJsonArray.optJSONObject(position%mAdvertiseJsonArray.length());
                    if (jsonObject!=null){
                        Intent intent=new Intent(mActivity,WebviewActivity.class);
                        intent.putExtra("url",jsonObject.optString("AdvUrl"));
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // Error code 0 marks a successful fix; any other code is only logged, so no area or
            // store request is made.
            if (amapLocation.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
                mLati = amapLocation.getLatitude();//获取纬度
                mLong = amapLocation.getLongitude();//获取经度
                // Both position-dependent requests are sent only once coordinates are known.
                getAllNearByBusinessArea();
                getBusinessStore();
                System.out.println("====>mLati:"+mLati);
            } else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息
                Log.e("AmapError","location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
                System.out.println("====>Error:location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
            }
        }
    }

    /**
     * 网络请求反馈
     */
    private void initStringBack() {
        mStringCallBack = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Only store-list failures (id 13) are reported; failures for ids 9, 10 and 11
                // leave the screen unchanged.
                if (id == 13) {
                    ToastUtils.showShort(mActivity, R.string.wlyc);
                    mRefreshLayout.stopLoadMoreOrRefresh();
                    if (mIsLoadMore) {
                        // Undoes the load-more increment so the next load-more asks for the same
                        // page again, for example page 3 fails and the index returns to 2.
                        mPageIndex--;
                    }
                }
            }

            @Override
            public void onResponse(String response, int id) {
                switch (id){
                    case 9://广告
                        try {
                            // A JSONException skips the rest of this branch, leaving the gallery
                            // unset.
                            mAdvertiseJsonArray=new JSONArray(response);
                            if (mAdvertiseJsonArray!=null&&mAdvertiseJsonArray.length()>0){
                                for (int i = 0; i < mAdvertiseJsonArray.length(); i++) {
                                    JSONObject json = mAdvertiseJsonArray.optJSONObject(i);
                                    if (json!=null){
                                        // SourceUrl is a path that is prefixed with the image host
                                        // to form the full URL.
                                        mImageUrls.add("http://api.shop.example/"+json.optString("SourceUrl"));
                                        initAutoGallery();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 10://获取用户明细
                        try {
                            // Fields are read by their literal keys; optDouble and optString do
                            // not throw when a key is absent.
                            JSONObject jsonObject=new JSONObject(response);
                            ((TextView)mHeadView.findViewById(R.id.dlzxf)).setText(Utils.formatTwoDecimals(jsonObject.optDouble("昨日总消费")));
                            ((TextView)mHeadView.findViewById(R.id.zrzfh)).setText(getString(R.string.zrxtghf)+Utils.formatTwoDecimals(jsonObject.optDouble("昨日大盘总返还"))+getString(R.string.yuan));
                            ((TextView)mHeadView.findViewById(R.id.wdbb)).setText(jsonObject.optString("系统总W币")+getString(R.string.mei));
                            ((TextView)mHeadView.findViewById(R.id.yuan)).setText(Utils.formatTwoDecimals(jsonObject.optDouble("系统已返还"))+getString(R.string.yuan));
                            // Guards the division: with the two values 100 and 50 the ratio is 2.0
                            // before formatting, while a zero count shows "￥0" instead.
                            if (jsonObject.optInt("系统总W币")!=0){
                                ((TextView)mHeadView.findViewById(R.id.mmhf)).setText("￥"+Utils.formatTwoDecimals(jsonObject.optDouble("昨日大盘总返还")/jsonObject.optDouble("系统总W币")));
                            }else {
                                ((TextView)mHeadView.findViewById(R.id.mmhf)).setText("￥"+0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        break;
                    case 11://获取附近商圈
                        try {
                            System.out.println("====>1:");
                            // Replaces the whole area array; initHorizontalListView then binds a
                            // fresh adapter to it.
                            mBuinessAreaJsonArray=new JSONArray(response);
                            initHorizontalListView();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 13://获取商家
                        // Stopped before parsing, so the spinner ends even when the body is not a
                        // JSON array.
                        mRefreshLayout.stopLoadMoreOrRefresh();
                        try {
                            JSONArray jsonArray=new JSONArray(response);
                            // A short page means the server has no more: with mPageSize 10, a
                            // reply of 7 stores turns load-more off, while a full 10 keeps it on.
                            if (jsonArray==null||jsonArray.length()<mPageSize){
                                mRefreshLayout.setLoadMoreEnable(false);
                            } else {
                                mRefreshLayout.setLoadMoreEnable(true);
                            }
                            // Refresh replaces the list; load-more combines the old and new arrays
                            // through pingJsonArray.
                            if (!mIsLoadMore){
                                mJsonArray=jsonArray;
                            }else {
                                mJsonArray=pingJsonArray(mJsonArray,jsonArray);
                            }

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
    class AutoGalleryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // mImageUrls is never null here, so the count is always Integer.MAX_VALUE, which makes
            // the gallery appear endless.
            return mImageUrls == null ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                convertView = new SimpleDraweeView(mActivity);
            }
            int index;
            // Folds the virtual position onto a real image: with 3 URLs, position 7 gives index 1,
            // and positions below 3 are used as they are.
            if (i >= mImageUrls.size()) {
                index = i % mImageUrls.size();
            } else {
                index = i;
            }
            convertView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
            ((SimpleDraweeView) convertView).setScaleType(ImageView.ScaleType.CENTER_CROP);

            SimpleDraweeViewUtil.setNetWorkImage((SimpleDraweeView) convertView, mImageUrls.get(index));
            return convertView;
        }
    }
}
