/*
 * Turns the reply to an e-mail registration into one didRegisterUser call, reading the new uid and
 * token from a successful body and decoding failures through DataAccessApi.parseError.
 */
package com.gizwits.gizdataaccess;

import com.gizwits.gizdataaccess.listener.GizDataAccessLoginListener;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

final class EmailRegisterHandler extends JsonReplyHandler{
	private final GizDataAccessLoginListener listener;
	final DataAccessApi owner;

	EmailRegisterHandler(DataAccessApi dataAccessApi, GizDataAccessLoginListener listener){
		super();
		this.owner = dataAccessApi;
		this.listener = listener;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONObject json) {
		super.onSuccess(statusCode, headers, json);
		// A null body reports the unknown error and a body missing uid or token reports invalid
		// json; both pass empty strings for uid and token.
		if (json == null) {
			listener.didRegisterUser("", "", DataAccessApi.unknownErrorResult.errorCode, DataAccessApi.unknownErrorResult.errorMessage);
		} else {
			try {
				String uid = json.getString("uid");
				String token = json.getString("token");
				listener.didRegisterUser(uid, token, DataAccessApi.successResult.errorCode, DataAccessApi.successResult.errorMessage);
			} catch (JSONException e) {
				listener.didRegisterUser("", "", DataAccessApi.invalidJsonResult.errorCode, DataAccessApi.invalidJsonResult.errorMessage);
			}
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONObject json) {
		super.onFailure(statusCode, headers, throwable, json);
		DataAccessApi.ApiResult result = DataAccessApi.parseError(json);
		listener.didRegisterUser("", "", result.errorCode, result.errorMessage);
	}
}
