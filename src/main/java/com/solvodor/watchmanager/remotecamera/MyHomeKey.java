/*
 * Watches the system's close-dialogs broadcast and passes it on as a Home press or a long press,
 * going by its reason extra. The receiver is registered when the first listener arrives and
 * unregistered when null is set, so a caller turns listening off by setting null.
 */
package com.solvodor.watchmanager.remotecamera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when the Home key is pressed (the system closes its dialogs for "homekey")
 * or held (for "recentapps"). It listens while a listener is set.
 */
public class MyHomeKey {
	private static final String EXTRA_REASON = "reason";
	private static final String REASON_HOME_KEY = "homekey";
	private static final String REASON_RECENT_APPS = "recentapps";

	private final Context context;
	private OnHomePressedListener listener;
	/**
	 * Non-null exactly while registered with context.
	 */
	private BroadcastReceiver receiver;

	public interface OnHomePressedListener {
		void onHomePressed();

		void onHomeLongPressed();
	}

	public MyHomeKey(Context context) {
		this.context = context;
	}

	public void setOnHomePressedListener(OnHomePressedListener listener) {
		this.listener = listener;
		// The receiver is made and registered only once; a new non-null listener just replaces the
		// field, which the receiver reads each time through MyHomeKey.this.
		if (listener != null && receiver == null) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context c, Intent intent) {
					String reason = intent.getStringExtra(EXTRA_REASON);
					// Any other reason, or none, is ignored.
					if (REASON_HOME_KEY.equals(reason))
						MyHomeKey.this.listener.onHomePressed();
					else if (REASON_RECENT_APPS.equals(reason))
						MyHomeKey.this.listener.onHomeLongPressed();
				}
			};
			context.registerReceiver(receiver, new IntentFilter(
					Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		} else if (listener == null && receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}
}
