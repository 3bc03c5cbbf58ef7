/*
 * Reads a notification's text from its expanded view: it inflates that view's layout, replays the
 * RemoteViews actions onto it and gathers the texts with collectText. If the field can't be read,
 * is null, or the view can't be built, it falls back to reading the normal content view the parent
 * way.
 */
package com.solvodor.watchmanager.notification;

import android.app.Notification;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RemoteViews;

final class BigContentTextExtractor extends NotificationTextExtractor {
	public BigContentTextExtractor(Context context) {
		super(context);
	}

	@Override
	public final String getContentText(Notification notification) {
		RemoteViews bigContentView;
		try {
			bigContentView = notification.bigContentView;
		} catch (Exception e) {
			return super.getContentText(notification);
		}

		String content;
		if (bigContentView == null)
			content = super.getContentText(notification);
		else {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			content = "";
			try {
				ViewGroup view = (ViewGroup) inflater.inflate(
						bigContentView.getLayoutId(), null);
				// Without reapply the freshly inflated tree holds only the layout's default texts,
				// not the ones the notification set.
				bigContentView.reapply(context, view);
				content = collectText(view);
			} catch (Exception e) {
				// An expanded view that can't be built here is read as the normal one.
				content = super.getContentText(notification);
			}
		}

		return content;
	}
}
