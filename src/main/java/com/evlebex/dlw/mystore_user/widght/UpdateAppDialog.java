/*
 * Shows an update prompt from the check_update_dialog layout, set up through BaseCentryDialog's
 * initDialog, which fills mDialogView. Cancel dismisses and then calls the left listener. Download
 * calls the right listener and also dismisses, unless forced update was turned on by
 * isSetLeftBtnVisiable(false). setUpdateText shows each comma-separated part on its own line.
 */
package com.evlebex.dlw.mystore_user.widght;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evlebex.dlw.mystore_user.R;

/**
 *  更新Dialog
 * 
 */

public class UpdateAppDialog extends BaseCentryDialog {
	private LeftBtnListener mLeftBtnListener;
	private RightBtnListener mRightBtnListener;
	private Context mContext;

	public UpdateAppDialog(Context context) {
		mContext = context;
		initDialog(R.layout.check_update_dialog, mContext, false);

		mDialogView.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
						if (mLeftBtnListener != null) {
							mLeftBtnListener.leftBtnClick();
						}
					}
				});
		
		mDialogView.findViewById(R.id.download).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						// In forced-update mode the dialog stays open after download is pressed.
						if (!mIsMustUpdateApp) dismiss();
						if (mRightBtnListener != null) {
							mRightBtnListener.rightBtnClick();
						}
					}
				});
	}
	
	public void setmLeftBtnListener(LeftBtnListener lb) {
		mLeftBtnListener = lb;
	}
	
	public void setRightBtnListener(RightBtnListener rb) {
		mRightBtnListener = rb;
	}
	
	private boolean mIsMustUpdateApp;
	// 设置是否显示左侧按钮 不显示表示强制更新
	public void isSetLeftBtnVisiable(boolean isViliable) {
		if (!isViliable) {
			mIsMustUpdateApp = true;
			mDialogView.findViewById(R.id.cancel).setVisibility(View.GONE);
		}
	}
	
	// 设置更新说明文字 进行分行处理 更新说明中用 , 隔开
	public void setUpdateText(String text) {	
		
		// "a,b" becomes "a\r\nb\r\n". String.split drops trailing empty parts, so "a,b," also
		// gives two lines.
		String[] texts = text.split(",");
		
		String temp = "";
		
		for (int i = 0; i < texts.length; i++) {
			temp += texts[i] + "\r\n";
		}
		((TextView)mDialogView.findViewById(R.id.description_text)).setText(temp);
	}
	
	public interface LeftBtnListener {
		void leftBtnClick();
	}
	
	public interface RightBtnListener {
		void rightBtnClick();
	}
}
