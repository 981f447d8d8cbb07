/*
 * A centered dialog with two controls: the cancel control dismisses it, and the other control
 * forwards the tap to a listener set through setOnClickListen.
 */
package com.evlebex.dlw.mystore_user.ui.view;

import android.content.Context;
import android.view.View;

import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.widght.BaseCentryDialog;

public class HongBaoDialog extends BaseCentryDialog {

    private Context mContext;
    private OnClickListen mOnClickListen;

    public HongBaoDialog(Context context) {
        mContext = context;
        initDialog(R.layout.dialog_hongbao,mContext,false);
        mDialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mDialogView.findViewById(R.id.dkhb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This action does not dismiss the dialog, so closing it is left to the listener;
                // with no listener the tap is ignored.
                if (mOnClickListen != null){
                    mOnClickListen.dkhb();
                }
            }
        });
    }

    public void setOnClickListen(OnClickListen onClickListen) {
        mOnClickListen = onClickListen;
    }

    public interface OnClickListen{
        void dkhb();
    }
}
