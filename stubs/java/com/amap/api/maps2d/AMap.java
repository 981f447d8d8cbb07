/* Stand-in for the AMap 2D map SDK (a map renderer): keeps the markers, the camera and my location. */
package com.amap.api.maps2d;

import android.location.Location;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private LocationSource mLocationSource;
    private boolean mMyLocationEnabled;
    private Location mMyLocation;
    private LatLng mCameraTarget;
    private float mZoom = 10;

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setLocationSource(LocationSource locationSource) {
        mLocationSource = locationSource;
    }

    /** Turning it on asks the location source for fixes; off stops it. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == mMyLocationEnabled || mLocationSource == null) {
            return;
        }
        mMyLocationEnabled = enabled;
        if (enabled) {
            mLocationSource.activate(new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    mMyLocation = location;
                }
            });
        } else {
            mLocationSource.deactivate();
        }
    }

    /**
     * The marker is only stored in the list; unlike the AMap SDK, nothing is drawn on the view.
     */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    /**
     * Only the target and zoom fields change; no map is shown, so nothing visibly moves, unlike
     * the SDK's camera.
     */
    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            mCameraTarget = update.target;
        }
        if (update.zoom != null) {
            mZoom = update.zoom;
        }
    }

    public static class UiSettings {

        private boolean mMyLocationButtonEnabled;

        public void setMyLocationButtonEnabled(boolean enabled) {
            mMyLocationButtonEnabled = enabled;
        }
    }
}
