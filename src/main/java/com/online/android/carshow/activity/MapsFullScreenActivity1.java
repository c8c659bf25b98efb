/*
 * Shows one indoor map full screen by its string id and, once the map initialises, applies the
 * zoom, rotation and focus point passed as intent extras. initView must run first, because
 * initMaps needs the map view and the id it reads. The init listener sets 2D mode, zoom and
 * rotation and then moves from the focus point to the default centre. Back and the exit button
 * release the map before finishing.
 */
package com.online.android.carshow.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.FMMapCoordZType;
import com.norbetor.android.map.FMMapInfo;
import com.norbetor.android.map.FMMapView;
import com.norbetor.android.map.FMViewMode;
import com.norbetor.android.map.event.OnFMMapInitListener;
import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.map.geometry.FMScreenCoord;
import com.online.android.carshow.R;

public class MapsFullScreenActivity1 extends BaseActivity implements View.OnClickListener {

	private FMMapView	mMapView;
	private TextView exitFull;
	private String mapid = "";
	private float zoom = (float) 2.5;
	private double roate = 90;
	private double p_x,p_y;
	private FMMap	mMap;
	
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
		mMapView = (FMMapView)findViewById(R.id.mymaps2);
		exitFull = (TextView) findViewById(R.id.exitFull);
		exitFull.setOnClickListener(this);
		// getStringExtra returns null when the extra is absent, and TextUtils.isEmpty in initMaps
		// treats that like empty and shows the no-map toast.
		mapid = getIntent().getStringExtra("mapid");
		// The defaults 2.5 and 90 match MapsActivity1's own; a value stored with another type also
		// reads back as the default.
		zoom = getIntent().getFloatExtra("zoom", (float) 2.5);
		roate = getIntent().getDoubleExtra("roate", 90);
		p_x = getIntent().getDoubleExtra("pointx", 0.0);
		// Missing point extras give (0.0, 0.0); isNull is not read here, so that point is still
		// used for the move.
		p_y = getIntent().getDoubleExtra("pointy", 0.0);
	}

	private void initMaps() {
		mMap=mMapView.getFMMap();
		if (TextUtils.isEmpty(mapid)) {
			showToast(MapsFullScreenActivity1.this, "沒有室內地图！");
		} else {
			mMap.openMapById(mapid);
			// Registered right after openMapById; on failure onMapInitFailure runs and does
			// nothing, so no zoom, rotation or move is applied.
			mMap.setOnFMMapInitListener(new OnFMMapInitListener() {
				

				@Override
				public void onMapInitSuccess(String mapPath) {
					mMap.setFMViewMode(FMViewMode.FMVIEW_MODE_2D);
					mMap.zoom(zoom);
					// roate is in degrees and setRotate takes radians.
					mMap.setRotate((float) Math.toRadians(roate));
					FMMapInfo info=mMap.getFMMapInfo();
					FMMapCoord startPt=new FMMapCoord(p_x, p_y, info.getDefaultMapCenter().z);
					FMMapCoord endPt=info.getDefaultMapCenter();//地图的中心点
					// Both points are converted with the same arguments, so move receives start
					// and end in one screen space.
					FMScreenCoord startPt_s =mMap.toFMScreenCoord(1, FMMapCoordZType.MAPCOORDZ_LOCATION,startPt);
					FMScreenCoord endPt_s =mMap.toFMScreenCoord(1, FMMapCoordZType.MAPCOORDZ_LOCATION, endPt);
					mMap.move(startPt_s, endPt_s);	
				}
				
				@Override
				public void onMapInitFailure(String mapPath, int errorCode) {
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Back and exitFull release the map already; a handle of 0 means released.
		if (mMap != null && mMap.getViewHandle() != 0) {
			mMap.onDestory();
		}
	}
	
	
	@Override
	public void onBackPressed() {
	mMap.onDestory();
	finish();
	super.onBackPressed();
	}	


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exitFull:
			// The map is released before finishing, as in onBackPressed. onDestroy releases it
			// only when neither did.
			mMap.onDestory();
			finish();
			break;
	
		}
		
	}
}
