package com.norbetor.android.map;

/**
 * 地图场景状态（由渲染器填写）
 */
public class FMMapStatues {
}
