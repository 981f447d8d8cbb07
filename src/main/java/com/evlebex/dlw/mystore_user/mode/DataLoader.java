/*
 * Runs a network request chosen by the params' task type and reports to a TaskListener. The
 * listener gets taskStarted first, then taskFinished with either the parsed JSONObject or an Error
 * carrying a message. One shared instance is created lazily, and the context passed to getInstance
 * is not kept.
 */
package com.evlebex.dlw.mystore_user.mode;

import android.content.Context;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import okhttp3.Call;

/**
 * 后台加载数据，结果通过TaskListener在主线程返回
 */
public class DataLoader {

    private static final String URL_STORE_INFO = "https://api.shop.example/api/BusinessAPI/GetStoreInfo";

    /**
     * Created on first use. The synchronized getInstance keeps two threads from each building one.
     */
    private static DataLoader sInstance;

    private DataLoader() {
    }

    public static synchronized DataLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DataLoader();
        }
        return sInstance;
    }

    /**
     * params: "taskType"（TaskType）和任务的参数；TaskType_GetStoreInfo需要"params_userId"
     */
    public void startTask(HashMap<String, Object> params, final TaskListener listener, boolean isCancelable) {
        // The "taskType" key must be present. Switching on a null enum throws
        // NullPointerException, and that happens after taskStarted has already been called.
        final TaskType taskType = (TaskType) params.get("taskType");
        listener.taskStarted(taskType);
        switch (taskType) {
            case TaskType_GetStoreInfo:
                HashMap<String, String> query = new HashMap<>();
                // String.valueOf turns a missing userId into the text "null" instead of failing.
                query.put("userId", String.valueOf(params.get("params_userId")));
                OkHttpUtils.get().url(URL_STORE_INFO).params(query).build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        listener.taskFinished(taskType, new Error("获取商家信息失败：" + e.getMessage()));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // A reply that is not a JSON object is reported as an Error, so the
                            // listener's result is always a JSONObject or an Error.
                            listener.taskFinished(taskType, new JSONObject(response));
                        } catch (JSONException e) {
                            listener.taskFinished(taskType, new Error("商家信息有误"));
                        }
                    }
                });
                break;
        }
    }
}
