/*
 * Opens an installed map app at a given point. navigation asks isInstalled about the app of
 * PACKEGE_GAODE first and then PACKEGE_BAIDU, builds an intent from a URI string carrying the
 * title, latitude and longitude, and starts it.
 */
package com.evlebex.dlw.mystore_user.Util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.io.File;
import java.net.URISyntaxException;

public class MapNavigationUtil {

    public static final String PACKEGE_GAODE = "com.autonavi.minimap";
    public static final String PACKEGE_BAIDU = "com.baidu.BaiduMap";

    /**
     * 判断是否安装了指定包名的应用
     */
    public static boolean isInstalled(String packagename) {
        // Only checks whether the package's directory exists under /data/data; PackageManager is
        // not queried.
        return new File("/data/data/" + packagename).exists();
    }


    public static void navigation(Context context, String title, String lat, String lon) {
        try {
        Intent intent = null;
        // The first package wins when both are installed. With neither installed, only a toast is
        // shown and intent stays null, so nothing is started.
        if (isInstalled(PACKEGE_GAODE)) {
            Toast.makeText(context, "打开高德地图", Toast.LENGTH_SHORT).show();
                intent = Intent.parseUri("androidamap://viewMap?sourceApplication=appname" +
                        "&poiname="+title+
                        "&lat=" + lat + "&lon=" + lon + "&dev=0", 0);
        } else if (isInstalled(PACKEGE_BAIDU)) {
            Toast.makeText(context, "打开百度地图", Toast.LENGTH_SHORT).show();
                intent =  Intent.parseUri("intent://map/geocoder?location="+lat+"," + lon + "&coord_type=gcj02&src=yourCompanyName|yourAppName#Intent;" +
                        "scheme=bdapp;package=com.baidu.BaiduMap;end", 0);
        } else {
            Toast.makeText(context, "未安装高德或者百度地图软件", Toast.LENGTH_SHORT).show();
        }
            if (intent != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a Context that is not an
                // Activity.
                context.startActivity(intent);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }
}
