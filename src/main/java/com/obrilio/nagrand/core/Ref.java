/*
 * Base for Java wrappers of reference-counted native objects. It holds one Ptr whose address
 * obtain, drop, the count query and destructor pass to native code.
 */
package com.obrilio.nagrand.core;

public class Ref implements CPPObject {

	private volatile Ptr ptr = Ptr.NULLPTR;

	public Ref(long ptrAddress, boolean menOwn) {
		ptr = PtrProvider.getInstance().createPtr(ptrAddress, menOwn, this);
	}

	public Ref(long ptrAddress, boolean menOwn, CPPObject parentRef) {
		ptr = PtrProvider.getInstance().createPtr(ptrAddress, menOwn, parentRef);
	}

	public final void obtain() {
		nObtain(ptr.getPtrAddress());
	}

	private native void nObtain(long object);

	public final int getRef_Count() {
		return nGetCount(ptr.getPtrAddress());
	}

	private native int nGetCount(long object);

	public final void drop() {
		// At a count of 1 the handle's release does the final cleanup; otherwise only the native
		// count drops by one through nDrop.
		if (getRef_Count() == 1) {
			ptr.release();
		} else {
			nDrop(ptr.getPtrAddress());
		}
	}

	private native void nDrop(long object);

	public boolean equals(Object o) {

		return (o instanceof Ref) ? getPtr().equals(((Ref) o).getPtr()) : false;
	}

	public int hashCode() {
		return getPtr().hashCode();
	}

	@Override
	public int destructor() {
		nDrop(ptr.getPtrAddress());
		return 0;
	}

	@Override
	public final Ptr getPtr() {
		return ptr;
	}

	@Override
	protected void finalize() throws Throwable {
		// Only an owning handle releases its native object when this wrapper is collected; a
		// non-owning one is left alone.
		if (this.ptr.isOwner()) {
			ptr.release();
		}
	}
}
