/*
 * Shows an AMap map centred on an exhibition whose coordinates and indoor-map fields arrive as
 * intent extras. It adds one marker for the exhibition and one for each building row with the same
 * exh_id. Each marker carries its indoor-map fields joined by commas in its snippet, and the info
 * window from getInfoWindow splits them back into extras. The MapView must get the activity's
 * lifecycle calls, so the last four methods forward them.
 */
package com.online.android.carshow.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.online.android.carshow.R;
import com.online.android.carshow.sqlmodel.DBManager;

/**
 * 展馆信息: the exhibition's halls. The exhibition marker and one marker per building open the
 * indoor map MapsActivity1.
 */
public class MainActivity3 extends BaseActivity implements AMap.InfoWindowAdapter {

    private MapView mapView;
    private AMap aMap;
    private SQLiteDatabase basDatabase;
    private LatLng latLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        basDatabase = new DBManager(this).getinstance();
        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setInfoWindowAdapter(this);
        initViews(this);
        // Missing extras default to 0, which puts the exhibition at 0,0. The restore button
        // recentres the camera on this same point.
        latLng = new LatLng(getIntent().getDoubleExtra("latitude", 0), getIntent().getDoubleExtra("longitude", 0));
        findViewById(R.id.restoreTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
            }
        });
        // Markers are added only after the map reports it has loaded, so addMarkers runs later
        // than onCreate.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                addMarkers();
            }
        });
    }

    /**
     * The snippet packs mapid, zoom, roate, pointx and pointy, the extras MapsActivity1 reads.
     */
    private void addMarkers() {
        Intent it = getIntent();
        // The exhibition marker has an empty title and opens its info window at once. A missing
        // extra joins the snippet as the text null, which then reaches MapsActivity1 as that
        // string.
        aMap.addMarker(new MarkerOptions().title("").icon(BitmapDescriptorFactory.fromResource(R.mipmap.out)).position(latLng)
                .snippet(it.getStringExtra("mapid") + "," + it.getStringExtra("zoom") + "," + it.getStringExtra("roate") + ","
                        + it.getStringExtra("pointx") + "," + it.getStringExtra("pointy"))).showInfoWindow();
        // The camera uses zoom 16 with no tilt or bearing. The restore button later moves only the
        // target, so it keeps whatever zoom the user chose.
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 16f, 0, 0)));
        // location holds "lng,lat" as in the exhibition table.
        Cursor c = basDatabase.rawQuery("SELECT * FROM building where exh_id = ?", new String[]{it.getStringExtra("exh_id")});
        while (c.moveToNext()) {
            // For example "116.4,39.9" gives latitude 39.9 from index 1 and longitude 116.4 from
            // index 0.
            String[] location = c.getString(c.getColumnIndex("location")).split(",");
            aMap.addMarker(new MarkerOptions().title(c.getString(c.getColumnIndex("title")))
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.p))
                    .position(new LatLng(Double.valueOf(location[1]), Double.valueOf(location[0])))
                    .snippet(c.getString(c.getColumnIndex("mapid")) + "," + c.getString(c.getColumnIndex("zoom")) + ","
                            + c.getString(c.getColumnIndex("roate")) + "," + c.getString(c.getColumnIndex("pointx")) + ","
                            + c.getString(c.getColumnIndex("pointy"))));
        }
        c.close();
    }

    @Override
    public View getInfoWindow(final Marker marker) {
        // AMap calls this for each marker whose window opens. A fresh view is inflated each time,
        // and its listeners capture that one marker.
        View view = getLayoutInflater().inflate(R.layout.map_infowindow2, null);
        view.findViewById(R.id.tv_infoClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                marker.hideInfoWindow();
            }
        });
        ((TextView) view.findViewById(R.id.title)).setText(marker.getTitle());
        TextView snippetTV = (TextView) view.findViewById(R.id.snippet);
        // The link text is fixed; only the title above it comes from the marker, and it is empty
        // for the exhibition marker.
        snippetTV.setText("进入展馆");
        snippetTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The limit -1 keeps trailing empty fields, so "m1,,,," gives five fields and
                // indexes 3 and 4 exist. The default split would drop the empty fields and give
                // one.
                String[] fields = marker.getSnippet().split(",", -1);
                Intent intent = new Intent(MainActivity3.this, MapsActivity1.class);
                intent.putExtra("mapid", fields[0]);
                intent.putExtra("zoom", fields[1]);
                intent.putExtra("roate", fields[2]);
                intent.putExtra("pointx", fields[3]);
                intent.putExtra("pointy", fields[4]);
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // getInfoWindow supplies the whole window, so no separate contents view is given.
        return null;
    }

    /**
     * The MapView needs each activity lifecycle call forwarded so it can draw, keep its state
     * across recreation and free its resources.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
