/*
 * Binds a card to the signed-in member. The button reads a card number and a password, stops with
 * a toast if either field is empty, and otherwise posts both fields with the member id as JSON
 * under request id 44. The shared callback toasts the server's message and, when the reply's
 * success flag is true, finishes the screen and broadcasts code 21.
 */
package com.evlebex.dlw.mystore_user.ui.activity;

import and.utils.activity_fragment_ui.ToastUtils;
import and.utils.data.file2io2data.SharedUtils;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.Util.MessageManager;
import com.evlebex.dlw.mystore_user.base.BaseActivity;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class BindingDirectorCardActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bingding_card);
        setTitleBar(R.string.bddsk);
        // The callback is assigned before the click listener, so mStringCallback is already set
        // when the button is first pressed.
        initStringCallBack();
        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String directorCardNum = ((EditText) findViewById(R.id.et_dskkh)).getText().toString();
                String directorCardPsw = ((EditText) findViewById(R.id.et_XHMM)).getText().toString();
                // TextUtils.isEmpty only rejects zero-length text, so a value of spaces passes.
                // The number is checked first, so when both fields are empty only the number toast
                // is shown.
                if (TextUtils.isEmpty(directorCardNum)) {
                    ToastUtils.showShort(BindingDirectorCardActivity.this, R.string.dskkhbkwk);
                    return;
                }
                if (TextUtils.isEmpty(directorCardPsw)) {
                    ToastUtils.showShort(BindingDirectorCardActivity.this, R.string.dskmmbkwk);
                    return;
                }
                HashMap<String, String> parmas = new HashMap<>();
                parmas.put("Holder", SharedUtils.getMemberId());
                parmas.put("Id", directorCardNum);
                parmas.put("Password", directorCardPsw);
                // Id 44 is the only case handled in onResponse.
                postJson(parmas, "https://shop.example/Api/Options/PostCardActivated", mStringCallback, 44);
            }
        });
    }

    private void initStringCallBack() {
        mStringCallback = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                switch (id) {
                    case 44:
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject != null) {
                                // This reply uses the keys "Msg" and "Suc". A missing "Suc" reads
                                // as false through optBoolean, so the screen stays open after the
                                // toast.
                                ToastUtils.showShort(BindingDirectorCardActivity.this, jsonObject.optString("Msg"));
                                if (jsonObject.optBoolean("Suc")) {
                                    // The screen is finished before code 21 is broadcast through
                                    // MessageManager.
                                    finish();
                                    MessageManager.getInstance().sendMessage(21, new Object());
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
    }
}
