/*
 * Shows the single exhibition chosen in MainActivity, using the exh_id and address passed in the
 * launching intent. Once the map has loaded, AddMarkers reads that row and places an entry marker
 * plus one marker for each point in its location column. It also fills the fields that reader's
 * enter handler forwards to MainActivity3, unless the row's status is "车展后". The extras are read
 * in onCreate, before the map-loaded callback can run AddMarkers.
 */
package com.online.android.carshow.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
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
 * 展区信息以及展区内车信息
 */
public class MainActivity2 extends BaseActivity implements AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener, AMap.OnMarkerClickListener, AMap.OnMapClickListener {

    private MapView mapView;
    private AMap aMap ;
    private String address;
    private String mapId;
    private String status;
    private DBManager manager;
    private SQLiteDatabase basDatabase;
    private String exh_id;
    private double longitude,latitude;
    /**
     * These zoom, roate, pointx and pointy values are read from the row as strings and passed to
     * MainActivity3 unchanged.
     */
    String zoom,roate,pointx,pointy;

    public MainActivity2(){
        // Gives the fields non-null starting values until AddMarkers assigns them from the
        // database row.
        address = "";mapId = "";   status = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        manager = new DBManager(this);
        basDatabase = manager.getinstance();
        initMaps(savedInstanceState);
        initViews(this);
        // This is the full address that MainActivity split out of the marker snippet, and it is
        // shown as the info window title.
        address = getIntent().getStringExtra("address");
        exh_id = getIntent().getStringExtra("exh_id");

        final TextView restoreTv = findViewById(R.id.restoreTv);
        restoreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // latitude and longitude stay 0 until AddMarkers loads the row, so pressing
                // restore before then recenters the map on 0,0.
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(latitude,longitude)));
            }
        });
        // Registered after initMaps so that aMap exists. AddMarkers runs only after the map loads,
        // by which time exh_id has been read from the intent.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                AddMarkers();
            }
        });
    }
    /**
     * 初始化地图
     */
    private void initMaps(Bundle savedInstanceState) {
        mapView = (MapView)findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        if (mapView != null){
            aMap = mapView.getMap();
            AddListener();
        }
    }

    /**
     * 加载Markers
     */
    private void AddMarkers() {
        // When no row matches, nothing is drawn and every field keeps its default value.
        Cursor c = basDatabase.rawQuery("SELECT * FROM exhibition where exhibition_id = ?",new String[]{exh_id});
        LatLng l = null;
        if (c.moveToFirst()){
            latitude = Double.valueOf(c.getString(c.getColumnIndex("exhibition_latitude")));
            longitude = Double.valueOf(c.getString(c.getColumnIndex("exhibition_longitude")));
            zoom = c.getString(c.getColumnIndex("zoom"));
            roate = c.getString(c.getColumnIndex("roate"));
            pointx = c.getString(c.getColumnIndex("pointx"));
            pointy = c.getString(c.getColumnIndex("pointy"));
            l = new LatLng(latitude,longitude);
            // The entry marker's info window is built by getInfoWindow and shown immediately. Its
            // view ignores the marker's empty title and uses the address instead.
            aMap.addMarker(new MarkerOptions().title("").icon(BitmapDescriptorFactory.fromResource(R.mipmap.out)).position(l)).showInfoWindow();

            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(l,13.7f,0,0)));

            mapId = c.getString(c.getColumnIndex("exhibition_mapid"));
            status= c.getString(c.getColumnIndex("exhibition_status"));

            // The location column holds points separated by ";", each written as
            // "longitude,latitude", so index 1 is the latitude. For example,
            // "116.3,39.9;116.4,39.8" gives markers at 39.9,116.3 and 39.8,116.4. A trailing ";"
            // adds no extra point, because split drops trailing empty strings.
            String location = c.getString(c.getColumnIndex("location"));
            if (location.contains(";")){
                String []arr =  location.split(";");
                for (int i = 0; i < arr.length; i++) {
                    String str = arr[i];
                    LatLng latlngs = new LatLng(Double.valueOf(str.split(",")[1]),Double.valueOf(str.split(",")[0]));
                    aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.p)).position(latlngs));
                }
            }else {
                // A value with no ";" is a single point, and an empty value draws no extra marker.
                if (!TextUtils.isEmpty(location)){
                    String []arr =  location.split(",");
                    LatLng latlngs = new LatLng(Double.valueOf(arr[1]),Double.valueOf(arr[0]));
                    aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.p)).position(latlngs));

                }

            }
        }
        c.close();
    }
    /**
     * 地图监听
     */
    private void AddListener() {
        // The scale bar, zoom buttons and locate button are hidden, while scroll and zoom gestures
        // stay enabled.
        aMap.getUiSettings().setScaleControlsEnabled(false);//设置比例尺是否显示
        aMap.getUiSettings().setZoomControlsEnabled(false); //设置缩放按钮是否显示
        aMap.getUiSettings().setMyLocationButtonEnabled(false);//设置默认定位按钮是否显示
        aMap.getUiSettings().setScrollGesturesEnabled(true);//设置地图是否可以手势滑动
        aMap.getUiSettings().setZoomGesturesEnabled(true);//设置地图是否可以手势缩放大小
        //注册信息窗口监听器
        aMap.setInfoWindowAdapter(this);
        //注册点击marker监听事件
        aMap.setOnMarkerClickListener(this);
        //注册点击infowindow窗口监听事件
        aMap.setOnInfoWindowClickListener(this);

    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Every marker gets this same window, point markers included, because the view does not
        // depend on which marker was tapped.
        View viewInfo = getLayoutInflater().inflate(
                R.layout.map_infowindow2, null);
        reader(marker,viewInfo);
        return viewInfo;
    }
    /**
     * 绑定信息窗口数据
     */
    private void reader(final Marker marker, View view) {

        TextView tv_infoClose = (TextView) view.findViewById(R.id.tv_infoClose);
        tv_infoClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button hides the window of the marker it was built for.
                marker.hideInfoWindow();
            }
        });

        TextView titleTv = (TextView) view.findViewById(R.id.title);
        titleTv.setText(address);

        TextView snippetTV = (TextView) view.findViewById(R.id.snippet);
        snippetTV.setText("进入展区");
        //绑定信息窗点击事件
        snippetTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A status of "车展后" only shows a toast; any other status opens MainActivity3 with
                // the row's map id, coordinates and map settings.
                if (status.equals("车展后")){
                    showToast(MainActivity2.this,"车展已经结束了！！");
                }else {
                    Intent intentMain3 = new Intent(MainActivity2.this,MainActivity3.class);
                    intentMain3.putExtra("mapid",mapId);
                    intentMain3.putExtra("exh_id",exh_id);
                    intentMain3.putExtra("latitude",latitude);
                    intentMain3.putExtra("longitude",longitude);
                    intentMain3.putExtra("zoom",zoom);
                    intentMain3.putExtra("roate",roate);
                    intentMain3.putExtra("pointx",pointx);
                    intentMain3.putExtra("pointy",pointy);
                    startActivity(intentMain3);
                }
            }
        });
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Tapping a marker toggles its info window. Returning false leaves the map's default
        // marker-click handling in place as well.
        if (marker.isInfoWindowShown()) {
            marker.hideInfoWindow();
        } else {
            marker.showInfoWindow();
        }
        return false;
    }

    @Override
    public void onMapClick(LatLng latLng) {
    }



    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The resume, pause, save and destroy callbacks are forwarded to MapView so the map
        // follows the activity lifecycle.
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }
    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
