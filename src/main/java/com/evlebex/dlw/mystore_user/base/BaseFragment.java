/*
 * Fragment counterpart of BaseActivity. It keeps the host activity and a LoadingDiaolg from
 * onAttach, and forwards requests and empty-view handling to BaseActivity's static helpers, so
 * both share the same headers and rules. The empty-view helpers search mFragmentView, which
 * subclasses must set in onCreateView before calling them.
 */
package com.evlebex.dlw.mystore_user.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.widght.EmptyLayout;
import com.evlebex.dlw.mystore_user.widght.LoadingDiaolg;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONArray;

import java.util.HashMap;

/**
 * 所有Fragment的基类：网络请求和空页面
 */
public class BaseFragment extends Fragment {

    protected Activity mActivity;
    protected View mFragmentView;
    protected StringCallback mStringCallBack;
    protected LoadingDiaolg mLoadingDiaolg;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the fragment is attached to an Activity context; it is set in onAttach, so it is
        // available before onCreateView.
        mActivity = (Activity) context;
        mLoadingDiaolg = new LoadingDiaolg(mActivity, false);
    }

    public void getRequest(HashMap<String, String> parmas, String url, StringCallback stringCallback, int id) {
        BaseActivity.request(OkHttpUtils.get().params(parmas), url, stringCallback, id);
    }

    public void postJson(HashMap<String, String> parmas, String url, StringCallback stringCallback, int id) {
        BaseActivity.request(BaseActivity.jsonBody(parmas), url, stringCallback, id);
    }

    public JSONArray pingJsonArray(JSONArray jsonArray1, JSONArray jsonArray2) {
        return BaseActivity.pingJsonArray(jsonArray1, jsonArray2);
    }

    public void setEmptyViewVisableOrGone(JSONArray jsonArray) {
        BaseActivity.showEmptyView((EmptyLayout) mFragmentView.findViewById(R.id.empty_layout), jsonArray);
    }

    public void setClickEmptyViewListener(ClickEmptyViewListener listener) {
        BaseActivity.retryOnClick((EmptyLayout) mFragmentView.findViewById(R.id.empty_layout), listener);
    }

    /**
     * Extends the activity's interface, so a fragment listener can be handed straight to
     * BaseActivity.retryOnClick.
     */
    public interface ClickEmptyViewListener extends BaseActivity.ClickEmptyViewListener {
    }
}
