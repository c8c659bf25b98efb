/*
 * The gesture kinds FMMapView routes to nodes and map listeners.
 */
package com.norbetor.android.map.event;

/**
 * 手势类型
 */
public enum FMGesture {
	SINGLETAP, LONGPRESS
}
