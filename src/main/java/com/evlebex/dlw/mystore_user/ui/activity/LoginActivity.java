/*
 * Logs a user in by posting a name and password and accepts the session only when the response's
 * Model carries the expected role tag. The credentials come either from the form or from a
 * MessageManager message with what 2. onCreate wires the buttons, builds the shared StringCallback
 * and registers a Handler, which onDestroy removes. login posts with request id 1. onResponse
 * handles that id by storing the password and profile, sending messages 9 and 13 and closing the
 * screen, while onAfter dismisses the loading dialog whatever the outcome.
 */
package com.evlebex.dlw.mystore_user.ui.activity;

import and.utils.activity_fragment_ui.ToastUtils;
import and.utils.data.check.EmptyCheck;
import and.utils.data.file2io2data.SharedUtils;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.Util.MessageManager;
import com.evlebex.dlw.mystore_user.Util.SpUtil;
import com.evlebex.dlw.mystore_user.base.BaseActivity;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 */

public class LoginActivity extends BaseActivity {

    /**
     * Holds the Model object from the last accepted login response.
     */
    private JSONObject mLoginJsonObject;
    private Handler mHandler;
    /**
     * login reads these two fields, which are filled either by the form or by the message handler.
     */
    private String mLoginName;
    private String mLoginPsw;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avtivity_login);
        setTitleBar(R.string.dl);
        ((TextView) findViewById(R.id.tv_title)).setTextColor(Color.parseColor("#313133"));
        findViewById(R.id.titlebar).setBackgroundColor(Color.WHITE);
        setOnClickListener();
        initStringCallBack();
        // The Handler is kept in a field so onDestroy can unregister it. A what-2 message carries
        // the password as obj, and the name comes from the saved login name, so login runs without
        // the form.
        MessageManager.getInstance().addHandler(mHandler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case 2:
                        mLoginPsw= (String) msg.obj;
                        mLoginName= SharedUtils.getLoginName();
                        login();
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops MessageManager from sending messages to a destroyed activity.
        MessageManager.getInstance().removeHandler(mHandler);
    }

    /**
     * 设置点击事件
     */
    private void setOnClickListener() {
        findViewById(R.id.zc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(LoginActivity.this,RegisterActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.wjmm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this,FindPswActivity.class));
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.finish();
            }
        });
        findViewById(R.id.login_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoginName=((EditText)findViewById(R.id.login_input)).getText().toString();
                mLoginPsw=((EditText)findViewById(R.id.login_password)).getText().toString();
                // The name is checked before the password, so only the first empty field is
                // reported.
                if(TextUtils.isEmpty(mLoginName)){
                    ToastUtils.showShort(LoginActivity.this,R.string.dlmbkwk);
                }else if(TextUtils.isEmpty(mLoginPsw)){
                    ToastUtils.showShort(LoginActivity.this,R.string.dlmmkwk);
                }else{
                    login();
                }
            }
        });
    }

    private void login() {
        // The dialog shown here is dismissed in the callback's onAfter.
        mLoadingDiaolg.show();
        HashMap<String,String>parmas=new HashMap<>();
        parmas.put("Name",mLoginName);
        parmas.put("Password",mLoginPsw);
        // Request id 1 routes the reply to case 1 in onResponse. mStringCallback is already built,
        // because onCreate runs initStringCallBack before any click or message.
        postRequest(parmas, "https://web.shop.example/Account/Login", mStringCallback,1);

    }

    private void initStringCallBack() {
        mStringCallback=new StringCallback() {
            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                // onAfter runs after both success and error, so the dialog always closes.
                mLoadingDiaolg.dismiss();
            }

            // Network errors show nothing to the user; only the dialog dismissal in onAfter
            // happens.
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                switch (id){
                    case 1:
                        try {
                            // An empty response is ignored without any message.
                            if(!EmptyCheck.isEmpty(response)){
                                JSONObject json=new JSONObject(response);
                                if(json.optBoolean("Suc")){
                                    // Model is taken from a second parse of the same response
                                    // text.
                                    mLoginJsonObject=new JSONObject(response).optJSONObject("Model");
                                    // Only a RoleTag equal to the hy string resource is accepted;
                                    // any other role gets the hy1 message, and nothing is saved.
                                    if(getString(R.string.hy).equals(mLoginJsonObject.optString("RoleTag"))){
                                        ToastUtils.showShort(LoginActivity.this,json.optString("Msg"));
                                        // The password is saved under the key "mmpd", and the
                                        // profile is saved through SpUtil.
                                        SharedUtils.put("mmpd",mLoginPsw);
                                        SpUtil.saveLoginInfo(mLoginJsonObject);
                                        // Messages 9 and 13 are sent with no payload before the
                                        // screen closes.
                                        MessageManager.getInstance().sendMessage(9,null);
                                        MessageManager.getInstance().sendMessage(13,null);
                                        finish();
                                    }else{
                                        ToastUtils.showShort(LoginActivity.this,getString(R.string.hy1));
                                    }

                                }else{
                                    ToastUtils.showShort(LoginActivity.this,json.optString("Msg"));
                                }

                            }
                        } catch (JSONException e) {
                            // Malformed JSON is only printed, and the dialog still closes through
                            // onAfter.
                            e.printStackTrace();
                        }
                        break;

                }
            }
        };

    }
}
