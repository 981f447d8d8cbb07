/*
 * Shows the payment title and the raw "scanResult" extra in tv, without parsing it.
 */
package com.evlebex.dlw.mystore_user.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.base.BaseActivity;

/**
 * 付款：显示扫码得到的商家
 */
public class PayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);
        setTitleBar(R.string.fk);
        ((TextView) findViewById(R.id.tv)).setText(getIntent().getStringExtra("scanResult"));
    }
}
