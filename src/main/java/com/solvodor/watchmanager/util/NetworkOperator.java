package com.solvodor.watchmanager.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network state and blocking GETs of a path on the market server.
 */
public class NetworkOperator {

	private Context context;

	public NetworkOperator(Context context) {
		this.context = context;
	}

	public boolean checkNetwork() {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * GETs StringRequest.MARKET_IP + pathAndQuery on the calling thread; null on any failure.
	 */
	public String request(String pathAndQuery) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(StringRequest.MARKET_IP + pathAndQuery).openConnection();
			conn.setConnectTimeout(Request.TIMEOUT_IN_MILLIONS);
			conn.setReadTimeout(Request.TIMEOUT_IN_MILLIONS);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			in.close();
			return out.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
