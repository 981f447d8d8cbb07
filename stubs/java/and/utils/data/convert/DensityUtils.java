/* Stand-in for the and.utils utility library (not served by any registry): dp to pixels. */
package and.utils.data.convert;

import android.content.Context;

public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
