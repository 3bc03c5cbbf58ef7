/*
 * Per-app forwarding row: package name, enabled and count are stored, while icon and label are
 * filled in only for display.
 */
package com.solvodor.watchmanager.notification;

import android.graphics.drawable.Drawable;

public class NoticeAppItem {
	public String packageName;
	public int count;
	public Drawable icon;
	public CharSequence label;
	public boolean enabled;

	public NoticeAppItem(String packageName) {
		this.packageName = packageName;
	}
}
