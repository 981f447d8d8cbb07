/*
 * Shows a screen with a WebView that loads one fixed news page and two buttons: bd opens
 * BindingDirectorCardActivity and zxbl opens OnLineTransactActivity. While the screen is alive, a
 * Handler is registered with the shared MessageManager, so another screen can close this one by
 * posting a message.
 */
package com.evlebex.dlw.mystore_user.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;

import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.Util.MessageManager;
import com.evlebex.dlw.mystore_user.base.BaseActivity;

public class MyDirectorCardActivitty extends BaseActivity {

    private Handler mHandler;
    private WebView mWebview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_director_card);
        setTitleBar(R.string.wdddsk);


        findViewById(R.id.bd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyDirectorCardActivitty.this,BindingDirectorCardActivity.class));
            }
        });
        findViewById(R.id.zxbl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyDirectorCardActivitty.this,OnLineTransactActivity.class));
            }
        });

        // The handler is kept in mHandler so that onDestroy can pass the same instance to
        // removeHandler. A message whose what is 21 finishes this activity, and any other what
        // value is ignored.
        MessageManager.getInstance().addHandler(mHandler = new Handler(){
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

        mWebview = (WebView) findViewById(R.id.webview);

        mWebview.loadUrl("http://web.shop.example/Api/NewsAPI/GetNewsList/23");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops MessageManager from holding, and sending messages to, a handler
        // whose activity is already destroyed.
        MessageManager.getInstance().removeHandler(mHandler);
    }
}
