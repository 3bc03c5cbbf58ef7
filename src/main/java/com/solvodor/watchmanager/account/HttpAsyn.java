/*
 * Runs each GET on its own new thread: the path is appended to StringRequest.MARKET_IP, a 200
 * reply is read whole and decoded as UTF-8, and the callback gets that text with the caller's tag.
 */
package com.solvodor.watchmanager.account;

import android.content.Context;

import com.solvodor.watchmanager.util.StringRequest;
import com.solvodor.watchmanager.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs a path of the app's own server off the main thread and hands the body (null on failure)
 * to a callback, on that worker thread.
 */
public class HttpAsyn {

	public interface CallBack {
		void onRequestComplete(String result, int tag);
	}

	private final Context context;

	public HttpAsyn(Context context) {
		this.context = context;
	}

	public boolean checkNetwork() {
		return Utils.isNetworkConnected(context);
	}

	public void doGetAsyn(final String pathAndQuery, final CallBack callBack,
			final int tag) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(
							StringRequest.MARKET_IP + pathAndQuery).openConnection();
					// 5 seconds each to connect and per read, so a dead server fails the call in
					// seconds.
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);
					// Any status other than 200 leaves result null, the same as an exception.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						int count;
						while ((count = in.read(buffer)) != -1) {
							out.write(buffer, 0, count);
						}
						in.close();
						result = out.toString("UTF-8");
					}
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The callback runs on this worker thread, so it must post to the main thread
				// before touching views.
				if (callBack != null) {
					callBack.onRequestComplete(result, tag);
				}
			}
		}).start();
	}
}
