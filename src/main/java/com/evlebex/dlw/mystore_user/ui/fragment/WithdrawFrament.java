/*
 * Collects bank details and an amount and submits a withdrawal request for the stored member.
 * onCreateView wires the confirm button, builds the shared callback, then requests the account
 * balance (id 8) and the real-name verification record (id 60). The verification reply prefills
 * and locks the bank fields and sets mIsAuth, which withdrawal checks before anything else. The
 * balance reply writes the available amount into the amount field's hint. The submit reply (id 23)
 * shows the server message and closes the activity on success, and onAfter dismisses the loading
 * dialog after each request.
 */
package com.evlebex.dlw.mystore_user.ui.fragment;

import and.utils.activity_fragment_ui.ToastUtils;
import and.utils.data.file2io2data.SharedUtils;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.base.BaseFragment;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawFrament extends BaseFragment{

    /**
     * Holds the last account reply; it is read only inside the id 8 case.
     */
    private JSONObject mMemberJson;
    /**
     * Stays false until a verification reply with Status 1 arrives. Withdrawal is refused before
     * that reply, or when verification has any other status.
     */
    private boolean mIsAuth;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mFragmentView = View.inflate(mActivity, R.layout.fragment_withdraw, null);
        mFragmentView.findViewById(R.id.qrcz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                withdrawal();
            }
        });
        initStringCallBack();
        getAccountInformation();
        getUserRealNameAuth();
        return mFragmentView;
    }

    //————————————————————提现———————————————————————————
    private void withdrawal() {
        // All four fields are read up front. The checks run in order, and the first one that fails
        // shows its toast and stops the submit.
        String bankName = ((EditText) mFragmentView.findViewById(R.id.bankname)).getText().toString();
        String name = ((EditText) mFragmentView.findViewById(R.id.name)).getText().toString();
        String account = ((EditText) mFragmentView.findViewById(R.id.account)).getText().toString();
        String withdrawalMoney = ((EditText) mFragmentView.findViewById(R.id.dqye)).getText().toString();
        if (!mIsAuth) {
            ToastUtils.showShort(mActivity, R.string.smrzwtgwftx);
        } else if (TextUtils.isEmpty(bankName)) {
            ToastUtils.showShort(mActivity, R.string.yhxm);
        } else if (TextUtils.isEmpty(name)) {
            ToastUtils.showShort(mActivity, R.string.skrxmbkwk);
        } else if (TextUtils.isEmpty(account)) {
            ToastUtils.showShort(mActivity, R.string.yhkhbkwk);
        } else if (TextUtils.isEmpty(withdrawalMoney)) {
            ToastUtils.showShort(mActivity, R.string.txjebkwk);
        } else {
            HashMap<String, String> parmas = new HashMap<String, String>();
            parmas.put("MemberId", SharedUtils.getMemberId());
            parmas.put("Quota", withdrawalMoney);
            parmas.put("BankName", bankName);
            parmas.put("BankAcount", account);
            parmas.put("Holders", name);
            // Posted as JSON with id 23. The loading dialog shown next is dismissed in onAfter
            // once the call ends, whether it succeeded or failed.
            postJson(parmas, "https://web.shop-host.example/Finance/WithdrawCashDetail", mStringCallBack, 23);
            mLoadingDiaolg.show();
        }
    }
    //————————————————————获取用户实名认证的信息———————————————————————
    private void getUserRealNameAuth() {
        HashMap<String, String> parmas = new HashMap<String, String>();
        parmas.put("userId", SharedUtils.getMemberId());
        // Id 60 routes the reply to the branch that prefills the bank fields.
        getRequest(parmas, "https://web.shop-host.example/Api/Member/GetUserRealNameAuth", mStringCallBack, 60);
    }
    //————————————————————网络请求——————————————————————————————————
    private void getAccountInformation() {
        HashMap<String, String> parmas = new HashMap<String, String>();
        System.out.println("====>url:https://web.shop-host.example/Account/GetAccount/" + SharedUtils.getMemberId());
        // The member id is part of the path rather than a parameter, so the map is sent empty. Id
        // 8 selects the balance branch.
        getRequest(parmas, "https://web.shop-host.example/Account/GetAccount/" + SharedUtils.getMemberId(), mStringCallBack, 8);
    }
    //————————————————————初始化StringCallBack————————————————————————————————————
    private void initStringCallBack() {
        mStringCallBack = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Every failed request shows the same network-error toast, whatever its id.
                ToastUtils.showShort(mActivity, R.string.wlyc);
            }

            @Override
            public void onResponse(String response, int id) {
                switch (id) {
                    case 23:
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            ToastUtils.showShort(mActivity, jsonObject.optString("msg"));
                            // The server message is shown in both cases; only a true succ closes
                            // the host activity.
                            if (jsonObject.optBoolean("succ")) {
                                mActivity.finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 8:
                        try {
                            mMemberJson = new JSONObject(response);
                            // When IsShare is true, the hint shows Balance as given. Otherwise it
                            // shows Balance minus ShareBalance, e.g. 100 and 30 give 70.0.
                            if (mMemberJson.optBoolean("IsShare")) {
                                ((EditText) mFragmentView.findViewById(R.id.dqye)).setHint(getString(R.string.txje1) + mMemberJson.optString("Balance"));
                            } else {
                                ((EditText) mFragmentView.findViewById(R.id.dqye)).setHint(getString(R.string.txje1) + (mMemberJson.optDouble("Balance") - mMemberJson.optDouble("ShareBalance")));  // 当前余额
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 60:
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Each field is filled and then disabled, so the user cannot edit the
                            // prefilled bank details before submitting.
                            if (jsonObject != null) {
                                ((EditText) mFragmentView.findViewById(R.id.bankname)).setText(jsonObject.optString("BankName"));
                                ((EditText) mFragmentView.findViewById(R.id.bankname)).setEnabled(false);
                                ((EditText) mFragmentView.findViewById(R.id.name)).setText(jsonObject.optString("RealName"));
                                ((EditText) mFragmentView.findViewById(R.id.name)).setEnabled(false);
                                ((EditText) mFragmentView.findViewById(R.id.account)).setText(jsonObject.optString("BankAccount"));
                                ((EditText) mFragmentView.findViewById(R.id.account)).setEnabled(false);
                                ((EditText) mFragmentView.findViewById(R.id.khzh)).setText(jsonObject.optString("Subbranch"));
                                ((EditText) mFragmentView.findViewById(R.id.khzh)).setEnabled(false);
                                // Any other Status leaves mIsAuth false, which keeps withdrawals
                                // blocked.
                                if (jsonObject.optInt("Status") == 1) mIsAuth = true; // 认证已审核通过
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                // Runs after both success and error for every id, including the two startup
                // fetches.
                mLoadingDiaolg.dismiss();
            }
        };
    }

}
