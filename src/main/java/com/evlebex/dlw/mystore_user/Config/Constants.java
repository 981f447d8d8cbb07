/*
 * Holds the coarse and fine location permissions in one array, so a single runtime request can
 * cover both.
 */
package com.evlebex.dlw.mystore_user.Config;

import android.Manifest;

public class Constants {

    /**
     * 首页需要的运行时权限（定位）
     */
    public static String[] permArray = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
}
