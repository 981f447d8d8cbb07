/*
 * Parses the "VcoinJsonString" extra as a JSON object and shows its Number and Price, each
 * followed by a unit string, on the plain layout.
 */
package com.evlebex.dlw.mystore_user.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.base.BaseActivity;

/**
 * 购买V币：显示选中的托管V币
 */
public class BuyVcoinActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);
        setTitleBar(R.string.gmvjb);
        try {
            // Missing keys show as empty text through optString; text that is not a JSON object is
            // caught and leaves tv as the layout defines it.
            JSONObject trade = new JSONObject(getIntent().getStringExtra("VcoinJsonString"));
            ((TextView) findViewById(R.id.tv)).setText(trade.optString("Number") + getString(R.string.ge) + " × "
                    + trade.optString("Price") + getString(R.string.yuan));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
