package com.utils.enums;

/**
 * 地图显示位置的方式
 */
public enum ShowLoactionMode {
	/** 同时显示我和车 */
	BOUNDS_MODE,
	/** 以车为中心 */
	CAR_CENTER_MODE,
	/** 以我的位置为中心 */
	MAP_CENTER_MODE,
	/** 只刷新，不移动地图 */
	NONE_CENTER
}
