/*
 * Shared constants: server reply codes, a broadcast action, preference keys and address-type
 * labels. Type_name is indexed by FavoriteAddress's type, so index 0 is the first label.
 */
package com.base;

/**
 * 常量
 */
public class Constants {
	/** 请求成功 */
	public static final String REQUEST_SUCCESS_CODE = "00";
	/** 该账号没有绑定车辆 */
	public static final String NoBindCar = "02";
	/** 广播：弹出 DialogActivity（车辆已解绑） */
	public static final String DialoagActivity = "com.zenmelia.action.DialogActivity";
	/** 配置：文件存放的根目录 */
	public static final String FileName = "file_name";
	/** 地址类型 */
	public static final String[] Type_name = {"公司", "家", "商场", "其他"};

	/** 配置：是否开启了手势密码（boolean） */
	public static String getIsLockPattern() {
		// Read by the lock callbacks in BaseApplication and set to false by clearLock.
		return "is_lock_pattern";
	}

	/** 配置：手势密码连续输错的次数（int） */
	public static String getLockErrorTimes() {
		return "lock_error_times";
	}

	/** 配置：手势密码锁定开始的时间（long 毫秒，0 为没有锁定） */
	public static String getLockErrorTimeOut() {
		// clearLock writes 0 here, the value that means no lockout.
		return "lock_error_time_out";
	}

	/** getFilesDir() 下保存搜索记录的文件名 */
	public static String getSerializableHistory() {
		return "search_history";
	}
}
