package com.utils.interfaces;

import java.util.List;

/**
 * 适配器数据更新
 */
public interface IAdapter<T> {
	/**
	 * @param list 数据
	 * @param isAdd true 追加，false 替换
	 */
	void addData(List<T> list, boolean isAdd);
}
