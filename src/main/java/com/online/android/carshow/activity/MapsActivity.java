/*
 * Shows an indoor exhibition map for the map id passed in the intent, placed by zoom, rotation and
 * a point read from string extras, with defaults taken from the screen size. onCreate builds the
 * views and requests the series map list, then initMaps starts the map engine and draws the planar
 * graph of the map's first child POI. Web service replies come back through callBackFunction,
 * keyed by request code. The series list fills a ListView whose rows call selectSeriesMap, which
 * replaces the map state, redraws the map and fetches the map's introduction after a ten-second
 * countdown.
 */
package com.online.android.carshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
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

import com.online.android.carshow.CarShowApplication;
import com.online.android.carshow.Common;
import com.online.android.carshow.R;
import com.online.android.carshow.entity.SeriesMap;
import com.online.android.carshow.http.AsyncWebService;
import com.online.android.carshow.utils.ContextUtil;
import com.online.android.carshow.view.ZoomController;
import com.obrilio.nagrand.core.Engine;
import com.obrilio.nagrand.core.Types;
import com.obrilio.nagrand.data.DataSource;
import com.obrilio.nagrand.data.LocationList;
import com.obrilio.nagrand.data.LocationModel;
import com.obrilio.nagrand.data.PlanarGraph;
import com.obrilio.nagrand.geos.Coordinate;
import com.obrilio.nagrand.view.MapView;
import com.obrilio.nagrand.view.gestures.OnSingleTapListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Clicks on the screen's controls go to onClick, and AsyncWebService hands each reply to
 * callBackFunction together with the request code that was passed to execute.
 */
public class MapsActivity extends BaseActivity implements View.OnClickListener, AsyncWebService.WebServiceCallBack {

	private MapView mapView;
	/**
	 * A value of -1 means no map was given; initMaps then shows a toast and loads nothing.
	 * selectSeriesMap replaces it with the chosen series' id.
	 */
	private int mapid = -1;

	DataSource dataSource;
	Engine engine;

	private TextView fullall;
	/**
	 * Rotation, zoom and point are applied each time a planar graph is drawn. initView sets them
	 * from the intent extras, and selectSeriesMap sets them from a chosen series.
	 */
	private double roate = 90;
	private float zoom = 2.5f;
	private double p_x, p_y;

	private ZoomController zoomcontroller;

	private LinearLayout layout;

	private ImageView brandDel;
	private TextView activeTv;

	private CheckBox planCheckbox;
	private ListView brandLv;

	private List<SeriesMap> seriesMaps;

	private TextView to_game, chexingdaolan;

	private ImageView iv_hotel, iv_traffic;

	private TextView tv_intrude;

	private String introduce;

	boolean isNull = false;

	/**
	 * Request code passed to execute for the usage-logging calls.
	 */
	private String SendUserDostring = "111";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first, because initMaps reads mapid and zoomcontroller from it. An
		// exception from either method is printed and the activity stays open.
		try {
			initView();
			initMaps();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void initView() {
		setContentView(R.layout.activity_maps);

		desc_tv = (TextView) findViewById(R.id.desc_txt);
		desc_tv.setText(R.string.carShow);
		initViews(this);

		// The extras arrive as strings. A non-numeric value makes valueOf throw, and the catch in
		// onCreate then skips initMaps.
		String zoomC = getIntent().getStringExtra("zoom");
		if (TextUtils.isEmpty(zoomC)) {
			zoom = 2.5f;
		} else {
			zoom = Float.valueOf(zoomC);
		}

		String roatC = getIntent().getStringExtra("roate");
		if (TextUtils.isEmpty(roatC)) {
			roate = 90;
		} else {
			roate = Double.valueOf(roatC);
		}

		String p_x0 = getIntent().getStringExtra("pointx");
		if (TextUtils.isEmpty(p_x0)) {
			// Set when either point extra is missing, and cleared when a series map brings its own
			// point. selectSeriesMap checks it before moving the view.
			isNull = true;
			DisplayMetrics dm = getResources().getDisplayMetrics();
			int mWidth = dm.widthPixels;
			// The default x is half the screen width, for example 540 on a 1080-pixel-wide screen.
			p_x = mWidth / 2;
		} else {
			p_x = Double.valueOf(p_x0);
		}

		String p_y0 = getIntent().getStringExtra("pointy");
		if (TextUtils.isEmpty(p_y0)) {
			isNull = true;
			DisplayMetrics dm = getResources().getDisplayMetrics();
			int mHeight = dm.heightPixels;
			float density = dm.density;
			// The default y is half of the screen height less 110 dp. For example, a 1920-pixel
			// height at density 3 gives (1920 - 330) / 2 = 795.
			p_y = (mHeight - 110 * density) / 2;

		} else {
			p_y = Double.valueOf(p_y0);
		}

		layout = (LinearLayout) findViewById(R.id.layout);
		// Alpha 205 out of 255 leaves the series panel partly see-through.
		layout.getBackground().setAlpha(205);

		planCheckbox = (CheckBox) findViewById(R.id.planCheckbox);
		// The checkbox is the only switch for the panel. brandDel and selectSeriesMap uncheck it,
		// and this listener then hides the panel.
		planCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					layout.setVisibility(View.VISIBLE);
				} else {
					layout.setVisibility(View.GONE);
				}
			}
		});

		activeTv = (TextView) findViewById(R.id.activeTv);
		activeTv.setOnClickListener(this);// 活动预告

		brandDel = (ImageView) findViewById(R.id.brandDel);
		brandDel.setOnClickListener(this);
		brandLv = (ListView) findViewById(R.id.brandLv);

		// Unlike the other extras, the map id is read as an int.
		mapid = getIntent().getIntExtra("mapid", -1);
		zoomcontroller = (ZoomController) findViewById(R.id.zoomcontroller);
		fullall = (TextView) findViewById(R.id.fullall);
		fullall.setOnClickListener(this);

		to_game = (TextView) findViewById(R.id.to_game);
		to_game.setOnClickListener(this);

		chexingdaolan = (TextView) findViewById(R.id.chexingdaolan);
		chexingdaolan.setOnClickListener(this);

		iv_hotel = (ImageView) findViewById(R.id.iv_hotel);
		iv_hotel.setOnClickListener(this);

		iv_traffic = (ImageView) findViewById(R.id.iv_traffic);
		iv_traffic.setOnClickListener(this);

		tv_intrude = (TextView) findViewById(R.id.tv_interduce);

		// getSeriesMap opens a loading dialog, which callBackFunction closes when the GetSeriesMap
		// reply arrives.
		getSeriesMap();
		SendUserDostring("观展攻略_车系");
	}

	private void SendUserDostring(String des) {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();

		// The request JSON is built by string concatenation with single-quoted keys. The device id
		// and the given action name fill the one request object.
		String arrParam = "{" + "'Key':'YOUR_API_KEY'," + "'RequestType':{'Type':'2','MaxID':'','MaxTime':''}," + "'RequestObjectList':[{" + "'EQUIPMENT_NO':'" + ContextUtil.getDeviceid(this)
				+ "'," + "'OPERATER_MODULE':'室内地图'," + "'OPERATER_TYPE':'" + des + "'" + "}]" + "}";

		parameters.add(new BasicNameValuePair("inputParam", arrParam));
		AsyncWebService Async = new AsyncWebService(this, "SendUserDostring", parameters);
		Async.execute(SendUserDostring);
	}

	private void getSeriesMap() {

		showDialog("数据加载中");

		List<NameValuePair> parameters = new ArrayList<NameValuePair>();

		// The empty RequestObjectList carries no filter for the series map list.
		String arrParam = "{" + "'Key':'YOUR_API_KEY'" + "," + "'RequestType':{'Type':'2','MaxID':'','MaxTime':''}" + "," + "'RequestObjectList':[]" + "}";

		parameters.add(new BasicNameValuePair("inputParam", arrParam));
		AsyncWebService Async = new AsyncWebService(this, "GetAppSeriesMap", parameters);
		Async.execute(GetSeriesMap);
	}

	private void getInfo() {

		List<NameValuePair> parameters = new ArrayList<NameValuePair>();

		// Uses the current mapid, so it reflects the latest series chosen in selectSeriesMap.
		String arrParam = "{" + "'Key':'YOUR_API_KEY'" + "," + "'RequestType':{'Type':'2','MaxID':'','MaxTime':''}" + "," + "'RequestObjectList':[{" + "'MAPID':'" + mapid + "'" + "}]"
				+ "}";

		parameters.add(new BasicNameValuePair("inputParam", arrParam));
		AsyncWebService Async = new AsyncWebService(this, "GetMapIntroduce", parameters);
		Async.execute(GetInfo);
	}

	private void initMaps() {

		engine = Engine.getInstance();
		// The engine is started with the app key before any DataSource request is made.
		engine.startWithLicense(Common.APP_KEY, this);
		dataSource = new DataSource("http://api.ipalmap.com/");

		mapView = (MapView) findViewById(R.id.mymaps);
		// Without a map id, no tap listener, zoom link or data request is set up, so the map view
		// stays empty.
		if (mapid == -1) {
			showToast(MapsActivity.this, "沒有室內地图！");
		} else {
			zoomcontroller.setMapView(mapView);

			mapView.setOnSingleTapListener(new OnSingleTapListener() {
				@Override
				public void onSingleTap(MapView mapView, float x, float y) {

				}
			});
			// The map loads in two steps: list the child POIs of mapid, then request the planar
			// graph of the first child. A failed request or an empty list leaves the map undrawn
			// without any message.
			dataSource.requestPOIChildren(mapid, new DataSource.OnRequestDataEventListener<LocationList>() {

				@Override
				public void onRequestDataEvent(final DataSource.ResourceState event, LocationList data) {

					if (event == DataSource.ResourceState.ok && data.getSize() != 0) {
						long id0 = LocationModel.id.get(data.getPOI(0));

						dataSource.requestPlanarGraph(id0, new DataSource.OnRequestDataEventListener<PlanarGraph>() {

							@Override
							public void onRequestDataEvent(final DataSource.ResourceState event, PlanarGraph data) {
								if (event == DataSource.ResourceState.ok) {

									// The ratio is set before drawing and start follows the draw.
									// The view is then rotated about the stored point and moved to
									// it.
									mapView.initRatio(zoom);
									mapView.drawPlanarGraph(data);// 底图
									mapView.start();

									Types.Point point = new Types.Point();
									point.x = p_x;
									point.y = p_y;

									mapView.rotate(point, roate);
									mapView.moveToPoint(new Coordinate(point.x, point.y));
								}
							}
						});
					}
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops the countdown from calling getInfo after the activity is gone.
		if (timer != null) {
			timer.cancel();
		}
		// mapView is null when initView threw, since initMaps then never ran.
		if (mapView != null) {
			mapView.drop();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.to_game:// 游戏
			Intent gameIntent = new Intent(this, GameActivity.class);
			// The title and url are set on static fields of the application class before the next
			// activity starts.
			CarShowApplication.title = "互动游戏";
			startActivity(gameIntent);
			break;
		case R.id.fullall:// 全屏显示
			// Passes the current map state, including values replaced by selectSeriesMap, as typed
			// extras rather than strings.
			Intent intentMaps = new Intent(this, MapsFullScreenActivity.class);
			intentMaps.putExtra("mapid", mapid);
			intentMaps.putExtra("zoom", zoom);
			intentMaps.putExtra("roate", roate);
			intentMaps.putExtra("pointx", p_x);
			intentMaps.putExtra("pointy", p_y);
			intentMaps.putExtra("isNull", isNull);
			startActivity(intentMaps);
			break;
		case R.id.chexingdaolan:// 车型导览
			Intent daolanIntent = new Intent(this, MyWebViewActivity.class);
			CarShowApplication.title = "车型导览";
			CarShowApplication.url = "http://models.carshow.example/m/carmodel";
			startActivity(daolanIntent);
			SendUserDostring("车型导览");
			break;
		case R.id.brandDel:
			// Unchecking the box also fires its listener, which hides the panel as well.
			layout.setVisibility(View.GONE);
			planCheckbox.setChecked(false);
			break;
		case R.id.iv_hotel:// 周边酒店
			Intent hotelIntent = new Intent(this, MyWebViewActivity.class);
			CarShowApplication.title = "周边酒店";
			CarShowApplication.url = "http://exhibition.carshow.example/ExhibitionAPP/hotel2.html";
			startActivity(hotelIntent);
			SendUserDostring("周边酒店");
			break;
		case R.id.iv_traffic:// 交通路线
			Intent trafficIntent = new Intent(this, MyWebViewActivity.class);
			CarShowApplication.title = "交通路线";
			CarShowApplication.url = "http://exhibition.carshow.example/ExhibitionAPP/traffic2.html";
			startActivity(trafficIntent);
			SendUserDostring("交通路线");
			break;
		case R.id.activeTv:// 活动预告
			Intent activeIntent = new Intent(this, MyWebViewActivity.class);
			CarShowApplication.title = "活动预告";
			CarShowApplication.url = "http://exhibition.carshow.example/ExhibitionAPP/app2news.html?Type=APPNewsType_002";
			startActivity(activeIntent);
			SendUserDostring("活动预告");
			break;
		default:
			break;
		}
	}

	@Override
	public void callBackFunction(String result, String requestCode) {
		try {
			// Replies are dispatched by request code. A code that matches neither branch is
			// ignored.
			if (requestCode.equals(GetSeriesMap)) {

				// The dialog is closed before parsing, so a bad reply cannot leave it open.
				cancelDialog();

				JSONObject objs = new JSONObject(result);
				// The reply counts as successful only when Success is the string "1". A missing
				// key or any other value shows a toast.
				if (objs.has("Success")) {
					if (objs.getString("Success").equals("1")) {
						JSONArray arr = objs.getJSONArray("Body");
						// Each reply builds a new list. A missing or non-numeric field throws part
						// way through the loop, which leaves the list partly filled and no adapter
						// set.
						seriesMaps = new ArrayList<>();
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

						// The adapter reads seriesMaps directly, so the list shows the entries
						// from this reply.
						brandLv.setAdapter(new MyAdapter());

					} else {
						showToast(MapsActivity.this, "获取数据失败");
					}
				} else {
					showToast(MapsActivity.this, "返回异常");
				}
			} else if (requestCode.equals(GetInfo)) {
				JSONObject objs = new JSONObject(result);
				if (objs.has("Success")) {
					if (objs.getString("Success").equals("1")) {
						JSONArray arr = objs.getJSONArray("Body");
						// If there are several entries, the last INTRODUCE wins. An empty Body
						// leaves none.
						introduce = "";
						for (int i = 0; i < arr.length(); i++) {
							JSONObject arrI = arr.getJSONObject(i);
							introduce = arrI.getString("INTRODUCE");
						}
						if (!TextUtils.isEmpty(introduce)) {
							tv_intrude.setText(introduce);
						}
						Log.d("aaa", introduce);
					} else {
						showToast(MapsActivity.this, "获取数据失败");
					}
				} else {
					showToast(MapsActivity.this, "返回异常");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToast(MapsActivity.this, "返回异常");
		}
	}

	/**
	 * Shows one row per series map, with the row's name text acting as the control that selects
	 * that series.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return seriesMaps.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not a SeriesMap.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder viewholder;
			// A recycled row keeps its ViewHolder in the tag, so findViewById runs only when a row
			// is inflated.
			if (view == null) {
				viewholder = new ViewHolder();
				view = LayoutInflater.from(MapsActivity.this).inflate(R.layout.item_brand, null);
				viewholder.brand = (TextView) view.findViewById(R.id.brand_tv);
				view.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) view.getTag();
			}

			viewholder.brand.setText(seriesMaps.get(position).getSeries_name());
			// The listener is set again on every bind, so a recycled row selects its current
			// position and not an earlier one.
			viewholder.brand.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectSeriesMap(position);
				}
			});

			return view;
		}
	}

	static class ViewHolder {
		TextView brand;
	}

	int num = 10;

	private Timer timer;

	private void selectSeriesMap(int position) {
		// Unchecking closes the series panel through the checkbox listener.
		planCheckbox.setChecked(false);

		// The map id is stored as a string on the series and parsed here.
		mapid = Integer.valueOf(seriesMaps.get(position).getMap_id());
		zoom = seriesMaps.get(position).getZoom();
		roate = seriesMaps.get(position).getRoate();
		p_x = seriesMaps.get(position).getP_x();
		p_y = seriesMaps.get(position).getP_y();
		// A series always brings its own point, so the flag is cleared and the redraw below moves
		// to that point.
		isNull = false;

		// The old introduction is cleared until getInfo loads the text for the new map.
		tv_intrude.setText("");

		showDialog("数据加载中");

		// After ten one-second ticks, close the dialog and load the map's introduction. A
		// selection made before then restarts the count.
		if (timer != null) {
			timer.cancel();
		}
		num = 10;
		timer = new Timer();
		// The task runs on the Timer's background thread and posts to the UI thread, so num and
		// the dialog are only touched there. With a one-second delay and period, num goes from 10
		// to 0 after about ten seconds.
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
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
		timer.schedule(task, 1000, 1000);

		// Uses the same two-step load as initMaps, but with the values of the chosen series.
		dataSource.requestPOIChildren(mapid, new DataSource.OnRequestDataEventListener<LocationList>() {

			@Override
			public void onRequestDataEvent(final DataSource.ResourceState event, LocationList data) {

				if (event == DataSource.ResourceState.ok && data.getSize() != 0) {
					long id0 = LocationModel.id.get(data.getPOI(0));

					dataSource.requestPlanarGraph(id0, new DataSource.OnRequestDataEventListener<PlanarGraph>() {

						@Override
						public void onRequestDataEvent(final DataSource.ResourceState event, PlanarGraph data) {
							if (event == DataSource.ResourceState.ok) {

								mapView.initRatio(zoom);
								mapView.drawPlanarGraph(data);// 底图
								mapView.start();

								Types.Point point = new Types.Point();
								point.x = p_x;
								point.y = p_y;

								mapView.rotate(point, roate);
								// The selection cleared isNull, so the map moves to the
								// series' own point.
								if (!isNull) {
									mapView.moveToPoint(new Coordinate(point.x, point.y));
								}

							}
						}
					});
				}
			}
		});
	}
}
