/*
 * Shows an indoor map full screen, found by an integer map id, with the zoom, rotation and focus
 * point taken from intent extras. initMaps starts the map engine and then chains two data
 * requests. The first asks for the children of that id, and the second asks for the planar graph
 * of the first child, which is drawn, rotated and centred. The exit button only finishes the
 * activity, and onDestroy drops the map view.
 */
package com.online.android.carshow.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.online.android.carshow.Common;
import com.online.android.carshow.R;
import com.online.android.carshow.view.ZoomController;
import com.obrilio.nagrand.core.Engine;
import com.obrilio.nagrand.core.Types;
import com.obrilio.nagrand.data.DataSource;
import com.obrilio.nagrand.data.LocationList;
import com.obrilio.nagrand.data.LocationModel;
import com.obrilio.nagrand.data.PlanarGraph;
import com.obrilio.nagrand.geos.Coordinate;
import com.obrilio.nagrand.view.MapView;

public class MapsFullScreenActivity extends BaseActivity implements View.OnClickListener {

	private MapView mapView;
	private ZoomController zoomcontroller;
	private TextView exitFull;
	/**
	 * -1 means there is no map; getIntExtra also returns it when the extra is absent or is not an
	 * int.
	 */
	private int mapid = -1;
	private float zoom = (float) 2.5;
	private double roate = 90;
	private double p_x,p_y;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			initView();
			initMaps();
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("msg",e.getMessage());
		}
		
	}

	public void initView() {
		setContentView(R.layout.activity_maps2);
		
		exitFull = (TextView) findViewById(R.id.exitFull);
		exitFull.setOnClickListener(this);
		zoomcontroller = (ZoomController) findViewById(R.id.zoomcontroller);
		mapid = getIntent().getIntExtra("mapid", -1);
		zoom = getIntent().getFloatExtra("zoom", (float) 2.5);
		roate = getIntent().getDoubleExtra("roate", 90);
		// Missing point extras default to 0.0, and that point is then the rotation centre.
		p_x = getIntent().getDoubleExtra("pointx", 0.0);
		p_y = getIntent().getDoubleExtra("pointy", 0.0);
	}

	private void initMaps() {
		Engine engine = Engine.getInstance();
		// The engine is started before the data source and map view are used.
		engine.startWithLicense(Common.APP_KEY,this );
		final DataSource dataSource = new DataSource("http://api.ipalmap.com/");
		mapView = (MapView) findViewById(R.id.mymaps2);
		if (mapid == -1) {
			showToast(MapsFullScreenActivity.this, "沒有室內地图！");
		} else {
			zoomcontroller.setMapView(mapView);
			dataSource.requestPOIChildren(mapid,
					new DataSource.OnRequestDataEventListener<LocationList>() {

						@Override
						public void onRequestDataEvent(DataSource.ResourceState state,
								LocationList data) {
							if (state == DataSource.ResourceState.ok) { // 状态为正常
								// A failed state or an empty child list ends the chain with no
								// message, and nothing is drawn.
								if (data.getSize() != 0) { // 如果返回的对象不为空
									// Only the first child's id is used, and its planar graph is
									// what gets drawn.
									dataSource.requestPlanarGraph(
											LocationModel.id.get(data
													.getPOI(0)).longValue(),
											new DataSource.OnRequestDataEventListener<PlanarGraph>() {
												@Override
												public void onRequestDataEvent(
														DataSource.ResourceState state,
														PlanarGraph data) {
													// 判断请求的状态
													if (state == DataSource.ResourceState.ok) {
														// The order is ratio, then draw, then start, then a
														// rotation around (p_x, p_y) by roate, passed as
														// given in degrees.
														mapView.initRatio(zoom);
														mapView.drawPlanarGraph(data);
														mapView.start();
														Types.Point p = new Types.Point();
														p.x= p_x;
														p.y= p_y;
														mapView.rotate(p,roate);
														
														// When isNull is true, the view rotates around the
														// point but does not move to it; a missing extra
														// reads as false, so the view moves.
														boolean isNull = getIntent().getBooleanExtra("isNull",false);
														if (!isNull) {
															mapView.moveToPoint(new Coordinate(
																	p.x, p.y));
														}
														
													}
												}
											});
								}
							}
						}
					});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the map view when the activity is destroyed.
		mapView.drop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exitFull:
			finish();
			break;
		}
		
	}
}
