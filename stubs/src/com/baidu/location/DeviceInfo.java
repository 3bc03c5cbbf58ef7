/*
 * Stand-in for the Baidu location SDK's internal device identity helper (not served by any
 * registry): getDeviceId(Context) is the phone's device id (IMEI), "0" when it can't be read, and
 * getAndroidId(Context) is Android's ANDROID_ID.
 */
package com.baidu.location;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class DeviceInfo {

	public static String getDeviceId(Context context) {
		String deviceId = null;
		try {
			TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = telephony.getDeviceId();
		} catch (Exception e) {
		}
		return TextUtils.isEmpty(deviceId) ? "0" : deviceId;
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
