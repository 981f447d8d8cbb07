/*
 * Formats amounts to two decimal places with half-up rounding, and draws any drawable into a new
 * bitmap. Both formatters round the decimal text from String.valueOf, not the binary double.
 */
package com.evlebex.dlw.mystore_user.Util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.math.BigDecimal;

public class Utils {

    /**
     * 金额保留两位小数（四舍五入）
     */
    public static String formatTwoDecimals(double d) {
        // For example, 1.005 gives "1.01". Building the BigDecimal from the double itself would
        // hold 1.00499… and round down to "1.00".
        return new BigDecimal(String.valueOf(d)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * 以万为单位的数值，最多保留两位小数，不带多余的0
     */
    public static String formatUpToTwoDecimals(double d) {
        // stripTrailingZeros turns 2.50 into "2.5" and 3.00 into "3". toPlainString keeps 10 from
        // printing as "1E+1".
        return new BigDecimal(String.valueOf(d)).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Drawables without an intrinsic size report -1, and createBitmap rejects sizes below 1,
        // so each side is clamped to at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
