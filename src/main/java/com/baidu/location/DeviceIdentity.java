/*
 * Builds one identifier string from two device values, joined by a bar.
 */
package com.baidu.location;

import android.content.Context;
import android.text.TextUtils;

public class DeviceIdentity {

	private static final String TAG = DeviceIdentity.class.getSimpleName();

	/**
	 * 生成标识：DeviceInfo.getDeviceId(context) + "|" + 反转后的
	 * DeviceInfo.getAndroidId(context)（为空时取 "0"）
	 */
	public static String getId(Context context) {
		String deviceId = DeviceInfo.getDeviceId(context);
		String androidId = DeviceInfo.getAndroidId(context);
		if (TextUtils.isEmpty(androidId))
			androidId = "0";
		StringBuffer buffer = new StringBuffer(androidId);
		// Reversal example: Android id "123" becomes "321", giving "<deviceId>|321"; the "0"
		// fallback reverses to itself, so the part after the bar is never empty.
		String reversed = buffer.reverse().toString();
		deviceId = deviceId + "|" + reversed;
		return deviceId;
	}
}
