/*
 * Shows a target place on an AMap 2D map, the straight-line distance from the device to it, and a
 * button that passes the target coordinates to MapNavigationUtil. onCreate picks one of two modes
 * from the TYPE extra. With no type, coordinates come straight from the LATI/LONG extras, the map
 * starts locating at once, and an asynchronous reverse geocode fills the address line. With
 * TYPE_BUSSINESS_ADDRESS_ID, the store is loaded through DataLoader, and taskFinished sets the
 * coordinates before it starts the map. Once the map is set up, AMap calls activate, and the first
 * good fix reaching onLocationChanged stops updates, shows the distance and drops a marker on the
 * target.
 */
package com.evlebex.dlw.mystore_user.ui.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.Util.MapNavigationUtil;
import com.evlebex.dlw.mystore_user.Util.Utils;
import com.evlebex.dlw.mystore_user.base.BaseActivity;
import com.evlebex.dlw.mystore_user.mode.DataLoader;
import com.evlebex.dlw.mystore_user.mode.TaskListener;
import com.evlebex.dlw.mystore_user.mode.TaskType;

import java.util.HashMap;

import org.json.JSONObject;

/**
* 地址定位页面：经纬度定位+商家地址定位（ID）
*/
public class LocationMapActivity extends BaseActivity implements
        LocationSource, AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener, TaskListener{
    /**
     * Coordinate mode is entered only when the TYPE extra is missing or empty; onCreate then
     * stores this value in mType, and taskFinished compares against the ID type.
     */
    public static final String TYPE_BUSSINESS_ADDRESS_LATI_LONG="type_bussiness_address_lati_long";
    public static final String ADDRESS="address";
    public static final String STORE_NAME="store_name";
    /**
     * LATI and LONG carry the coordinates as decimal strings that are parsed with Double.valueOf.
     */
    public static final String LATI="lati";
    public static final String LONG="long";
    public static final String BUSINESS_NAME="business_name";
    public static final String TYPE="type";
    /**
     * With this type, the ID extra names the store to load; it is sent as params_userId.
     */
    public static final String TYPE_BUSSINESS_ADDRESS_ID="type_bussiness_address_id";
    public static final String ID="id";
    private MapView mMapView;
    private AMap mAMap;
    /**
     * mLatlngMe is the device position from the accepted fix, and mLatlngTagget is the target
     * point it is measured against.
     */
    private LatLng mLatlngMe;
    private LatLng mLatlngTagget;
    private OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;

    /**
     * Raw target coordinate strings, taken from the intent or from the store JSON, and reused for
     * the marker and for navigation.
     */
    private String mLati;
    private String mLong;
    private String mAddress;
    private String mBusinessName;
    private String mId;

    private GeocodeSearch geocoderSearch;
    private JSONObject mStroeInformationJson;
    private String mStoreName;
    private String mType;
    /**
     * Address of the device fix; it stays null until a fix is accepted.
     */
    private String mCurrentAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        setTitleBar(R.string.sjdt);
        mType=getIntent().getStringExtra(TYPE);
        mMapView = (MapView)this.findViewById(R.id.map);
        // MapView needs each lifecycle call forwarded, starting with onCreate and the saved state;
        // the overrides below forward resume, pause, destroy and save.
        mMapView.onCreate(savedInstanceState);
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        ((TextView)findViewById(R.id.tv_other)).setText(getString(R.string.dh1));
        if(TextUtils.isEmpty(mType)){
            mType=TYPE_BUSSINESS_ADDRESS_LATI_LONG;
            mLati = getIntent().getStringExtra(LATI);
            mLong = getIntent().getStringExtra(LONG);
            // Double.valueOf throws on a missing or non-numeric string, so this mode needs both
            // LATI and LONG.
            mLatlngTagget=new LatLng(Double.valueOf(mLati), Double.valueOf(mLong));
            mAddress=getIntent().getStringExtra(ADDRESS);
            mBusinessName=getIntent().getStringExtra(BUSINESS_NAME);
            // A business name fills both the title and the label; without one, the label shows the
            // passed address.
            if(!TextUtils.isEmpty(mBusinessName)){
                setTitleBar(mBusinessName);
                ((TextView)findViewById(R.id.storebusname)).setText(mBusinessName);
            }else{
                ((TextView)findViewById(R.id.storebusname)).setText(mAddress);
            }
            // Setting up the map here starts locating, which depends on mLatlngTagget already
            // being set above.
            initMap();
            // The reply arrives in onRegeocodeSearched, which writes the formatted address into
            // tv2.
            getAddress(new LatLonPoint(Double.valueOf(mLati), Double.valueOf(mLong)));
        }else  if(TYPE_BUSSINESS_ADDRESS_ID.equals(mType)){
            mId=getIntent().getStringExtra(ID);
            // In this mode the map is not set up until the store info returns, so there is no
            // location, distance or marker before then.
            getStoreInfomation();
        }
        findViewById(R.id.tv_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mCurrentAddress is still null before the first fix, and mLati/mLong are null in
                // ID mode until the store loads.
                MapNavigationUtil.navigation(LocationMapActivity.this,mCurrentAddress,mLati,mLong);
            }
        });
    }
    /**
     * Queues a GetStoreInfo task; its result comes back through taskFinished on this activity.
     */
    private void getStoreInfomation() {
        HashMap<String,Object>params=new HashMap<String,Object>();
        params.put("taskType", TaskType.TaskType_GetStoreInfo);
        params.put("params_userId",mId);
        DataLoader.getInstance(this).startTask(params, this, false);

    }

    /**
     * 响应逆地理编码
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        // The 200 is the search radius in metres around the point, and GeocodeSearch.AMAP names
        // the coordinate system of the input.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * 初始化AMap对象
     */
    private void initMap() {
        // The null guard makes repeat calls harmless, so both modes can call this without setting
        // up the map twice.
        if (mAMap == null) {
            mAMap = mMapView.getMap();
            mAMap.setLocationSource(this);// 设置定位监听
            mAMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
            // Turning on the location layer makes AMap call activate on this LocationSource.
            mAMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        }
    }

    /**
     * 往地图上添加一个Marker对象
     */
    private void addMarkersToMap() {
        try {
            // The coordinate strings are parsed again here; any exception is swallowed, so a bad
            // value just leaves no marker.
            LatLng latLng=new LatLng(Double.valueOf(mLati),Double.valueOf(mLong));
            MarkerOptions iconMarker = new MarkerOptions()
                    .anchor(0.5f,0.5f)
                    .position(latLng)
                    .draggable(true);
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ico_dqzb,null);
            iconMarker.icon(BitmapDescriptorFactory.fromBitmap(Utils.drawableToBitmap(drawable)));
            mAMap.addMarker(iconMarker);
            // The camera is centred first and then zoomed to level 17, so the target ends up in
            // the middle of a street-level view.
            mAMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
            mAMap.moveCamera(CameraUpdateFactory.zoomTo(17));
        } catch (Exception e) {

        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        // The client is built only once; a repeat activate with a live client just swaps in the
        // new listener.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            mlocationClient.setLocationListener(this);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Clearing the listener makes later fixes get ignored, and nulling the client lets the
        // next activate build a fresh one.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Fixes are handled only while the layer is active, that is, while mListener is set.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null
                    && amapLocation.getErrorCode() == 0) {
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                // Locating stops after the first good fix, so the distance and marker reflect that
                // single reading.
                mlocationClient.stopLocation();
                mLatlngMe=new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                mCurrentAddress=amapLocation.getAddress();
                ((TextView)findViewById(R.id.tv3)).setText(AMapUtils. calculateLineDistance(mLatlngMe,mLatlngTagget)+"m");
                addMarkersToMap();
            } else {
                // A failed fix is only logged, and the user sees no message.
                String errText = "定位失败," + amapLocation.getErrorCode()+ ": " + amapLocation.getErrorInfo();
                Log.e("AmapErr",errText);
            }
        }
    }

    @Override
    public void taskStarted(TaskType taskType) {

    }

    @Override
    public void taskProgress(TaskType taskType, int progress, int total) {

    }

    @Override
    public void taskFinished(TaskType taskType, Object result) {
        // A null result is ignored; an Error result is shown as a toast and nothing else changes.
        if(result!=null){
            if(result instanceof Error){
                Error e= (Error) result;
                Toast.makeText(this,e.getMessage(),Toast.LENGTH_SHORT).show();
            }else{
                switch (taskType){
                    case TaskType_GetStoreInfo:
                        mStroeInformationJson= (JSONObject) result;
                        mLati=mStroeInformationJson.optString("Lati");
                        mLong=mStroeInformationJson.optString("Long");
                        mStoreName=mStroeInformationJson.optString("StoreName");
                        // If either coordinate is empty, the map is never set up, so there is no
                        // location, distance or marker.
                        if(TextUtils.isEmpty(mLati)||TextUtils.isEmpty(mLong)){
                            break;
                        }
                        mLatlngTagget=new LatLng(Double.valueOf(mLati), Double.valueOf(mLong));
                        ((TextView)findViewById(R.id.storebusname)).setText(mStoreName);
                        // Both branches write the same area-plus-address text into tv2.
                        if(TYPE_BUSSINESS_ADDRESS_ID.equals(mType)){
                            ((TextView)findViewById(R.id.tv2)).setText(mStroeInformationJson.optString("AreaName")+mStroeInformationJson.optString("Address"));
                        }else{
                            ((TextView)findViewById(R.id.tv2)).setText(mStroeInformationJson.optString("AreaName")+mStroeInformationJson.optString("Address"));
                        }
                        // The target is now set, so starting the map here lets the first fix
                        // measure against it.
                        initMap();
                        break;
                }
            }
        }
    }

    @Override
    public void taskFinished(TaskType taskType, Object result, Object tag) {

    }

    @Override
    public void taskIsCanceled(TaskType taskType) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // tv2 is updated only on success with a non-null formatted address; otherwise it keeps its
        // earlier text.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                ((TextView)findViewById(R.id.tv2)).setText(result.getRegeocodeAddress().getFormatAddress());
            }
        }

    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {

    }

}
