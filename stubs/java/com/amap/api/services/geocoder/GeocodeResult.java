/* Stand-in for the AMap services SDK (a geocoding server that can't be had): a geocoding answer. */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
