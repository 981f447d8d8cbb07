/*
 * Title-only screen for opening a sharing business on the shared plain layout; BaseActivity wires
 * its back button.
 */
package com.evlebex.dlw.mystore_user.ui.activity;

import android.os.Bundle;

import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.base.BaseActivity;

/**
 * 开通共享商家
 */
public class PayForOpenSharingBusinessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);
        setTitleBar(R.string.ktgxs);
    }
}
