/*
 * Declares an empty activity that runs BaseActivity's onCreate and sets no layout of its own.
 */
package com.evlebex.dlw.mystore_user.ui.activity;

import android.os.Bundle;

import com.evlebex.dlw.mystore_user.base.BaseActivity;

public class MerchantsMapActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
