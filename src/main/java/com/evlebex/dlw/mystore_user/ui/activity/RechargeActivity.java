/*
 * Title-only recharge screen on the shared plain layout; BaseActivity wires its back button.
 */
package com.evlebex.dlw.mystore_user.ui.activity;

import android.os.Bundle;

import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.base.BaseActivity;

/**
 * 充值
 */
public class RechargeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);
        setTitleBar(R.string.cz);
    }
}
