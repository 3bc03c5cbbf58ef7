/*
 * Forwards notifications from other apps to a connected device through an accessibility service
 * that listens only for notification state changes. Events are dropped if their package name is
 * empty, is this app's own, or contains "android", if the user switched the app off, if they carry
 * no Notification, or if their content ends up empty. Each remaining event becomes a
 * NotificationInfo titled with the app label. Its content is the event text, combined with text
 * read from the notification's views except for packages matched by isQQ. The app's count is
 * raised through NotificationOperator, then the info goes out over the static transaction model
 * that onServiceConnected starts and onUnbind stops.
 */
package com.solvodor.watchmanager.notification;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Parcelable;
import android.view.accessibility.AccessibilityEvent;

import com.solvodor.iwds.DeviceDescriptor;
import com.solvodor.iwds.datatransactor.DataTransactor;
import com.solvodor.iwds.datatransactor.elf.NotificationInfo;
import com.solvodor.iwds.datatransactor.elf.NotificationTransactionModel;
import com.solvodor.iwds.utils.IwdsLog;

public class NotificationAccessibilityService extends AccessibilityService
		implements NotificationTransactionModel.NotificationTransactionModelCallback {
	/**
	 * Static so every service instance shares one transport; made again only once an unbind has
	 * stopped it.
	 */
	private static NotificationTransactionModel transactionModel;

	@Override
	protected void onServiceConnected() {
		IwdsLog.d(this, "AccessibilityService is connected.");

		// A model that an earlier unbind left stopped is replaced, not restarted, and a running
		// one is reused.
		if (transactionModel == null || !transactionModel.isStarted()) {
			transactionModel = new NotificationTransactionModel(this, this,
				"5a177e43-82e6-d483-b7e3-d7072047e346");
		}

		// Starts the model that was just built; a reused model is already started and skips this.
		if (!transactionModel.isStarted()) {
			transactionModel.start();
		}

		final AccessibilityServiceInfo info = new AccessibilityServiceInfo();
		info.feedbackType = AccessibilityServiceInfo.FEEDBACK_VISUAL;
		info.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
		// Events of the same type that arrive less than 100 ms apart are batched by the system.
		info.notificationTimeout = 100;
		setServiceInfo(info);
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
		CharSequence cs = accessibilityEvent.getPackageName();
		IwdsLog.d(this, "The package of event which AccessibilityService has received：" + cs);

		String packageName = "";
		if (cs != null) {
			packageName = cs.toString();
		}

		// The substring test also drops any other app whose package name contains "android".
		if (packageName == "" || packageName.equalsIgnoreCase(getPackageName())
				|| packageName.contains("android")) {
			IwdsLog.w(this, "This event is send by Android(or unknow) APP!Ignore...");
			return;
		}

		NotificationOperator operator = NotificationOperator.getInstance(this);
		// An app with no stored row has never been forwarded before and is treated as enabled.
		NoticeAppItem item = operator.queryNotification(packageName);
		boolean enabled = true;
		if (item != null) enabled = item.enabled;
		if (!enabled) {
			IwdsLog.w(this, "The package:" + packageName + " is disabled by User!Ignore...");
			return;
		}

		final Parcelable parcelable = accessibilityEvent.getParcelableData();
		if (!(parcelable instanceof Notification)) {
			IwdsLog.w(this, "The event is no a Notification!Ignore...");
			return;
		}

		final Notification notification = (Notification) parcelable;
		NotificationInfo notificationInfo = new NotificationInfo();
		notificationInfo.packageName = packageName;

		PackageManager pm = getPackageManager();
		try {
			// The app label is used as both title and appName; if the package can't be looked up,
			// the package name is used for both.
			String title = pm.getPackageInfo(packageName, 0).applicationInfo.loadLabel(pm).toString();
			notificationInfo.title = title;
			notificationInfo.appName = title;
		} catch (Exception e) {
			notificationInfo.appName = packageName;
			notificationInfo.title = packageName;
		}

		IwdsLog.d(this, "Title of notification:" + notificationInfo.title);

		// The event text is a list; strip the surrounding brackets of its string form
		String content = accessibilityEvent.getText().toString();
		// For example "[Tom: hi]" gives "Tom: hi", "[a, b]" gives "a, b" and an empty list "[]"
		// gives "".
		content = content.substring(1, content.length() - 1);
		notificationInfo.content = content;

		IwdsLog.d(this, "Content of notification:" + notificationInfo.content);

		// Packages matched here keep only the event text and skip reading the views.
		boolean isQQ = packageName.contains("com.tencent.qq") || packageName.contains("com.tencent.mobileqq")
				|| packageName.equalsIgnoreCase("com.tencent.mm");
		if (!isQQ) {
			NotificationTextExtractor extractor;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				extractor = new BigContentTextExtractor(this);
			} else {
				extractor = new NotificationTextExtractor(this);
			}
			// combineContent returns "" when the extractor finds no text, so such a notification
			// is dropped by the empty check below.
			content = extractor.combineContent(notificationInfo.content, extractor.getContentText(notification));
			notificationInfo.content = content;

			IwdsLog.d(this, "Content of notification(after get extra):"
					+ notificationInfo.content);
		}

		// This is the time the event was handled here, not the time the notification was posted.
		notificationInfo.updateTime = System.currentTimeMillis();
		IwdsLog.d(this, "Update time of notification:" + notificationInfo.updateTime);

		if (notificationInfo.content == null
				|| notificationInfo.content.equalsIgnoreCase("")) {
			IwdsLog.w(this, "Content of notification is null!Ignore...");
			return;
		}

		// The count is raised before sending; on an app's first forward this creates an enabled
		// row with count 1.
		operator.save(packageName);
		transactionModel.send(notificationInfo);
	}

	@Override
	public void onInterrupt() {
		IwdsLog.d(this, "Interrupt on AccessibilityService.");
	}

	@Override
	public boolean onUnbind(Intent intent) {
		IwdsLog.d(this, "Unbind AccessibilityService.");
		// Stops the shared model; the next onServiceConnected then builds a new one.
		if (transactionModel != null) transactionModel.stop();
		return super.onUnbind(intent);
	}

	@Override
	public void onRequest() {}

	@Override
	public void onRequestFailed() {}

	@Override
	public void onObjectArrived(NotificationInfo info) {}

	@Override
	public void onLinkConnected(DeviceDescriptor descriptor, boolean connected) {
		if (!connected) {
			IwdsLog.w(this, "Model of notification is disconnected!");
		}
	}

	@Override
	public void onChannelAvailable(boolean available) {
		if (!available) {
			IwdsLog.w(this, "Model of notification is unAvailabled!");
		}
	}

	@Override
	public void onSendResult(DataTransactor.DataTransactResult result) {
		int code = result.getResultCode();
		// A nonzero result code is only logged; nothing is sent again.
		if (code != 0) {
			IwdsLog.w(this, "Send a notification failed:" + code);
		}
	}
}
