package com.obrilio.nagrand.view.overlay;

/**
 * Places OverlayCells over a map inside a container of type T.
 */
public interface OverlayController<T> {
	void init(T container);

	void refresh();

	int add(OverlayCell cell);

	int remove(OverlayCell cell);

	int removeAll();

	void destory();
}
