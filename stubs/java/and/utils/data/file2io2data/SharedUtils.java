/*
 * Stand-in for the and.utils utility library (not served by any registry): the saved login and
 * settings, kept in SharedPreferences under the keys that SpUtil and RegisterActivity write.
 */
package and.utils.data.file2io2data;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedUtils {

    private static SharedPreferences sPreferences;

    /** Given once by the application class. */
    public static void init(Context context) {
        sPreferences = context.getApplicationContext().getSharedPreferences("shared_utils", Context.MODE_PRIVATE);
    }

    public static void put(String key, String value) {
        sPreferences.edit().putString(key, value).apply();
    }

    public static String get(String key, String defValue) {
        return sPreferences.getString(key, defValue);
    }

    public static String getMemberId() {
        return get("Id", "");
    }

    public static String getLoginName() {
        return get("Name", "");
    }

    public static String getToken() {
        return get("Token", "");
    }

    public static String getMobile() {
        return get("Mobile", "");
    }

    /** Logged in while a member id is stored. */
    public static boolean isLogin() {
        return getMemberId().length() > 0;
    }

    public static void logout(Context context) {
        sPreferences.edit().clear().apply();
    }
}
