/*
 * Lets the user put part of their held coins up for sale by entering a count and a unit price,
 * showing a live order total and a tiered service fee, and posting the order after confirmation.
 * On start, two GET requests run in a fixed chain: the already-entrusted count arrives first, then
 * the held balance, from which the sale limit is derived. Both text watchers share the count,
 * price and balance fields to recompute the total and fee whenever both inputs are filled. The
 * confirm dialog checks the inputs against that limit before posting, and one shared callback
 * routes each reply by its request id.
 */
package com.evlebex.dlw.mystore_user.ui.activity;

import and.utils.activity_fragment_ui.ToastUtils;
import and.utils.data.check.EmptyCheck;
import and.utils.data.file2io2data.SharedUtils;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.Util.MessageManager;
import com.evlebex.dlw.mystore_user.base.BaseActivity;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.NumberFormat;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class TrusteeshipVCionActivity extends BaseActivity {

    private EditText mSaleNumEt;
    /**
     * Count parsed from the count field, and 0 while that field is empty; the price watcher and
     * the post read it.
     */
    private int mSaleNum;
    private EditText mSalePriceEt;
    private double mSalePrice;
    private TextView mServiceFeeTv;
    private double mOrderPrice;
    private double mServiceFee;
    /**
     * Fee rate picked from the ratio of sale count to held balance: 0.2, 0.15 or 0.1.
     */
    private double mServiceFeeproportion;
    private JSONObject mVCoinjsonObject;
    /**
     * Held balance from the id-10 reply; it stays 0 until that reply arrives.
     */
    private double mVCoinNum;
    /**
     * Count already in trusteeship from the id-63 reply, subtracted when the sale limit is
     * computed.
     */
    private int mTrusteeshipedVCionNum;
    /**
     * Whole-number sale limit; it stays 0 until the id-10 reply, so confirming earlier only shows
     * the first dialog toast.
     */
    private double mMaxSaleNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trusteeship_vcion);
        setTitleBar(R.string.tgvjb);
        initView();
        initStringCallBack();
        // Starts the chain 63 → 10, so the entrusted count is set before the limit that subtracts
        // it is computed.
        getWTradeNumberByUserId();
    }

    private void initView() {
        mSaleNumEt = (EditText) findViewById(R.id.csvjbsl);
        mSalePriceEt = (EditText) findViewById(R.id.csjg);
        mServiceFeeTv = (TextView) findViewById(R.id.fwf);
        mSaleNumEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty count resets it to 0 and hides the fee line, leaving the last total
                // text as it was.
                if (TextUtils.isEmpty(s.toString())) {
                    mSaleNum = 0;
                    mServiceFeeTv.setVisibility(View.GONE);
                } else {
                    mSaleNum = Integer.valueOf(s.toString());
                    // The fee is shown only when the price field is also filled; otherwise only
                    // the count is stored.
                    if (!EmptyCheck.isEmpty(mSalePriceEt.getText().toString())) {
                        mServiceFeeTv.setVisibility(View.VISIBLE);
                        // The int count is widened to double before dividing: 60 of 100 held gives
                        // 0.6.
                        double proportion = mSaleNum / mVCoinNum;
                        // Negated tests: a ratio in [0.5, 0.7] takes 0.2 and one in [0.2, 0.5)
                        // takes 0.15; anything else, above 0.7 or below 0.2, takes 0.1. A NaN
                        // ratio (0 of 0) passes both negated tests and takes 0.2.
                        if (!(proportion < 0.5) && !(proportion > 0.7)) {
                            mServiceFeeproportion = 0.2;
                        } else if (!(proportion < 0.2) && proportion < 0.5) {
                            mServiceFeeproportion = 0.15;
                        } else {
                            mServiceFeeproportion = 0.1;
                        }

                        // For example, 60 coins at 2.5 give a total of 150.0, and at rate 0.2 a
                        // fee of 30.0.
                        mOrderPrice = mSalePrice * mSaleNum;
                        mServiceFee = mOrderPrice * mServiceFeeproportion;
                        ((TextView) findViewById(R.id.allprice)).setText("¥" + mOrderPrice);
                        // The fee is shown with at most two decimals, but the total is shown as
                        // raw double text.
                        NumberFormat nf = NumberFormat.getNumberInstance();
                        nf.setMaximumFractionDigits(2);
                        mServiceFeeTv.setText(getString(R.string.smcgh) + nf.format(mServiceFee) + getString(R.string.smcgh1));
                        System.out.println("====>mServiceFeeproportion:" + mServiceFeeproportion);
                        System.out.println("====>mServiceFee:" + mServiceFee);
                    }
                }
            }
        });
        mSalePriceEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A lone "." is treated as empty so that typing the start of a decimal such as
                // ".5" does not reach Double.valueOf.
                if (TextUtils.isEmpty(s.toString()) || ".".equals(s.toString())) {
                    mSalePrice = 0;
                    mServiceFeeTv.setVisibility(View.GONE);
                } else {
                    mSalePrice = Double.valueOf(s.toString());
                    if (!EmptyCheck.isEmpty(mSaleNumEt.getText().toString())) {
                        mServiceFeeTv.setVisibility(View.VISIBLE);
                        // Same tiering as the count watcher, using the count that watcher last
                        // stored.
                        double proportion = mSaleNum / mVCoinNum;
                        if (!(proportion < 0.5) && !(proportion > 0.7)) {
                            mServiceFeeproportion = 0.2;
                        } else if (!(proportion < 0.2) && proportion < 0.5) {
                            mServiceFeeproportion = 0.15;
                        } else {
                            mServiceFeeproportion = 0.1;
                        }
                        mOrderPrice = mSalePrice * mSaleNum;
                        mServiceFee = mOrderPrice * mServiceFeeproportion;
                        NumberFormat nf = NumberFormat.getNumberInstance();
                        nf.setMaximumFractionDigits(2);
                        ((TextView) findViewById(R.id.allprice)).setText("¥" + mOrderPrice);
                        mServiceFeeTv.setText(getString(R.string.smcgh) + nf.format(mServiceFee) + getString(R.string.smcgh1));
                        System.out.println("====>mServiceFeeproportion:" + mServiceFeeproportion);
                        System.out.println("====>mServiceFee:" + mServiceFee);
                    }
                }
            }
        });
        findViewById(R.id.qrtg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog();
            }
        });
    }

    /**
     * The checks run in order (limit below 1, empty count, empty price, count above limit, count
     * below 1), and the first match shows its toast; only when none match is the order posted.
     */
    protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage("确认托管V金币吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (mMaxSaleNum< 1) {
                    ToastUtils.showShort(mActivity, R.string.ndqktgdvjbw0);
                } else if (TextUtils.isEmpty(mSaleNumEt.getText().toString())) {
                    ToastUtils.showShort(mActivity, R.string.tgvjbslbuwk);
                } else if (TextUtils.isEmpty(mSalePriceEt.getText().toString())) {
                    ToastUtils.showShort(mActivity, R.string.tgvjblgbuwk);
                } else if (mSaleNum > mMaxSaleNum) {
                    // The limit is a double, so it is printed with a decimal part, for example
                    // "50.0".
                    ToastUtils.showShort(mActivity, getString(R.string.zdsc) + mMaxSaleNum + getString(R.string.gvjb));
                } else if (mSaleNum < 1) {
                    ToastUtils.showShort(mActivity, getString(R.string.zssc));
                } else {
                    postAddWTrade();
                }
            }
        });

        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    private void getUserWRecord() {
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("userId", SharedUtils.getMemberId());
        // Reply id 10 fills the held balance and the sale limit.
        getRequest(parmas, "https://web.shop.example/business/GetUserWDetails", mStringCallback, 10);
    }

    private void getWTradeNumberByUserId() {
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("userId", SharedUtils.getMemberId());
        // Reply id 63 carries the entrusted count as a bare integer string.
        getRequest(parmas, "https://web.shop.example/Api/WTrade/GetWTradeNumberByUserId", mStringCallback, 63);
    }

    private void postAddWTrade() {
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("UserId", SharedUtils.getMemberId());
        // Number, Price and TotalPrice are sent as Java string forms of the values the watchers
        // last stored, so a price of 2.5 goes as "2.5" and a total of 150 as "150.0".
        parmas.put("Number", mSaleNum + "");
        parmas.put("Price", mSalePrice + "");
        parmas.put("TotalPrice", mOrderPrice + "");
        parmas.put("Status", 0 + "");
        postJson(parmas, "https://web.shop.example/Api/WTrade/PostAddWTrade", mStringCallback, 62);
        // The loading dialog is shown after the post is queued; onAfter dismisses it for every
        // request id.
        mLoadingDiaolg.show();
    }

    private void initStringCallBack() {
        mStringCallback = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.showShort(mActivity, R.string.wlyc);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                // This runs after both success and error, and also for the GET requests that never
                // show the dialog.
                mLoadingDiaolg.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                switch (id) {
                    case 10:
                        try {
                            mVCoinjsonObject = new JSONObject(response);
                            // optDouble gives NaN when the field is missing, which then carries
                            // into both the ratio and the limit.
                            mVCoinNum = mVCoinjsonObject.optDouble("持有W币");
                            // At most 70% of the held coins, minus those already in trusteeship
                            mMaxSaleNum = Math.floor(mVCoinjsonObject.optDouble("持有W币") * 0.7 - mTrusteeshipedVCionNum);
                            ((TextView) findViewById(R.id.csvjbsl)).setHint("您当前可转出红包数为：" + mMaxSaleNum);
                            System.out.println("====>mMaxSaleNum:"+mMaxSaleNum);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 63:
                        // Only after this value is stored is the balance request made, which keeps
                        // the limit formula's order of inputs.
                        mTrusteeshipedVCionNum = Integer.valueOf(response);
                        getUserWRecord();
                        break;
                    case 62:
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject != null) {
                                ToastUtils.showShort(mActivity, jsonObject.optString("msg"));
                                // The server's msg is toasted either way; only when succ is true
                                // are the other screens notified, the success screen opened and
                                // this one closed.
                                if (jsonObject.optBoolean("succ")) {
                                    MessageManager.getInstance().sendMessage(27, new Object());
                                    startActivity(new Intent(mActivity, BuyVcionSuccessActivity.class).putExtra("tishi", getString(R.string.tjcg)));
                                    finish();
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
