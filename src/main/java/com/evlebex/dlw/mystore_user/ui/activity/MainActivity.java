/*
 * Runs the app's main screen, where a bottom tab bar with three tabs switches fragments inside one
 * container and tabs 1 and 2 need a logged-in user. Tab changes, whether tapped or posted as
 * messages to the handler registered with MessageManager, all go through one selection listener
 * that hides every fragment and then shows the chosen one. A web view section loads a member page
 * and opens link taps in other activities. The back key asks for confirmation before the activity
 * finishes.
 */
package com.evlebex.dlw.mystore_user.ui.activity;

import and.utils.data.file2io2data.SharedUtils;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.Util.MessageManager;
import com.evlebex.dlw.mystore_user.base.BaseActivity;
import com.evlebex.dlw.mystore_user.ui.fragment.HomePageFragment;
import com.evlebex.dlw.mystore_user.ui.fragment.MeFragment;
import com.evlebex.dlw.mystore_user.ui.fragment.WCoinFragment;
import com.evlebex.dlw.mystore_user.widght.ColorProgressBar;
import com.evlebex.dlw.mystore_user.widght.TabBarView;

public class MainActivity extends BaseActivity {
    /**
     * Records which tab sent the user to login: 1 or 2 for those tabs, reset to 0 whenever tab 0
     * is shown. Being static, it outlives this activity instance.
     */
    public static int mNeedBackTag = 0;

    /**
     * Created in onCreate and registered with MessageManager, then unregistered in onDestroy, so
     * other code can switch tabs only while this activity exists.
     */
    public Handler mHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // the tabs' fragments are added again by onItemSelected, so none is restored here
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        initTabBarView();
        // Maps message codes to tabs: 0 and 10 select tab 0, 3 and 8 select tab 1, 4 selects tab
        // 2, and any other code is ignored. A request for tab 1 or 2 still passes the login check
        // in the selection listener.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                    case 10:
                        mTabBarView.selectItem(0);
                        break;
                    case 3:
                    case 8:
                        mTabBarView.selectItem(1);
                        break;
                    case 4:
                        mTabBarView.selectItem(2);
                        break;
                }
            }
        };
        MessageManager.getInstance().addHandler(mHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending messages are dropped first, so none reaches selectItem after the views are torn
        // down.
        mHandler.removeCallbacksAndMessages(null);
        MessageManager.getInstance().removeHandler(mHandler);
        MessageManager.getInstance().removeAllHandler();
    }

    /**
     * A new transaction is begun for each selection. dismissFragment adds its hide operations to
     * this field, so it must be assigned before that call.
     */
    private FragmentTransaction mFragmentTransaction;
    private TabBarView mTabBarView;
    private FragmentManager mFragmentManager;
    /**
     * The three fragments are created lazily on first selection and afterwards only hidden or
     * shown, never replaced, so each keeps its state across tab switches.
     */
    private Fragment mHomePageFragment;
    private WCoinFragment mWCoinFragment;
    private MeFragment mMeFragment;

    private void initTabBarView() {
        mFragmentManager = getSupportFragmentManager();
        mTabBarView = (TabBarView) findViewById(R.id.bottom_tab);
        final String[] tabTitles = getResources().getStringArray(R.array.tab_main_a);
        // Indexed by tab position, in parallel with tabTitles and the unselected array, so
        // tab_main_a must not have more than three entries.
        final int[] pictureIdsSelected = new int[]{R.drawable.ico_zy_yes, R.drawable.ico_wb_on, R.drawable.ico_wd_on};

        final int[] pictureIdsUnselected = new int[]{R.drawable.ico_zy_no, R.drawable.ico_wb_off, R.drawable.ico_wd_off};
        mTabBarView.setAdapter(new TabBarView.TabBarAdapter() {
            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public View getOnView(int position, View convertView) {
                // A view passed in by the tab bar is reused and only its icon, text and colour are
                // reset.
                if (convertView == null) {
                    convertView = View.inflate(MainActivity.this, R.layout.item_bottom_tab, null);
                }
                ImageView iv = (ImageView) convertView.findViewById(R.id.iv);
                iv.setImageResource(pictureIdsSelected[position]);
                TextView tv = (TextView) convertView.findViewById(R.id.tv);
                tv.setText(tabTitles[position]);
                tv.setTextColor(Color.parseColor("#DEAD64"));
                return convertView;
            }

            @Override
            public View getOffView(int position, View convertView) {
                if (convertView == null) {
                    convertView = View.inflate(MainActivity.this, R.layout.item_bottom_tab, null);
                }
                ImageView iv = (ImageView) convertView.findViewById(R.id.iv);
                iv.setImageResource(pictureIdsUnselected[position]);
                TextView tv = (TextView) convertView.findViewById(R.id.tv);
                tv.setText(tabTitles[position]);
                tv.setTextColor(Color.parseColor("#8D8D99"));
                return convertView;
            }

            @Override
            public void onFocus(View v, boolean hasFocus) {
            }
        });
        mTabBarView.setOnItemSelectedListener(new TabBarView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                mFragmentTransaction = mFragmentManager.beginTransaction();
                // Hides every fragment already created, plus the web section, so exactly one
                // fragment is shown after the commit.
                dismissFragment();
                switch (position) {
                    case 0:
                        if (mHomePageFragment == null) {
                            mHomePageFragment=new HomePageFragment();
                            mFragmentTransaction.add(R.id.fl_fragment,mHomePageFragment);
                            mFragmentTransaction.show(mHomePageFragment);
                        } else {
                            mFragmentTransaction.show(mHomePageFragment);
                        }
                        mNeedBackTag = 0;
                        break;
                    case 1:
                        // When no user is logged in, the method returns before commit, so the
                        // queued hides are dropped and the current fragment stays visible. For
                        // example, a logged-out tap on tab 1 sets the tag to 1, opens
                        // LoginActivity and moves the bar back to tab 0.
                        if (SharedUtils.isLogin()) {
                            if (mWCoinFragment==null) {
                                mWCoinFragment=new WCoinFragment();
                                mFragmentTransaction.add(R.id.fl_fragment,mWCoinFragment);
                                mFragmentTransaction.show(mWCoinFragment);
                            } else {
                                mFragmentTransaction.show(mWCoinFragment);
                            }
                        } else {
                            mNeedBackTag = 1;
                            startActivity(new Intent(MainActivity.this, LoginActivity.class));
                            mTabBarView.selectItem(0);
                            return;
                        }
                        break;
                    case 2:
                        if (SharedUtils.isLogin()) {
                           if (mMeFragment==null){
                               mMeFragment=new MeFragment();
                               mFragmentTransaction.add(R.id.fl_fragment,mMeFragment);
                               mFragmentTransaction.show(mMeFragment);
                           }else {
                               mFragmentTransaction.show(mMeFragment);
                           }
                        } else {
                            mNeedBackTag = 2;
                            startActivity(new Intent(MainActivity.this, LoginActivity.class));
                            mTabBarView.selectItem(0);
                            return;
                        }
                        break;
                }
                // Commits even if state has already been saved, for example when a message selects
                // a tab while the activity is in the background. Losing that state is acceptable
                // because onCreate never restores it.
                mFragmentTransaction.commitAllowingStateLoss();
            }
        });
        // Nothing else adds the home fragment, so the first screen depends on this selection
        // reaching the listener.
        mTabBarView.selectItem(0);
    }

    private WebView mWebView;
    private ColorProgressBar mColorProgressBar;

    /**
     * Shows the container R.id.me and sets up the web view only once. Later calls just make it
     * visible again, without reloading, until dismissFragment hides the container.
     */
    private void initWebview() {
        findViewById(R.id.me).setVisibility(View.VISIBLE);
        if (mWebView == null) {
            mWebView = (WebView) findViewById(R.id.webview);
            mColorProgressBar = (ColorProgressBar) findViewById(R.id.pb);
            // 启用JavaScript
            mWebView.getSettings().setJavaScriptEnabled(true);
            //设置WebChromeClient类
            mWebView.setWebChromeClient(new WebChromeClient() {
                //获取网站标题
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                }

                //获取加载进度
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    // The bar follows load progress from 0 to 100 and is hidden at 100.
                    mColorProgressBar.setProgress(newProgress);
                    if (newProgress == 100) {
                        mColorProgressBar.setVisibility(View.GONE);
                    }
                }
            });
            //设置WebViewClient类
            mWebView.setWebViewClient(new WebViewClient() {
                //拦截页面跳转，改为打开对应的界面
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Matches are plain substring checks, tried in order, so a URL containing both
                    // paths opens FinancialRecordActivity. Any other URL goes to WebviewActivity
                    // under the "url" extra.
                    if (url.contains("Finance/Index")){
                        Intent intent1 = new Intent(MainActivity.this, FinancialRecordActivity.class);
                        startActivity(intent1);
                    } else if (url.contains("Business/OrderIndex")){
                        Intent intent2 = new Intent(MainActivity.this, OrderListActivivity.class);
                        startActivity(intent2);
                    } else {
                        Intent intent = new Intent(MainActivity.this, WebviewActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    }
                    System.out.println("====>url:" + url);
                    // Returning true stops the web view from navigating itself, so the member page
                    // stays loaded behind the opened activity.
                    return true;
                }
            });

            // The member id is appended as the last path segment and is read only on the first
            // setup, so a later change of user does not reload this page.
            mWebView.loadUrl("http://web.mystore.example/Account/MemberIndex/" + SharedUtils.getMemberId());

        }
        mWebView.setVisibility(View.VISIBLE);
    }

    private void dismissFragment() {
        if (mHomePageFragment!=null){
            mFragmentTransaction.hide(mHomePageFragment);
        }
        if (mWCoinFragment!=null){
            mFragmentTransaction.hide(mWCoinFragment);
        }
        if (mMeFragment!=null){
            mFragmentTransaction.hide(mMeFragment);
        }
        // Hides the web section so that it does not cover the fragment about to be shown.
        findViewById(R.id.me).setVisibility(View.GONE);
    }

    /**
     * The confirm button finishes the activity and the cancel button only closes the dialog.
     */
    protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认退出吗？");

        builder.setTitle("提示");

        builder.setPositiveButton("确认",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });

        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of back is intercepted. Key repeats from a held key, and all other
        // keys, go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            dialog();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
