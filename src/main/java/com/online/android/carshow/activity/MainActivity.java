/*
 * Shows the exhibitions stored in the local SQLite exhibition table as markers on an AMap map, and
 * opens MainActivity2 for the one whose info window enter button is tapped. onCreate opens the
 * database before initMaps, which registers the map listeners. Markers are added only when the map
 * reports it has loaded, and each marker's snippet carries the fields that reader later splits
 * back out to fill the info window. Push setup runs from onCreate according to stored preference
 * flags, and the back key needs two presses within two seconds to exit.
 */
package com.online.android.carshow.activity;

import android.app.Notification;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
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
import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.online.android.carshow.CarShowApplication;
import com.online.android.carshow.Common;
import com.online.android.carshow.R;
import com.online.android.carshow.mypush.Utils;
import com.online.android.carshow.sqlmodel.DBManager;
import com.online.android.carshow.utils.SharedPreferenceUtils;

public class MainActivity extends BaseActivity implements AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener, AMap.OnMarkerClickListener, AMap.OnMapClickListener {

    private MapView mapView;
    private AMap aMap ;
    private DBManager manager;
    private SQLiteDatabase basDatabase;
    /**
     * Reassigned for every marker addMarkers places, so it ends up holding the last row's
     * position. It stays null if no marker was added, which is why the restore button checks it.
     */
    private LatLng latLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        manager = new DBManager(this);
        // The database has to be open before the map-loaded callback runs addMarkers, because that
        // method queries basDatabase directly.
        basDatabase = manager.getinstance();
        initMaps(savedInstanceState);
        initViews(this);
        //判断百度推送 状态
        initPush();

        final TextView restoreTv = findViewById(R.id.restoreTv);
        restoreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // latLng holds the position of the last marker added by addMarkers, so this
                // recenters on that marker without changing the zoom. Before any marker there is
                // nothing to recenter on.
                if (latLng != null)
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
            }
        });
    }

    /**
     * Starts the push service with the api_key meta value and registers a custom notification
     * builder under id 1. The layout and view ids are looked up by name at runtime with
     * getIdentifier, which returns 0 for a name that does not exist.
     */
    private void setPush() {
        Resources resource = this.getResources();
        String pkgName = this.getPackageName();
        PushManager.startWork(getApplicationContext(), 0, Utils.getMetaValue(MainActivity.this, "api_key"));
        CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
                resource.getIdentifier("notification_custom_builder", "layout", pkgName),
                resource.getIdentifier("notification_icon", "id", pkgName),
                resource.getIdentifier("notification_title", "id", pkgName),
                resource.getIdentifier("notification_text", "id", pkgName));
        // FLAG_AUTO_CANCEL removes the notification when it is tapped, and DEFAULT_VIBRATE uses
        // the system vibration pattern.
        cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
        cBuilder.setNotificationDefaults(Notification.DEFAULT_VIBRATE);
        cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);
        cBuilder.setLayoutDrawable(resource.getIdentifier("simple_notification_icon", "drawable", pkgName));
        cBuilder.setNotificationSound(Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "6").toString());
        PushManager.setNotificationBuilder(this, 1, cBuilder);
    }

    /**
     * A stored Push_Flag of -1 is treated as the first launch: the flag is set to 1, is_push is
     * stored as true, and push is started. On later launches the stored is_push value decides
     * whether push starts or the push service is stopped.
     */
    private void initPush() {
        // 第一次进入APP 做推送
        if (SharedPreferenceUtils.getInt(MainActivity.this,Common.SP_CheckApp, Common.Push_Flag) == -1) {
            SharedPreferenceUtils.putInt(MainActivity.this,Common.SP_CheckApp, Common.Push_Flag, 1);
            SharedPreferenceUtils.putBoolean(MainActivity.this,Common.SP_CheckApp,Common.is_push,true);
            setPush();
        } else {
            boolean isPush = SharedPreferenceUtils.getBoolean(MainActivity.this,Common.SP_CheckApp,Common.is_push);
            if (isPush == true) {
                setPush();
            } else {
                PushManager.stopWork(getApplicationContext());
            }
        }
    }

    /**
     * 初始化地图
     */
    private void initMaps(Bundle savedInstanceState) {
        mapView = (MapView)findViewById(R.id.map);
        // MapView must receive onCreate with the saved state before its map is used, and the
        // lifecycle overrides below forward each later callback to it.
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        if (mapView != null){
            aMap = mapView.getMap();
            // AddListener registers the map-loaded callback, so markers are only added after the
            // map has finished loading.
            AddListener();
        }
    }
    /**
     * 地图监听
     */
    private void AddListener() {
        //整体地图放大缩小 不显示 自定义
        aMap. getUiSettings().setZoomControlsEnabled(false);
        //设置信息窗口
        aMap.setInfoWindowAdapter(this);

        // onMarkerClick returns false, so the map keeps its default marker-click handling.
        aMap.setOnMarkerClickListener(this);
        //infowindow点击事件
        aMap.setOnInfoWindowClickListener(this);

        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                addMarkers();
            }
        });

    }
    /**
     * 加载Markers
     */
    private void addMarkers() {
        String exh_id,exhibition_mapid,start_time,end_time,address,exh_name;
        double latitude,longitude;
        // An exhibition_id of "-1" means no single exhibition is selected. In that case every row
        // gets a marker at zoom 5.5; otherwise only the selected row is shown, at zoom 9.6.
        if (CarShowApplication.exhibition_id.equals("-1")){
            Cursor c = basDatabase.rawQuery("SELECT * FROM exhibition",null);
            while (c.moveToNext()) {
                exh_id = c.getString(c.getColumnIndex("exhibition_id"));
                exhibition_mapid  = c.getString(c.getColumnIndex("exhibition_mapid"));
                exh_name = c.getString(c.getColumnIndex("exhibition_name"));
                address = c.getString(c.getColumnIndex("exhibition_address"));
                start_time = c.getString(c.getColumnIndex("exhibition_startime"));
                end_time = c.getString(c.getColumnIndex("exhibition_endtime"));
                // Coordinates are stored as text and parsed here. A non-numeric value throws
                // NumberFormatException and a null value throws NullPointerException, and either
                // one ends the loop.
                latitude = Double.valueOf(c.getString(c.getColumnIndex("exhibition_latitude")));
                longitude = Double.valueOf(c.getString(c.getColumnIndex("exhibition_longitude")));
                // The exhibition_mapid column also serves as the marker's zIndex, so it must parse
                // as a float.
                latLng = new LatLng(latitude,longitude);
                // The snippet packs start time, end time, id and address as comma-separated
                // fields, and reader reads them by index 0 to 3. The address comes last, so a
                // comma in it stays in the address.
                aMap.addMarker(new MarkerOptions().title(exh_name ).
                        zIndex(Float.parseFloat(exhibition_mapid)).
                        snippet(start_time+","+end_time+","+exh_id+","+address).
                        icon(BitmapDescriptorFactory.fromResource(R.mipmap.loction)).position(latLng)).showInfoWindow();

                // The camera is moved once per row, so the final view centers on the last row at
                // zoom 5.5 with tilt 0 and bearing 0.
                aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng,5.5f,0,0)));
            }
            c.close();
        }else {
            // The id is bound through the ? placeholder. When no row matches, moveToFirst returns
            // false: no marker is drawn, the camera stays where it is, and latLng remains
            // unchanged.
            Cursor c = basDatabase.rawQuery("SELECT * FROM exhibition where exhibition_id =?",new String[]{CarShowApplication.exhibition_id});
            if (c.moveToFirst()){
                exh_id = c.getString(c.getColumnIndex("exhibition_id"));
                exhibition_mapid  = c.getString(c.getColumnIndex("exhibition_mapid"));
                exh_name = c.getString(c.getColumnIndex("exhibition_name"));
                address = c.getString(c.getColumnIndex("exhibition_address"));
                start_time = c.getString(c.getColumnIndex("exhibition_startime"));
                end_time = c.getString(c.getColumnIndex("exhibition_endtime"));
                latitude = Double.valueOf(c.getString(c.getColumnIndex("exhibition_latitude")));
                longitude = Double.valueOf(c.getString(c.getColumnIndex("exhibition_longitude")));
                latLng = new LatLng(latitude,longitude);
                // Anchor 0.5,0.5 centers the icon on the point, whereas the all-exhibitions branch
                // uses the default anchor.
                aMap.addMarker(new MarkerOptions().title(exh_name ).anchor(0.5f,0.5f).
                        zIndex(Float.parseFloat(exhibition_mapid)). //展示区图标显示优先级
                        snippet(start_time+","+end_time+","+exh_id+","+address).
                        icon(BitmapDescriptorFactory.fromResource(R.mipmap.loction)).
                        position(latLng)).showInfoWindow();

                aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng,9.6f,0,0)));
            }
            c.close();
        }
    }
    @Override
    public View getInfoWindow(Marker marker) {
        // A new view is inflated on every call with no parent, and reader fills it from this
        // marker's title and snippet.
        View viewInfo = getLayoutInflater().inflate(
                R.layout.map_infowindow, null);
        reader(marker,viewInfo);
        return viewInfo;
    }

    /**
     * 绑定信息窗口数据
     */
    private void reader(final Marker marker, View view) {
        final TextView titleTv = (TextView) view.findViewById(R.id.title);
        titleTv.setText(marker.getTitle());

        final TextView timeTv = (TextView) view.findViewById(R.id.timeTV);
        // Shows the time range as "start-end", taken from snippet fields 0 and 1.
        timeTv.setText(marker.getSnippet().split(",")[0]+"-"+marker.getSnippet().split(",")[1]);

        TextView snippetTV = (TextView) view.findViewById(R.id.snippet);
        // Splitting with a limit of 4 keeps any commas inside the address in field 3. For example,
        // "9:00,18:00,7,Hall A, Gate 2" yields "Hall A, Gate 2". Fields 0 to 2 come from an
        // unlimited split, so they are read correctly only while the time values contain no
        // commas.
        snippetTV.setText(marker.getSnippet().split(",",4)[3]);

        final String exh_id = marker.getSnippet().split(",")[2];
        TextView mapZoomTo = (TextView) view.findViewById(R.id.MapZoomTv);
        //绑定信息窗点击事件
        mapZoomTo.setText("进  入");
        // Tapping the enter text passes the exhibition id and the full address to MainActivity2,
        // which uses the address as its info window title.
        mapZoomTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this,MainActivity2.class);
                intent.putExtra("exh_id",exh_id);
                intent.putExtra("address",marker.getSnippet().split(",",4)[3]);
                startActivity(intent);
            }
        });
    }


    /**
     * getInfoWindow already returns a complete view, so no separate contents view is supplied.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }


    @Override
    public void onInfoWindowClick(Marker marker) {
    }


    @Override
    public boolean onMarkerClick(Marker marker) {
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

    /**
     * Holds the time of the back press that last showed the toast. Its initial value of 0 makes
     * the first press always show the toast.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 拦截返回键按下，两次按下退出程序
        boolean flag;
        // Only the ACTION_DOWN of the back key is consumed. Returning true keeps the default back
        // behaviour from closing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            exitAPP();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    private void exitAPP() {
        // For example, a press at 10000 ms shows the toast and stores 10000. A press at 11500 is
        // 1500 ms later, which is within 2000, so the app exits. A press at 12500 is 2500 ms
        // later, so the toast shows again and the stored time resets.
        if (System.currentTimeMillis() - exitTime > 2000) {
            showToast(this, "再按一次退出程序");
            exitTime = System.currentTimeMillis();
        } else {
            finish();
            // After finish, System.exit(0) ends the whole process instead of just returning to a
            // previous activity.
            System.exit(0);
        }
    }
}
