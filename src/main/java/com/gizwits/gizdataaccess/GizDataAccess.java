/*
 * Single entry point: the first startWithAppId call keeps the context in a static field that the
 * login and data-source classes pass on, and stores the app ID and Android ID in
 * GizDataAccessConfig.
 */
package com.gizwits.gizdataaccess;

import android.content.Context;
import android.provider.Settings;

public class GizDataAccess {

	// 单例
	private static GizDataAccess instance = null;

	protected static Context context;

	// 私有构造方法
	private GizDataAccess() {

	}

	/**
	 * 配置数据分析库，全局只需要一次
	 * 
	 * @param ctx
	 *            当前application Context
	 * @param appId
	 *            为当前App分配的ID
	 * @return {@code GizDataAccess}
	 */
	public static GizDataAccess startWithAppId(Context ctx, String appId) {
		// Later calls ignore their arguments and return the first instance.
		if (instance == null) {
			instance = new GizDataAccess();
			context = ctx;
			GizDataAccessConfig.appId = appId;
			String deviceId = Settings.Secure.getString(
					context.getContentResolver(), Settings.Secure.ANDROID_ID);
			GizDataAccessConfig.deviceId = deviceId;
		}
		return instance;
	}

	/**
	 * 获取数据分析库版本号
	 * 
	 * @return 版本号
	 */
	public static String getVersion() {
		return GizDataAccessConfig.version;
	}
}
