/*
 * FMLayer.onGesture returns this listener's boolean as its handled result.
 */
package com.norbetor.android.map.event;

import com.norbetor.android.map.marker.FMNode;

/**
 * 节点点击、长按事件
 */
public interface OnFMNodeListener {
	boolean onClick(FMNode node);

	boolean onLongPress(FMNode node);
}
