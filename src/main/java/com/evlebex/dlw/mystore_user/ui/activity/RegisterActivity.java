/*
 * Registers an account from a name, password and verification code. Two click handlers read the
 * input fields into shared fields, check them, and send one of two POST requests through
 * postRequest. Each request carries an id, 3 for the code request and 2 for registration, so the
 * single callback built in initStringCallBack can tell the replies apart. The loading dialog is
 * shown before each request and dismissed in onAfter. A successful registration stores the
 * returned Model fields through SharedUtils, passes the password on through MessageManager, and
 * closes the activity.
 */
package com.evlebex.dlw.mystore_user.ui.activity;

import and.utils.activity_fragment_ui.ToastUtils;
import and.utils.data.check.EmptyCheck;
import and.utils.data.file2io2data.SharedUtils;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.Util.CyclegetValidateCodeHandler;
import com.evlebex.dlw.mystore_user.Util.MessageManager;
import com.evlebex.dlw.mystore_user.base.BaseActivity;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
    /**
     * Filled from the input fields on each click and read later by register, getValidateCode and
     * the response callback, which passes mLoginPsw on after a successful registration.
     */
    private String mLoginName;
    private String mLoginPsw;
    private String mValidateCode;
    /**
     * The Model object of the registration reply; it must be assigned before
     * saveLoginResultToSharedPreferences runs, since that method reads every value from it.
     */
    private JSONObject mLoginJsonObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setTitleBar(R.string.zc1);
        ((TextView) findViewById(R.id.tv_title)).setTextColor(Color.parseColor("#313133"));
        findViewById(R.id.titlebar).setBackgroundColor(Color.WHITE);

        // The callback is created after the listeners are attached; requests only start from a
        // click, which comes after onCreate returns, so mStringCallback is set by then.
        setOnClickListener();

        initStringCallBack();
    }

    /**
     * 给控件设置监听
     */
    private void setOnClickListener() {
        findViewById(R.id.reg_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLoginName = ((EditText) findViewById(R.id.login_input)).getText().toString();
                mLoginPsw = ((EditText) findViewById(R.id.login_password)).getText().toString();
                mValidateCode = ((EditText) findViewById(R.id.validatcode_et)).getText().toString();

                // Fields are checked in the order name, password, code; the first empty one shows
                // its own toast and nothing is sent. TextUtils.isEmpty only tests for null or zero
                // length, so a field holding only spaces passes.
                if (TextUtils.isEmpty(mLoginName)) {
                    ToastUtils.showShort(RegisterActivity.this, R.string.dlmbkwk);
                    return;
                }

                if (TextUtils.isEmpty(mLoginPsw)) {
                    ToastUtils.showShort(RegisterActivity.this, R.string.dlmmkwk);
                    return;
                }

                if (TextUtils.isEmpty(mValidateCode)) {
                    ToastUtils.showShort(RegisterActivity.this, R.string.yambkwk);
                    return;
                }

                register();
            }
        });

        findViewById(R.id.hqyam).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the name is needed here, since it is sent as Entryway; the password and
                // code fields may still be empty.
                mLoginName = ((EditText) findViewById(R.id.login_input)).getText().toString();

                if (TextUtils.isEmpty(mLoginName)) {
                    ToastUtils.showShort(RegisterActivity.this, R.string.dlmbkwk);
                    return;
                } else {
                    // CyclegetValidateCodeHandler is handed the button before the request is made,
                    // so that call happens whatever the request's outcome.
                    CyclegetValidateCodeHandler.getValidateCode((Button) findViewById(R.id.hqyam), RegisterActivity.this);
                    getValidateCode();
                }
            }
        });
    }

    /**
     * 获取验证码
     */
    private void getValidateCode() {
        // Dismissed by onAfter in the shared callback rather than in each response branch.
        mLoadingDiaolg.show();
        HashMap<String, String> parmas = new HashMap<String, String>();

        parmas.put("Type", "1");
        parmas.put("MemberId", "0");
        parmas.put("Entryway", mLoginName);

        // Id 3 routes the reply to the case that only shows the server's msg text.
        postRequest(parmas, "https://shop.example/Account/PostSendCodeToMobile", mStringCallback, 3);
    }

    /**
     * 注册
     */
    private void register() {
        mLoadingDiaolg.show();
        HashMap<String, String> parmas = new HashMap<String, String>();

        parmas.put("Name", mLoginName);
        parmas.put("Password", mLoginPsw);
        parmas.put("Code", mValidateCode);
        parmas.put("Role", "1");

        // Id 2 routes the reply to the case that checks Suc and stores the Model fields.
        postRequest(parmas, "https://shop.example/Account/Register", mStringCallback, 2);
    }

    /**
     * 将登陆返回结果保存到sharedPreferences中
     */
    private void saveLoginResultToSharedPreferences() {
        // Each value is saved under the same key it has in the Model object; org.json's optString
        // gives an empty string for a missing key, so absent fields are saved as empty strings
        // rather than skipped.
        SharedUtils.put("Id", mLoginJsonObject.optString("Id"));
        SharedUtils.put("Name", mLoginJsonObject.optString("Name"));
        SharedUtils.put("Reference", mLoginJsonObject.optString("Reference"));
        SharedUtils.put("AreaCode", mLoginJsonObject.optString("AreaCode"));
        SharedUtils.put("AreaName", mLoginJsonObject.optString("AreaName"));
        SharedUtils.put("HeadImg", mLoginJsonObject.optString("HeadImg"));
        SharedUtils.put("RealName", mLoginJsonObject.optString("RealName"));
        SharedUtils.put("Nickname", mLoginJsonObject.optString("Nickname"));
        SharedUtils.put("Balance", mLoginJsonObject.optString("Balance"));
        SharedUtils.put("W", mLoginJsonObject.optString("W"));
        SharedUtils.put("WPlus", mLoginJsonObject.optString("WPlus"));
        SharedUtils.put("WReduce", mLoginJsonObject.optString("WReduce"));
        SharedUtils.put("Integral", mLoginJsonObject.optString("Integral"));
        SharedUtils.put("QRCode", mLoginJsonObject.optString("QRCode"));
        SharedUtils.put("Status", mLoginJsonObject.optString("Status"));
        SharedUtils.put("CreateTime", mLoginJsonObject.optString("CreateTime"));
        SharedUtils.put("RoleTag", mLoginJsonObject.optString("RoleTag"));
        SharedUtils.put("StatusTag", mLoginJsonObject.optString("StatusTag"));
    }

    /**
     * 初始化回调，根据id处理返回的数据
     */
    private void initStringCallBack() {
        // One callback serves both requests; the id passed to postRequest picks the branch in
        // onResponse.
        mStringCallback = new StringCallback() {
            String result = null;

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                // Runs after each request made with this callback, so the dialog shown in register
                // or getValidateCode is closed here even when the reply fails to parse.
                mLoadingDiaolg.dismiss();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                System.out.println("====>e:" + e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                switch (id) {
                    case 2://注册
                        result = response;
                        // An empty reply skips parsing; when Suc is false or absent, optBoolean
                        // yields false, nothing is shown and the activity stays open.
                        if (!EmptyCheck.isEmpty(result)) {
                            try {
                                JSONObject json = new JSONObject(result);
                                if (json.optBoolean("Suc")) {
                                    ToastUtils.showShort(RegisterActivity.this, json.optString("Msg"));
                                    // Assigned first because saveLoginResultToSharedPreferences
                                    // reads this field; finish comes last, after the password has
                                    // been sent through MessageManager with 2 as the first
                                    // argument.
                                    mLoginJsonObject=json.optJSONObject("Model");
                                    saveLoginResultToSharedPreferences();
                                    MessageManager.getInstance().sendMessage(2, mLoginPsw);
                                    finish();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        break;
                    case 3:
                        result = response;
                        try {
                            JSONObject json = new JSONObject(response);

                            // The text is shown whatever the reply says about success; a reply
                            // that is not a JSON object only prints the exception.
                            ToastUtils.showShort(RegisterActivity.this, json.optString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
    }
}
