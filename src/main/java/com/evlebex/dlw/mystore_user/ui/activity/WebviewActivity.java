/*
 * Shows a web page in a WebView, taking its address from the "url" extra, and turns certain links
 * into native actions instead of navigation. shouldOverrideUrlLoading checks each clicked URL for
 * marker substrings to log out, share an invite link to WeChat, copy that link, open the paid
 * sharing screen or pick an upgrade way, and loads every other URL itself. The news start page
 * hides the title bar. Pages under the share-center prefixes create the WeChat API that
 * share_to_wx_for_url uses, and mIsNeedAddress carries the upgrade dialog choice to the paid
 * sharing screen.
 */
package com.evlebex.dlw.mystore_user.ui.activity;

import and.utils.activity_fragment_ui.ToastUtils;
import and.utils.data.file2io2data.SharedUtils;
import and.utils.image.BitmapUtils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.Util.MessageManager;
import com.evlebex.dlw.mystore_user.base.BaseActivity;
import com.evlebex.dlw.mystore_user.ui.view.SelectUpgradeWayDialog;
import com.evlebex.dlw.mystore_user.widght.ColorProgressBar;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WebviewActivity extends BaseActivity {

    private WebView mWebView;
    /**
     * Intent extra key under which callers pass the start address.
     */
    public static final String URL = "url";
    /**
     * Start address; compared by exact string later to switch on news-page behavior.
     */
    private String mUrl;
    private ColorProgressBar mColorProgressBar;
    private boolean mIsFirst = true;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        mUrl = getIntent().getStringExtra(URL);
        findViewById(R.id.titlebar).setBackgroundColor(Color.parseColor("#FFFFFF"));
        initWebview();
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Walks back through WebView history first and closes the screen only when there
                // is none.
                if (mWebView.canGoBack()) mWebView.goBack();
                else finish();
            }
        });
        // On the news start page the title bar is hidden and R.id.view serves as the back control,
        // with the same history-first behavior.
        if ("http://web.shop.example/News/Index".equals(mUrl)) {
            findViewById(R.id.titlebar).setVisibility(View.GONE);
            findViewById(R.id.view).setVisibility(View.VISIBLE);
            findViewById(R.id.view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mWebView.canGoBack()) mWebView.goBack();
                    else finish();
                }
            });
        }

        //---------分享
        if (mUrl.contains("http://web.shop.example/MemberWeb/ShareCenter?userId=") || mUrl.contains("http://web.shop.example/MemberWeb/NoShareCenter?userId=")) {
            // mApi is created and registered only for the two share-center prefixes;
            // share_to_wx_for_url calls it without a check, and onDestroy unregisters it only when
            // it exists.
            mApi = WXAPIFactory.createWXAPI(mActivity, "YOUR_WX_APP_ID");
            mApi.registerApp("YOUR_WX_APP_ID");
            ((TextView) findViewById(R.id.tv_title)).setText(R.string.fxszx);
            ((TextView) findViewById(R.id.tv1)).setText(R.string.fh);
            // tv1 is relabeled and closes the screen outright, without going back through history.
            findViewById(R.id.tv1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // Message 23 from MessageManager closes this screen; mHandler is kept so onDestroy can
        // remove it.
        MessageManager.getInstance().addHandler(mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 23:
                        finish();
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checked because mApi stays null unless a share-center page was opened.
        if (mApi != null) mApi.unregisterApp();
        MessageManager.getInstance().removeHandler(mHandler);
    }

    private void initWebview() {
        mWebView = (WebView) findViewById(R.id.webview);
        mColorProgressBar = (ColorProgressBar) findViewById(R.id.pb);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Lets page script call window.open, which reaches onCreateWindow below.
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The title bar text follows each page's HTML title.
                TextView titleTv = (TextView) findViewById(R.id.tv_title);
                titleTv.setText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                mColorProgressBar.setProgress(newProgress);
                // Hidden at 100 percent; shouldOverrideUrlLoading shows it again on the next
                // intercepted link.
                if (newProgress == 100) {
                    mColorProgressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // Rather than making a second WebView, the current view is handed back through
                // WebViewTransport, so the popup's content loads in place. sendToTarget delivers
                // it, and returning true reports that a window was supplied.
                WebSettings webSettings = view.getSettings();

                webSettings.setJavaScriptEnabled(true);
                view.setWebChromeClient(this); // 主要是这里，这行代码实现了在新页面中打开url
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(view);


                resultMsg.sendToTarget();

                return true;
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // Returning true below means the WebView never navigates on its own; only the
                // final else branch loads the URL. Checks run in order with substring matching, so
                // the first marker found wins.
                mColorProgressBar.setVisibility(View.VISIBLE);
                if (url.contains("Account/LogOut")) { ///退出登录
                    // Clears the stored login, closes this screen and broadcasts message 0 with an
                    // empty Object payload so other listeners can react to the logout.
                    SharedUtils.logout(WebviewActivity.this);
                    finish();
                    MessageManager.getInstance().sendMessage(0, new Object());
                } else if (url.contains("www.google.com")) {//  分享给好友
                    // Sends the member's ShareRegister link to the WeChat friend scene (0).
                    share_to_wx_for_url(mTargetScene_friend, "http://web.shop.example/MemberWeb/ShareRegister?userId=" + SharedUtils.getMemberId());
                } else if (url.contains("www.baidu.com")) {///复制链接
                    ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The copied link adds "&role=2", which the shared link does not.
                    ClipData mClipData = ClipData.newPlainText("Label", "http://web.shop.example/MemberWeb/ShareRegister?userId=" + SharedUtils.getMemberId() + "&role=2");
                    // 将ClipData内容放到系统剪贴板里。
                    cm.setPrimaryClip(mClipData);
                    ToastUtils.showShort(mActivity, R.string.fzcg);
                } else if (url.contains("www.link.com")) {  ///全民共享
                    Intent intent = new Intent(WebviewActivity.this, PayForOpenSharingBusinessActivity.class);
                    // Passes the choice last made in the upgrade dialog, or false if the dialog
                    // has not been used.
                    intent.putExtra("isNeedAddress", mIsNeedAddress);
                    startActivity(intent);

                } else if (url.contains("MemberWeb/NoShareCenter")) {  ///品牌共享

                    // The dialog and its listener are built once, so later taps reuse a listener
                    // that appends to the url and view captured on the first interception.
                    if (mSelectUpgradeWayDialog == null) {
                        mSelectUpgradeWayDialog = new SelectUpgradeWayDialog(WebviewActivity.this);
                        mSelectUpgradeWayDialog.setOnClicklistener(new SelectUpgradeWayDialog.OnClicklistener() {
                            @Override
                            public void OnClick(int type) {
                                String mUrl;
                                // Type 1 adds isIce=true and sets mIsNeedAddress, and any other
                                // type adds isIce=false and clears it. The local mUrl shadows the
                                // field, which keeps the start address.
                                if (type == 1) {
                                    mUrl = url + "&isIce=true";
                                    mIsNeedAddress = true;
                                } else {
                                    mUrl = url + "&isIce=false";
                                    mIsNeedAddress = false;
                                }
                                view.loadUrl(mUrl);
                            }
                        });
                    }
                    mSelectUpgradeWayDialog.show();

                } else {
                    view.loadUrl(url);
                }
                System.out.println("====>url:" + url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                System.out.println("====>url2:" + url);
                // Only for the news start page: the title bar stays hidden while the loaded URL
                // ends in News/Index and shows on any deeper page.
                if ("http://web.shop.example/News/Index".equals(mUrl)) {
                    if (url.endsWith("News/Index")) {
                        findViewById(R.id.titlebar).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.titlebar).setVisibility(View.VISIBLE);
                    }
                }
            }

        });
        mWebView.loadUrl(mUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reacts only to the first press, not to key repeats.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // On the news start page it returns false without finishing or calling super. On any
            // other page it finishes at once, even with WebView history, unlike the on-screen back
            // control.
            if ("http://web.shop.example/News/Index".equals(mUrl)) {
                return false;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Edge length in pixels of the shared thumbnail, so the icon becomes 100 by 100.
     */
    private static final int THUMB_SIZE = 100;

    private int mTargetScene_friend = 0; //0:好友,1:朋友圈
    private int mTargetScene_weixin = 1; //0:好友,1:朋友圈
    private IWXAPI mApi;
    private SelectUpgradeWayDialog mSelectUpgradeWayDialog;

    /**
     * Written by the upgrade dialog and read when the paid sharing screen is opened.
     */
    public boolean mIsNeedAddress;

    /**
     * 分享网页到朋友圈或者微信
     */
    private void share_to_wx_for_url(int sence, String url) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        System.out.println("=====>shareUrl:" + webpage.webpageUrl);
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = getString(R.string.sharetitle);
        msg.description = getString(R.string.shareContent);
        // The shared card takes ico_wdd scaled to THUMB_SIZE and encoded with BitmapUtils as its
        // thumbnail, and string resources as its title and description.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ico_wdd), THUMB_SIZE, THUMB_SIZE, true);
        msg.thumbData = BitmapUtils.bitmap2ByteArray(thumbBmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        //事务ID
        req.transaction = buildTransaction("webpage");
        //分享的消息对象
        req.message = msg;
        //发送到
        req.scene = sence;
        //调用api接口，发送数据到微信
        mApi.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // Builds a request tag from the type and the current millisecond count, so "webpage" gives
        // "webpage" followed by the count; a null type gives the count alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

}
