/*
 * A centered dialog shown after payment, with a text area set by setContent, a close control and
 * an action control. By default the action finishes the hosting Activity and posts message code 8
 * through the MessageManager singleton. setNoBtnListen swaps that handler for one that posts the
 * same message and only dismisses the dialog, leaving the Activity open.
 */
package com.evlebex.dlw.mystore_user.ui.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.Util.MessageManager;
import com.evlebex.dlw.mystore_user.widght.BaseCentryDialog;

public class PaySuccessDialog extends BaseCentryDialog {

    private Context mContext;

    public PaySuccessDialog(Context context) {
        mContext = context;
        initDialog(R.layout.dialog_pay_success,mContext,false);
        mDialogView.findViewById(R.id.ckvjb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity)mContext).finish();
                MessageManager.getInstance().sendMessage(8,new Object());
            }
        });

        mDialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setContent(String content){
        ((TextView)mDialogView.findViewById(R.id.tv)).setText(content);
    }

    /**
     * Call after construction; it replaces the earlier click listener on the same view, so only
     * the last-set behaviour runs.
     */
    public void setNoBtnListen(){
        mDialogView.findViewById(R.id.ckvjb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               MessageManager.getInstance().sendMessage(8,new Object());
                dismiss();
            }
        });
    }
}
