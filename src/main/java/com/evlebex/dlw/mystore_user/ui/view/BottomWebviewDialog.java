/*
 * Bottom dialog holding a WebView. setHtmlString renders HTML text directly instead of loading a
 * page, and theme 0 selects the default dialog theme.
 */
package com.evlebex.dlw.mystore_user.ui.view;

import android.content.Context;
import android.webkit.WebView;

import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.widght.BaseBottomDialog;

/**
 * 底部弹出的网页内容（HTML文字）
 */
public class BottomWebviewDialog extends BaseBottomDialog {

    public BottomWebviewDialog(Context context) {
        initView(context, R.layout.dialog_bottom_webview, 0);
    }

    public void setHtmlString(String html) {
        ((WebView) mDialogView.findViewById(R.id.webview)).loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
}
