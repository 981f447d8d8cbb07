/*
 * A centered dialog that shows the loading layout, with the caller choosing the third initDialog
 * argument through isCancel.
 */
package com.evlebex.dlw.mystore_user.widght;

import android.content.Context;

import com.evlebex.dlw.mystore_user.R;

public class LoadingDiaolg extends BaseCentryDialog {

    private Context mContext;

    public LoadingDiaolg(Context context, boolean isCancel) {
        mContext = context;
        initDialog(R.layout.diaolog_loading,mContext,isCancel);
    }
}
