/*
 * A layout that owns one FMMap and turns touch input into map operations. Its constructor
 * initializes FMDevice and FMDataManager before creating the map, so building a view also sets up
 * that shared static state. Each touch event goes to a scale detector and then to a gesture
 * detector. Taps and long presses are picked and routed to nodes or to the map listeners.
 * One-finger drags move the map, multi-finger drags tilt it when tilt is enabled, and pinches
 * zoom. Every move, tilt or zoom is followed by updateMap.
 */
package com.norbetor.android.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.RelativeLayout;

import com.norbetor.android.FMDevice;
import com.norbetor.android.data.FMDataManager;
import com.norbetor.android.map.event.FMGesture;
import com.norbetor.android.map.geometry.FMScreenCoord;
import com.norbetor.android.utils.FMMath;

/**
 * 地图视图：创建其FMMap，处理单击、长按、拖动（双指为倾斜）及缩放手势
 */
public class FMMapView extends RelativeLayout {
	private final FMMapGestureEnableController gestureController = new FMMapGestureEnableController();
	private final FMAnimatorEnableController animatorController = new FMAnimatorEnableController();
	private final FMMap map;
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;

	public FMMapView(Context context) {
		this(context, null);
	}

	public FMMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		FMDevice.init(context);
		FMDataManager.init(context);
		map = new FMMap(this);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down lets GestureDetector go on to deliver the later scroll,
				// tap and long-press callbacks.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				tap(FMGesture.SINGLETAP, e);
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				tap(FMGesture.LONGPRESS, e);
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (e2.getPointerCount() > 1) {
					if (gestureController.isEnableMapTilt()) {
						// dy/4 pixels become degrees and then radians. For example, an upward drag
						// of 40 px gives dy 40 and a tilt of -10 degrees.
						map.tilt((float) FMMath.degreeToRad(-dy / 4));
					}
				} else {
					// dx and dy are the distance since the previous scroll event, so adding them
					// to the current point recovers the previous point. The map is moved from
					// there to the current point.
					map.move(new FMScreenCoord(e2.getX() + dx, e2.getY() + dy), new FMScreenCoord(e2.getX(), e2.getY()));
				}
				map.updateMap();
				return true;
			}
		});
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				map.zoom(detector.getScaleFactor());
				map.updateMap();
				return true;
			}
		});
	}

	/**
	 * 拾取到节点时先分发给节点所在楼层，未处理则回调地图监听
	 */
	private void tap(FMGesture gesture, MotionEvent e) {
		Object node = map.pick(e.getX(), e.getY());
		// A node that handles the gesture stops it here. Otherwise, or when nothing was picked,
		// the matching map listener gets the screen point.
		if (node != null && map.dispatchGesture(gesture, node, e, e, 0, 0, 0, 0)) {
			return;
		}
		if (gesture == FMGesture.SINGLETAP && map.getOnMapClickListener() != null) {
			map.getOnMapClickListener().onMapClick(e.getX(), e.getY());
		} else if (gesture == FMGesture.LONGPRESS && map.getOnMapLongPressListener() != null) {
			map.getOnMapLongPressListener().onMapLongPress(e.getX(), e.getY());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both detectors see every event, and the view always consumes it.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	public FMMap getFMMap() {
		return map;
	}

	public FMMapGestureEnableController getFMMapGestureEnableController() {
		return gestureController;
	}

	public FMAnimatorEnableController getFMAnimatorEnableController() {
		return animatorController;
	}
}
