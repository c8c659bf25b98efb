package com.obrilio.nagrand.position;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.Ref;

/**
 * Base of the positioning managers: each fix goes to the listener unless the filter drops it.
 */
public abstract class PositioningManager<T extends Location> extends Ref {

	@SuppressWarnings("unchecked")
	protected OnLocationChangeListener<T> listener = OnLocationChangeListener.DEFAULT;

	@SuppressWarnings("unchecked")
	protected OnLocationFilter<T> filter = OnLocationFilter.DEFAULT;

	protected PositioningManager(long ptrAddress, boolean memoryOwn) {
		super(ptrAddress, memoryOwn);
	}

	protected PositioningManager(Ptr ptr) {
		this(ptr.getPtrAddress(), ptr.isOwner());
	}

	/**
	 * A null listener becomes the no-op DEFAULT.
	 */
	@SuppressWarnings("unchecked")
	public void setOnLocationChangeListener(OnLocationChangeListener<T> listener) {
		this.listener = listener == null ? OnLocationChangeListener.DEFAULT : listener;
	}

	public abstract void start();

	public abstract void stop();

	public abstract void close();

	public interface OnLocationChangeListener<T extends Location> {
		OnLocationChangeListener DEFAULT = new OnLocationChangeListener() {
			@Override
			public void onLocationChange(LocationStatus status, Location oldLocation, Location newLocation) {
			}
		};

		void onLocationChange(LocationStatus status, T oldLocation, T newLocation);
	}

	/**
	 * filter returns true to drop the change; DEFAULT drops nothing.
	 */
	public interface OnLocationFilter<T extends Location> {
		OnLocationFilter DEFAULT = new OnLocationFilter() {
			@Override
			public boolean filter(Location oldLocation, Location newLocation) {
				return false;
			}
		};

		boolean filter(T oldLocation, T newLocation);
	}

	public enum LocationStatus {
		START(0), MOVE(1), STOP(2), CLOSE(3), ERROR(4);

		int state;

		/**
		 * Maps a native status code to its constant; an unknown code is ERROR.
		 */
		public static LocationStatus getState(int value) {
			for (LocationStatus status : values()) {
				if (status.state == value) {
					return status;
				}
			}
			return ERROR;
		}

		LocationStatus(int state) {
			this.state = state;
		}

		public int getState() {
			return state;
		}
	}
}
