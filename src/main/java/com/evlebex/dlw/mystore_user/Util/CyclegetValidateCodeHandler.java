/*
 * Locks a button for a countdown of SECONDS ticks and shows the seconds left on it, then restores
 * its original text and enables it again.
 */
package com.evlebex.dlw.mystore_user.Util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;

/**
 * 获取验证码按钮倒计时：60秒内不能再次获取
 */
public class CyclegetValidateCodeHandler {

    private static final int SECONDS = 60;

    /**
     * A Runnable on the main looper reposts itself every 1000 ms. The first run is immediate, so
     * the labels go from 60s down to 1s, and the 61st run, about 60 seconds later, restores the
     * button. A finishing activity ends the loop early, also restoring the button, so no further
     * callbacks are queued.
     */
    public static void getValidateCode(final Button button, final Activity activity) {
        final CharSequence text = button.getText();
        final Handler handler = new Handler(Looper.getMainLooper());
        button.setEnabled(false);
        handler.post(new Runnable() {
            private int mLeft = SECONDS;

            @Override
            public void run() {
                if (mLeft == 0 || activity.isFinishing()) {
                    button.setText(text);
                    button.setEnabled(true);
                    return;
                }
                button.setText(mLeft + "s");
                mLeft--;
                handler.postDelayed(this, 1000);
            }
        });
    }
}
