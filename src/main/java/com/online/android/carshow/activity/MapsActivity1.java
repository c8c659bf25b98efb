/*
 * Shows an indoor map opened by the map id, zoom, rotation and focus point from the launching
 * intent, and lets the user switch to another series map from a list fetched from a web service.
 * initView reads the extras, wires the views and requests the series list. initMaps then opens the
 * map and, once it initialises, applies the current zoom, rotation and point fields. Picking a
 * list entry overwrites those same fields and reopens the map, and a countdown later requests that
 * map's introduction text. Replies to both requests arrive in callBackFunction keyed by request
 * code, and button taps log usage through SendUserDostring.
 */
package com.online.android.carshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.FMMapCoordZType;
import com.norbetor.android.map.FMMapInfo;
import com.norbetor.android.map.FMMapView;
import com.norbetor.android.map.FMViewMode;
import com.norbetor.android.map.event.OnFMMapInitListener;
import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.map.geometry.FMScreenCoord;
import com.online.android.carshow.CarShowApplication;
import com.online.android.carshow.R;
import com.online.android.carshow.entity.SeriesMap;
import com.online.android.carshow.http.AsyncWebService;
import com.online.android.carshow.utils.ContextUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MapsActivity1 extends BaseActivity implements View.OnClickListener, AsyncWebService.WebServiceCallBack {

	/**
	 * Opened by initMaps and selectSeriesMap and sent by getInfo; each list selection replaces it.
	 */
	private String mapid = "";
	/**
	 * Rotation in degrees, converted to radians when applied, so the default 90 becomes about
	 * 1.5708.
	 */
	private double roate = 90;
	private float zoom= (float) 2.5;
	/**
	 * Focus point used after map init; without intent extras initView derives it from the screen
	 * size.
	 */
	private double p_x,p_y;
	private FMMap	mMap;
	private FMMapView	mMapView;
	private FMMapInfo	mMapInfo;
	/**
	 * Set when either point extra is missing and forwarded to the full-screen map as the isNull
	 * extra.
	 */
	boolean isNull = false;
	/**
	 * Request code for usage-logging calls; callBackFunction has no branch for it, so those
	 * replies are ignored.
	 */
	private String SendUserDostring = "111";

	private CheckBox planCheckbox;
	private LinearLayout layout;
	private TextView activeTv;
	private ImageView brandDel;
	private ListView brandLv;
	/**
	 * Rebuilt from each GetAppSeriesMap reply and read by position in MyAdapter and
	 * selectSeriesMap.
	 */
	private List<SeriesMap> seriesMaps;
	private ImageView backImg;
	private TextView fullall;
	private TextView chexingdaolan;
	private TextView to_game;
	private ImageView iv_hotel;
	private ImageView iv_traffic;
	private TextView tv_intrude;
	private String introduce;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			initView();
			initMaps();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	public void initView() {
		setContentView(R.layout.activity_maps3);
		desc_tv = (TextView) findViewById(R.id.desc_txt);
		desc_tv.setText(R.string.carShow);
		initViews(MapsActivity1.this);

		// A missing or empty extra keeps 2.5; a non-numeric one throws NumberFormatException out
		// of initView.
		String z = getIntent().getStringExtra("zoom");
		if (TextUtils.isEmpty(z)) {
			zoom = (float) 2.5;
		} else {
			zoom =  Float.valueOf(z);
		}

		String r = getIntent().getStringExtra("roate");
		if (TextUtils.isEmpty(r)) {
			roate = 90;
		} else {
			roate =  Double.valueOf(r);
		}

		// A missing point extra falls back to the screen centre; a 1081-pixel-wide screen gives
		// 1081 / 2 = 540 by integer division.
		String px = getIntent().getStringExtra("pointx");
		if (TextUtils.isEmpty(px)) {
			isNull = true;
			DisplayMetrics dm = getResources().getDisplayMetrics();  
			int screen_width = dm.widthPixels;
			p_x = screen_width/2;
		} else {
			p_x =  Double.valueOf(px);
		}

		String py = getIntent().getStringExtra("pointy");
		if (TextUtils.isEmpty(py)) {
			isNull = true;
			DisplayMetrics dm = getResources().getDisplayMetrics();  
			 int screen_height = dm.heightPixels;
			// Height minus 110 dp, halved: at 1920 pixels and density 3 this is (1920 - 330) / 2 =
			// 795.
			p_y = (screen_height-110*dm.density)/2;
		} else {
			p_y =  Double.valueOf(py);
		}
		
		layout = (LinearLayout) findViewById(R.id.layout);
		// Alpha 205 of 255 leaves the panel background partly see-through.
		layout.getBackground().setAlpha(205);
		   planCheckbox = (CheckBox) findViewById(R.id.planCheckbox);
		   // The checkbox drives the panel, so setChecked(false) elsewhere also hides the list;
		   // setting the state it already has does not call the listener.
		   planCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton claendarCheckbox, boolean is) {
				if (is) {
					layout.setVisibility(View.VISIBLE);
				} else {
					layout.setVisibility(View.GONE);
				}
			}
		});


		 activeTv = (TextView) findViewById(R.id.activeTv);
		 activeTv.setOnClickListener(this);

		 brandDel = (ImageView) findViewById(R.id.brandDel);
		 brandDel.setOnClickListener(this);
		 brandLv = (ListView) findViewById(R.id.brandLv);

			// initMaps, called right after initView, depends on this value; TextUtils.isEmpty
			// there treats an absent (null) id like an empty one.
			mapid = getIntent().getStringExtra("mapid");
				
			fullall = (TextView) findViewById(R.id.fullall);
			fullall.setOnClickListener(this);
			
			to_game = (TextView)findViewById(R.id.to_game);
			to_game.setOnClickListener(this);
			
			
			chexingdaolan = (TextView) findViewById(R.id.chexingdaolan);
			chexingdaolan.setOnClickListener(this);
			
			
			iv_hotel = (ImageView)findViewById(R.id.iv_hotel);
			iv_hotel.setOnClickListener(this);
			
			iv_traffic = (ImageView)findViewById(R.id.iv_traffic);
			iv_traffic.setOnClickListener(this);
			
			
			tv_intrude = (TextView)findViewById(R.id.tv_interduce);
			
			backImg = (ImageView) findViewById(R.id.menu_back);
			backImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMap.onDestory();
					finish();
				}
			});
			
			// The loading dialog shown here is closed by callBackFunction when the reply arrives.
			getSeriesMap();
		
			SendUserDostring("观展攻略_车系");
	}
	/**
	 * Posts one usage record as inputParam: device id, a fixed module name and des as the
	 * operation type, in a single-quoted JSON-like string.
	 */
	private void SendUserDostring(String des) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String p = "{" + "'Key':'" + "YOUR_API_KEY" + "'," + "'RequestType':{"
				+ "'Type':'" + 2 + "'," + "'MaxID':'" + "'," + "'MaxTime':'"
				+ "'}," + "'RequestObjectList':[{" + "'EQUIPMENT_NO':'"
				+ ContextUtil.getDeviceid(MapsActivity1.this) + "',"
				+ "'OPERATER_MODULE':'" + "室内地图" + "',"
				+ "'OPERATER_TYPE':'" + des + "'" + "}]" + "}";

		params.add(new BasicNameValuePair("inputParam", p));
		AsyncWebService webService = new AsyncWebService(
				MapsActivity1.this, "SendUserDostring",params);
		// The argument is the field of the same name, the request code, not this method.
		webService.execute(SendUserDostring);
	}
	
	private void getSeriesMap() {
		showDialog("数据加载中");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// RequestObjectList is empty, so this request carries no map id.
		String p = "{" + "'Key':'" + "YOUR_API_KEY" + "'," + "'RequestType':{" + 
		"'Type':'" + 2 + "'," + "'MaxID':'" + "'," + "'MaxTime':'" + "'}," + "'RequestObjectList':[]" + 
		"}";

		params.add(new BasicNameValuePair("inputParam", p));
		AsyncWebService webService = new AsyncWebService(MapsActivity1.this,
				"GetAppSeriesMap", params);
		webService.execute(GetSeriesMap);
	}
	
	/**
	 * Only selectSeriesMap's countdown calls this, so the introduction stays empty until a series
	 * is chosen.
	 */
	private void getInfo() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String p = "{" + "'Key':'" + "YOUR_API_KEY" + "'," + "'RequestType':{" + "'Type':'" 
				+ 2 + "'," + "'MaxID':'" + "'," + "'MaxTime':'" + "'}," + "'RequestObjectList':[{" 
				+ "'MAPID':'" + mapid + "'" + "}]" + "}";

		params.add(new BasicNameValuePair("inputParam", p));
		AsyncWebService webService = new AsyncWebService(
				MapsActivity1.this, "GetMapIntroduce",params);
		webService.execute(GetInfo);
	}

	/**
	 * Needs the layout set by initView and the mapid it read, so it must run after initView.
	 */
	private void initMaps() {
		mMapView=(FMMapView)findViewById(R.id.mapview);
		//初始化map
		mMap=mMapView.getFMMap();
		     //打开id地图	
		if (TextUtils.isEmpty(mapid)) {
			showToast(this, "沒有室內地图！");
		} else {
			mMap.openMapById(mapid);
			// The listener reads zoom, roate, p_x and p_y when it runs, not when it is registered,
			// so values changed by selectSeriesMap before a later init are the ones applied.
			mMap.setOnFMMapInitListener(new OnFMMapInitListener() {
				
			  // The focus point takes the default centre's z; both points are converted to screen
			  // coordinates the same way and passed to move as start, then end.
			  @Override
				public void onMapInitSuccess(String mapPath) {
					//设置为2D模式
					mMap.setFMViewMode(FMViewMode.FMVIEW_MODE_2D);	
					//设置缩放级别
					mMap.zoom(zoom);	
					//设置地图旋转角度
					mMap.setRotate((float) Math.toRadians(roate));
					//获取当前地图信息
					FMMapInfo info=mMap.getFMMapInfo();
					//地图底装起始点
					FMMapCoord startPt=new FMMapCoord(p_x, p_y, info.getDefaultMapCenter().z);
					//地图底装中点
					FMMapCoord endPt=info.getDefaultMapCenter();//地图的中心点
					//地图起始点
					FMScreenCoord startPt_s =mMap.toFMScreenCoord(1, FMMapCoordZType.MAPCOORDZ_LOCATION,startPt);
					//地图结束点
					FMScreenCoord endPt_s =mMap.toFMScreenCoord(1, FMMapCoordZType.MAPCOORDZ_LOCATION, endPt);
					//传入开始点和结束点，移动地图
					mMap.move(startPt_s, endPt_s);	
				}
			// Init failure is not reported to the user.
			@Override
			public void onMapInitFailure(String mapPath, int errorCode) {
			}
			});
		}
	}
	
	@Override
	public void onBackPressed() {
	// The map is released before finishing. super.onBackPressed finishes as well. mMap is null
	// when initView threw, since initMaps then never ran.
	if (mMap != null) {
		mMap.onDestory();
	}
	finish();
	super.onBackPressed();
	}	
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a countdown still running so it cannot call getInfo after the activity is
		// destroyed.
		if (timer != null) {
			timer.cancel();
		}
		// Back and the back button release the map already; a handle of 0 means released.
		if (mMap != null && mMap.getViewHandle() != 0) {
			mMap.onDestory();
		}
	}

	@Override
	public void onClick(View v) {
		// The web-view buttons set the static title and url on CarShowApplication before
		// startActivity instead of adding intent extras, then log the visit.
		switch (v.getId()) {
		case R.id.to_game:
			Intent intent2 = new Intent(MapsActivity1.this,GameActivity.class);
			CarShowApplication.title = "互动游戏";
			startActivity(intent2);
			break;

		case R.id.fullall:
			Intent intentMaps = new Intent(MapsActivity1.this,MapsFullScreenActivity1.class);
			intentMaps.putExtra("mapid", mapid);
			// Extra types must match the full-screen reader: zoom as float, roate and the point as
			// doubles; a value of another type is read back as the reader's default.
			intentMaps.putExtra("zoom", zoom);
			intentMaps.putExtra("roate", roate);
			intentMaps.putExtra("pointx", p_x);
			intentMaps.putExtra("pointy", p_y);
			intentMaps.putExtra("isNull", isNull);
			startActivity(intentMaps);
			
			break;
			
		case R.id.chexingdaolan:
			Intent daolanIntent = new Intent(MapsActivity1.this,MyWebViewActivity.class);
			CarShowApplication.title = "车型导览";
			CarShowApplication.url = "http://cars.example/m/carmodel";
			startActivity(daolanIntent);
			
			SendUserDostring("车型导览");
			break;
	
		case R.id.brandDel:
			// Unchecking also makes the checkbox listener set GONE again, which changes nothing.
			layout.setVisibility(View.GONE);
			planCheckbox.setChecked(false);
			break;
		case R.id.iv_hotel:
			Intent hotelIntent = new Intent(MapsActivity1.this,MyWebViewActivity.class);
			CarShowApplication.title = "周边酒店";
			CarShowApplication.url = "http://shop.example/ExhibitionAPP/hotel2.html";
			startActivity(hotelIntent);
			
			SendUserDostring("周边酒店");
			break;
		case R.id.iv_traffic:
			Intent trafficIntent = new Intent(MapsActivity1.this,MyWebViewActivity.class);
			CarShowApplication.title = "交通路线";
			CarShowApplication.url = "http://shop.example/ExhibitionAPP/traffic2.html";
			startActivity(trafficIntent);
			
			SendUserDostring("交通路线");
			break;
			
		case R.id.activeTv:
			Intent activeIntent = new Intent(MapsActivity1.this,MyWebViewActivity.class);
			CarShowApplication.title = "活动预告";
			CarShowApplication.url = "http://shop.example/ExhibitionAPP/app2news.html?Type=APPNewsType_002";
			startActivity(activeIntent);
			
			SendUserDostring("活动预告");
			break;
		}
		
	}
	
	@Override
	public void callBackFunction(String result, String requestCode) {
		try {
			// Replies are matched by the code passed to execute; any other code, such as the
			// logging one, falls through with no action.
			if (requestCode.equals(GetSeriesMap)) {
				// The dialog closes before parsing, so it also closes when parsing fails.
				cancelDialog();
				JSONObject objs = new JSONObject(result);
				if (objs.has("Success")) {
					if (objs.getString("Success").equals("1")) {
						// Numeric fields arrive as strings; one unparsable value throws to the
						// catch below, and the adapter is then not set for this reply.
						JSONArray arr = objs.getJSONArray("Body");
						// A fresh list for each reply; the adapter is attached only after every
						// entry has parsed.
						seriesMaps = new ArrayList<SeriesMap>();
						for (int i = 0; i < arr.length(); i++) {
							JSONObject arrI = arr.getJSONObject(i);
							SeriesMap seriesMap = new SeriesMap();
							seriesMap.setExhibition_id(arrI.getString("EXHIBITION_ID"));
							seriesMap.setSeries_name(arrI.getString("MAPNAME"));
							seriesMap.setMap_id(arrI.getString("MAPID"));
							seriesMap.setZoom(Float.valueOf(arrI.getString("ZOOM")));
							seriesMap.setRoate(Double.valueOf(arrI.getString("ROATE")));
							seriesMap.setP_x(Double.valueOf(arrI.getString("POINTX")));
							seriesMap.setP_y(Double.valueOf(arrI.getString("POINTY")));
							seriesMaps.add(seriesMap);
						}
						brandLv.setAdapter(new MyAdapter());
					} else {
						showToast(MapsActivity1.this, "获取数据失败");
					}
				} else {
					showToast(MapsActivity1.this, "返回异常");
				}
			
			} else if (requestCode.equals(GetInfo)) {
				
				// No dialog is closed here, because the countdown closed it before calling
				// getInfo.
				JSONObject objs = new JSONObject(result);
				if (objs.has("Success")) {
					if (objs.getString("Success").equals("1")) {
						JSONArray arr = objs.getJSONArray("Body");
						// Only the last entry's INTRODUCE is kept; a map without one shows none.
						introduce = "";
						for (int i = 0; i < arr.length(); i++) {
							introduce = arr.getJSONObject(i).getString("INTRODUCE");
							
						}
						tv_intrude.setText(introduce);
					} else {
						showToast(MapsActivity1.this, "获取数据失败");
					}
				} else {
					showToast(MapsActivity1.this, "返回异常");
				}
			}
		
		} catch (Exception e) {
			// Any JSON or number error in either branch ends here and shows the generic error
			// toast.
			e.printStackTrace();
			showToast(MapsActivity1.this, "返回异常");
		}
		
	}
	
	/**
	 * Reads seriesMaps on every call, so it is only attached after that list is built.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return seriesMaps.size();
		}

		@Override
		public Object getItem(int i) {
			return i;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int i, View view, ViewGroup parent) {

			ViewHolder holder;
			// Recycled rows reuse their holder; the click listener is replaced on every call, so a
			// reused row selects its current position.
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(MapsActivity1.this).inflate(
						R.layout.item_brand, null);
				holder.brand = (TextView) view.findViewById(R.id.brand_tv);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.brand.setText(seriesMaps.get(i).getSeries_name());
			holder.brand.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					selectSeriesMap(i);
				}
			});
			return view;
		}
	}

	static class ViewHolder {
		TextView brand;
	}
	
	/**
	 * Copies the chosen entry into the shared map fields, clears the old introduction and reopens
	 * the map; the init listener registered in initMaps reads these fields.
	 */
	private void selectSeriesMap(int i) {
		planCheckbox.setChecked(false);
		mapid=seriesMaps.get(i).getMap_id();
		zoom = seriesMaps.get(i).getZoom();
		roate = seriesMaps.get(i).getRoate();
		p_x = seriesMaps.get(i).getP_x();
		p_y = seriesMaps.get(i).getP_y();
		tv_intrude.setText("");
		
		showDialog("数据加载中");
		// 每秒倒数一次，num归零后关闭加载框并获取地图介绍
		// A selection made before then restarts the count.
		if (timer != null) {
			timer.cancel();
		}
		num = 10;
		timer = new Timer();  
		TimerTask task = new TimerTask() {  
		    @Override  
		    public void run() {  
		        runOnUiThread(new Runnable() {  
		            public void run() {  
		            	// num is only changed on the UI thread, through runOnUiThread.
		            	num--;
		            	if (num == 0) {
		            		cancelDialog();
		            		num = 10;
		            		getInfo();
		                	timer.cancel();
		            	}
		            }  
		        });  
		    }  
		}; 
		// The first tick comes after 1000 ms and then every 1000 ms, so from num = 10 the tenth
		// tick, about 10 s after the selection, reaches 0.
		timer.schedule(task, 1000, 1000);
		
		//打开id地图
		mMap.openMapById(mapid);
	}
	
	 /**
	  * Ticks left in the countdown; it is set to 10 at each selection and again when it runs out.
	  */
	 int num = 10;

	 /**
	  * Only the latest countdown is kept; onDestroy cancels it.
	  */
	 private Timer timer;
}
