/* Stand-in for the AMap location SDK (it needs AMap's positioning servers and a key): hears each fix. */
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
