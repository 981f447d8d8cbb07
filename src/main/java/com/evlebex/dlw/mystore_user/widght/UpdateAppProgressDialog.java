/*
 * Shows download progress from the dialog_download_progress layout. Once progress reaches 100, the
 * finish listener is called and the dialog is dismissed.
 */
package com.evlebex.dlw.mystore_user.widght;

import android.content.Context;
import android.widget.TextView;

import com.evlebex.dlw.mystore_user.R;

/**
 *  升级App 进度Dialog
 * 
 */

public class UpdateAppProgressDialog extends BaseCentryDialog {
	private DownLoadFinishListener mDownLoadFinishListener;
	private Context mContext;
	
	public UpdateAppProgressDialog(Context context) {
		mContext = context;
		initDialog(R.layout.dialog_download_progress, mContext, false);
	}
	
	public void setDownLoadFinishListener(DownLoadFinishListener listener) {
		mDownLoadFinishListener = listener;
	}
	
	/**
	 * 42.5 is shown as the R.string.ygx text followed by "42.5%". Every call with a value of 100
	 * or more fires downFinish again before dismissing.
	 */
	public void setProgress(float progress) {
		((TextView)mDialogView.findViewById(R.id.tv_progress)).setText(mContext.getString(R.string.ygx) + progress + "%");
		
		if (progress < 100) {
		} else {
			if (mDownLoadFinishListener != null) {
				mDownLoadFinishListener.downFinish();
			}
			dismiss();
		}
	}
	
	public interface DownLoadFinishListener {
		void downFinish();
	}
}
