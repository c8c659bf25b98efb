// Stand-in for the 3D map SDK's AMap (not served): markers, camera and UI settings of a MapView; markers are
// ImageViews placed by a Web Mercator projection of the camera, the info window is the adapter's view.
package com.amap.api.maps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AMap {
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
        View getInfoContents(Marker marker);
    }
    public interface OnInfoWindowClickListener { void onInfoWindowClick(Marker marker); }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnMapClickListener { void onMapClick(LatLng latLng); }
    public interface OnMapLoadedListener { void onMapLoaded(); }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final Map<Marker, View> markers = new LinkedHashMap<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 10, 0, 0);
    private InfoWindowAdapter adapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapLoadedListener mapLoadedListener;
    private boolean loaded;
    private Marker infoMarker;
    private View infoView;

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() { return uiSettings; }
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) { this.adapter = adapter; }
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener l) { infoWindowClickListener = l; }
    public void setOnMarkerClickListener(OnMarkerClickListener l) { markerClickListener = l; }

    public void setOnMapLoadedListener(final OnMapLoadedListener l) {
        mapLoadedListener = l;
        if (loaded && l != null)
            view.post(new Runnable() {
                @Override
                public void run() {
                    l.onMapLoaded();
                }
            });
    }

    void loaded() {
        loaded = true;
        if (mapLoadedListener != null)
            mapLoadedListener.onMapLoaded();
    }

    public CameraPosition getCameraPosition() { return camera; }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera);
        view.requestLayout();
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker m = new Marker(this, options);
        ImageView v = new ImageView(view.getContext());
        if (options.getIcon() != null)
            v.setImageResource(options.getIcon().getResId());
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View x) {
                click(m);
            }
        });
        markers.put(m, v);
        // Below the info window, which stays on top.
        view.addView(v, infoView == null ? -1 : view.indexOfChild(infoView),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return m;
    }

    /** Every marker on the map (off-screen ones included). */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers.keySet());
    }

    /** A click on a marker's view: unless the listener consumes it, a closed info window opens. */
    private void click(Marker m) {
        boolean shown = isInfoWindowShown(m);
        if ((markerClickListener == null || !markerClickListener.onMarkerClick(m)) && !shown)
            setInfoWindowShown(m, true);
    }

    // Called by Marker. One info window at a time, as a child view of the MapView above its marker.
    public boolean isInfoWindowShown(Marker m) { return infoMarker == m; }

    public void setInfoWindowShown(final Marker m, boolean show) {
        if (show == (infoMarker == m))
            return;
        if (infoView != null)
            view.removeView(infoView);
        infoMarker = null;
        infoView = null;
        // A view from getInfoContents becomes the whole window here. The real SDK wraps such
        // contents in its default info-window frame.
        View v = show && adapter != null ? adapter.getInfoWindow(m) : null;
        if (v == null && show && adapter != null)
            v = adapter.getInfoContents(m);
        if (v == null)
            return;
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View x) {
                if (infoWindowClickListener != null)
                    infoWindowClickListener.onInfoWindowClick(m);
            }
        });
        infoMarker = m;
        infoView = v;
        view.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Places each marker view at its anchor and the info window centred above it. */
    void layout(int width, int height) {
        // Only the camera's target and zoom are used here. Its tilt and bearing are ignored,
        // unlike the real map, which tilts and rotates with them.
        double scale = 256 * Math.pow(2, camera.zoom);
        for (Map.Entry<Marker, View> e : markers.entrySet()) {
            MarkerOptions o = e.getKey().getOptions();
            View v = e.getValue();
            int w = v.getMeasuredWidth(), h = v.getMeasuredHeight();
            double x = width / 2.0 + (o.getPosition().longitude - camera.target.longitude) / 360 * scale;
            double y = height / 2.0 + (mercatorY(camera.target.latitude) - mercatorY(o.getPosition().latitude)) * scale;
            int left = (int) (x - o.getAnchorU() * w), top = (int) (y - o.getAnchorV() * h);
            v.layout(left, top, left + w, top + h);
            if (e.getKey() == infoMarker) {
                int iw = infoView.getMeasuredWidth(), il = left + w / 2 - iw / 2;
                infoView.layout(il, top - infoView.getMeasuredHeight(), il + iw, top);
            }
        }
    }

    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2)) / (2 * Math.PI);
    }
}
