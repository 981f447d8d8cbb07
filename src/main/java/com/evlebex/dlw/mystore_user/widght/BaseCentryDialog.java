/*
 * Wraps a Dialog shown in the middle of the screen; initDialog must run before show or dismiss,
 * and isCancel decides whether the back key and outside touches close it.
 */
package com.evlebex.dlw.mystore_user.widght;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

/**
 * 屏幕中间的对话框
 */
public class BaseCentryDialog {

    protected View mDialogView;
    private Dialog mDialog;

    public void initDialog(int layoutRes, Context context, boolean isCancel) {
        mDialog = new Dialog(context);
        // Must be requested before setContentView, as Android rejects window features added
        // afterwards.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialogView = LayoutInflater.from(context).inflate(layoutRes, null);
        mDialog.setContentView(mDialogView);
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setCancelable(isCancel);
        mDialog.setCanceledOnTouchOutside(isCancel);
    }

    public void show() {
        // The guard keeps repeated show calls from re-showing a dialog that is already visible.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    /**
     * 没有显示时什么也不做
     */
    public void dismiss() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
