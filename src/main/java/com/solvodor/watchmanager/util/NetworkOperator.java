package com.solvodor.watchmanager.util;

import android.content.Context;

/**
 * Synchronous requests to the market server; paths are relative to its /v1 root.
 */
public class NetworkOperator {

	private final Context context;

	public NetworkOperator(Context context) {
		this.context = context;
	}

	public boolean checkNetwork() {
		return Utils.isNetworkConnected(context);
	}

	/** Returns the body, or null when the request fails. Not for the main thread. */
	public String request(String pathAndQuery) {
		// run() works on the calling thread and blocks until the reply; pathAndQuery should begin
		// with "/", as it is appended to "/v1" unchanged.
		StringRequest request = new StringRequest(context, StringRequest.MARKET_IP + "/v1" + pathAndQuery, null, null);
		request.run();
		return (String) request.getResponse();
	}
}
