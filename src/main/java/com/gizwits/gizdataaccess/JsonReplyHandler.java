package com.gizwits.gizdataaccess;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * A reply that is not JSON (an error page, plain text) takes the failure path of a reply without
 * a JSON body, so the listener hears of it as an unknown error instead of never.
 */
abstract class JsonReplyHandler extends JsonHttpResponseHandler {
	@Override
	public void onFailure(int statusCode, Header[] headers,
			String body, Throwable throwable) {
		super.onFailure(statusCode, headers, body, throwable);
		// The superclass handling runs first; the JSON overload then gets the same status, headers
		// and error.
		onFailure(statusCode, headers, throwable, (JSONObject) null);
	}
}
