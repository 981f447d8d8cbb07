/*
 * Resets a password by reusing the register layout, with a new hint and a restyled title bar. The
 * code button checks the login name, hands the button to CyclegetValidateCodeHandler and posts a
 * send-code request. The commit button reads the name, new password and code, stops at the first
 * empty field with a toast, and otherwise posts the reset. One shared StringCallback tells the
 * replies apart by request id, 3 for the code and 5 for the reset, and shows the server's "msg". A
 * reset whose "succ" is true closes the screen.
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
import com.evlebex.dlw.mystore_user.base.BaseActivity;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPswActivity extends BaseActivity {

    /**
     * Refilled from the input fields on every click, so the request builders send what is on
     * screen at that moment rather than reading the views themselves.
     */
    private String mLoginName;
    private String mLoginPsw;
    private String mValidateCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The register layout is reused, so the next lines change its hint, title colour and title
        // bar background to fit a reset.
        setContentView(R.layout.activity_register);

        setTitleBar(R.string.czmm);
        ((EditText) findViewById(R.id.login_password)).setHint(R.string.szxmm);
        ((TextView) findViewById(R.id.tv_title)).setTextColor(Color.parseColor("#313133"));
        findViewById(R.id.titlebar).setBackgroundColor(Color.WHITE);

        setOnClickListener();
        // The callback is stored in the field before any button can be clicked, because both
        // request methods pass mStringCallback when they are called.
        initStringCallBack();
    }

    private void setOnClickListener() {
        //重置密码
        findViewById(R.id.reg_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoginName = ((EditText) findViewById(R.id.login_input)).getText().toString();
                mLoginPsw = ((EditText) findViewById(R.id.login_password)).getText().toString();
                mValidateCode = ((EditText) findViewById(R.id.validatcode_et)).getText().toString();

                // Checks run in the order name, password, code, and only the first empty one is
                // reported; with a name but no password and no code, only dlmmkwk is shown.
                if (TextUtils.isEmpty(mLoginName)) {
                    ToastUtils.showShort(FindPswActivity.this, R.string.dlmbkwk);
                } else if (TextUtils.isEmpty(mLoginPsw)) {
                    ToastUtils.showShort(FindPswActivity.this, R.string.dlmmkwk);
                } else if (TextUtils.isEmpty(mValidateCode)) {
                    ToastUtils.showShort(FindPswActivity.this, R.string.yambkwk);
                } else {
                    updatePsw();
                }
            }
        });
        //获取验证码
        findViewById(R.id.hqyam).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoginName = ((EditText) findViewById(R.id.login_input)).getText().toString();
                // Only the login name is needed here, so a code can be requested before a new
                // password is typed.
                if (TextUtils.isEmpty(mLoginName)) {
                    ToastUtils.showShort(FindPswActivity.this, R.string.dlmbkwk);
                } else {
                    // The button goes to CyclegetValidateCodeHandler before the request is sent,
                    // so this happens even if the request later fails.
                    CyclegetValidateCodeHandler.getValidateCode(((Button) findViewById(R.id.hqyam)), FindPswActivity.this);
                    getValidateCode();
                }
            }
        });

    }

    /**
     * 获取验证码
     */
    private void getValidateCode() {
        HashMap<String, String> parmas = new HashMap<>();
        // The entered login name goes as "Entryway", next to a fixed "Type" and the stored member
        // id. Id 3 picks the code branch in onResponse.
        parmas.put("Type", "4");
        parmas.put("MemberId", SharedUtils.getMemberId());
        parmas.put("Entryway", mLoginName);
        postRequest(parmas, "https://web.mystore.example/Account/PostSendCodeToMobile", mStringCallback, 3);
    }

    /**
     * post重置密码
     */
    private void updatePsw() {
        // The loading dialog is shown only for the reset, but onAfter dismisses it after either
        // request.
        mLoadingDiaolg.show();
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("Name", mLoginName);
        parmas.put("Password", mLoginPsw);
        parmas.put("Code", mValidateCode);
        // Id 5 selects the branch that may close the screen on success.
        postRequest(parmas, "https://web.mystore.example/Account/FindPassword", mStringCallback, 5);
    }

    /**
     * 监听返回
     */
    private void initStringCallBack() {
        mStringCallback = new StringCallback() {
            // Holds the latest response text; both branches write it, but only the reset branch
            // reads it back.
            String result = null;

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                // Runs after either request, so the dialog opened by updatePsw is hidden whether
                // the reset worked or not.
                mLoadingDiaolg.dismiss();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                System.out.println("====>e:" + e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                switch (id) {
                    case 3:
                        result = response;
                        try {
                            JSONObject json = new JSONObject(response);
                            // optString gives an empty string when "msg" is missing, so the toast
                            // can be blank; a body that is not JSON only prints a stack trace.
                            ToastUtils.showShort(FindPswActivity.this, json.optString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 5:
                        result = response;
                        // An empty body skips parsing, so no toast appears and the screen stays
                        // open.
                        if (!EmptyCheck.isEmpty(result)) {
                            try {
                                JSONObject json = new JSONObject(result);
                                ToastUtils.showShort(FindPswActivity.this, json.optString("msg"));
                                // optBoolean gives false when "succ" is missing or not a boolean,
                                // so the screen stays open and the user can try again.
                                if (json.optBoolean("succ")) {
                                    FindPswActivity.this.finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }
        };
    }
}
