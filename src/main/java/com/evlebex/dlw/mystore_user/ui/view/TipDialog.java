/*
 * Centered tip dialog whose text is set by setContent. Passing false to initDialog means neither
 * the back key nor a touch outside cancels it, so the close button is the only way to dismiss it.
 */
package com.evlebex.dlw.mystore_user.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.widght.BaseCentryDialog;

/**
 * 提示框：一段文字和关闭按钮
 */
public class TipDialog extends BaseCentryDialog {

    public TipDialog(Context context) {
        initDialog(R.layout.dialog_tip, context, false);
        mDialogView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setContent(String content) {
        ((TextView) mDialogView.findViewById(R.id.content)).setText(content);
    }
}
