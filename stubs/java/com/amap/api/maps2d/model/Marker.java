/* Stand-in for the AMap 2D map SDK (a map renderer): a marker on the map. */
package com.amap.api.maps2d.model;

public class Marker {

    private final MarkerOptions mOptions;

    public Marker(MarkerOptions options) {
        mOptions = options;
    }
}
