package com.gizwits.gizdataaccess;

import com.gizwits.gizdataaccess.listener.GizDataAccessLoginListener;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Reports the result of a phone-number change; any JSON-object success counts, whatever its
 * contents.
 */
final class PhoneChangeHandler extends JsonHttpResponseHandler{
	private final GizDataAccessLoginListener listener;
	final DataAccessApi owner;

	PhoneChangeHandler(DataAccessApi dataAccessApi, GizDataAccessLoginListener listener){
		super();
		this.owner = dataAccessApi;
		this.listener = listener;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONObject json) {
		super.onSuccess(statusCode, headers, json);
		listener.didChangeUserInfo(DataAccessApi.successResult.errorCode, DataAccessApi.successResult.errorMessage);
	}
	/**
	 * Reached when the body is not valid JSON, e.g. an error page or an empty reply.
	 */
	@Override
	public void onFailure(int statusCode, Header[] headers,
			String json, Throwable throwable) {
		super.onFailure(statusCode, headers, json, throwable);
		listener.didChangeUserInfo(DataAccessApi.unknownErrorResult.errorCode, DataAccessApi.unknownErrorResult.errorMessage);
	}
	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONObject json) {
		// The error code and message come from the body through parseError.
		super.onFailure(statusCode, headers, throwable, json);
		DataAccessApi.ApiResult result = DataAccessApi.parseError(json);
		listener.didChangeUserInfo(result.errorCode, result.errorMessage);
	}
}
