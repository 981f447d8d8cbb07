/*
 * A centered dialog offering two choices. Each choice reports a code to the listener, 1 for the
 * first control and 2 for the second. It then dismisses the dialog whether or not a listener is
 * set.
 */
package com.evlebex.dlw.mystore_user.ui.view;

import android.content.Context;
import android.view.View;

import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.widght.BaseCentryDialog;


public class SelectUpgradeWayDialog extends BaseCentryDialog {

    private Context mContext;
    private OnClicklistener mOnClicklistener;

    public SelectUpgradeWayDialog(Context context) {
        mContext = context;
        initDialog(R.layout.dialog_select_upgrade_way,mContext,true);
        mDialogView.findViewById(R.id.gmbjsj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (mOnClicklistener != null){
                   mOnClicklistener.OnClick(1);
               }
                // Dismissal comes after the callback, so the listener runs while the dialog is
                // still showing and can act on it first.
                dismiss();
            }
        });

        mDialogView.findViewById(R.id.zjktfss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClicklistener != null){
                    mOnClicklistener.OnClick(2);
                }
                // Same order as the first choice: the callback with code 2 runs, then the dialog
                // closes.
                dismiss();
            }
        });
    }

    public void setOnClicklistener(OnClicklistener onClicklistener) {
        mOnClicklistener = onClicklistener;
    }

    public interface OnClicklistener{
        void OnClick(int type);
    }
}
