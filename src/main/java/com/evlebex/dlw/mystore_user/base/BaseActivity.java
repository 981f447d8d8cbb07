/*
 * Base for the app's screens. Requests from getRequest, postRequest and postJson all pass through
 * the static request, which adds the stored Token and Mobile headers and runs the call with the
 * caller's callback; BaseFragment reuses these static helpers. The title, empty-view and
 * permission helpers expect ids tv_title, tv_other and empty_layout in the current layout.
 * isPermissionsAllGranted pairs with onRequestPermissionsResult through mPermissionRequestCode
 * before the registered locationSuccessListener is called.
 */
package com.evlebex.dlw.mystore_user.base;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.widght.EmptyLayout;
import com.evlebex.dlw.mystore_user.widght.LoadingDiaolg;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.OkHttpRequestBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import and.utils.data.file2io2data.SharedUtils;
import okhttp3.MediaType;

/**
 * 所有页面的基类：标题栏、网络请求、空页面和运行时权限
 */
public class BaseActivity extends AppCompatActivity {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    protected Activity mActivity;
    protected StringCallback mStringCallback;
    protected LoadingDiaolg mLoadingDiaolg;
    /**
     * Called after a permission request made here is fully granted; null means no callback.
     */
    private locationSuccessListener mLocationSuccessListener;
    /**
     * Code of the last request made by isPermissionsAllGranted; results with any other code are
     * ignored.
     */
    private int mPermissionRequestCode = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // Created here, so subclasses can use mLoadingDiaolg after super.onCreate.
        mLoadingDiaolg = new LoadingDiaolg(this, false);
    }

    /**
     * 标题栏的返回键关闭页面
     */
    @Override
    public void onContentChanged() {
        // Runs after every setContentView, so the back handler follows whichever layout is
        // current; layouts without iv_back are skipped.
        super.onContentChanged();
        View back = findViewById(R.id.iv_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    public void setTitleBar(int resId) {
        setTitleBar(getString(resId));
    }

    /**
     * Requires tv_title in the current layout, so call it after setContentView.
     */
    public void setTitleBar(String title) {
        ((TextView) findViewById(R.id.tv_title)).setText(title);
    }

    /**
     * 标题栏右边的文字和点击事件
     */
    public void setOtherTv(int resId, View.OnClickListener listener) {
        TextView other = (TextView) findViewById(R.id.tv_other);
        other.setVisibility(View.VISIBLE);
        other.setText(resId);
        other.setOnClickListener(listener);
    }

    /**
     * GET请求，参数放在url后面
     */
    public void getRequest(HashMap<String, String> parmas, String url, StringCallback stringCallback, int id) {
        // id is handed to the callback, which lets one StringCallback tell several requests apart.
        request(OkHttpUtils.get().params(parmas), url, stringCallback, id);
    }

    /**
     * 表单POST请求，可在子线程调用
     */
    public void postRequest(HashMap<String, String> parmas, String url, StringCallback stringCallback, int id) {
        request(OkHttpUtils.post().params(parmas), url, stringCallback, id);
    }

    /**
     * JSON POST请求，参数作为JSON对象放在body中，可在子线程调用
     */
    public void postJson(HashMap<String, String> parmas, String url, StringCallback stringCallback, int id) {
        request(jsonBody(parmas), url, stringCallback, id);
    }

    static OkHttpRequestBuilder<?> jsonBody(HashMap<String, String> parmas) {
        // Each map entry becomes a string field, e.g. {userId=5} is sent as {"userId":"5"}.
        return OkHttpUtils.postString().content(new JSONObject(parmas).toString()).mediaType(JSON);
    }

    static void request(OkHttpRequestBuilder<?> builder, String url, StringCallback stringCallback, int id) {
        // Headers are read from SharedUtils at call time, so a token stored after login applies to
        // the next request.
        builder.url(url)
                .addHeader("Token", SharedUtils.getToken())
                .addHeader("Mobile", SharedUtils.getMobile())
                .id(id)
                .build()
                .execute(stringCallback);
    }

    /**
     * 把jsonArray2的数据加到jsonArray1后面
     */
    public static JSONArray pingJsonArray(JSONArray jsonArray1, JSONArray jsonArray2) {
        // Appends in place and returns jsonArray1, e.g. [a, b] plus [c] gives [a, b, c]. A null
        // array or an empty jsonArray2 leaves jsonArray1 as passed, null included.
        if (jsonArray1 != null && jsonArray2 != null && jsonArray2.length() > 0) {
            for (int i = 0; i < jsonArray2.length(); i++) {
                jsonArray1.put(jsonArray2.optJSONObject(i));
            }
        }
        return jsonArray1;
    }

    /**
     * 没有数据时显示空页面，有数据时隐藏
     */
    public void setEmptyViewVisableOrGone(JSONArray jsonArray) {
        showEmptyView((EmptyLayout) findViewById(R.id.empty_layout), jsonArray);
    }

    static void showEmptyView(EmptyLayout emptyLayout, JSONArray jsonArray) {
        // null is treated the same as an empty array.
        if (jsonArray == null || jsonArray.length() == 0) {
            emptyLayout.setEmptyStatus(EmptyLayout.STATUS_NO_DATA);
        } else {
            emptyLayout.hide();
        }
    }

    /**
     * 点击空页面（重新加载）
     */
    public void setClickEmptyViewListener(final ClickEmptyViewListener listener) {
        retryOnClick((EmptyLayout) findViewById(R.id.empty_layout), listener);
    }

    /**
     * Takes the activity interface, which BaseFragment's listener type extends, so both kinds of
     * page share this helper.
     */
    static void retryOnClick(EmptyLayout emptyLayout, final ClickEmptyViewListener listener) {
        emptyLayout.setRetryListener(new EmptyLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                listener.clickEmptyView();
            }
        });
    }

    /**
     * 申请还没有得到的权限；全部已授予时返回true
     */
    public boolean isPermissionsAllGranted(String[] permissions, int requestCode) {
        // Only missing permissions are requested; e.g. with coarse granted and fine denied, the
        // request asks for fine alone.
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            return true;
        }
        // When all permissions are already granted, no request is made and locationSuccess is
        // never called, so callers must act on the true return themselves.
        mPermissionRequestCode = requestCode;
        ActivityCompat.requestPermissions(this, denied.toArray(new String[denied.size()]), requestCode);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != mPermissionRequestCode) {
            return;
        }
        // A single denial ends handling without a callback.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // An empty grantResults, as delivered when the request is cancelled, gives no callback
        // either.
        if (grantResults.length > 0 && mLocationSuccessListener != null) {
            mLocationSuccessListener.locationSuccess();
        }
    }

    public void setLocationSuccessListener(locationSuccessListener listener) {
        mLocationSuccessListener = listener;
    }

    public interface ClickEmptyViewListener {
        void clickEmptyView();
    }

    /**
     * 权限申请通过后调用
     */
    public interface locationSuccessListener {
        void locationSuccess();
    }
}
