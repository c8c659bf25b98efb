/*
 * Wraps a native positioning engine behind the generic manager API, holding its handle in a Ptr.
 * Each constructor chain creates the native object, upcasts the handle for the base class and
 * records it with memory ownership. Start, stop, close, polling and interval calls forward the
 * stored address to native methods. Location changes come back through one native event that
 * rebuilds both locations and passes them through the filter before the listener.
 */
package com.obrilio.nagrand.position.wifi;

import com.obrilio.nagrand.core.EventAlloc;
import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;
import com.obrilio.nagrand.position.Location;
import com.obrilio.nagrand.position.PositioningManager;
import com.obrilio.nagrand.tools.EventUtils;

public class SinglePositioningManager extends PositioningManager<Location> {

	private Ptr ptr = Ptr.NULLPTR;
	private EventAlloc locationChangeEvent;
	public static long getPtrAddress(SinglePositioningManager object) {
		return object.ptr.getPtrAddress();
	}

	/**
	 * The base class gets the upcast address, while ptr keeps the original one that all native
	 * calls here use.
	 */
	protected SinglePositioningManager(long ptr_, boolean memoryOwn) {
		super(SinglePositioningManager.upcast(ptr_), memoryOwn);
		ptr = PtrProvider.getInstance().createPtr(ptr_, memoryOwn, this);
	}
	public SinglePositioningManager(String ww3code)
	{
		// A null base path is passed to native creation.
		this(ww3code,null);
	}
	public SinglePositioningManager(String ww3code,String basePath)
	{
		this(SinglePositioningManager.nNew(ww3code,basePath),true);
	}
	
	public SinglePositioningManager(String ww3code,long sceneId)
	{
		this(SinglePositioningManager.nNewBySceneId(ww3code,sceneId),true);
	}

	public SinglePositioningManager(String ww3code,String AppId, long SceneId, String ServiceUrl)
	{
		this(SinglePositioningManager.nNewByurl(ww3code,AppId,SceneId,ServiceUrl),true);
	}

	private static native long nNewBySceneId(String ww3code, long sceneId);

	private static native long nNew(String ww3code,String basePath);

	private static native long nNewByurl(String ww3code,String AppId, long SceneId, String ServiceUrl);

	private static native long upcast(long ptr);

	@Override
	public void setOnLocationChangeListener(
			final OnLocationChangeListener<Location> listener) {
		
		super.setOnLocationChangeListener(listener);
		// The native event is registered once; later calls only swap the inherited listener, which
		// the callback reads each time it fires.
		if(this.locationChangeEvent==null) {
			this.locationChangeEvent = new EventAlloc() {
				@Override
				public void call(Object[] params) {
					// Expects status as an int, then old and new location addresses; both Location
					// wrappers are created without owning that memory.
					if (SinglePositioningManager.this.listener != null) {
						
						LocationStatus status = LocationStatus
								.getState((int) params[0]);
						Location old_location = new Location((long) params[1], false);
						Location new_location = new Location((long) params[2], false);
						// A filter returning true drops this change without calling the listener.
						if (SinglePositioningManager.this.filter.filter(old_location, new_location)) {
							return;
						}
						SinglePositioningManager.this.listener.onLocationChange(status, old_location, new_location);
					}
				}

				@Override
				public String[] params() {
					// The order must match the casts in call: Integer, then Long, then Long.
					return new String[]{
							EventUtils.getJNIClazzName(Integer.class),
							EventUtils.getJNIClazzName(Long.class),
							EventUtils.getJNIClazzName(Long.class)
					};
				}
			};
			SinglePositioningManager.locationChanged(
					this.ptr.getPtrAddress(),
					this.locationChangeEvent);
		}

	}
	
	private static native void locationChanged(long ptr,EventAlloc event);
	
	@Override
	public void start() {
		SinglePositioningManager.nStart(ptr.getPtrAddress());
	}

	private static native void nStart(long ptr);

	@Override
	public void close() {
		SinglePositioningManager.nClose(ptr.getPtrAddress());
	}

	private static native void nClose(long ptr);

	@Override
	public int destructor() {
		
		super.destructor();
		
		// Cleared after the base destructor runs, so any later native call here receives the null
		// address.
		this.ptr.reset(Ptr.NULLPTR);
		return 0;
	}

	public void setPoll(boolean b) {
		SinglePositioningManager.nSetPoll(this.ptr.getPtrAddress(), b);
	}

	private static native void nSetPoll(long ptr, boolean b);

	public void setInterval(long ms) {
		SinglePositioningManager.nSetInterval(this.ptr.getPtrAddress(), ms);
	}

	private static native void nSetInterval(long ptr, long ms);
	@Override
	public void stop()
	{
		SinglePositioningManager.nStop(ptr.getPtrAddress());
	}
	private static native void nStop(long ptr);
}
