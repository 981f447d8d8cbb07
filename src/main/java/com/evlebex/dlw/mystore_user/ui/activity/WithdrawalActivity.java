/*
 * Collects a withdrawal request (bank name, holder name, account number and amount) and posts it
 * for the logged-in member. The response goes to the callback built in initStringCallBack, which
 * shows the server's message. On success it sends message 6 through MessageManager and closes the
 * screen. The callback must exist before the button can be pressed, because withdrawal() passes it
 * to postJson.
 */
package com.evlebex.dlw.mystore_user.ui.activity;

import and.utils.activity_fragment_ui.ToastUtils;
import and.utils.data.file2io2data.SharedUtils;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.Util.MessageManager;
import com.evlebex.dlw.mystore_user.base.BaseActivity;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawalActivity extends BaseActivity {

    /**
     * Intent extra key under which the caller passes the balance as a string; it is read once in
     * onCreate and used only in the amount field's hint.
     */
    public static final String BANLANCE = "banlance";
    private String mBanlance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal);
        ((RelativeLayout) findViewById(R.id.titlebar)).setBackgroundColor(Color.WHITE);
        setTitleBar(R.string.yetx);

        // Runs before the button listener is attached, so mStringCallback is already set when
        // withdrawal() hands it to postJson.
        initStringCallBack();

        // If the caller omitted the extra this is null, and string concatenation puts the text
        // null into the hint.
        mBanlance = getIntent().getStringExtra(BANLANCE);
        ((EditText) findViewById(R.id.dqye)).setHint(getString(R.string.txje1)+mBanlance);

        findViewById(R.id.qrcz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                withdrawal();
            }
        });

    }

    /**
     * Checks the fields in a fixed order (bank name, holder, account, amount) and toasts only the
     * first empty one. The request is sent only when all four are non-empty, and the amount goes
     * out exactly as typed.
     */
    private void withdrawal() {
        String bankName = ((EditText) findViewById(R.id.bankname)).getText().toString();
        String name  = ((EditText) findViewById(R.id.name)).getText().toString();
        String account = ((EditText) findViewById(R.id.account)).getText().toString();
        String withdrawalMoney = ((EditText) findViewById(R.id.dqye)).getText().toString();
        if (TextUtils.isEmpty(bankName)) {
            ToastUtils.showShort(this,R.string.yhxm);
        }else if (TextUtils.isEmpty(name)) {
            ToastUtils.showShort(this,R.string.skrxmbkwk);
        }else if (TextUtils.isEmpty(account)) {
            ToastUtils.showShort(this,R.string.yhkhbkwk);
        }else if (TextUtils.isEmpty(withdrawalMoney)) {
            ToastUtils.showShort(this,R.string.txjebkwk);
        }else {
            HashMap<String, String> parmas = new HashMap<>();
            parmas.put("MemberId", SharedUtils.getMemberId());
            parmas.put("Quota", withdrawalMoney);
            parmas.put("BankName", bankName);
            parmas.put("BankAcount", account);
            parmas.put("Holders", name);
            // Request id 23 is what onResponse switches on to recognise this reply.
            postJson(parmas, "https://api.store.example/Finance/WithdrawCashDetail", mStringCallback, 23);
        }

    }
    private void initStringCallBack() {
        mStringCallback = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Every network failure gives the same toast and nothing is retried; the form
                // stays filled in.
                ToastUtils.showShort(WithdrawalActivity.this, R.string.wlyc);
            }

            @Override
            public void onResponse(String response, int id) {
                switch (id) {
                    case 23:
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The server's msg is shown for both success and failure replies; only
                            // a true succ closes the screen.
                            ToastUtils.showShort(WithdrawalActivity.this,jsonObject.optString("msg"));
                            if (jsonObject.optBoolean("succ")) {
                                // Message 6 goes out before finish(), so registered handlers hear
                                // about the withdrawal even though this activity is closing.
                                MessageManager.getInstance().sendMessage(6,new Object());
                                WithdrawalActivity.this.finish();
                            }

                        } catch (JSONException e) {
                            // A reply that is not valid JSON is only logged, and the screen stays
                            // open with no toast.
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
    }
}
