/*
 * Stand-in for the Baidu location SDK's internal device identity helper (not served by any
 * registry): a(Context) is the phone's device id (IMEI), "0" when it can't be read, and
 * do_(Context) is Android's ANDROID_ID.
 */
package com.baidu.location.b.a;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class b {

	public static String a(Context context) {
		String deviceId = null;
		try {
			TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = telephony.getDeviceId();
		} catch (Exception e) {
		}
		return TextUtils.isEmpty(deviceId) ? "0" : deviceId;
	}

	public static String do_(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
