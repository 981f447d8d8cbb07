/*
 * Shows the transaction result title and puts the "tishi" extra in the tv view; setContentView
 * runs first so both views can be found.
 */
package com.evlebex.dlw.mystore_user.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.base.BaseActivity;

/**
 * 交易结果：显示传入的提示
 */
public class BuyVcionSuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);
        setTitleBar(R.string.jyjg);
        ((TextView) findViewById(R.id.tv)).setText(getIntent().getStringExtra("tishi"));
    }
}
