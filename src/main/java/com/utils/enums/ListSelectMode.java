/*
 * Two list states, normal and selection, with no extra data.
 */
package com.utils.enums;

/**
 * 列表模式：普通 / 选择
 */
public enum ListSelectMode {
	NORMAL, SELECT
}
