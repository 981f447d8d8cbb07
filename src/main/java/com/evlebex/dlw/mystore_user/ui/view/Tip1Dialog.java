/*
 * A centered dialog showing a message set through setContent, with a close control and an action
 * control. The action closes the dialog first and then calls the listener's single method, so the
 * callback runs after dismissal. With no listener, the action only closes the dialog.
 */
package com.evlebex.dlw.mystore_user.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.widght.BaseCentryDialog;

public class Tip1Dialog extends BaseCentryDialog {

    private Context mContext;
    private OnClickListen mOnClickListen;

    public Tip1Dialog(Context context) {
        mContext = context;
        initDialog(R.layout.dialog_tip1,mContext,false);

        mDialogView.findViewById(R.id.gb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mDialogView.findViewById(R.id.hdhb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mOnClickListen != null){
                    mOnClickListen.hdhb();
                }
            }
        });
    }

    /**
     * The text view exists once the constructor has run, so this can be called before or after the
     * dialog is shown.
     */
    public void setContent(String content){
        ((TextView)mDialogView.findViewById(R.id.content)).setText(content);
    }

    public void setOnClickListen(OnClickListen onClickListen) {
        mOnClickListen = onClickListen;
    }

    public interface OnClickListen{
        void hdhb();
    }
}
