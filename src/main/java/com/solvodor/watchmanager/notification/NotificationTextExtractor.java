package com.solvodor.watchmanager.notification;

import a_vcard.android.text.TextUtils;

import android.app.Notification;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solvodor.iwds.utils.IwdsLog;

/**
 * Reads the text of a notification by inflating its RemoteViews locally and collecting the shown
 * text.
 */
class NotificationTextExtractor {
	protected Context context;

	public NotificationTextExtractor(Context context) {
		this.context = context;
	}

	public String getContentText(Notification notification) {
		// Without a content view, the title and text the notification carries are joined as
		// collectText joins texts; one that carries neither gives "" and is dropped.
		if (notification.contentView == null) {
			String text = "";
			for (String key : new String[] { Notification.EXTRA_TITLE, Notification.EXTRA_TEXT }) {
				CharSequence cs = notification.extras.getCharSequence(key);
				if (cs == null || cs.length() == 0) continue;
				if (!text.equals("")) text += "$$";
				text += cs;
			}
			return text;
		}

		String text = "";

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		try {
			ViewGroup view = (ViewGroup) inflater.inflate(notification.contentView.getLayoutId(),
					null);
			notification.contentView.reapply(context, view);
			text = collectText(view);
		} catch (Exception e) {
			IwdsLog.e(this, "Can't read the content view: " + e);
		}

		return text;
	}

	// Joins the texts of all text views below the group with "$$"
	protected final String collectText(ViewGroup view) {
		String totalText = "";
		int count = view.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = view.getChildAt(i);

			// Buttons and time stamps are skipped so that only message text is kept.
			if (child instanceof Button
					|| child.getClass().toString().contains("android.widget.DateTimeView")) {
				IwdsLog.e(this, "Ignore Buttons or DateTimeViews.");
				continue;
			}

			if (child instanceof TextView) {
				CharSequence cs = ((TextView) child).getText();

				if (cs != null) {
					String text = cs.toString();
					if (text.equalsIgnoreCase("...") || text.equalsIgnoreCase("")) {
						IwdsLog.e(this, "Ignore unknow text:" + text);
						continue;
					}

					if (!totalText.equalsIgnoreCase("")) totalText += "$$";
					totalText += text;
				}
			} else if (child instanceof ViewGroup) {
				String text = collectText((ViewGroup) child);
				if (!totalText.equals("") && !text.equals("")) totalText += "$$";
				totalText += text;
			}
		}
		return totalText;
	}

	// Builds "name:text" from the collected view texts, or "title:detail" if there is only one
	protected final String combineContent(String title, String detail) {
		// An empty detail gives "", even when a title exists.
		if (TextUtils.isEmpty(detail)) return "";

		String text = title;
		String[] lines = detail.split("\\$\\$");
		if (lines.length > 1) {
			// "Tom: hi" and "hello" give "Tom:hello"; "Alice" and "See you" give "Alice:See you".
			String name = lines[0].split(" ", -1)[0];
			String prename = name.endsWith(":") ? name.substring(0, name.length() - 1) : lines[0];
			text = prename + ":" + lines[lines.length - 1];
			IwdsLog.d(this, "replace content : " + text);
		} else
			text = TextUtils.isEmpty(title) ? detail : title + ":" + detail;

		return text;
	}
}
