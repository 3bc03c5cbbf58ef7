/*
 * Static, mutable settings shared across the package; startWithAppId fills appId and deviceId,
 * which start empty.
 */
package com.gizwits.gizdataaccess;

final class GizDataAccessConfig {

	// 校验用的appid
	public static String appId = "";

	// 设备id
	public static String deviceId = "";

	// 服务url
	public static String baseUrl = "https://api.iot-cloud.example";

	// 当前版本
	public static String version = "1.2.0.150427";
}
