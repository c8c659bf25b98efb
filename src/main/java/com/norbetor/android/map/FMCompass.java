/*
 * Wraps a native compass handle that is fixed at construction.
 */
package com.norbetor.android.map;

/**
 * 指南针（handle为0表示未创建）
 */
public class FMCompass {
	final long handle;

	FMCompass(long handle) {
		this.handle = handle;
	}
}
