/*
 * Parses the "jsonString" extra and shows the member's Nickname and Name separated by a space;
 * missing fields are empty, and unparsable text leaves tv unchanged.
 */
package com.evlebex.dlw.mystore_user.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.base.BaseActivity;

/**
 * 期权转让：显示转让给的会员
 */
public class TransferOptionsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);
        setTitleBar(R.string.qqzr);
        try {
            JSONObject member = new JSONObject(getIntent().getStringExtra("jsonString"));
            ((TextView) findViewById(R.id.tv)).setText(member.optString("Nickname") + " " + member.optString("Name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
