package com.evlebex.dlw.mystore_user.Util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 权限管理
 */

public class PermissionUtil {



    /**
     * 判断单个权限是否已授予，未授予时发起申请
     */

    public static boolean isPermissionGranted(String permissionName,int questCode,Activity activity ) {
            // Check the SDK version and whether the permission is already granted or not.
       boolean granted=true;
            // Below API 23, permissions are granted at install time, so the method returns true
            // without checking.
            if (Build.VERSION.SDK_INT >= 23) {
                // Android 6.0以上的运行时权限申请
                int hasPermision = activity.checkSelfPermission(permissionName);

                // A false return means a request has been sent. The answer arrives later in the
                // activity's permission callback under questCode, so the caller must act there
                // instead of here.
                if (hasPermision != PackageManager.PERMISSION_GRANTED) {
                    activity.requestPermissions(new String[]{permissionName},questCode );
                    granted=false;
                }
            }
        return granted;
    }

}
