// Stand-in for the 3D map SDK's Marker (not served): a marker on an AMap, with its info window state.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public class Marker {
    private final AMap map;
    private final MarkerOptions options;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public MarkerOptions getOptions() { return options; }
    public LatLng getPosition() { return options.getPosition(); }
    public String getTitle() { return options.getTitle(); }
    public String getSnippet() { return options.getSnippet(); }

    public void showInfoWindow() { map.setInfoWindowShown(this, true); }
    public void hideInfoWindow() { map.setInfoWindowShown(this, false); }
    public boolean isInfoWindowShown() { return map.isInfoWindowShown(this); }
}
