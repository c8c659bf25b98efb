/*
 * Describes a handle over a native object address, with ownership, release state and child
 * handles. NULLPTR is a null object: address 0, not owner, not released, no-op mutators, and
 * getChild returning NULLPTR itself. Code holding a reset or unset handle can therefore call it
 * without null checks.
 */
package com.obrilio.nagrand.core;

public interface Ptr {

	public Ptr NULLPTR = new Ptr() {
		@Override
		public long getPtrAddress() {
			return 0;
		}

		@Override
		public void transferOwner() {

		}

		@Override
		public boolean isRelase() {
			return false;
		}

		@Override
		public boolean isOwner() {
			return false;
		}

		@Override
		public int addChild(Ptr object) {
			return 0;
		}

		@Override
		public Ptr getChild(int index) {
			return NULLPTR;
		}

		@Override
		public void reset(Ptr ptr) {

		}

		@Override
		public CPPObject getCPPObject() {
			return CPPObject.VOID;
		}

		@Override
		public int alloc(CPPObject cppObject) {
			return 0;
		}

		@Override
		public int release() {
			return 0;
		}
	};

	long getPtrAddress();

	void transferOwner();

	boolean isRelase();

	boolean isOwner();

	int addChild(Ptr child);

	Ptr getChild(int index);

	void reset(Ptr ptr);

	CPPObject getCPPObject();

	int alloc(CPPObject cppObject);

	int release();
}
