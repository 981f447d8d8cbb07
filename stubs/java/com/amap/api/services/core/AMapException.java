/* Stand-in for the AMap services SDK (a geocoding server that can't be had): result codes. */
package com.amap.api.services.core;

public class AMapException extends Exception {

    public static final int CODE_AMAP_SUCCESS = 1000;
}
