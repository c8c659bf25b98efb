/*
 * Keeps a list of overlay views and moves each one to the screen point of its map coordinate. Add,
 * remove, removeAll and refresh only post work to a background looper thread, so the cell list is
 * read and changed on that one thread. Every view change is posted on to the main-thread handler.
 * init must supply the container before cells are added or refreshed.
 */
package com.obrilio.nagrand.view.overlay;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.obrilio.nagrand.core.Types;
import com.obrilio.nagrand.view.MapView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 将OverlayCell视图叠加在地图上,并根据地图坐标刷新其屏幕位置的控制器
 */
public class NativeOverlayController implements OverlayController<ViewGroup> {

	private static String TAG = NativeOverlayController.class.getName();

	/**
	 * This is volatile because refresh reads it on the caller's thread while finalize clears it.
	 */
	private volatile boolean isActive = false;
	private MapView mapView;
	private ViewGroup container;

	// 子线程
	private HandlerThread handlerThread;
	private Handler threadHandler;
	// 主线程
	private final Handler handler;


	/**
	 * Weak references let dropped cells be garbage collected; refresh prunes cleared entries.
	 */
	private final List<WeakReference<OverlayCell>> cells = new ArrayList<WeakReference<OverlayCell>>();
	/**
	 * This is captured on the first refresh only, so later container size changes are not
	 * reflected.
	 */
	private Rect screenRect;

	public NativeOverlayController(MapView mapView) {

		this.mapView = mapView;
		handler = new Handler(Looper.getMainLooper());

		// 用一个后台线程来执行坐标计算
		handlerThread = new HandlerThread("handlerThread");
		isActive = true;
		handlerThread.start();
		// This handler is built after start, because the thread's looper exists only once it is
		// running.
		threadHandler = new Handler(handlerThread.getLooper());

	}

	@Override
	public void refresh() {
		// No positions are computed while the map is still initializing.
		if (mapView.checkInitializing()) {
			return;
		}
		if (!isActive) {
			return;
		}

		// This holds only if init was called first.
		assert container != null;

		threadHandler.post(new Runnable() {

			@Override
			public void run() {
				if (container == null) {
					return;
				}
				if (mapView == null || mapView.getPtr() == null) {
					return;
				}

				// 首次刷新时记录容器的可见区域
				if (screenRect == null) {
					screenRect = new Rect(container.getLeft(),
							container.getTop(),
							container.getRight(),
							container.getBottom());
				}

				for (WeakReference<OverlayCell> weak_cell : cells) {
					final OverlayCell cell = weak_cell.get();

					if (cell == null) {
						cells.remove(weak_cell);
						continue;
					}
					// Index 0 and 1 of the stored coordinate are passed to the map's screen
					// conversion. A null result skips the cell, which keeps its previous
					// visibility and position.
					double[] geoCoordinate = cell.getGeoCoordinate();
					final Types.Point point = mapView
							.converToScreenCoordinate(geoCoordinate[0],
									geoCoordinate[1]);

					if (point != null) {
						final View view = (View) cell;
						// Containment is worked out on the background thread and captured for the
						// main-thread task.
						final boolean isContains = screenRect.contains(
								(int) point.x, (int) point.y);

						// 视图只能在主线程更新
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Points inside the rectangle show and reposition the view, and
								// points outside it only hide the view.
								if (isContains) {
									view.setVisibility(View.VISIBLE);
									cell.position(new double[] { point.x,
											point.y });
								} else {
									view.setVisibility(View.INVISIBLE);
								}
							}
						});
					}
				}

			}
		});
	}

	@Override
	public void destory() {
	}
	
	@Override
	public int add(final OverlayCell cell) {
		// Only cells that are Views can be attached to the container; any other cell gets -1.
		if (!(cell instanceof View)) {
			return -1;
		}
		threadHandler.post(new Runnable() {
			@Override
			public void run() {
				// The reference compares by the cell it holds, so adding the same cell again finds
				// the existing entry and does nothing.
				WeakReference<OverlayCell> reference = getReference(cell);
				if (!cells.contains(reference)) {
					cells.add(reference);
					final View view = (View) cell;
					handler.post(new Runnable() {

						@Override
						public void run() {
							container.addView(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							// The view starts hidden until the refresh below places it.
							view.setVisibility(View.INVISIBLE);
							refresh();
						}
					});
				}
			}
		});

		// 0 is returned before the posted work has run.
		return 0;
	}

	@Override
	public int remove(final OverlayCell cell) {
		if (!(cell instanceof View)) {
			return -1;
		}

		threadHandler.post(new Runnable() {
			@Override
			public void run() {
				// The same equality by referent lets a fresh wrapper find the stored entry.
				WeakReference<OverlayCell> reference = getReference(cell);
				if (cells.contains(reference)) {
					cells.remove(reference);
					handler.post(new Runnable() {
						@Override
						public void run() {
							container.removeView((View) cell);
						}
					});
				}
			}
		});
		return 0;
	}

	@Override
	public int removeAll() {

		threadHandler.post(new Runnable() {

			@Override
			public void run() {
				if (cells.size() == 0) {
					return;
				}

				Iterator<WeakReference<OverlayCell>> iterator = cells.iterator();

				while (iterator.hasNext()) {
					final OverlayCell cell = iterator.next().get();
					if (cell != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (cell instanceof View) {
									container.removeView((View) cell);
								}
							}
						});
						iterator.remove();
					}
				}

			}
		});

		return 0;
	}

	@Override
	protected void finalize() throws Throwable {
		// This stops further refreshes. The quit runs after any background tasks already queued.
		isActive = false;
		threadHandler.post(new Runnable() {

			@Override
			public void run() {
				handlerThread.quit();
			}
		});
	}

	@Override
	public void init(ViewGroup container) {
		this.container = container;
		// 背景设置为透明
		this.container.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * 弱引用,按所引用的对象比较相等
	 * 
	 * @param cell
	 * @return
	 */
	private WeakReference<OverlayCell> getReference(final OverlayCell cell) {
		return new WeakReference<OverlayCell>(cell) {
			@Override
			public int hashCode() {
				// The hash follows the referent so it agrees with equals, and falls back to
				// identity once the reference is cleared.
				return this.get() == null ? super.hashCode() : this.get()
						.hashCode();
			}

			@Override
			public boolean equals(Object o) {
				// A cleared reference is never equal to anything.
				if (this.get() == null || !(o instanceof WeakReference<?>)) {
					return false;
				}
				@SuppressWarnings("unchecked")
				WeakReference<OverlayCell> temp = (WeakReference<OverlayCell>) o;

				return this.get().equals(temp.get());
			}
		};
	}

}
