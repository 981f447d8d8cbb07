/*
 * Parses the "goodJson" extra and shows the item name and quantity, e.g. {"Name":"Tea","BuyNum":2}
 * becomes "Tea × 2".
 */
package com.evlebex.dlw.mystore_user.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.base.BaseActivity;

/**
 * 确认订单：显示要购买的商品和数量
 */
public class EnsureOrderActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);
        setTitleBar(R.string.qrdd);
        try {
            // A missing BuyNum shows as 0 and a missing Name as empty text; unparsable text is
            // caught and tv keeps its layout text.
            JSONObject good = new JSONObject(getIntent().getStringExtra("goodJson"));
            ((TextView) findViewById(R.id.tv)).setText(good.optString("Name") + " × " + good.optInt("BuyNum"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
