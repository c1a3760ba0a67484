/*
 * Gets and sets a list's mode and the set of its selected items of type T.
 */
package com.utils.interfaces;

import com.utils.enums.ListSelectMode;

import java.util.HashSet;

/**
 * 列表的普通/选择模式及已选中的条目
 */
public interface ISelectMode<T> {
	void setMode(ListSelectMode mode);

	ListSelectMode getMode();

	HashSet<T> getSelectHashSet();

	void setSelectHashSet(HashSet<T> set);
}
