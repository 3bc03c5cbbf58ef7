/*
 * Starts HealthExerciseService by its class whenever a broadcast with the RESTART_SERVICE action
 * arrives, and logs that it did so. Any other action is ignored.
 */
package com.solvodor.watchmanager.health;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvodor.iwds.utils.IwdsLog;

public class RestartHealthServiceReceiver extends BroadcastReceiver {
	public static final String RESTART_SERVICE = "solvodor.intent.action.RESTART_SERVICE";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// With the constant on the left, an intent that has no action simply fails the check.
		if (RESTART_SERVICE.equals(action)) {
			Intent healthIntent = new Intent(context, HealthExerciseService.class);
			context.startService(healthIntent);
			IwdsLog.d("RestartHealthServiceReceiver", "HealthExerciseService restarted!");
		}
	}
}
