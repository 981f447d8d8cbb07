/*
 * Lets the member buy a number of option units. Creation fires two GET requests: one for the
 * current price and remaining count (id 42) and one for the member's card (id 41). Both are
 * answered by one shared StringCallback that dispatches on the request id. A text watcher
 * recomputes the total on the pay button from the cached price, and three rows set mPayType. The
 * pay button checks the quantity against the cached surplus before posting the purchase (id 48),
 * whose successful reply closes the screen and broadcasts message 22.
 */
package com.evlebex.dlw.mystore_user.ui.activity;

import and.utils.activity_fragment_ui.ToastUtils;
import and.utils.data.file2io2data.SharedUtils;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.Util.MessageManager;
import com.evlebex.dlw.mystore_user.Util.TimeUtil;
import com.evlebex.dlw.mystore_user.base.BaseActivity;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 期权认购
 */

public class OptionsSubscribeActivity extends BaseActivity {
    private JSONObject mOptionsJson;
    /**
     * Filled by the id 42 reply; stays 0 until then, so the button total reads 0 for any quantity.
     */
    private double mOptionPrice;
    /**
     * Remaining count from the id 42 reply; while it is still 0, any positive quantity is rejected
     * as too large.
     */
    private int mOptionsSurplus;
    /**
     * Card returned by the id 41 reply; while null, postOptionsAdditional returns without sending
     * anything.
     */
    private JSONObject mDirectorCardJsonObject;
    /**
     * Defaults to 0, the same value the balance row sets, so a purchase made without tapping a row
     * posts PayType 0.
     */
    private int mPayType;
    /**
     * Last total computed by the text watcher; it is only shown on the button.
     */
    private double mNeedPayMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options_subscribe);
        findViewById(R.id.titlebar).setBackgroundColor(Color.WHITE);
        setTitleBar(R.string.qqrg);
        // Must run before the two requests, because each call passes the current mStringCallback
        // reference; done later, they would capture the old value.
        initStringCallBack();
        getOptionsPrice();
        getMyDirectorCard();
        setOnClickListener();
    }

    private void setOnClickListener() {
        ((EditText) findViewById(R.id.et_dskkh)).addTextChangedListener(new TextWatcher() {
            String inputString;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the whole current text so afterTextChanged can compute from it; it is
                // empty after the field is cleared.
                inputString = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(inputString)) {
                    ((Button) findViewById(R.id.btn)).setText("￥0" + getString(R.string.qrzf));
                } else {
                    // The quantity times the unit price, e.g. price 1.5 and input "4" give 6.0,
                    // shown as "￥6.0" followed by the qrzf string.
                    mNeedPayMoney = mOptionPrice * Long.valueOf(inputString);
                    ((Button) findViewById(R.id.btn)).setText("￥" + mNeedPayMoney + getString(R.string.qrzf));
                }
            }
        });
        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String buyNum = ((EditText) findViewById(R.id.et_dskkh)).getText().toString();
                // Checks run in order: empty, zero, above surplus. With a surplus of 10, an input
                // of 12 shows the third toast and sends nothing.
                if (TextUtils.isEmpty(buyNum)) {
                    ToastUtils.showShort(OptionsSubscribeActivity.this, R.string.qqslbkwk);
                } else {
                    if (Integer.valueOf(buyNum) == 0) {
                        ToastUtils.showShort(OptionsSubscribeActivity.this, R.string.qqslbkwl);
                    } else {
                        if (Integer.valueOf(buyNum) > mOptionsSurplus) {
                            ToastUtils.showShort(OptionsSubscribeActivity.this, R.string.qqslbkdysysl);
                        } else {
                            postOptionsAdditional(Long.valueOf(buyNum));
                        }
                    }
                }
            }
        });
        findViewById(R.id.rl_zfb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns every icon off first, so only the tapped row's icon ends up on; the same
                // holds for the other two rows.
                setAllViewNoSelect();
                ((ImageView) findViewById(R.id.iv_zfb)).setImageResource(R.drawable.ico_xz_on);
                mPayType = 2;
            }
        });
        findViewById(R.id.rl_wxfb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAllViewNoSelect();
                ((ImageView) findViewById(R.id.iv_weixin1)).setImageResource(R.drawable.ico_xz_on);
                mPayType = 1;
            }
        });
        findViewById(R.id.rl_yefb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAllViewNoSelect();
                ((ImageView) findViewById(R.id.iv_yezf)).setImageResource(R.drawable.ico_xz_on);
                mPayType = 0;
            }
        });
    }

    private void setAllViewNoSelect() {
        ((ImageView) findViewById(R.id.iv_zfb)).setImageResource(R.drawable.ico_xz_off);
        ((ImageView) findViewById(R.id.iv_weixin1)).setImageResource(R.drawable.ico_xz_off);
        ((ImageView) findViewById(R.id.iv_yezf)).setImageResource(R.drawable.ico_xz_off);
    }

    private void getOptionsPrice() {
        final HashMap<String, String> parmas = new HashMap<>();
        // The only parameter is dt, the current time in milliseconds as a string, formatted by
        // TimeUtil.stampToDate2.
        parmas.put("dt", TimeUtil.stampToDate2(System.currentTimeMillis() + ""));
        getRequest(parmas, "https://api.shop-backend.example/Api/Options/GetOptionsPrice", mStringCallback, 42);
    }

    private void getMyDirectorCard() {
        final HashMap<String, String> parmas = new HashMap<>();
        // The member id goes into the path, so the parameter map is empty.
        getRequest(parmas, "https://api.shop-backend.example/Api/Options/GetMyCard/" + SharedUtils.getMemberId(), mStringCallback, 41);
    }

    private void postOptionsAdditional(long num) {
        if (mDirectorCardJsonObject == null) {
            return;
        }
        final HashMap<String, String> parmas = new HashMap<>();
        // The card Id, quantity and pay type are sent as strings in a JSON body; the reply comes
        // back to the shared callback as id 48.
        parmas.put("CardId", mDirectorCardJsonObject.optString("Id"));
        parmas.put("Total", num + "");
        parmas.put("PayType", mPayType + "");
        postJson(parmas, "https://api.shop-backend.example/Api/Options/PostOptionsAdditional/", mStringCallback, 48);
    }

    private void initStringCallBack() {
        mStringCallback = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                // Each request tags its reply with an id: 41 is the card, 42 is price and surplus,
                // 48 is the purchase result.
                switch (id) {
                    case 41:
                        try {
                            // If parsing fails the card stays null, and the pay button then does
                            // nothing.
                            mDirectorCardJsonObject = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 48:
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject != null) {
                                // Msg is shown whatever the outcome; only when Suc is true does
                                // the screen close and message 22 go to the handlers registered
                                // with MessageManager.
                                ToastUtils.showShort(OptionsSubscribeActivity.this, jsonObject.optString("Msg"));
                                if (jsonObject.optBoolean("Suc")) {
                                    finish();
                                    MessageManager.getInstance().sendMessage(22, new Object());
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 42:
                        try {
                            mOptionsJson = new JSONObject(response);
                            JSONObject optionsJsonObject = mOptionsJson.optJSONObject("Options");
                            JSONObject optionsPriceJsonObject = mOptionsJson.optJSONObject("OptionsPrice");
                            // Surplus comes from the nested Options object and Price from the
                            // nested OptionsPrice object; the two labels are then filled from
                            // these cached values.
                            mOptionsSurplus = optionsJsonObject.optInt("Surplus");
                            mOptionPrice = optionsPriceJsonObject.optDouble("Price");
                            ((TextView) findViewById(R.id.optionSurplus)).setText(mOptionsSurplus + getString(R.string.fen1));
                            ((TextView) findViewById(R.id.optionPrice)).setText(getString(R.string.dqmfgz1) + mOptionPrice);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
    }
}
