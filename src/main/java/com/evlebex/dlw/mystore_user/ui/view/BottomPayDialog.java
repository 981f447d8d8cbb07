/*
 * A bottom-sheet dialog that lets the user pick one of three payment options and then confirm.
 * Tapping an option row stores that row's code in mPayType (1, 2 or 3). It then resets all three
 * check icons to the off image and turns on the icon in that row, so exactly one icon shows as
 * chosen after any tap. The confirm button hands the current code to the registered listener and
 * closes the dialog, and setPrice rewrites that button's label.
 */
package com.evlebex.dlw.mystore_user.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.widght.BaseBottomDialog;

public class BottomPayDialog extends BaseBottomDialog {

    private Context mContext;
    /**
     * Starts at 1, so confirming without tapping any row reports the first option.
     */
    private int mPayType = 1;
    private OnPayBtnClickListener mOnPayBtnClickListener;

    public BottomPayDialog(Context context) {
        mContext = context;
        // The listeners are wired after initView because they look up views inside mDialogView,
        // which initView sets up.
        initView(mContext, R.layout.dialog_pay,0);
        setOnClickListener();
    }

    private void setOnClickListener() {
        mDialogView.findViewById(R.id.rl_zfb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPayType = 1;
                // Clearing every icon first leaves only the tapped row marked.
                setAllViewNoSelect();
                ((ImageView)mDialogView.findViewById(R.id.iv_zfb)).setImageResource(R.drawable.ico_xz_on);
            }
        });

        mDialogView.findViewById(R.id.rl_wxfb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPayType = 2;
                setAllViewNoSelect();
                ((ImageView)mDialogView.findViewById(R.id.iv_weixin1)).setImageResource(R.drawable.ico_xz_on);
            }
        });

        mDialogView.findViewById(R.id.rl_yefb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPayType = 3;
                setAllViewNoSelect();
                ((ImageView)mDialogView.findViewById(R.id.iv_yezf)).setImageResource(R.drawable.ico_xz_on);
            }
        });

        mDialogView.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the tap does nothing and the dialog stays open.
                if (mOnPayBtnClickListener != null){
                    mOnPayBtnClickListener.OnPayBtnClick(mPayType);
                    cancle();
                }
            }
        });
    }

    public void setOnPayBtnClickListener(OnPayBtnClickListener onPayBtnClickListener) {
        mOnPayBtnClickListener = onPayBtnClickListener;
    }

    public interface OnPayBtnClickListener{

        void OnPayBtnClick(int type);
    }

    /**
     * Builds the label as the R.string.sxf text, then the number, then the R.string.sxf1 text;
     * 12.5 is printed as "12.5" between them, and a null d prints "null".
     */
    public void setPrice(Double d){
        ((Button)mDialogView.findViewById(R.id.btn)).setText(mContext.getString(R.string.sxf) + d + mContext.getString(R.string.sxf1));
    }


    private void setAllViewNoSelect(){
        ((ImageView)mDialogView.findViewById(R.id.iv_zfb)).setImageResource(R.drawable.ico_xz_off);
        ((ImageView)mDialogView.findViewById(R.id.iv_weixin1)).setImageResource(R.drawable.ico_xz_off);
        ((ImageView)mDialogView.findViewById(R.id.iv_yezf)).setImageResource(R.drawable.ico_xz_off);

    }
}
