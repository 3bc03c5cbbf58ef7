/*
 * Reads and writes the contacts sync state and the last connected watch address in the
 * "watch-manager" preferences. Each write uses commit, so it is finished before the call returns.
 * ContactSyncService compares the stored address with each connected watch and decides from the
 * stored state whether to send contacts.
 */
package com.solvodor.watchmanager.contact;

import android.content.Context;
import android.content.SharedPreferences;

public class ContactUtils {

	public static final String SHARE_PREFERENCE = "watch-manager";
	public static final String CONTACTS_BACKUP_STATE = "contacts_backup_state";
	public static final String WATCH_ADDRESS = "watch-address";
	public static final String WATCH_ADDRESS_DEFUALT = "00:00:00:00:00:00";

	public static void setContactsSyncstate(Context context, int state) {
		SharedPreferences.Editor editor = context.getSharedPreferences(SHARE_PREFERENCE, Context.MODE_PRIVATE)
				.edit();
		editor.putInt(CONTACTS_BACKUP_STATE, state);
		editor.commit();
	}

	public static int getContactsSyncstate(Context context) {
		// Returns CONTACTS_STATE_UNKNOWN when no state has been stored.
		return context.getSharedPreferences(SHARE_PREFERENCE, Context.MODE_PRIVATE).getInt(
				CONTACTS_BACKUP_STATE, CONTACTS_STATE_UNKNOWN);
	}

	public static void setWatchMacAddress(Context context, String mac) {
		SharedPreferences.Editor editor = context.getSharedPreferences(SHARE_PREFERENCE, Context.MODE_PRIVATE)
				.edit();
		editor.putString(WATCH_ADDRESS, mac);
		editor.commit();
	}

	public static String getWatchMacAddress(Context context) {
		// Returns WATCH_ADDRESS_DEFUALT when no address has been stored.
		return context.getSharedPreferences(SHARE_PREFERENCE, Context.MODE_PRIVATE).getString(
				WATCH_ADDRESS, WATCH_ADDRESS_DEFUALT);
	}

	/**
	 * The contacts backup state done before watch connected, this state will
	 * change to this contacts backup state.
	 */
	public static final int CONTACTS_STATE_BACKUPED = 1;
	/**
	 * The contacts sync success.
	 */
	public static final int CONTACTS_STATE_SYNC_SUCCESS = 2;
	/**
	 * The contacts sync failed.
	 */
	public static final int CONTACTS_STATE_SYNC_FAILED = 3;

	/**
	 * phone mac has changed.
	 */

	public static final int CONTACTS_STATE_PHONE_MAC_CHANGE = 4;
	/**
	 * The contacts not backup.
	 */
	public static final int CONTACTS_STATE_UNKNOWN = -1;
}
