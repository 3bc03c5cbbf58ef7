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
		// Gives "" when there is no content view, which later makes the notification be dropped.
		if (notification.contentView == null) return "";

		String text = "";

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		try {
			ViewGroup view = (ViewGroup) inflater.inflate(notification.contentView.getLayoutId(),
					null);
			notification.contentView.reapply(context, view);
			text = collectText(view);
		} catch (Exception e) {}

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
				// Nested text is appended without a "$$" separator.
				totalText += collectText((ViewGroup) child);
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
			String prename = "";
			String name = "";
			String detailText = "";

			String[] items = lines[0].split(" ");
			if (items.length > 1) {
				// With two texts, "Tom: hi" and "hello", the first word loses its last character
				// and the result is "Tom:hello".
				prename = items[0].substring(0, items[0].length() - 1);
				detailText = lines[lines.length - 1];
			} else {
				// With the texts "Chat" and "Ann: hey", the result is "Chat:Ann", because with
				// only two texts detailText falls back to name.
				name = lines[lines.length - 1].split(" ")[0];
				name = name.substring(0, name.length() - 1);
				prename = items[0];

				detailText = lines.length > 2 ? lines[lines.length - 2] : name;
			}
			text = prename + ":" + detailText;
			IwdsLog.d(this, "replace content : " + text);
		} else
			text += ":" + detail;

		return text;
	}
}
