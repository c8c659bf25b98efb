// Stand-in for the 3D map SDK's UiSettings (not served): the map's control and gesture switches, kept.
package com.amap.api.maps;

public class UiSettings {
    private boolean scaleControls, zoomControls = true, myLocationButton, scrollGestures = true, zoomGestures = true;

    public void setScaleControlsEnabled(boolean b) { scaleControls = b; }
    public void setZoomControlsEnabled(boolean b) { zoomControls = b; }
    public void setMyLocationButtonEnabled(boolean b) { myLocationButton = b; }
    public void setScrollGesturesEnabled(boolean b) { scrollGestures = b; }
    public void setZoomGesturesEnabled(boolean b) { zoomGestures = b; }
}
