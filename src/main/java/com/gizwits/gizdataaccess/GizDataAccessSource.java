package com.gizwits.gizdataaccess;

import com.gizwits.gizdataaccess.listener.GizDataAccessSourceListener;

import java.util.List;

/**
 * Same pattern as the login class: each call forwards to the shared DataAccessApi with the global
 * context, and results reach the listener.
 */
public class GizDataAccessSource {

	private GizDataAccessCredentials credentials;

	private GizDataAccessSourceListener listener;

	private DataAccessApi dataManager;

	/**
	 * 构造函数，该构造函数为非加签构造
	 * 
	 * @param callback
	 *            监听callback
	 */
	public GizDataAccessSource(GizDataAccessSourceListener callback) {
		this.listener = callback;
		// Null credentials mark this source as unsigned. The signing constructor below is the only
		// place a pair is created.
		this.credentials = null;
		this.dataManager = DataAccessApi.getInstance();

	}

	/**
	 * 构造函数，该构造函数为加签构造
	 * 
	 * @param key
	 *            数据分析key
	 * @param secret
	 *            数据分析secret
	 * @param callback
	 *            监听callback
	 */
	public GizDataAccessSource(String key, String secret,
			GizDataAccessSourceListener callback) {
		this.listener = callback;
		this.credentials = new GizDataAccessCredentials(key, secret);
		this.dataManager = DataAccessApi.getInstance();

	}

	/**
	 * 保存自定义数据
	 * 
	 * @param deviceId
	 *            设备外网Deviceid
	 * @param dataKey
	 *            数据名
	 * @param dataValue
	 *            数据值
	 * @param date
	 *            创建时间
	 */
	public void saveData(String deviceId, String dataKey, String dataValue,
			List<String> date) {
		// The source passes itself to the manager as well as the listener.
		dataManager.saveData(GizDataAccess.context, credentials, this,
				deviceId, dataKey, dataValue, date, listener);
	}

	/**
	 * 加载自定义数据
	 * 
	 * @param deviceId
	 *            设备外网Deviceid
	 * @param dataKey
	 *            数据名
	 * @param dataValue
	 *            数据值
	 * @param startTime
	 *            开始时间
	 * @param endTime
	 *            结束时间
	 * @param pageIndex
	 *            起始页
	 * @param pageSize
	 *            每页条目数
	 */
	public void loadData(String deviceId, String dataKey, String dataValue,
			long startTime, long endTime, int pageIndex, int pageSize) {
		// The time range and paging values are forwarded as given, with no range or order checks
		// here.
		dataManager.loadData(GizDataAccess.context, credentials, this,
				deviceId, dataKey, dataValue, startTime, endTime, pageIndex,
				pageSize, listener);
	}
}
