package com.obrilio.nagrand.core;

/**
 * A Java object that wraps a native object through its Ptr.
 */
public interface CPPObject {

	/**
	 * Null object: its Ptr is NULLPTR and its destructor does nothing.
	 */
	CPPObject VOID = new CPPObject() {
		@Override
		public Ptr getPtr() {
			return Ptr.NULLPTR;
		}

		@Override
		public int destructor() {
			return 0;
		}
	};

	Ptr getPtr();

	/**
	 * Frees the native object; called once, by Ptr.release.
	 */
	int destructor();
}
