/*
 * Reports the reply to a phone password reset through didChangeUserPassword. Extending the plain
 * JsonHttpResponseHandler and overriding all three success overloads lets an object, array or text
 * body on a success status each count as success.
 */
package com.gizwits.gizdataaccess;

import com.gizwits.gizdataaccess.listener.GizDataAccessLoginListener;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

final class PhoneResetPasswordHandler extends JsonHttpResponseHandler{
	private final GizDataAccessLoginListener listener;
	final DataAccessApi owner;

	PhoneResetPasswordHandler(DataAccessApi dataAccessApi, GizDataAccessLoginListener listener){
		super();
		this.owner = dataAccessApi;
		this.listener = listener;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONObject json) {
		super.onSuccess(statusCode, headers, json);
		listener.didChangeUserPassword(DataAccessApi.successResult.errorCode, DataAccessApi.successResult.errorMessage);
	}
	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONArray json) {
		super.onSuccess(statusCode, headers, json);
		listener.didChangeUserPassword(DataAccessApi.successResult.errorCode, DataAccessApi.successResult.errorMessage);
	}
	@Override
	public void onSuccess(int statusCode, Header[] headers,
			String json) {
		super.onSuccess(statusCode, headers, json);
		listener.didChangeUserPassword(DataAccessApi.successResult.errorCode, DataAccessApi.successResult.errorMessage);
	}
	/**
	 * The body arrived as text, so there is no error code to read: 201 is still success, and any
	 * other status reports the unknown error.
	 */
	@Override
	public void onFailure(int statusCode, Header[] headers,
			String json, Throwable throwable) {
		super.onFailure(statusCode, headers, json, throwable);
		if(statusCode == 201){
			listener.didChangeUserPassword(DataAccessApi.successResult.errorCode, DataAccessApi.successResult.errorMessage);
		}else{
			listener.didChangeUserPassword(DataAccessApi.unknownErrorResult.errorCode, DataAccessApi.unknownErrorResult.errorMessage);
		}
	}
	/**
	 * For a JSON failure body, 201 again counts as success; other statuses are decoded by
	 * parseError, which returns the unknown error for a null body or missing keys.
	 */
	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONObject json) {
		super.onFailure(statusCode, headers, throwable, json);
		if(statusCode == 201){
			listener.didChangeUserPassword(DataAccessApi.successResult.errorCode, DataAccessApi.successResult.errorMessage);
		}else{
			DataAccessApi.ApiResult result = DataAccessApi.parseError(json);
			listener.didChangeUserPassword(result.errorCode, result.errorMessage);
		}
	}
}
