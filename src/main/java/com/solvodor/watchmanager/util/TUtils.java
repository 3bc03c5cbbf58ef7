/*
 * Static helpers for checking whether a package is installed, loading a theme image, querying a
 * shared progress dialog and showing toasts. getThemeDrawable keeps the bitmap it returns in a
 * static field so that releaseBitMap can recycle it later.
 */
package com.solvodor.watchmanager.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class TUtils {
	private static ArrayList<HashMap<String, String>> list = null;
	private static Bitmap bitmapa = null;
	private static ProgressDialog progressDialog = null;

	//判断apk是否存在
	public static boolean isInstallApk(Context context, String packageName) {
		PackageInfo info = null;
		try {
			PackageManager pm = context.getPackageManager();
			// Flag 0 asks for no extra package details; a missing package throws
			// NameNotFoundException, which is caught below so the result is false.
			info = pm.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return info != null ? true : false;
	}

	//获取主题图片
	public static synchronized Bitmap getThemeDrawable(String tagName,
			String infoId) {
		// Synchronized because it overwrites the static list and bitmapa shared by all callers.
		list = ThemeUtils.getThemeValues(tagName, infoId);
		String imageName = null;
		if (list != null)
			if (list.size() > 1)
				imageName = list.get(1).get("image");

		bitmapa = null;
		if (imageName != null)
			bitmapa = ThemeUtils.getDrawable(imageName);
		return bitmapa;
	}

	//释放图片资源
	public static void releaseBitMap() {
		// Recycles only the bitmap from the latest getThemeDrawable call; any view still drawing
		// it must drop it first.
		if (bitmapa != null) {
			bitmapa.recycle();
			bitmapa = null;
		}
	}

	public static boolean isShowDialog() {
		if (progressDialog == null)
			return false;
		else
			return progressDialog.isShowing();
	}

	public static void dismissDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Gives true only when the dialog exists and is showing.
	 */
	public static boolean isNotShowDialog() {
		if (progressDialog == null) {
			return false;
		} else {
			if (!progressDialog.isShowing())
				return false;
			else
				return true;
		}
	}

	//显示Toast
	public static void showToast(Context context, int resid) {
		Toast.makeText(context, context.getString(resid), Toast.LENGTH_SHORT)
				.show();
	}

	public static void showToast(Context context, String text) {

		if (text != null) {
			Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
			// Unlike the resource-id overload, this one centers the toast and ignores null text.
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}

	}

	public static void showToast(Context context, int resid, int gravity) {
		// A null context is skipped rather than throwing.
		if (context != null) {
			Toast toast = Toast
					.makeText(context, context.getResources()
							.getString(resid), Toast.LENGTH_SHORT);
			toast.setGravity(gravity, 0, 0);
			toast.show();
		}
	}
}
