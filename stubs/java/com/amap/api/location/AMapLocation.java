/* Stand-in for the AMap location SDK (it needs AMap's positioning servers and a key): a fix, or why there is none. */
package com.amap.api.location;

import android.location.Location;

import java.util.Locale;

public class AMapLocation extends Location {

    private int mErrorCode;
    private String mErrorInfo = "success";

    /** A fix taken from the device. */
    public AMapLocation(Location location) {
        super(location);
    }

    /** No fix: a non-zero code and its reason. */
    public AMapLocation(int errorCode, String errorInfo) {
        super("amap");
        mErrorCode = errorCode;
        mErrorInfo = errorInfo;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorInfo() {
        return mErrorInfo;
    }

    /** No geocoding server here: the address is the position itself. */
    public String getAddress() {
        return String.format(Locale.US, "%.6f,%.6f", getLatitude(), getLongitude());
    }
}
