package com.utils.interfaces;

/**
 * Fragment 与宿主之间的回调
 */
public interface IfragCallBack {
	/**
	 * @param id 操作码
	 */
	void process(int id);
}
