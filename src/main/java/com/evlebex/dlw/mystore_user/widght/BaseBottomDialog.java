/*
 * Wraps a Dialog pinned to the bottom edge at full width; initView must run before show or cancle,
 * since both use the Dialog it creates.
 */
package com.evlebex.dlw.mystore_user.widght;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 从屏幕底部弹出的对话框
 */
public class BaseBottomDialog {

    protected View mDialogView;
    private Dialog mDialog;

    /**
     * themeResId为0时用默认主题
     */
    public void initView(Context context, int layoutRes, int themeResId) {
        mDialog = new Dialog(context, themeResId);
        // Must be requested before setContentView, as Android rejects window features added
        // afterwards.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialogView = LayoutInflater.from(context).inflate(layoutRes, null);
        mDialog.setContentView(mDialogView);
        Window window = mDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public void show() {
        mDialog.show();
    }

    public void cancle() {
        mDialog.cancel();
    }
}
