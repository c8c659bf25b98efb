package com.obrilio.nagrand.core;

/**
 * A callback handed to native code: it calls call() with arguments of the JNI classes params()
 * names, in that order.
 */
public abstract class EventAlloc {

	public abstract String[] params();

	public abstract void call(Object[] params);
}
