package com.solvodor.watchmanager.ota;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.text.DecimalFormat;

/**
 * The update's saved state: the update address, the watch's model and version, the offered
 * update, the downloaded package and the last update time.
 * <p>Update states: 1, 2 downloading; 3 sending to the watch; 4 sent; 5 installing; 6 installed;
 * 255 idle.</p>
 */
public class UpdateUtils {
	/**
	 * One preferences file holds all update state.
	 */
	private static final String SP_NAME = "ota";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public static String getStringFromSP(Context context, String key) {
		// A missing key reads as "".
		return sp(context).getString(key, "");
	}

	public static void putStringToSP(Context context, String key, String value) {
		// commit writes synchronously before returning.
		sp(context).edit().putString(key, value).commit();
	}

	public static void setUpdateState(Context context, int state) {
		sp(context).edit().putInt("update_state", state).commit();
	}

	public static int getUpdateState(Context context) {
		// Defaults to 255, idle.
		return sp(context).getInt("update_state", 255);
	}

	/** Keeps the offered update (null clears it) and whether the watch is installing it. */
	public static void setUpdateInfo(Context context, boolean recovery, UpdateInfo info) {
		// The recovery flag is written on every call, including when the offer is cleared.
		SharedPreferences.Editor editor = sp(context).edit().putBoolean("recovery", recovery);
		if (info == null) {
			editor.remove("update_info");
		} else {
			try {
				editor.putString("update_info", new JSONObject().put("version_from", info.version_from)
						.put("version_to", info.version_to).put("size", info.size)
						.put("description", info.description).put("md5", info.md5)
						.put("url", info.url).toString());
			} catch (JSONException e) {
				// Rethrown unchecked, so callers need no try.
				throw new IllegalArgumentException(e);
			}
		}
		editor.commit();
	}

	public static UpdateInfo getUpdateInfo(Context context) {
		String saved = sp(context).getString("update_info", null);
		if (saved == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(saved);
			UpdateInfo info = new UpdateInfo();
			// optString gives "" for a missing field.
			info.version_from = json.optString("version_from");
			info.version_to = json.optString("version_to");
			info.size = json.optString("size");
			info.description = json.optString("description");
			info.md5 = json.optString("md5");
			info.url = json.optString("url");
			return info;
		} catch (JSONException e) {
			// Unreadable text reads as no offer, as if unset.
			return null;
		}
	}

	public static boolean getRecoveryState(Context context) {
		return sp(context).getBoolean("recovery", false);
	}

	/** Remembers the package the watch received: its md5 and where it is. */
	public static void setUpdatezip(Context context, String md5, String path) {
		sp(context).edit().putString("updatezip_md5", md5).putString("updatezip_path", path).commit();
	}

	public static String getUpdatezipMD5(Context context) {
		return getStringFromSP(context, "updatezip_md5");
	}

	/** "true" while the downloaded package is still where it was saved, else "false". */
	public static String getUpdatezipExist(Context context) {
		String path = getStringFromSP(context, "updatezip_path");
		// Text, not a boolean. An unset path or one no longer a file gives "false".
		return String.valueOf(!path.equals("") && new File(path).isFile());
	}

	public static void setUpdateLasttime(Context context, long time) {
		sp(context).edit().putLong("update_lasttime", time).commit();
	}

	public static long getUpdateLasttime(Context context) {
		return sp(context).getLong("update_lasttime", 0);
	}

	/**
	 * Binary units with two decimals, e.g. 1023 gives "1023B" and 1536 gives "1.50KB". The decimal
	 * separator follows the default locale.
	 */
	public static String FormetFileSize(long size) {
		DecimalFormat format = new DecimalFormat("0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return format.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return format.format(size / (1024.0 * 1024)) + "MB";
		}
		return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}
}
