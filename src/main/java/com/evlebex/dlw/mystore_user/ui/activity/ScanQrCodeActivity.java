/*
 * Opens an activity that does only the base setup, with no layout or handlers of its own.
 */
package com.evlebex.dlw.mystore_user.ui.activity;

import android.os.Bundle;

import com.evlebex.dlw.mystore_user.base.BaseActivity;

public class ScanQrCodeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
