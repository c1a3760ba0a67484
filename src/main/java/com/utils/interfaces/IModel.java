package com.utils.interfaces;

/**
 * 数据模型：先读本地数据，再请求服务器，保存并展示结果
 */
public interface IModel<T> {
	/** 从本地数据库读取数据 */
	void initDataFromDB();

	/** 请求服务器数据 */
	void requestData(String... params);

	/** 保存请求结果 */
	void saveData(T t);

	/** 处理请求结果 */
	void response(T t);
}
