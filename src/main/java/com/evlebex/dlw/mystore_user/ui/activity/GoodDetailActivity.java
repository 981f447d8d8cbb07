/*
 * Shows one product fetched by id, lets the user pick a purchase quantity, and hands the product
 * and quantity to the order confirmation screen. onCreate reads the id from the launching intent,
 * wires the buttons, and builds the response callback before sending the request, because the
 * request carries that callback. The parsed product is kept in mGoodJsonObject, which the network
 * response fills and the buy button reads. A handler registered with MessageManager lets another
 * screen close this one, and onDestroy removes it.
 */
package com.evlebex.dlw.mystore_user.ui.activity;

import and.utils.activity_fragment_ui.ToastUtils;
import and.utils.data.file2io2data.SharedUtils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.Util.MessageManager;
import com.evlebex.dlw.mystore_user.Util.SimpleDraweeViewUtil;
import com.evlebex.dlw.mystore_user.base.BaseActivity;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodDetailActivity extends BaseActivity {

    /**
     * Intent extra key under which the caller passes the product id, which is then sent as the
     * "id" request parameter.
     */
    public static final String GOOD_ID = "goodId";
    private String mGoodId;
    /**
     * Stays null until the product response is parsed, and the buy button does nothing while it is
     * null.
     */
    private JSONObject mGoodJsonObject;
    private Handler mHandler;
    /**
     * Quantity shown in mBuyNumTv; it starts at 1 and the minus button never takes it below 1.
     */
    private int mBuyNum = 1;
    private TextView mBuyNumTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gooddetail);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mGoodId = getIntent().getStringExtra(GOOD_ID);

        // Must run before any quantity click so that mBuyNumTv is set.
        setOnClicklistener();

        initStringCallBack();

        getProductById();
        //接受通知，收到后关闭此页面
        MessageManager.getInstance().addHandler(mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 21:
                        finish();
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //移除handler
        MessageManager.getInstance().removeHandler(mHandler);
    }

    //获取产品
    private void getProductById() {
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("id", mGoodId);
        // 31 is the id that onResponse switches on to recognise this reply.
        getRequest(parmas, "https://web.mystore.example/api/product/GetProductById", mStringCallback, 31);
    }

    //点击事件
    private void setOnClicklistener() {
        mBuyNumTv = (TextView) findViewById(R.id.tv_num);
        //减
        findViewById(R.id.tv_jian).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At 1 a press leaves the count at 1, so the shown text is simply rewritten with
                // the same value.
                if (mBuyNum > 1) {
                    mBuyNum--;
                }
                //设置数量
                mBuyNumTv.setText(mBuyNum + "");
            }
        });
        //加
        findViewById(R.id.tv_jia).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBuyNum++;
                //设置数量
                mBuyNumTv.setText(mBuyNum + "");
            }
        });
        //立即购买
        findViewById(R.id.btn_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    if (SharedUtils.isLogin()) {
                        // 产品尚未加载完成
                        if (mGoodJsonObject == null) {
                            return;
                        }
                        // Writes the quantity into the product JSON itself, replacing any earlier
                        // BuyNum, so the order screen receives the product and the count as one
                        // string under "goodJson".
                        mGoodJsonObject.put("BuyNum", mBuyNum);
                        Intent intent = new Intent(GoodDetailActivity.this, EnsureOrderActivity.class);
                        intent.putExtra("goodJson", mGoodJsonObject.toString());
                        startActivity(intent);
                    } else {
                        // Without a login the user is sent to LoginActivity instead, and nothing
                        // is bought.
                        ToastUtils.showShort(GoodDetailActivity.this, R.string.qxdl);
                        startActivity(new Intent(GoodDetailActivity.this, LoginActivity.class));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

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
                    case 31:
                        try {
                            // Replaces any earlier product object; optString below yields an empty
                            // string for a missing field, so absent keys show as blank text.
                            mGoodJsonObject = new JSONObject(response);
                            // ImgUrl is treated as a path relative to the site root and is joined
                            // onto it.
                            SimpleDraweeViewUtil.setNetWorkImage(((SimpleDraweeView) findViewById(R.id.iv_buiness)),
                                    "http://web.mystore.example/" + mGoodJsonObject.optString("ImgUrl"));
                            ((TextView) findViewById(R.id.name)).setText(mGoodJsonObject.optString("Name"));
                            ((TextView) findViewById(R.id.money)).setText("￥" + mGoodJsonObject.optString("MemberPrice"));
                            ((TextView) findViewById(R.id.num)).setText(getString(R.string.ys) + mGoodJsonObject.optString("SalesNum"));
                            ((WebView) findViewById(R.id.webview)).loadDataWithBaseURL(null, mGoodJsonObject.optString("Content"), "text/html", "UTF-8", null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
    }
}
