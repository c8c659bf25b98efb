package com.obrilio.nagrand.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates the Ptr handles of native objects.
 */
public class PtrProvider {

	private static final PtrProvider INSTANCE = new PtrProvider();

	public static PtrProvider getInstance() {
		return INSTANCE;
	}

	public Ptr createPtr(long ptrAddress, boolean menOwn, CPPObject cppObject) {
		return new NativePtr(ptrAddress, menOwn, cppObject);
	}

	/**
	 * Creates a Ptr as a child of parent and returns its index there, for getChild.
	 */
	public int createPtr(long ptrAddress, boolean menOwn, CPPObject cppObject, Ptr parent) {
		return parent.addChild(createPtr(ptrAddress, menOwn, cppObject));
	}

	/**
	 * Ptrs are equal when they hold the same address. release frees the object once, through its
	 * destructor, and leaves address 0; reset only takes over another Ptr's address and ownership,
	 * it frees nothing. transferOwner also hands over the children.
	 */
	private static class NativePtr implements Ptr {
		private volatile long address;
		private volatile boolean owner;
		private volatile boolean released;
		private CPPObject cppObject;
		private final List<Ptr> children = new ArrayList<Ptr>();

		NativePtr(long address, boolean owner, CPPObject cppObject) {
			this.address = address;
			this.owner = owner;
			this.cppObject = cppObject == null ? CPPObject.VOID : cppObject;
		}

		@Override
		public long getPtrAddress() {
			return address;
		}

		@Override
		public synchronized void transferOwner() {
			owner = false;
			for (Ptr child : children) {
				child.transferOwner();
			}
		}

		@Override
		public boolean isRelase() {
			return released;
		}

		@Override
		public boolean isOwner() {
			return owner;
		}

		@Override
		public synchronized int addChild(Ptr child) {
			children.add(child);
			return children.size() - 1;
		}

		@Override
		public synchronized Ptr getChild(int index) {
			return index >= 0 && index < children.size() ? children.get(index) : NULLPTR;
		}

		@Override
		public synchronized void reset(Ptr ptr) {
			address = ptr.getPtrAddress();
			owner = ptr.isOwner();
			ptr.transferOwner();
		}

		@Override
		public CPPObject getCPPObject() {
			return cppObject;
		}

		@Override
		public int alloc(CPPObject cppObject) {
			this.cppObject = cppObject;
			return 0;
		}

		@Override
		public int release() {
			synchronized (this) {
				if (released) {
					return 0;
				}
				released = true;
			}
			int result = cppObject.destructor();
			address = 0;
			owner = false;
			return result;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof NativePtr && ((NativePtr) o).address == address;
		}

		@Override
		public int hashCode() {
			return (int) (address ^ (address >>> 32));
		}
	}
}
