/*
 * Reports the reply to changeUserInfo's e-mail update through didChangeUserInfo: a JSON-object
 * success is reported as the shared success result, and a failure carries the code and message
 * DataAccessApi.parseError reads.
 */
package com.gizwits.gizdataaccess;

import com.gizwits.gizdataaccess.listener.GizDataAccessLoginListener;

import org.apache.http.Header;
import org.json.JSONObject;

final class EmailChangeHandler extends JsonReplyHandler{
	private final GizDataAccessLoginListener listener;
	final DataAccessApi owner;

	EmailChangeHandler(DataAccessApi dataAccessApi, GizDataAccessLoginListener listener){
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
	 * A failure without a JSON body falls back to the shared unknown-error result.
	 */
	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONObject json) {
		super.onFailure(statusCode, headers, throwable, json);
		DataAccessApi.ApiResult result = DataAccessApi.parseError(json);
		listener.didChangeUserInfo(result.errorCode, result.errorMessage);
	}
}
