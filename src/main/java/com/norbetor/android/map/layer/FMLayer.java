/*
 * Base for all layers. It holds a group id, a native layer handle fixed at construction, a
 * visibility flag passed on to native code, and an optional node listener. addMarker creates a
 * native node under this layer and binds the node to it. onGesture forwards taps and long presses
 * to the listener.
 */
package com.norbetor.android.map.layer;

import android.view.MotionEvent;

import com.norbetor.android.map.JniScene;
import com.norbetor.android.map.JniView;
import com.norbetor.android.map.event.FMGesture;
import com.norbetor.android.map.event.OnFMNodeListener;
import com.norbetor.android.map.marker.FMNode;

/**
 * 楼层基类：所属组、句柄、可见性及节点事件
 */
public abstract class FMLayer {
	private final int groupId;
	private final long layerHandle;
	private boolean visible = true;
	private OnFMNodeListener nodeListener = null;

	FMLayer(int groupId, long layerHandle) {
		this.groupId = groupId;
		this.layerHandle = layerHandle;
	}

	public int getGroupId() {
		return groupId;
	}

	public long getLayerHandle() {
		return layerHandle;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		// The native call takes 1 for visible and 0 for hidden.
		JniView.setVisible(layerHandle, visible ? 1 : 0);
	}

	public void setOnFMNodeListener(OnFMNodeListener listener) {
		this.nodeListener = listener;
	}

	public OnFMNodeListener getOnFMNodeListener() {
		return nodeListener;
	}

	/**
	 * 添加标注：由渲染器在本楼层创建节点
	 */
	public void addMarker(FMNode node) {
		node.bind(JniScene.createNode(layerHandle), layerHandle, groupId);
	}

	/**
	 * 把单击、长按交给节点监听
	 */
	public boolean onGesture(FMGesture gesture, FMNode node, MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY, float distanceX, float distanceY) {
		if (gesture == FMGesture.LONGPRESS) {
			// A long press goes to onLongPress and any other gesture to onClick; the listener's
			// result is returned as the handled flag. The listener must be set before gestures
			// reach this layer.
			return nodeListener.onLongPress(node);
		}
		return nodeListener.onClick(node);
	}
}
