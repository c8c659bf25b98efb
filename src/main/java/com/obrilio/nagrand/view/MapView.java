package com.obrilio.nagrand.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.obrilio.nagrand.core.CPPObject;
import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;
import com.obrilio.nagrand.core.Types;
import com.obrilio.nagrand.data.PlanarGraph;
import com.obrilio.nagrand.geos.Coordinate;
import com.obrilio.nagrand.view.gestures.OnSingleTapListener;

/**
 * Shows a planar graph drawn by the native engine. The view keeps the camera: ratio (screen pixels
 * per map unit), rotation (degrees, counter-clockwise) and the map coordinate at its centre. Map y
 * points up the screen.
 */
public class MapView extends View implements CPPObject {
	static {
		// The view may be inflated before Engine is first used.
		System.loadLibrary("nagrand");
	}

	private static final double ZOOM_STEP = 2;

	private Ptr ptr = Ptr.NULLPTR;
	private volatile boolean initializing = true;
	private double ratio = 1;
	private double rotation = 0;
	private double centerX, centerY;
	private OnSingleTapListener onSingleTapListener;
	private final GestureDetector gestureDetector;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ptr = PtrProvider.getInstance().createPtr(nNew(), true, this);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (onSingleTapListener != null) {
					onSingleTapListener.onSingleTap(MapView.this, e.getX(), e.getY());
				}
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	public void setOnSingleTapListener(OnSingleTapListener listener) {
		this.onSingleTapListener = listener;
	}

	public synchronized void initRatio(float ratio) {
		this.ratio = ratio;
	}

	/**
	 * Draws a new planar graph, which starts from no rotation.
	 */
	public synchronized void drawPlanarGraph(PlanarGraph planarGraph) {
		rotation = 0;
		nDrawPlanarGraph(ptr.getPtrAddress(), PlanarGraph.getPtrAddress(planarGraph));
	}

	/**
	 * Starts rendering; until then the map is initializing.
	 */
	public void start() {
		nStart(ptr.getPtrAddress());
		initializing = false;
	}

	public boolean checkInitializing() {
		return initializing;
	}

	public synchronized void zoomIn() {
		ratio *= ZOOM_STEP;
	}

	public synchronized void zoomOut() {
		ratio /= ZOOM_STEP;
	}

	/**
	 * Centres the view on the map coordinate.
	 */
	public synchronized void moveToPoint(Coordinate coordinate) {
		centerX = coordinate.getX();
		centerY = coordinate.getY();
	}

	/**
	 * Turns the map by angle degrees about the map point, which keeps its place on the screen.
	 */
	public synchronized void rotate(Types.Point point, double angle) {
		Types.Point before = converToScreenCoordinate(point.x, point.y);
		rotation += angle;
		Types.Point after = converToScreenCoordinate(point.x, point.y);
		double a = Math.toRadians(rotation), dx = after.x - before.x, dy = before.y - after.y;
		centerX += (dx * Math.cos(a) + dy * Math.sin(a)) / ratio;
		centerY += (dy * Math.cos(a) - dx * Math.sin(a)) / ratio;
	}

	/**
	 * The screen position, in this view, of the map coordinate (x, y).
	 */
	public synchronized Types.Point converToScreenCoordinate(double x, double y) {
		double a = Math.toRadians(rotation), dx = (x - centerX) * ratio, dy = (y - centerY) * ratio;
		Types.Point point = new Types.Point();
		point.x = getWidth() / 2.0 + dx * Math.cos(a) - dy * Math.sin(a);
		point.y = getHeight() / 2.0 - dx * Math.sin(a) - dy * Math.cos(a);
		return point;
	}

	@Override
	public Ptr getPtr() {
		return ptr;
	}

	/**
	 * Frees the native map view.
	 */
	public void drop() {
		ptr.release();
	}

	@Override
	public int destructor() {
		nDrop(ptr.getPtrAddress());
		return 0;
	}

	private static native long nNew();

	private static native void nDrawPlanarGraph(long ptrAddress, long planarGraphAddress);

	private static native void nStart(long ptrAddress);

	private static native void nDrop(long ptrAddress);
}
