/*
 * Runs the launch screen: when online it uploads the device id, waits for a non-zero location fix
 * and sends that fix in a version check whose reply decides what happens next. Each
 * AsyncWebService call returns to callBackFunction, tagged with the request code given to execute.
 * The reply's menu, exhibition and game-config versions are compared with those stored in shared
 * preferences. Each stale set has its SQLite tables cleared and refetched, and its reply inserts
 * the rows and stores the new version. count and idx let the last counted refresh schedule the
 * hand-off to MainActivity, while other delayed posts may also schedule it and isFinishing lets
 * only the first one open it. A newer app version shows a blocking upgrade dialog instead, and no
 * refresh starts.
 */
package com.online.android.carshow.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.online.android.carshow.CarShowApplication;
import com.online.android.carshow.Common;
import com.online.android.carshow.R;
import com.online.android.carshow.entity.APPInfo;
import com.online.android.carshow.entity.MenuItem;
import com.online.android.carshow.entity.SubMenuItem;
import com.online.android.carshow.http.AsyncWebService;
import com.online.android.carshow.sqlmodel.DBManager;
import com.online.android.carshow.utils.ContextUtil;
import com.online.android.carshow.utils.NetWorkUtil;
import com.online.android.carshow.utils.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 下载数据的界面
 */
public class LauncherActivity extends BaseActivity implements View.OnClickListener,AsyncWebService.WebServiceCallBack{
    final private static int REQUEST_CODE =0;

    private ImageView launcherImageView,launcherImageView2;
    /**
     * Shared by every instance, since it is static; the delayed hand-offs to MainActivity are
     * posted here, and each posted runnable checks isFinishing before it navigates.
     */
    private static Handler mhandler = new Handler();
    /**
     * Created in initLoc and stopped by the listener on the first usable fix, or in onDestroy; it
     * stays null when the device was offline in onCreate.
     */
    private AMapLocationClient locationClient;
    //声明mLocationOption对象
    private AMapLocationClientOption mLocationOption = null;
    static final String[] PERMISSIONS = new String[]{
            "android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.MOUNT_UNMOUNT_FILESYSTEMS"
    };
    //声明定位回调监听器
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // A fix counts only when both latitude and longitude are non-zero; a null or zero fix
            // just shows a toast, and the client keeps polling at the 2000 ms interval set in
            // initLoc.
            if (aMapLocation != null&&aMapLocation.getLatitude()!=0d&&aMapLocation.getLongitude()!=0d) {
                if (null != locationClient) {
                    //停止定位
                    locationClient.stopLocation();
                }
                // This is the only call to checkApp, so the whole refresh and the hand-off wait
                // for a usable fix. Concatenating with "" turns a double such as 31.2 into "31.2".
                checkApp(aMapLocation.getLatitude()+"",aMapLocation.getLongitude()+"");
            }else {
                showToast(LauncherActivity.this,"定位中!");
            }
        }
    };

    /**
     * Opened through DBManager in onCreate, before any request is sent, because every reply branch
     * in callBackFunction reads or writes tables through it.
     */
    private SQLiteDatabase database;
    private DBManager manager;
	private String TAG="LauncherActivity";
    /**
     * Filled by the version-check reply and read afterwards, when each refill reply stores its new
     * version, so it must stay the same instance for the whole launch.
     */
    private APPInfo appInfo = new APPInfo();
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launcher);
		launcherImageView = (ImageView) findViewById(R.id.launcherImageView);
		launcherImageView2 = (ImageView) findViewById(R.id.launcherImageView2);
        // When offline, only the toast is shown: no database, no requests, no location and no
        // hand-off are scheduled, so the launcher stays on screen.
        if (!NetWorkUtil.isConnect(this)) {
            showToast(this, "网络未连接，请检查设置");
        } else {
            // A stored value of -1 marks the first launch: the bundled default image is shown and
            // 1 is written, so later launches show the second view, which the version-check reply
            // fills with the server's loading picture.
            if (SharedPreferenceUtils.getInt(this,Common.SP_CheckApp,Common.app_first)==-1) {
                launcherImageView.setVisibility(View.VISIBLE);
                launcherImageView.setImageResource(R.mipmap.default_lanuch);
                launcherImageView2.setVisibility(View.GONE);
                SharedPreferenceUtils.putInt(this, Common.SP_CheckApp, Common.app_first,1);
            } else {
                launcherImageView.setVisibility(View.GONE);
                launcherImageView2.setVisibility(View.VISIBLE);
            }
            // The database is opened before either request starts because their replies write to
            // it.
            manager = new DBManager(this);
            database = manager.getinstance();
            // The device upload runs alongside location; its reply comes back to callBackFunction,
            // where no branch tests its request code.
            sendUserEquip();
            initLoc();
        }
	}

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Permission results are ignored; nothing here acts on requestCode or grantResults.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
    /**
     * Shows a dialog whose OK button runs okListener and whose Cancel button only dismisses it.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(LauncherActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * 上传设备标识
     */
	 private void sendUserEquip(){
	        List<NameValuePair> params=new ArrayList<>();


	        // The request body is built by concatenation with single-quoted keys; EQUIPMENT_TYPE
	        // is fixed at '01' and the device id from ContextUtil is inserted as it is, without
	        // escaping.
	        String p = "{\'Key\':\'YOUR_API_KEY\',\'RequestType\':{\'Type\':\'2\',\'MaxID\':\'\',\'MaxTime\':\'\'},\'RequestObjectList\':[{\'EQUIPMENT_TYPE\':\'01\',\'EQUIPMENT_NO\':\'"+
                    ContextUtil.getDeviceid(this)+"\'}]}";

	        // Every request here sends its JSON text as one form field named inputParam.
	        params.add(new BasicNameValuePair("inputParam", p));
	        // The second argument names the remote method; the code passed to execute comes back
	        // as requestCode in callBackFunction and selects the branch that handles the reply.
	        AsyncWebService webService=new AsyncWebService(this,"SendUserEquipment", params);
	        webService.execute(senduserEquip);
	    }


    /**
     * 检测最新版本信息
     */
	 private void checkApp(String latitude,String longitude){
	        List<NameValuePair> params=new ArrayList<>();

	        // For checkApp("31.2", "121.4") the list holds one object,
	        // {'LONGITUDE':'121.4','LATITUDE':'31.2'}. Note that the parameter order is latitude
	        // first, while the JSON writes longitude first.
	        String p = "{\'Key\':\'YOUR_API_KEY\',\'RequestType\':{\'Type\':\'2\',\'MaxID\':\'\',\'MaxTime\':\'\'},\'RequestObjectList\':[{\'LONGITUDE\':\'"+longitude+"\',\'LATITUDE\':\'"+latitude+"\'}]}";
	        params.add(new BasicNameValuePair("inputParam", p));
	        AsyncWebService webService=new AsyncWebService(this,"APPUPDATE2", params);
	        // This reply drives everything that follows: the upgrade dialog, or the menu,
	        // exhibition and game-config refreshes and the hand-off.
	        webService.execute(checkApp);
	    }

    /**
     * 获取展会信息
     */
    private void getCarShowInfo(){
        List<NameValuePair> params=new ArrayList<>();

        // RequestObjectList is empty, so no filter values are sent; the same envelope is used by
        // the other table fetches below.
        String p = "{\'Key\':\'YOUR_API_KEY\',\'RequestType\':{\'Type\':\'2\',\'MaxID\':\'\',\'MaxTime\':\'\'},\'RequestObjectList\':[]}";
        params.add(new BasicNameValuePair("inputParam", p));
        AsyncWebService webService=new AsyncWebService(this,"GetAPPExhibition", params);
        // The reply fills the exhibition table, stores the exhibition version and counts toward
        // idx and count.
        webService.execute(getShowInfo);
    }
    /**
     * 获取用户菜单信息
     */
    private void getMenuInfo(){
        List<NameValuePair> params=new ArrayList<>();

        String p = "{\'Key\':\'YOUR_API_KEY\',\'RequestType\':{\'Type\':\'2\',\'MaxID\':\'\',\'MaxTime\':\'\'},\'RequestObjectList\':[]}";
        params.add(new BasicNameValuePair("inputParam", p));
        AsyncWebService webService=new AsyncWebService(this,"GetMenuFirstFloor", params);
        // The reply fills menu_first and then always calls getSubMenuInfo, even on failure, so the
        // menu refresh is counted only once, when the second-level reply arrives.
        webService.execute(getMenuInfo);
    }
    /**
     * 获取二级菜单信息
     */
    private void getSubMenuInfo(){
        List<NameValuePair> params=new ArrayList<>();

        String p = "{\'Key\':\'YOUR_API_KEY\',\'RequestType\':{\'Type\':\'2\',\'MaxID\':\'\',\'MaxTime\':\'\'},\'RequestObjectList\':[]}";
        params.add(new BasicNameValuePair("inputParam", p));
        AsyncWebService webService=new AsyncWebService(this,"GetMenuSecondFloor", params);
        // The reply fills menu_second, stores the menu version, rebuilds the in-memory menus and
        // counts toward idx and count.
        webService.execute(getSubMenuInfo);
    }
    /**
     * 查询游戏配置信息
     */
    private void getGameConfig(){
        List<NameValuePair> params=new ArrayList<>();

        String p = "{\'Key\':\'YOUR_API_KEY\',\'RequestType\':{\'Type\':\'2\',\'MaxID\':\'\',\'MaxTime\':\'\'},\'RequestObjectList\':[]}";
        params.add(new BasicNameValuePair("inputParam", p));
        AsyncWebService webService=new AsyncWebService(this,"GetGameConfigure", params);
        // The reply fills gameconfig, stores the game version and counts toward idx and count.
        webService.execute(getGameConfig);
    }
    /**
     * 实景馆信息
     */
    private void GetAppExhibitionBuilding(){
        List<NameValuePair> params=new ArrayList<>();

        String p = "{\'Key\':\'YOUR_API_KEY\',\'RequestType\':{\'Type\':\'2\',\'MaxID\':\'\',\'MaxTime\':\'\'},\'RequestObjectList\':[]}";
        params.add(new BasicNameValuePair("inputParam", p));
        AsyncWebService webService=new AsyncWebService(this,"GetAppExhibitionBuilding", params);
        // The reply only fills the building table; it never touches idx or count, so the hand-off
        // never waits for it.
        webService.execute(GetAppExhibitionBuilding);}


    @Override
	public void onClick(View view) {
		// Only the default case exists, so clicks on any view do nothing.
		switch (view.getId()) {
		default:
			break;
		}
	}

    @Override
    public void callBackFunction(String result, String requestCode) {
        // Any JSON error, missing key or number-format error in a branch falls through to the
        // outer catch below.
        try {
            if (requestCode.equals(checkApp)) {
                JSONObject checkObj = new JSONObject(result);
                if (checkObj.has("Success")) {

                // The reply is treated as successful only when Success is the string "1"; any
                // other value shows a toast and stops this branch.
                String success = checkObj.getString("Success");
                if (success != null) {
                        if (success.equals("1")) {//success='1' 返回成功
                        if (checkObj.has("Body")) {
                            JSONArray array = checkObj.getJSONArray("Body");
                            // Each Body element writes the fields it has into the same appInfo, so
                            // when several elements carry the same key, the last one wins.
                            for (int i = 0; i < array.length(); i++) {
                                if (array.getJSONObject(i).has("APP_UPDATEVERSOR")) {
                                    String APP_UPDATEVERSOR = array.getJSONObject(i).getString("APP_UPDATEVERSOR");//版本号
                                    // Integer.valueOf throws on a non-numeric version string; for
                                    // this request code the outer catch only cancels the dialog,
                                    // so no refresh starts and no hand-off is scheduled.
                                    appInfo.setApp_updateverson(Integer.valueOf(APP_UPDATEVERSOR));
                                }
                                if (array.getJSONObject(i).has("APP_UPDATEURL")) {
                                    appInfo.setApp_updateurl(array.getJSONObject(i).getString("APP_UPDATEURL"));//APP更新地址
                                }
                                if (array.getJSONObject(i).has("LOADINGPIC_VERSOR")) {
                                    String LOADINGPIC_VERSOR = array.getJSONObject(i).getString("LOADINGPIC_VERSOR");//loading界面图片版本号
                                    appInfo.setLoadingPic_verson(Integer.valueOf(LOADINGPIC_VERSOR));
                                }
                                if (array.getJSONObject(i).has("LOADINGPIC_URL")) {
                                    appInfo.setLoadingPic_url(array.getJSONObject(i).getString("LOADINGPIC_URL"));//loading界面图片这里
                                }
                                if (array.getJSONObject(i).has("MENU_VERSOR")) {//菜单版本号
                                    String MENU_VERSOR = array.getJSONObject(i).getString("MENU_VERSOR");
                                    appInfo.setMenu_verson(Integer.valueOf(MENU_VERSOR));
                                }
                                if (array.getJSONObject(i).has("EXHIBITION_VERSOR")){//展会版本号
                                    String EXHIBITION_VERSOR = array.getJSONObject(i).getString("EXHIBITION_VERSOR");
                                    appInfo.setExhibtion_verson(Integer.valueOf(EXHIBITION_VERSOR));
                                }
                                if (array.getJSONObject(i).has("EXHIBITION_ID")){//展会ID
                                    String EXHIBITION_ID = array.getJSONObject(i).getString("EXHIBITION_ID");
                                    appInfo.setExhibtion_id(EXHIBITION_ID);
                                    // The exhibition id is also copied into a static field of
                                    // CarShowApplication, where other screens can read it without
                                    // the database.
                                    CarShowApplication.exhibition_id = EXHIBITION_ID;
                                }
                                if (array.getJSONObject(i).has("EQUIPMENT_NO")){
                                    appInfo.setEquipment_no(array.getJSONObject(i).getString("EQUIPMENT_NO"));//设备ID
                                }
                                if (array.getJSONObject(i).has("GAMECONFIGURE_VERSOR")){
                                    String GAMECONFIGURE_VERSOR = array.getJSONObject(i).getString("GAMECONFIGURE_VERSOR");
                                    appInfo.setGame_verson(Integer.valueOf(GAMECONFIGURE_VERSOR));//游戏配置版本号
                                }
                                if (array.getJSONObject(i).has("GAME_STATUS")){
                                    String game_status = array.getJSONObject(i).getString("GAME_STATUS");
                                    appInfo.setGame_status(Integer.valueOf(game_status));//游戏状态
                                    // Kept as a string in CarShowApplication, while appInfo holds
                                    // the parsed int.
                                    CarShowApplication.game_status=game_status;
                                }
                            }
                        }
                        // These stored versions are read before any refill reply can overwrite
                        // them; each comparison below is a strict greater-than, so an equal or
                        // older server version keeps the local data.
                        int menu_verson = SharedPreferenceUtils.getInt(this,Common.SP_CheckApp,Common.menu_verson);
                        int exhibition_verson = SharedPreferenceUtils.getInt(this,Common.SP_CheckApp,Common.exhibition_verson);
                        int game_verson = SharedPreferenceUtils.getInt(this,Common.SP_CheckApp,Common.game_verson);
                        // On failure the bundled launch image is shown. Images are cached in
                        // memory and on disk, and RGB_565 uses 2 bytes per pixel instead of 4, at
                        // the cost of alpha.
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .showImageOnFail(R.mipmap.default_lanuch)
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .bitmapConfig(Bitmap.Config.RGB_565)
                                .build();
                        // On a first launch this view is GONE, so the picture is only fetched and
                        // cached here for the next launch.
                        ImageLoader.getInstance().displayImage(appInfo.getLoadingPic_url(),launcherImageView2,options);
                        // When the server's app version is newer than the installed one, only the
                        // dialog is shown: no table is refreshed and no hand-off is scheduled.
                        if (appInfo.getApp_updateverson()>getAppVerson()) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(LauncherActivity.this).setMessage("系统检测到有新版本需要升级，确保系统正常运行请升级！")
                                    .setTitle("升级提示")
                                    .setPositiveButton("升级", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent();
                                            intent.setAction("android.intent.action.VIEW");
                                            Uri content_url = Uri.parse(appInfo.getApp_updateurl()+"?date="+new Date());//DATE避免缓存
                                            intent.setData(content_url);
                                            startActivity(intent);
                                            dialog.cancel();
                                        }
                                    });
                            // The dialog can't be dismissed with back or an outside tap, and its
                            // only button opens the update URL, so the launcher stays behind it.
                            builder.setCancelable(false);
                            builder.show();//show之前要设置属性
                        } else {
                            // The new menu version is saved only once both menu tables are
                            // refilled (in the second-level reply), so a refill that fails is
                            // fetched again on the next launch.
                            if(appInfo.getMenu_verson()>menu_verson){//菜单版本有更新
                                // count is raised only once the request is sure to start, so idx
                                // can reach it only when this refresh reports back.
                                showDialog("数据加载中...");
                                count++;
                                try {
                                    // Reply branches only insert rows, so both menu tables are
                                    // emptied first, in one transaction, to keep old and new rows
                                    // from mixing.
                                    database.beginTransaction();
                                    database.execSQL("DELETE  FROM menu_first");
                                    database.execSQL("DELETE  FROM menu_second");
                                    database.setTransactionSuccessful();
                                } finally {
                                    database.endTransaction();
                                }
                                getMenuInfo();
                            } else {
                                // With current menus, the stored rows are loaded into memory and a
                                // hand-off is posted right away.
                                bindData();
                            }
                            if(appInfo.getExhibtion_verson()>exhibition_verson){//展会版本有最新的
                                // The new version is saved in the exhibition reply once its rows
                                // are stored.
                                showDialog("数据加载中...");
                                count++;
                                try {
                                    database.beginTransaction();
                                    database.execSQL("DELETE  FROM exhibition");
                                    database.execSQL("DELETE  FROM building");
                                    database.setTransactionSuccessful();
                                } finally {
                                    database.endTransaction();
                                }
                                // Both fetches start, but only the exhibition reply is counted;
                                // the building reply can still arrive after MainActivity has
                                // opened.
                                GetAppExhibitionBuilding();
                                getCarShowInfo();
                            } else {
                                //展会数据缺少地图参数时重新加载
                                Cursor c = database.rawQuery("SELECT * FROM exhibition", null);
                                // Only the first exhibition row is checked; an empty table skips
                                // the check.
                                if (c.moveToFirst()) {
                                    String zoom = c.getString(c.getColumnIndex("zoom"));
                                    String roate = c.getString(c.getColumnIndex("roate"));
                                    String p_x = c.getString(c.getColumnIndex("pointx"));
                                    String p_y = c.getString(c.getColumnIndex("pointy"));
                                    // When any map field is empty, the data is refetched without
                                    // raising count and without changing the stored version, so
                                    // that reply advances idx without being counted.
                                    if(TextUtils.isEmpty(zoom)||TextUtils.isEmpty(roate)||TextUtils.isEmpty(p_x)||TextUtils.isEmpty(p_y)){
                                        try {
                                            database.beginTransaction();
                                            database.execSQL("DELETE  FROM exhibition");
                                            database.execSQL("DELETE  FROM building");
                                            database.setTransactionSuccessful();
                                        } finally {
                                            database.endTransaction();
                                        }
                                        showDialog("数据加载中...");
                                        GetAppExhibitionBuilding();
                                        getCarShowInfo();
                                    }
                                }
                                c.close();

                                // When the exhibition is current, MainActivity opens after 3
                                // seconds unless an earlier hand-off already opened it. This is
                                // scheduled even if the map-field check above started a new fetch.
                                mhandler.postDelayed(new Runnable(){
                                    public void run() {
                                        if (!isFinishing()) {
                                            startActivity(new Intent(LauncherActivity.this, MainActivity.class));
                                            finish();
                                        }
                                    }
                                },3000);
                            }
                            // The game refresh follows the same pattern: clear, count, fetch, and
                            // store the version on a complete refill.
                            if(appInfo.getGame_verson()>game_verson){//游戏配置有更新
                                showDialog("数据加载中...");
                                // As with the other sets, the version is saved only once gameconfig
                                // is refilled, in the game-config reply.
                                count++;
                                try {
                                    database.beginTransaction();
                                    database.execSQL("DELETE  FROM gameconfig");
                                    database.setTransactionSuccessful();
                                } finally {
                                    database.endTransaction();
                                }
                                getGameConfig();//查询游戏配置信息
                            }else {
                                // With no game-config update, MainActivity is scheduled after 1
                                // second, in addition to any navigation posted above; only the
                                // first that runs opens it.
                                jump();
                            }
                        }

                        } else {
                            // A non-"1" Success only shows this toast; no refresh or hand-off is
                            // started, so the launcher stays.
                            showToast(this, "sucess=0 ,请求失败！");
                        }
                    }
                } else {
                    // A reply with no Success key also ends here without a hand-off.
                    showToast(this, "返回异常！");
                }
            } else if(requestCode.equals(getMenuInfo)){
                JSONObject checkObj = new JSONObject(result);
                if (checkObj.has("Success")) {

                    String success = checkObj.getString("Success");
                    if (success != null) {
                        if (success.equals("1")) {//success='1' 返回成功
                            if (checkObj.has("Body")) {//菜单信息数据库保存
                                JSONArray bodyArray = checkObj.getJSONArray("Body");
                                try {
                                    database.beginTransaction();
                                    for (int i = 0 ; i < bodyArray.length();i++){
                                        // Values are inserted by position in the order id, name,
                                        // status; a missing key throws inside the transaction, so
                                        // the inner catch rolls back every row of this reply.
                                        database.execSQL("INSERT INTO menu_first VALUES(?,?,?)",
                                                new Object[]{bodyArray.getJSONObject(i).getString("DIRECTORY1_ID"),
                                                        bodyArray.getJSONObject(i).getString("DIRECTORY1_Name"),
                                                        bodyArray.getJSONObject(i).getString("DIRECTORY1_STATUS")});
                                    }
                                    database.setTransactionSuccessful();
                                } catch (Exception e) {
                                    // This catch only logs the error, so a failed insert still
                                    // reaches getSubMenuInfo below.
                                    e.printStackTrace();
                                } finally {
                                    database.endTransaction();
                                }
                            }

                        } else {
                            showToast(this, "success=0 ,请求失败！");
                        }
                    }
                } else {
                    showToast(this, "返回异常！");
                }
                // This runs after success and failure alike, so the second-level reply, which does
                // the counting, always follows.
                getSubMenuInfo();//获取子目录菜单信息
            } else if(requestCode.equals(getSubMenuInfo)){
                JSONObject checkObj = new JSONObject(result);
                if (checkObj.has("Success")) {

                    String success = checkObj.getString("Success");
                    if (success != null) {
                        if (success.equals("1")) {//success='1' 返回成功
                            if (checkObj.has("Body")) {//菜单信息数据库保存
                                JSONArray bodyArray = checkObj.getJSONArray("Body");
                                try {
                                    database.beginTransaction();
                                    for (int i = 0 ; i < bodyArray.length();i++){
                                        // Six positional values: parent id, name, own id, status,
                                        // IS_NATIVE and URL. bindData later reads them back by
                                        // lower-case column name.
                                        database.execSQL("INSERT INTO menu_second VALUES(?,?,?,?,?,?)",
                                                new Object[]{bodyArray.getJSONObject(i).getString("DIRECTORY1_ID"),
                                                        bodyArray.getJSONObject(i).getString("DIRECTORY2_Name"),
                                                        bodyArray.getJSONObject(i).getString("DIRECTORY2_ID"),
                                                        bodyArray.getJSONObject(i).getString("DIRECTORY2_STATUS"),
                                                        bodyArray.getJSONObject(i).getString("IS_NATIVE"),
                                                        bodyArray.getJSONObject(i).getString("DIRECTORY2_URL")});
                                    }
                                    database.setTransactionSuccessful();
                                    // Both menu tables are refilled now, unless the first-level
                                    // reply failed: only then is the new menu version saved.
                                    if (DatabaseUtils.queryNumEntries(database, "menu_first") > 0)
                                        SharedPreferenceUtils.putInt(this,Common.SP_CheckApp,Common.menu_verson,appInfo.getMenu_verson());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    database.endTransaction();
                                }
                                // The rows are rebuilt from whatever the tables now hold, even
                                // after a rolled-back insert; bindData also posts its own
                                // one-second hand-off.
                                bindData();
                            }

                        } else {
                            showToast(this, "success=0,请求失败！");
                        }
                    }
                } else {
                    showToast(this, "返回异常！");
                }
                // Example with menu and game refreshes: count is 2. The first reply sees idx 1 ≠ 2
                // and raises idx to 2; the second sees 2 == 2 and calls jump.
                if(idx==count){
                    jump();
                } else {
                    idx++;
                }
            }else if(requestCode.equals(getShowInfo)) {
                JSONObject showObj = new JSONObject(result);
                if (showObj.has("Success")) {
                    String success = showObj.getString("Success");
                    if (success.equals("1")) {//成功
                        if (showObj.has("Body")) {//展会信息数据库保存
                            JSONArray carinfoArray = showObj.getJSONArray("Body");
                            try {
                                database.beginTransaction();
                                for (int i = 0; i < carinfoArray.length(); i++) {
                                    JSONObject jo = carinfoArray.getJSONObject(i);
                                    // Fifteen positional values; the ZOOM, ROATE, POINTX and
                                    // POINTY values stored here are what the map-field check reads
                                    // on the next launch.
                                    database.execSQL("INSERT INTO exhibition VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                                            new Object[]{jo.getString("EXHIBITION_ID"),
                                                    jo.getString("EXHIBITION_NAME"),
                                                    jo.getString("LONGITUDE"),
                                                    jo.getString("LATITUDE"),
                                                    jo.getString("STARTTIME"),
                                                    jo.getString("ENDTIME"),
                                                    jo.getString("ADDRESS"),
                                                    jo.getString("EXHIBITION_INTRODUCE"),
                                                    jo.getString("EXHIBITION_PICURE"),
                                                    jo.getString("EXHIBITION_STATUS"),
                                                    jo.getString("LOCATION"),
                                                    jo.getString("ZOOM"),
                                                    jo.getString("ROATE"),
                                                    jo.getString("POINTX"),
                                                    jo.getString("POINTY")});
                                }
                                database.setTransactionSuccessful();
                                // The version is stored only after every row was inserted; on a
                                // missing key the rollback leaves the table empty and the old
                                // version stored, so the next launch fetches again.
                                SharedPreferenceUtils.putInt(this,Common.SP_CheckApp,Common.exhibition_verson,appInfo.getExhibtion_verson());
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                database.endTransaction();
                            }
                        }

                    } else {
                        showToast(this, " 请求失败！");
                    }
                } else {
                    showToast(this, "返回异常！");
                }
                // The same countdown as the menu reply; with all three sets stale, count is 3, and
                // whichever counted reply arrives third calls jump.
                if(idx==count){
                    jump();
                } else {
                    idx++;
                }
            }else if (requestCode.equals(GetAppExhibitionBuilding)){
                JSONObject buildingObj = new JSONObject(result);
                if (buildingObj.has("Success")) {

                    String success = buildingObj.getString("Success");
                    if (success.equals("1")) {
                        if (buildingObj.has("Body")) {

                            JSONArray buildingArray = buildingObj.getJSONArray("Body");
                            try {
                                database.beginTransaction();
                                for (int i = 0; i < buildingArray.length(); i++) {
                                    //新增
                                    JSONObject object = buildingArray.getJSONObject(i);
                                    // Nine positional values per building row, including the same
                                    // four map fields as the exhibition row.
                                    database.execSQL("INSERT INTO building VALUES(?,?,?,?,?,?,?,?,?)",
                                            new Object[]{object.getString("ID"),
                                                    object.getString("EXHIBITION_ID"),
                                                    object.getString("LOCATION"),
                                                    object.getString("TITLE"),
                                                    object.getString("MIPID"),
                                                    object.getString("ZOOM"),
                                                    object.getString("ROATE"),
                                                    object.getString("POINTX"),
                                                    object.getString("POINTY")});
                                }
                                // No version is stored here; the exhibition version is stored only
                                // by the exhibition reply.
                                database.setTransactionSuccessful();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                database.endTransaction();
                            }
                        }

                    } else {
                        showToast(this, " 请求失败！");
                    }
                } else {
                    showToast(this, "返回异常！");
                }
            }else if (requestCode.equals(getGameConfig)) {
                JSONObject gameObj = new JSONObject(result);
                if (gameObj.has("Success")) {

                    String success = gameObj.getString("Success");
                    if (success.equals("1")) {
                        if (gameObj.has("Body")) {

                            JSONArray gameArray = gameObj.getJSONArray("Body");
                            try {
                                database.beginTransaction();
                                for (int i = 0; i < gameArray.length(); i++) {
                                    //新增
                                    JSONObject object = gameArray.getJSONObject(i);
                                    // Four positional values: background picture, introduction
                                    // text, play steps and win count.
                                    database.execSQL("INSERT INTO gameconfig VALUES(?,?,?,?)",
                                            new Object[]{object.getString("BACKGROUNDPICTURE"),
                                                    object.getString("TEXT_INTRODUCE"),
                                                    object.getString("PLAY_STEP"),
                                                    object.getString("WIN_COUNT")});
                                }
                                database.setTransactionSuccessful();
                                // Stored inside the transaction after all inserts, so a partial
                                // reply keeps the old version and is fetched again next launch.
                                SharedPreferenceUtils.putInt(this,Common.SP_CheckApp,Common.game_verson,appInfo.getGame_verson());
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                database.endTransaction();
                            }
                        }

                    } else {
                        showToast(this, "success!=1 请求失败！");
                    }
                } else {
                    showToast(this, "返回异常！");
                }
                // This closes the game refresh in the countdown; a jump here may follow one
                // already posted by bindData.
                if(idx==count){
                    jump();
                } else {
                    idx++;
                }
            }
        } catch (Exception e){
            e.printStackTrace();
            // The loading dialog is cancelled for any unreadable reply; for the version check
            // nothing else happens, so the launcher stays.
            cancelDialog();
            // A reply that can't be read (a failed call gives "") ends its step as a failed reply
            // does, so the refresh chains still finish and the launcher moves on.
            if (requestCode.equals(getMenuInfo)) {
                getSubMenuInfo();
            } else if (requestCode.equals(getSubMenuInfo) || requestCode.equals(getShowInfo) || requestCode.equals(getGameConfig)) {
                if(idx==count){
                    jump();
                } else {
                    idx++;
                }
            }
        }
    }

    private void bindData(){

        // The static lists are cleared before reloading, so repeated calls in one launch, such as
        // the no-update path plus a later refill, don't duplicate entries.
        CarShowApplication.menuItems.clear();
        Cursor c = database.rawQuery("SELECT * FROM menu_first",null);
        while (c.moveToNext()){
            MenuItem item = new MenuItem();
            // Columns are read by lower-case name while the replies use upper-case JSON keys;
            // getColumnIndex must match the table's own column names.
            item.setId(c.getString(c.getColumnIndex("directory1_id")));
            item.setMenu_name(c.getString(c.getColumnIndex("directory1_name")));
            item.setStatus(c.getString(c.getColumnIndex("directory1_status")));
            CarShowApplication.menuItems.add(item);
        }
        c.close();
        CarShowApplication.subMenuItems.clear();
        Cursor c1 = database.rawQuery("SELECT * FROM menu_second",null);
        while (c1.moveToNext()){
            SubMenuItem sub = new SubMenuItem();
            sub.setSubmenuId(c1.getString(c1.getColumnIndex("directory2_id")));
            sub.setMenuId(c1.getString(c1.getColumnIndex("directory1_id")));
            sub.setSubmenuitem_name(c1.getString(c1.getColumnIndex("directory2_name")));
            sub.setStatus(c1.getString(c1.getColumnIndex("directory2_status")));
            sub.setIs_native(c1.getString(c1.getColumnIndex("is_native")));
            sub.setUrl(c1.getString(c1.getColumnIndex("directory2_url")));
            CarShowApplication.subMenuItems.add(sub);
        }
        c1.close();
        // Each top-level item gets the submenus whose menuId equals its id; for example, item "3"
        // collects every submenu with menuId "3". A submenu with no matching parent stays only in
        // the flat list.
        for (int i = 0 ; i < CarShowApplication.menuItems.size();i++){
            // Each child list is cleared first so a second bindData in the same process doesn't
            // attach the children twice.
            CarShowApplication.menuItems.get(i).getSubMenuItemList().clear();
            for (int y = 0 ; y < CarShowApplication.subMenuItems.size() ;y++){
                if (CarShowApplication.subMenuItems.get(y).getMenuId().equals(CarShowApplication.menuItems.get(i).getId())){
                    CarShowApplication.menuItems.get(i).getSubMenuItemList().add(CarShowApplication.subMenuItems.get(y));

                }
            }
        }
        mhandler.postDelayed(new Runnable(){
            public void run() {
                // Only the first hand-off of a launch opens MainActivity: after it, or after back,
                // the launcher is finishing.
                if (!isFinishing()) {
                    startActivity(new Intent(LauncherActivity.this, MainActivity.class));
                    finish();
                }
            }
        },1000);
    }
    /**
     * Schedules the one-second hand-off used when the last counted refresh ends or when no
     * game-config refresh is needed; the isFinishing check makes it a no-op once another post has
     * opened MainActivity.
     */
    private void jump() {
        mhandler.postDelayed(new Runnable(){
            public void run() {
                if (!isFinishing()) {
                    startActivity(new Intent(LauncherActivity.this, MainActivity.class));
                    finish();
                }
            }
        },1000);
    }

    @Override
    protected void onDestroy() {
        // Stopping here keeps the client from polling and calling back into a destroyed activity.
        super.onDestroy();
        // Location is still polling when the launcher closes before a non-zero fix.
        if (null != locationClient) {
            locationClient.stopLocation();
        }
    }

    @Override
    public void onBackPressed() {
        // After back, the activity is finishing, so every pending hand-off runnable skips
        // navigation.
        super.onBackPressed();
        finish();
    }
    /**
     * count starts at 0 and is raised once per started refresh. idx starts at 1 and is raised once
     * per finished one that doesn't navigate, so the last one to finish finds idx equal to count.
     */
    private int count = 0,idx = 1;

    /**
     * Parses the legacy string Build.VERSION.SDK and returns 0 when it isn't a number.
     */
    private int getAndroidSDKVersion() {
        int version
                = 0;
        try {
            version = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
        }
        return version;
    }
    /**
     * Location runs continuously rather than once, because the listener needs a non-zero fix and
     * retries on each callback until it gets one.
     */
    private void initLoc(){
        //初始化定位
        locationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        locationClient.setLocationListener(mLocationListener);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Address lookup and active Wi-Fi scanning are requested with each fix; mock locations are
        // refused.
        mLocationOption.setNeedAddress(true);
        // Continuous mode, together with the 2000 ms interval below, gives a new callback about
        // every two seconds until stopLocation is called.
        mLocationOption.setOnceLocation(false);
        mLocationOption.setWifiActiveScan(true);
        mLocationOption.setMockEnable(false);
        mLocationOption.setInterval(2000);
        locationClient.setLocationOption(mLocationOption);
        // Starting here is what eventually triggers checkApp, from the listener's first usable
        // fix.
        locationClient.startLocation();
    }
}
