/*
 * Base for drawable map nodes: a subclass fixes the type code at construction, and the renderer
 * later calls bind to attach the node's handle, floor handle and group, which the getters then
 * report.
 */
package com.norbetor.android.map.marker;

/**
 * 地图节点基类：类型、句柄及所在楼层
 */
public abstract class FMNode {
	private final int nodeType;
	/**
	 * Volatile and written last in bind, so a thread that reads a non-zero handle also sees the
	 * floor handle and group set just before it.
	 */
	private volatile long handle;
	private long layerHandle;
	private int groupId;

	protected FMNode(int nodeType) {
		this.nodeType = nodeType;
	}

	/**
	 * 节点被渲染器创建后绑定其句柄、楼层句柄及组
	 */
	public void bind(long handle, long layerHandle, int groupId) {
		this.layerHandle = layerHandle;
		this.groupId = groupId;
		this.handle = handle;
	}

	public int getFMNodeType() {
		return nodeType;
	}

	public long getHandle() {
		return handle;
	}

	public long getLayerHandle() {
		return layerHandle;
	}

	public int getGroupId() {
		return groupId;
	}
}
