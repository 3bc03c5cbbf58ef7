package com.baidu.location.b.a;

import android.content.Context;
import android.text.TextUtils;

public class a {

	private static final String a = a.class.getSimpleName();

	/**
	 * 生成标识：b.a(context) + "|" + 反转后的 b.do_(context)（为空时取 "0"）
	 */
	public static String if_(Context context) {
		String deviceId = b.a(context);
		String androidId = b.do_(context);
		if (TextUtils.isEmpty(androidId))
			androidId = "0";
		StringBuffer buffer = new StringBuffer(androidId);
		String reversed = buffer.reverse().toString();
		deviceId = deviceId + "|" + reversed;
		return deviceId;
	}
}
