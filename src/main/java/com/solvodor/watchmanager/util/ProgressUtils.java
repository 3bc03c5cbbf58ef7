/*
 * Shows a full-cover waiting view inside a container while a request runs, and turns it into a
 * retry button when the request fails. start() attaches the view once and fires the Listener or,
 * if there is none, the ProgressListener; the caller then calls end() on success or fail() on
 * error. fail() switches to the refresh view, whose click re-checks connectivity, calls the
 * Listener again and brings back the spinner. The constructors chain down to the View-based one,
 * which inflates the view detached so that start() decides where it goes.
 */
package com.solvodor.watchmanager.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.solvodor.watchmanager.R;

public class ProgressUtils {

	private View waitingView;

	private View progressView;
	private View refreshView;

	private ViewGroup container;

	private Activity activity;

	private Listener listener;
	private ProgressListener progressListener;
	private boolean isNetwork;

	protected Toast mToast;

	public interface Listener {
		public void request();
	}

	public interface ProgressListener {
		public void request(ProgressUtils progressUtils);
	}

	public ProgressUtils(Activity activity, Listener listener) {

		// android.R.id.content is the activity's content root, so by default the waiting view
		// covers the whole screen content.
		this(activity, listener, android.R.id.content);
	}

	public ProgressUtils(Activity activity, Listener listener, int containerId) {
		// The found view must be a ViewGroup, since the main constructor casts it to one.
		this(activity, activity.findViewById(containerId), listener);
	}

	@SuppressLint("ShowToast")
	public ProgressUtils(Activity activity, View container, Listener listener) {
		this.container = (ViewGroup) container;
		this.listener = listener;
		this.activity = activity;
		// The container is passed as layout parent only so the layout params resolve; false keeps
		// the view detached until start().
		waitingView = LayoutInflater.from(this.activity).inflate(
				R.layout.waiting_progress, this.container, false);
		// One Toast is kept and its text replaced on each refresh tap, so repeated taps reuse the
		// same Toast object.
		mToast = Toast.makeText(this.activity, "", Toast.LENGTH_SHORT);
		isNetwork = true;

		// Consuming every touch stops taps from reaching the views underneath while the waiting
		// view is shown.
		waitingView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});
	}

	public ProgressUtils(Activity activity) {
		// The activity itself must implement Listener, or this cast throws ClassCastException.
		this(activity, (Listener) activity);
	}

	public ProgressUtils(Activity activity, View container,
			ProgressListener progressListener) {
		// Passing a null Listener makes start() fall through to the ProgressListener.
		this(activity, container, (Listener) null);
		this.progressListener = progressListener;
	}

	public void start() {

		// The parent check makes start() do nothing while the view is already attached, so a
		// second call neither adds the view again nor repeats the request.
		if (waitingView.getParent() == null) {
			// In the content root or a FrameLayout the view is appended last so it draws on top;
			// in any other container it is inserted as the first child.
			if (!(activity.findViewById(android.R.id.content) == container || container instanceof FrameLayout))
				container.addView(waitingView, 0);
			else
				container.addView(waitingView);
			progressView = waitingView.findViewById(R.id.progress);
			refreshView = waitingView.findViewById(R.id.refresh);
			refreshView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The refresh tap calls only the Listener, not the ProgressListener, and shows
					// the spinner again whether or not a Listener is set.
					if (checkNetwork()) {
						if (listener != null) {
							listener.request();
						}
						toggle(true);
					} else {
						mToast.setText(activity.getResources().getString(
								R.string.network_error));
						mToast.setDuration(Toast.LENGTH_SHORT);
						mToast.show();
					}
				}
			});

			// The warning is only shown, not enforced: the request below is still issued when
			// offline.
			if (isNetwork && !checkNetwork())
				Toast.makeText(
						activity,
						activity.getResources().getString(
								R.string.network_error), Toast.LENGTH_SHORT)
						.show();

			if (listener != null)
				listener.request();
			else if (progressListener != null)
				progressListener.request(this);
		}
	}

	/**
	 * Returns true as soon as any network reports CONNECTED; an empty list gives false.
	 */
	protected boolean checkNetwork() {
		ConnectivityManager connectivityManager = (ConnectivityManager) activity
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);

		NetworkInfo info[] = connectivityManager.getAllNetworkInfo();

		for (int i = 0; i < info.length; i++) {
			if (info[i].getState() == NetworkInfo.State.CONNECTED) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Needs start() to have run first, since progressView and refreshView are only looked up
	 * there.
	 */
	protected void toggle(boolean waiting) {
		if (waiting) {
			progressView.setVisibility(View.VISIBLE);
			refreshView.setVisibility(View.GONE);
		} else {
			progressView.setVisibility(View.GONE);
			refreshView.setVisibility(View.VISIBLE);
		}
	}

	public void fail() {
		toggle(false);
	}

	public void end() {
		// Removes the waiting view only when a view with the progressUtils id is found under the
		// container.
		if (container.findViewById(R.id.progressUtils) != null)
			container.removeView(waitingView);
	}

	public void setColor(int color) {
		waitingView.setBackgroundColor(color);
	}

	public void setIsNetwork(boolean isNetwork) {
		this.isNetwork = isNetwork;
	}
}
