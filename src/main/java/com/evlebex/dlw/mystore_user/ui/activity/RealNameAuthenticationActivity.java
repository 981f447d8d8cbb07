/*
 * Shows and submits the user's real-name and bank-account verification. On opening, it fetches any
 * existing record (request id 60); depending on its Status, it fills the fields and either leaves
 * them editable or locks them and hides the submit button. Submitting (request id 61) checks the
 * five fields in a fixed order and then posts them with Status "0". Both replies go through one
 * StringCallback that is switched on the request id.
 */
package com.evlebex.dlw.mystore_user.ui.activity;

import and.utils.activity_fragment_ui.ToastUtils;
import and.utils.data.check.EmptyCheck;
import and.utils.data.file2io2data.SharedUtils;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.Util.MessageManager;
import com.evlebex.dlw.mystore_user.Util.Validator;
import com.evlebex.dlw.mystore_user.base.BaseActivity;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameAuthenticationActivity extends BaseActivity {
    /**
     * Last verification record fetched from the server; the two fill methods read it and it is
     * null until request 60 returns a non-empty body.
     */
    private JSONObject mRealNameAuthenticationJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_name_authentication);

        setTitleBar(R.string.smrz);

        // The title bar's extra text button acts as the submit button; setUi hides it again once a
        // record is pending or approved.
        setOtherTv(R.string.tj,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
        initStringCallBack();
        // The callback is created first because this request already uses it.
        getUserRealNameAuth();

    }

    private void commit() {
        String realName =  ((EditText)findViewById(R.id.et_realname)).getText().toString();
        String idNum = ((EditText)findViewById(R.id.et_id)).getText().toString();
        String bankNum = ((EditText)findViewById(R.id.kuyh)).getText().toString();
        String khyh = ((EditText)findViewById(R.id.khyh)).getText().toString();
        String kuzh = ((EditText)findViewById(R.id.khzh)).getText().toString();

        // Only the first failing check is reported: empty name, empty ID number, an ID number that
        // Validator rejects, then the three bank fields.
        if(TextUtils.isEmpty(realName)){
            ToastUtils.showShort(this, R.string.zsxmbkwk);
        }else if(TextUtils.isEmpty(idNum)){
            ToastUtils.showShort(this, R.string.sfzbkwk);
        }else if(!Validator.isIDCard(idNum)){
            ToastUtils.showShort(this, R.string.qsrzqgsdsfzhm);
        }else if(TextUtils.isEmpty(bankNum)){
            ToastUtils.showShort(this, R.string.yhkhbkwk);
        }else if(TextUtils.isEmpty(khyh)){
            ToastUtils.showShort(this, R.string.khyhhkwk);
        }else if(TextUtils.isEmpty(kuzh)){
            ToastUtils.showShort(this, R.string.khzhhkwk);
        }else{
            mLoadingDiaolg.show();
            HashMap<String, String> parmas = new HashMap<>();
            parmas.put("UserId", SharedUtils.getMemberId());
            parmas.put("RealName", realName);
            parmas.put("IdNo", idNum);
            parmas.put("BankAccount", bankNum);
            parmas.put("BankName", khyh);
            parmas.put("Subbranch", kuzh);
            // A new submission is always posted with Status "0", the value the fetch reply maps to
            // smrz_6.
            parmas.put("Status", "0");
            postJson(parmas, "https://web.shop.example/Api/Member/PostAddUserRealNameAuth", mStringCallback, 61);
        }
    }

    private void getUserRealNameAuth (){
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("userId", SharedUtils.getMemberId());
        getRequest(parmas, "https://web.shop.example/Api/Member/GetUserRealNameAuth", mStringCallback, 60);
    }

    /**
     * Fills the fields from the record and disables them, and hides the submit button and the grxx
     * view, so the data cannot be resubmitted.
     */
    private void setUi(){
        findViewById(R.id.tv_other).setVisibility(View.GONE);
        findViewById(R.id.grxx).setVisibility(View.GONE);
        ((EditText)findViewById(R.id.et_realname)).setText(mRealNameAuthenticationJson.optString("RealName"));
        ((EditText)findViewById(R.id.et_realname)).setEnabled(false);

        ((EditText)findViewById(R.id.et_id)).setText(mRealNameAuthenticationJson.optString("IdNo"));
        ((EditText)findViewById(R.id.et_id)).setEnabled(false);

        ((EditText)findViewById(R.id.kuyh)).setText(mRealNameAuthenticationJson.optString("BankAccount"));
        ((EditText)findViewById(R.id.kuyh)).setEnabled(false);

        ((EditText)findViewById(R.id.khyh)).setText(mRealNameAuthenticationJson.optString("BankName"));
        ((EditText)findViewById(R.id.khyh)).setEnabled(false);

        ((EditText)findViewById(R.id.khzh)).setText(mRealNameAuthenticationJson.optString("Subbranch"));
        ((EditText)findViewById(R.id.khzh)).setEnabled(false);
    }

    /**
     * Fills the fields from the record but keeps them editable and the submit button visible, so
     * the user can correct and send again.
     */
    private void setUi1 (){
        ((EditText)findViewById(R.id.et_realname)).setText(mRealNameAuthenticationJson.optString("RealName"));
        ((EditText)findViewById(R.id.et_id)).setText(mRealNameAuthenticationJson.optString("IdNo"));
        ((EditText)findViewById(R.id.kuyh)).setText(mRealNameAuthenticationJson.optString("BankAccount"));
        ((EditText)findViewById(R.id.khyh)).setText(mRealNameAuthenticationJson.optString("BankName"));
        ((EditText)findViewById(R.id.khzh)).setText(mRealNameAuthenticationJson.optString("Subbranch"));

    }

    private void initStringCallBack() {
        mStringCallback = new StringCallback() {
            @Override public void onAfter(int id) {
                super.onAfter(id);
                mLoadingDiaolg.dismiss();
            }

            // Network errors show nothing here; only the loading dialog is closed, by onAfter.
            @Override public void onError (Call call, Exception e, int id) {

            }

            @Override public void onResponse (String response, int id) {

                switch (id) {
                    // The server's "msg" is shown whatever the outcome; only when "succ" is true
                    // does it broadcast message 26 and close the screen.
                    case 61:
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            ToastUtils.showShort(RealNameAuthenticationActivity.this, jsonObject.optString("msg"));
                            if(jsonObject.optBoolean("succ")){
                                MessageManager.getInstance().sendMessage(26,new Object());
                                finish();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 60:

                        // An empty reply means there is no record, so the blank form stays as it
                        // is.
                        if (!EmptyCheck.isEmpty(response) ) {
                            try {
                                mRealNameAuthenticationJson = new JSONObject(response);
                                findViewById(R.id.tv_status).setVisibility(View.VISIBLE);
                                // -1 shows the smrz_5 text in red with editable fields, while 0
                                // and 1 show smrz_6 or smrz_7 and lock the form; any other value
                                // just shows the status view with its layout text.
                                switch (mRealNameAuthenticationJson.optInt("Status")){
                                    case -1:
                                        ((TextView)findViewById(R.id.tv_status)).setText(getString(R.string.smrz_5));
                                        ((TextView)findViewById(R.id.tv_status)).setTextColor(Color.parseColor("#f94c48"));
                                        setUi1();
                                        break;
                                    case 0:
                                        ((TextView)findViewById(R.id.tv_status)).setText(getString(R.string.smrz_6));
                                        setUi();
                                        break;
                                    case 1:
                                        ((TextView)findViewById(R.id.tv_status)).setText(getString(R.string.smrz_7));
                                        setUi();
                                        break;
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
