/*
 * Turns account and data requests into JSON calls on one shared asynchronous HTTP client and
 * reports every outcome to a caller-supplied listener. Each public method validates its arguments
 * in a fixed order and, on the first failure, calls the listener at once with no network traffic.
 * Otherwise it builds a JSON body (query parameters for loadData) and adds the application id
 * header, plus the user token header where a session is needed. It then returns before the reply
 * arrives. Replies go to anonymous or separate handler classes, which map success to the shared
 * success result and failure to what parseError reads from the server's error body. The client and
 * the result constants are singleton or static state, so every request shares one 60-second
 * timeout and the same ApiResult objects.
 */
package com.gizwits.gizdataaccess;

import android.content.Context;
import android.util.Log;

import com.gizwits.gizdataaccess.entity.GizDataAccessAccountType;
import com.gizwits.gizdataaccess.entity.GizDataAccessErrorCode;
import com.gizwits.gizdataaccess.entity.GizDataAccessThirdAccountType;
import com.gizwits.gizdataaccess.listener.GizDataAccessLoginListener;
import com.gizwits.gizdataaccess.listener.GizDataAccessSourceListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class DataAccessApi {
	/**
	 * Pairs an error code with a message; the no-argument form means no error with an empty
	 * message.
	 */
	static final class ApiResult{
		ApiResult() {
			this.errorCode = GizDataAccessErrorCode.kGizDataAccessErrorNone;
			this.errorMessage = "";
		}
		ApiResult(GizDataAccessErrorCode errorCode, String errorMessage) {
			this.errorCode = errorCode;
			this.errorMessage = errorMessage;
		}
		/**
		 * These fields are not final, and the constants below are shared by every request, so
		 * reassigning a field on one of them would change every later callback that reads it.
		 */
		GizDataAccessErrorCode errorCode;
		String errorMessage;
	}

	/**
	 * Computed once during class initialization from GizDataAccessConfig.baseUrl; a later change
	 * to baseUrl does not reach these strings.
	 */
	private final static String dataPath = GizDataAccessConfig.baseUrl + "/bt/data";
	/**
	 * One endpoint serves registration, anonymous and third-party login (POST) and password,
	 * profile and anonymous-upgrade changes (PUT); the requests differ only in their body keys and
	 * headers.
	 */
	private final static String usersPath = GizDataAccessConfig.baseUrl + "/app/users";
	private final static String codesPath = GizDataAccessConfig.baseUrl + "/app/codes";
	private final static String loginPath = GizDataAccessConfig.baseUrl + "/app/login";
	private final static String resetPasswordPath = GizDataAccessConfig.baseUrl + "/app/reset_password";

	/**
	 * Created lazily by getInstance and reused from then on.
	 */
	private static DataAccessApi instance = null;

	/**
	 * Carries every request this class sends; its timeout is set once in the constructor.
	 */
	private AsyncHttpClient httpClient = null;


	/**
	 * Package-visible so the separate handler classes can report with them; the private results
	 * below serve only the argument checks in this class.
	 */
	static final ApiResult successResult = new ApiResult(GizDataAccessErrorCode.kGizDataAccessErrorNone, "success");
	static final ApiResult unknownErrorResult = new ApiResult(GizDataAccessErrorCode.kGizDataAccessErrorOtherwise, "unknow error");
	static final ApiResult invalidJsonResult = new ApiResult(GizDataAccessErrorCode.kGizDataAccessErrorInvalidParameters, "invalid json");
	/**
	 * Several checks borrow only the code or only the message from these; for example, a bad phone
	 * number at registration reports invalidParamsResult's code with invalidPhoneResult's message.
	 */
	private final static ApiResult invalidParamsResult = new ApiResult(GizDataAccessErrorCode.kGizDataAccessErrorInvalidParameters, "invalid parameters");
	private final static ApiResult invalidCodeResult = new ApiResult(GizDataAccessErrorCode.kGizDataAccessErrorCodeInvalid, "invalid verify code");
	private final static ApiResult invalidTokenResult = new ApiResult(GizDataAccessErrorCode.kGizDataAccessErrorInvalidToken, "invalid token");
	private final static ApiResult invalidPhoneResult = new ApiResult(GizDataAccessErrorCode.kGizDataAccessErrorPhoneUnavailable, "invalid phone number");
	private final static ApiResult invalidUsernameResult = new ApiResult(GizDataAccessErrorCode.kGizDataAccessErrorUserNameUnavailable, "invalid username");

	/**
	 * Synchronized so that two threads calling at once cannot each build an instance and client;
	 * the first call creates it and later calls return the same one.
	 */
	public synchronized static DataAccessApi getInstance() {
		if (instance == null) {
			instance = new DataAccessApi();
		}

		return instance;
	}

	/**
	 * Value for the X-Gizwits-Application-Id header: the configured appId when credentials are
	 * null, otherwise the credentials' secret field.
	 */
	private static String getAppId(GizDataAccessCredentials credentials) {
		return credentials == null ? GizDataAccessConfig.appId : credentials.secret;
	}

	/**
	 * Value for the phone_id body key: the configured deviceId when credentials are null,
	 * otherwise the credentials' key field.
	 */
	private static String getPhoneId(GizDataAccessCredentials credentials) {
		return credentials == null ? GizDataAccessConfig.deviceId : credentials.key;
	}


	/**
	 * Used only by loadData's GET, whose parameters travel in the query string; the body-carrying
	 * calls pass application/json as the entity content type instead.
	 */
	private final static BasicHeader jsonHeader = new BasicHeader("Content-Type", "application/json");


	/**
	 * Private so callers go through getInstance; setTimeout takes milliseconds, so 60 * 1000 gives
	 * 60 seconds.
	 */
	private DataAccessApi() {
		httpClient = new AsyncHttpClient();
		httpClient.setTimeout(60 * 1000);
	}

	/**
	 * Argument failures report null uid and token, while exceptions raised while building the body
	 * report empty strings. A successful send hands the reply to a per-type handler that reads uid
	 * and token from it.
	 */
	public final void registerUser(Context context, GizDataAccessCredentials credentials, 
			final String username, final String password, String verifyCode, 
			GizDataAccessAccountType accountType, final GizDataAccessLoginListener listener) {
		// accountType must be non-null: switching on a null enum throws NullPointerException
		// before any callback.
		switch (accountType){
			// Phone registration checks, in order, the number, a non-empty verify code, then a
			// non-empty printable-ASCII password, and stops at the first failure.
			case kGizDataAccessAccountTypePhone:
				if (!GizDataAccessValidator.isPhoneNumber(username)) {
					listener.didRegisterUser(null, null, invalidParamsResult.errorCode, 
							invalidPhoneResult.errorMessage);
				} else if (GizDataAccessValidator.isEmpty(verifyCode)) {
					listener.didRegisterUser(null, null, invalidCodeResult.errorCode, 
							invalidCodeResult.errorMessage);
				} else if (!GizDataAccessValidator.isEmpty(password) && 
						GizDataAccessValidator.isPrintableAscii(password)) {
					JSONObject json = new JSONObject();
					try {
						json.put("phone", username);
						json.put("password", password);
						json.put("code", verifyCode);
						// The StringEntity constructor declares UnsupportedEncodingException,
						// which is why each body-building block here also catches it and reports
						// the unknown error code.
						StringEntity entity = new StringEntity(json.toString(), "UTF-8");
						Header[] headers = new Header[1];
						headers[0] = new BasicHeader("X-Gizwits-Application-Id", getAppId(credentials));
						// post returns at once; PhoneRegisterHandler later calls didRegisterUser
						// with the uid and token from the reply.
						httpClient.post(context, usersPath, headers, entity, "application/json", new PhoneRegisterHandler(this, listener));
					} catch (JSONException e) {
						listener.didRegisterUser("", "", DataAccessApi.invalidJsonResult.errorCode, DataAccessApi.invalidJsonResult.errorMessage);
					} catch (UnsupportedEncodingException e) {
						listener.didRegisterUser("", "", DataAccessApi.unknownErrorResult.errorCode, "unsupported encoding exception");
					}
				} else {
					listener.didRegisterUser(null, null, invalidParamsResult.errorCode, "invalid password");
				}

				break;
			// E-mail registration takes no verify code; only the address format and the password
			// are checked.
			case kGizDataAccessAccountTypeEmail:
				if (!GizDataAccessValidator.isEmail(username)) {
					listener.didRegisterUser(null, null, invalidParamsResult.errorCode, "invalid email");
				} else if (!GizDataAccessValidator.isEmpty(password) && 
						GizDataAccessValidator.isPrintableAscii(password)) {
					JSONObject json = new JSONObject();
					try {
						json.put("email", username);
						json.put("password", password);
						StringEntity entity = new StringEntity(json.toString(), "UTF-8");
						Header[] headers = new Header[1];
						headers[0] = new BasicHeader("X-Gizwits-Application-Id", getAppId(credentials));
						httpClient.post(context, usersPath, headers, entity, "application/json", new EmailRegisterHandler(this, listener));
					} catch (JSONException e) {
						listener.didRegisterUser("", "", DataAccessApi.invalidJsonResult.errorCode, DataAccessApi.invalidJsonResult.errorMessage);
					} catch (UnsupportedEncodingException e) {
						listener.didRegisterUser("", "", DataAccessApi.unknownErrorResult.errorCode, "unsupported encoding exception");
					}
				} else {
					listener.didRegisterUser(null, null, invalidParamsResult.errorCode, "invalid password");
				}

				break;
			// Only the password is checked for this type; the username goes into the body as
			// given.
			case kGizDataAccessAccountTypeNormal:
				if (GizDataAccessValidator.isEmpty(password) || 
						!GizDataAccessValidator.isPrintableAscii(password)) {
					listener.didRegisterUser(null, null, invalidParamsResult.errorCode, "invalid password");
				} else {
					JSONObject json = new JSONObject();
					try {
						json.put("username", username);
						json.put("password", password);
						StringEntity entity = new StringEntity(json.toString(), "UTF-8");
						Header[] headers = new Header[1];
						headers[0] = new BasicHeader("X-Gizwits-Application-Id", getAppId(credentials));
						httpClient.post(context, usersPath, headers, entity, "application/json", new UsernameRegisterHandler(this, listener));
					} catch (JSONException e) {
						listener.didRegisterUser("", "", DataAccessApi.invalidJsonResult.errorCode, DataAccessApi.invalidJsonResult.errorMessage);
					} catch (UnsupportedEncodingException e) {
						listener.didRegisterUser("", "", DataAccessApi.unknownErrorResult.errorCode, "unsupported encoding exception");
					}
				}
				break;
			// Reached for any type not listed above, and reported before any request is built.
			default:
				listener.didRegisterUser(null, null, invalidParamsResult.errorCode, "invalid account type");
				break;
		}
	}

	/**
	 * The username is not validated here and is sent as the phone key exactly as given.
	 */
	public final void sendVerifyCode(Context context, GizDataAccessCredentials credentials, String username, final GizDataAccessLoginListener listener) {
		JSONObject json = new JSONObject();
		try {
			json.put("phone", username);
			StringEntity entity = new StringEntity(json.toString(), "UTF-8");
			Header[] headers = new Header[1];
			headers[0] = new BasicHeader("X-Gizwits-Application-Id", getAppId(credentials));
			// The plain JsonHttpResponseHandler is used with all three success overloads, so an
			// object, array or plain-text body on a success status each count as sent.
			httpClient.post(context, codesPath, headers, entity, "application/json",
					new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject json) {
					super.onSuccess(statusCode, headers, json);
					listener.didRequestSendVerifyCode(successResult.errorCode, successResult.errorMessage);
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONArray json) {
					super.onSuccess(statusCode, headers, json);
					listener.didRequestSendVerifyCode(successResult.errorCode, successResult.errorMessage);
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String json) {
					super.onSuccess(statusCode, headers, json);
					listener.didRequestSendVerifyCode(successResult.errorCode, successResult.errorMessage);
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String json, Throwable throwable) {
					super.onFailure(statusCode, headers, json, throwable);
					// a 201 reply still counts as success even when its body could not be parsed
					if(statusCode == 201){
						listener.didRequestSendVerifyCode(successResult.errorCode, successResult.errorMessage);
					}else{
						listener.didRequestSendVerifyCode(unknownErrorResult.errorCode, unknownErrorResult.errorMessage);
					}
				}
				// For a failure that carried a JSON body, any status other than 201 is decoded by
				// parseError; a null body gives the unknown-error result.
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject json) {
					super.onFailure(statusCode, headers, throwable, json);
					if(statusCode == 201){
						listener.didRequestSendVerifyCode(successResult.errorCode, successResult.errorMessage);
					}else{
						ApiResult result = DataAccessApi.parseError(json);
						listener.didRequestSendVerifyCode(result.errorCode, result.errorMessage);
					}
				}
			});
		} catch (JSONException e) {
			listener.didRequestSendVerifyCode(invalidJsonResult.errorCode, invalidJsonResult.errorMessage);
		} catch (UnsupportedEncodingException e) {
			listener.didRequestSendVerifyCode(unknownErrorResult.errorCode, "unsupported encoding exception");
		}
	}

	/**
	 * Identifies the device by phone_id alone and posts it to the users endpoint; success reads
	 * uid and token from the reply.
	 */
	public final void loginAnonymous(Context context, GizDataAccessCredentials credentials,  final GizDataAccessLoginListener listener) {
		JSONObject json = new JSONObject();
		try {
			json.put("phone_id", getPhoneId(credentials));
			StringEntity entity = new StringEntity(json.toString(), "UTF-8");
			Header[] headers = new Header[1];
			headers[0] = new BasicHeader("X-Gizwits-Application-Id", getAppId(credentials));
			httpClient.post(context, usersPath, headers, entity, "application/json",
					new JsonReplyHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject json) {
					super.onSuccess(statusCode, headers, json);
					// A null body reports invalidJsonResult here, whereas the username and
					// third-party logins report unknownErrorResult for the same case.
					if (json == null) {
						listener.didLogin("", "", invalidJsonResult.errorCode, invalidJsonResult.errorMessage);
					} else {
						try {
							// getString throws JSONException when a key is missing, so a reply
							// with uid but no token reports invalid json with empty uid and token.
							String uid = json.getString("uid");
							String token = json.getString("token");
							listener.didLogin(uid, token, DataAccessApi.successResult.errorCode, DataAccessApi.successResult.errorMessage);
						} catch (JSONException e) {
							listener.didLogin("", "", DataAccessApi.invalidJsonResult.errorCode, DataAccessApi.invalidJsonResult.errorMessage);
						}
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject json) {
					super.onFailure(statusCode, headers, throwable, json);
					// parseError accepts a null body, so a failure without JSON still reaches
					// didLogin as the unknown error.
					DataAccessApi.ApiResult result = DataAccessApi.parseError(json);
					listener.didLogin("", "", result.errorCode, result.errorMessage);
				}
			});
		} catch (JSONException e) {
			listener.didLogin("", "", DataAccessApi.invalidJsonResult.errorCode, DataAccessApi.invalidJsonResult.errorMessage);
		} catch (UnsupportedEncodingException e) {
			listener.didLogin("", "", DataAccessApi.unknownErrorResult.errorCode, "unsupported encoding exception");
		}
	}

	/**
	 * Password checks run before the token check, so with an empty new password and an empty token
	 * the listener hears "invalid password", not the token error. The old password only has to be
	 * non-empty; the printable-ASCII rule applies to the new one.
	 */
	public final void changePassword(Context context, GizDataAccessCredentials credentials, String token, String oldPassword, String newPassword, final GizDataAccessLoginListener listener) {
		if (GizDataAccessValidator.isEmpty(newPassword) || GizDataAccessValidator.isEmpty(oldPassword) || !GizDataAccessValidator.isPrintableAscii(newPassword)) {
			listener.didChangeUserPassword(invalidParamsResult.errorCode, "invalid password");
			return;
		}
		if (GizDataAccessValidator.isEmpty(token)) {
			listener.didChangeUserPassword(invalidTokenResult.errorCode, invalidTokenResult.errorMessage);
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("old_pwd", oldPassword);
			json.put("new_pwd", newPassword);
			StringEntity entity = new StringEntity(json.toString(), "UTF-8");
			// Two headers: the application id and the session token naming the account whose
			// password changes.
			Header[] headers = new Header[2];
			headers[0] = new BasicHeader("X-Gizwits-Application-Id", getAppId(credentials));
			headers[1] = new BasicHeader("X-Gizwits-User-token", token);
			httpClient.put(context, usersPath, headers, entity, "application/json",
					new JsonReplyHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject json) {
					super.onSuccess(statusCode, headers, json);
					listener.didChangeUserPassword(DataAccessApi.successResult.errorCode, DataAccessApi.successResult.errorMessage);
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject json) {
					super.onFailure(statusCode, headers, throwable, json);
					DataAccessApi.ApiResult result = DataAccessApi.parseError(json);
					listener.didChangeUserPassword(result.errorCode, result.errorMessage);
				}
			});
		} catch (JSONException e) {
			listener.didChangeUserPassword(DataAccessApi.invalidJsonResult.errorCode, DataAccessApi.invalidJsonResult.errorMessage);
		} catch (UnsupportedEncodingException e) {
			listener.didChangeUserPassword(DataAccessApi.unknownErrorResult.errorCode, "unsupported encoding exception");
		}
	}

	public final void changeUserInfo(Context context, GizDataAccessCredentials credentials, 
			String token, String username, String verifyCode,
			GizDataAccessAccountType accountType, final GizDataAccessLoginListener listener) {
		// the phone type changes the e-mail, the normal type changes the phone number
		switch (accountType){
			// Only the address format and the token are checked; verifyCode is ignored for this
			// type and not sent.
			case kGizDataAccessAccountTypePhone:
				if (!GizDataAccessValidator.isEmail(username)) {
					listener.didChangeUserInfo(invalidParamsResult.errorCode, "invalid email");
				} else if (GizDataAccessValidator.isEmpty(token)) {
					listener.didChangeUserInfo(invalidTokenResult.errorCode, invalidTokenResult.errorMessage);
				} else {
					JSONObject json = new JSONObject();
					try {
						json.put("email", username);
						StringEntity entity = new StringEntity(json.toString(), "UTF-8");
						Header[] headers = new Header[2];
						headers[0] = new BasicHeader("X-Gizwits-Application-Id", getAppId(credentials));
						headers[1] = new BasicHeader("X-Gizwits-User-token", token);
						httpClient.put(context, usersPath, headers, entity, "application/json",
								new EmailChangeHandler(this, listener));
					} catch (JSONException e) {
						listener.didChangeUserInfo(invalidJsonResult.errorCode, invalidJsonResult.errorMessage);
					} catch (UnsupportedEncodingException e) {
						listener.didChangeUserInfo(unknownErrorResult.errorCode, "unsupported encoding exception");
					}
				}
				break;
			// Changing the phone number needs a verify code as well as the token; checks run
			// phone, code, token, and the body carries phone and code.
			case kGizDataAccessAccountTypeNormal:
				if (!GizDataAccessValidator.isPhoneNumber(username)) {
					listener.didChangeUserInfo(invalidParamsResult.errorCode, "invalid phone number");
				} else if (GizDataAccessValidator.isEmpty(verifyCode)) {
					listener.didChangeUserInfo(invalidCodeResult.errorCode, invalidCodeResult.errorMessage);
				} else if (GizDataAccessValidator.isEmpty(token)) {
					listener.didChangeUserInfo(invalidTokenResult.errorCode, invalidTokenResult.errorMessage);
				} else {
					JSONObject json = new JSONObject();
					try {
						json.put("phone", username);
						json.put("code", verifyCode);
						StringEntity entity = new StringEntity(json.toString(), "UTF-8");
						Header[] headers = new Header[2];
						headers[0] = new BasicHeader("X-Gizwits-Application-Id", getAppId(credentials));
						headers[1] = new BasicHeader("X-Gizwits-User-token", token);
						httpClient.put(context, usersPath, headers, entity, "application/json",
								new PhoneChangeHandler(this, listener));
					} catch (JSONException e) {
						listener.didChangeUserInfo(invalidJsonResult.errorCode, invalidJsonResult.errorMessage);
					} catch (UnsupportedEncodingException e) {
						listener.didChangeUserInfo(unknownErrorResult.errorCode, "unsupported encoding exception");
					}
				}
				break;
			default:
				listener.didChangeUserInfo(invalidParamsResult.errorCode, "invalid account type");
				break;
		}
	}

	/**
	 * Upgrades the anonymous session named by token to a username account with a PUT. The username
	 * is rejected when empty or when the validator accepts it as a phone number, so phone-number
	 * accounts go through transAnonymousUserWithPhone. The password is checked only with
	 * isPrintableAscii.
	 */
	public final void transAnonymousUser(Context context, GizDataAccessCredentials credentials, 
			String token, String username, String password,
			final GizDataAccessLoginListener listener) {
		if (GizDataAccessValidator.isEmpty(token)) {
			listener.didTransAnonymousUser(invalidTokenResult.errorCode, invalidTokenResult.errorMessage);
		} else if (GizDataAccessValidator.isEmpty(username) || GizDataAccessValidator.isPhoneNumber(username)) {
			listener.didTransAnonymousUser(invalidUsernameResult.errorCode, invalidUsernameResult.errorMessage);
		} else if (!GizDataAccessValidator.isPrintableAscii(password)) {
			listener.didTransAnonymousUser(invalidParamsResult.errorCode, "invalid password");
		} else {
			JSONObject json = new JSONObject();
			try {
				json.put("username", username);
				json.put("password", password);
				StringEntity entity = new StringEntity(json.toString(), "UTF-8");
				Header[] headers = new Header[2];
				headers[0] = new BasicHeader("X-Gizwits-Application-Id", getAppId(credentials));
				headers[1] = new BasicHeader("X-Gizwits-User-token", token);
				httpClient.put(context, usersPath, headers, entity, "application/json",
						new JsonReplyHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject json) {
						super.onSuccess(statusCode, headers, json);
						listener.didTransAnonymousUser(successResult.errorCode, successResult.errorMessage);
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject json) {
						super.onFailure(statusCode, headers, throwable, json);
						DataAccessApi.ApiResult result = DataAccessApi.parseError(json);
						listener.didTransAnonymousUser(result.errorCode, result.errorMessage);
					}
				});
			} catch (JSONException e) {
				listener.didTransAnonymousUser(invalidJsonResult.errorCode, invalidJsonResult.errorMessage);
			} catch (UnsupportedEncodingException e) {
				listener.didTransAnonymousUser(unknownErrorResult.errorCode, "unsupported encoding exception");
			}
		}
	}

	/**
	 * Same upgrade as transAnonymousUser but for a phone account: checks run token, verify code,
	 * phone number, password, and the body carries phone, password and code. Results arrive
	 * through the same didTransAnonymousUser callback.
	 */
	public final void transAnonymousUserWithPhone(Context context, GizDataAccessCredentials credentials, 
			String token, String username, String verifyCode, String password,
			final GizDataAccessLoginListener listener) {
		if (GizDataAccessValidator.isEmpty(token)) {
			listener.didTransAnonymousUser(invalidTokenResult.errorCode, invalidTokenResult.errorMessage);
		} else if (GizDataAccessValidator.isEmpty(verifyCode)) {
			listener.didTransAnonymousUser(invalidParamsResult.errorCode, "invalid verify code");
		} else if (GizDataAccessValidator.isEmpty(username) || !GizDataAccessValidator.isPhoneNumber(username)) {
			listener.didTransAnonymousUser(invalidPhoneResult.errorCode, invalidPhoneResult.errorMessage);
		} else if (!GizDataAccessValidator.isPrintableAscii(password)) {
			listener.didTransAnonymousUser(invalidParamsResult.errorCode, "invalid password");
		} else {
			JSONObject json = new JSONObject();
			try {
				json.put("phone", username);
				json.put("password", password);
				json.put("code", verifyCode);
				StringEntity entity = new StringEntity(json.toString(), "UTF-8");
				Header[] headers = new Header[2];
				headers[0] = new BasicHeader("X-Gizwits-Application-Id", getAppId(credentials));
				headers[1] = new BasicHeader("X-Gizwits-User-token", token);
				httpClient.put(context, usersPath, headers, entity, "application/json",
						new JsonReplyHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject json) {
						super.onSuccess(statusCode, headers, json);
						listener.didTransAnonymousUser(successResult.errorCode, successResult.errorMessage);
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject json) {
						super.onFailure(statusCode, headers, throwable, json);
						DataAccessApi.ApiResult result = DataAccessApi.parseError(json);
						listener.didTransAnonymousUser(result.errorCode, result.errorMessage);
					}
				});
			} catch (JSONException e) {
				listener.didTransAnonymousUser(invalidJsonResult.errorCode, invalidJsonResult.errorMessage);
			} catch (UnsupportedEncodingException e) {
				listener.didTransAnonymousUser(unknownErrorResult.errorCode, "unsupported encoding exception");
			}
		}
	}

	/**
	 * No argument is validated; username and password go to the login endpoint as given, and any
	 * rejection comes back through parseError.
	 */
	public final void loginWithUsername(Context context, GizDataAccessCredentials credentials, String username, String password,
			final GizDataAccessLoginListener listener) {
		JSONObject json = new JSONObject();
		try {
			json.put("username", username);
			json.put("password", password);
			StringEntity entity = new StringEntity(json.toString(), "UTF-8");
			Header[] headers = new Header[1];
			headers[0] = new BasicHeader("X-Gizwits-Application-Id", getAppId(credentials));
			httpClient.post(context, loginPath, headers, entity, "application/json",
					new JsonReplyHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject json) {
					super.onSuccess(statusCode, headers, json);
					// A null body reports unknownErrorResult; a body lacking uid or token reports
					// invalidJsonResult.
					if (json == null) {
						listener.didLogin("", "", unknownErrorResult.errorCode, unknownErrorResult.errorMessage);
					} else {
						try {
							String uid = json.getString("uid");
							String token = json.getString("token");
							listener.didLogin(uid, token, DataAccessApi.successResult.errorCode, DataAccessApi.successResult.errorMessage);
						} catch (JSONException e) {
							listener.didLogin("", "", DataAccessApi.invalidJsonResult.errorCode, DataAccessApi.invalidJsonResult.errorMessage);
						}
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject json) {
					super.onFailure(statusCode, headers, throwable, json);
					DataAccessApi.ApiResult result = DataAccessApi.parseError(json);
					listener.didLogin("", "", result.errorCode, result.errorMessage);
				}
			});
		} catch (JSONException e) {
			listener.didLogin("", "", DataAccessApi.invalidJsonResult.errorCode, DataAccessApi.invalidJsonResult.errorMessage);
		} catch (UnsupportedEncodingException e) {
			listener.didLogin("", "", DataAccessApi.unknownErrorResult.errorCode, "unsupported encoding exception");
		}
	}

	/**
	 * Posts {"authData":{"src":..., "uid":..., "token":...}} to the users endpoint; for example, a
	 * QQ account with uid "u1" and token "t1" sends
	 * {"authData":{"src":"qq","uid":"u1","token":"t1"}}. The token argument goes inside authData,
	 * while the token handed to didLogin on success is the one the reply carries.
	 */
	public final void loginWithThirdAccount(Context context, GizDataAccessCredentials credentials, 
			GizDataAccessThirdAccountType accountType, String uid, String token,
			final GizDataAccessLoginListener listener) {
		JSONObject json = new JSONObject();
		try {
			JSONObject authData = new JSONObject();
			// The account type is mapped first, and an unlisted type returns right after its
			// callback, so uid and token are not checked for it.
			switch(accountType) {
				case kGizDataAccessThirdAccountTypeBAIDU:
					authData.put("src", "baidu");
					break;
				case kGizDataAccessThirdAccountTypeQQ:
					authData.put("src", "qq");
					break;
				case kGizDataAccessThirdAccountTypeSINA:
					authData.put("src", "sina");
					break;
				default:
					listener.didLogin("", "", invalidParamsResult.errorCode, "invalid third account type");
					return;
			}
			if (GizDataAccessValidator.isEmpty(uid)) {
				listener.didLogin("", "", invalidParamsResult.errorCode, "invalid uid");
			} else if (GizDataAccessValidator.isEmpty(token)) {
				listener.didLogin("", "", invalidParamsResult.errorCode, "invalid token");
			} else {
				authData.put("uid", uid);
				authData.put("token", token);
				json.put("authData", authData);
				StringEntity entity = new StringEntity(json.toString(), "UTF-8");
				Header[] headers = new Header[1];
				headers[0] = new BasicHeader("X-Gizwits-Application-Id", getAppId(credentials));
				httpClient.post(context, usersPath, headers, entity, "application/json",
						new JsonReplyHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject json) {
						super.onSuccess(statusCode, headers, json);
						if (json == null) {
							listener.didLogin("", "", unknownErrorResult.errorCode, unknownErrorResult.errorMessage);
						} else {
							try {
								String uid = json.getString("uid");
								String token = json.getString("token");
								listener.didLogin(uid, token, DataAccessApi.successResult.errorCode, DataAccessApi.successResult.errorMessage);
							} catch (JSONException e) {
								listener.didLogin("", "", DataAccessApi.invalidJsonResult.errorCode, DataAccessApi.invalidJsonResult.errorMessage);
							}
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject json) {
						super.onFailure(statusCode, headers, throwable, json);
						DataAccessApi.ApiResult result = DataAccessApi.parseError(json);
						listener.didLogin("", "", result.errorCode, result.errorMessage);
					}
				});
			}
		} catch (JSONException e) {
			listener.didLogin("", "", invalidJsonResult.errorCode, invalidJsonResult.errorMessage);
		} catch (UnsupportedEncodingException e) {
			listener.didLogin("", "", unknownErrorResult.errorCode, "unsupported encoding exception");
		}
	}



	/**
	 * Both branches report through didChangeUserPassword, the same callback changePassword uses,
	 * so a listener serving both cannot tell them apart by callback alone. Only phone and e-mail
	 * types are accepted.
	 */
	public final void resetPassword(Context context, GizDataAccessCredentials credentials, String account, String verifyCode, String newPassword, 
			GizDataAccessAccountType accountType , final GizDataAccessLoginListener listener) {
		switch (accountType){
			// The phone branch needs a valid number, a verify code and a non-empty printable-ASCII
			// new password, all sent in one POST.
			case kGizDataAccessAccountTypePhone:
				if (!GizDataAccessValidator.isPhoneNumber(account)) {
					listener.didChangeUserPassword(invalidParamsResult.errorCode, "invalid phone number");
				} else if (GizDataAccessValidator.isEmpty(verifyCode)) {
					listener.didChangeUserPassword(invalidCodeResult.errorCode, invalidCodeResult.errorMessage);
				} else if (GizDataAccessValidator.isEmpty(newPassword) || !GizDataAccessValidator.isPrintableAscii(newPassword)) {
					listener.didChangeUserPassword(invalidParamsResult.errorCode, "invalid password");
				} else {
					JSONObject json = new JSONObject();
					try {
						json.put("phone", account);
						json.put("code", verifyCode);
						json.put("new_pwd", newPassword);
						StringEntity entity = new StringEntity(json.toString(), "UTF-8");
						Header[] headers = new Header[1];
						headers[0] = new BasicHeader("X-Gizwits-Application-Id", getAppId(credentials));
						httpClient.post(context, resetPasswordPath, headers, entity, "application/json", new PhoneResetPasswordHandler(this, listener));
					} catch (JSONException e) {
						listener.didChangeUserPassword(invalidJsonResult.errorCode, invalidJsonResult.errorMessage);
					} catch (UnsupportedEncodingException e) {
						listener.didChangeUserPassword(unknownErrorResult.errorCode, "unsupported encoding exception");
					}
				}

				break;
			// The e-mail branch sends only the address; verifyCode and newPassword are neither
			// checked nor sent.
			case kGizDataAccessAccountTypeEmail:
				if (!GizDataAccessValidator.isEmail(account)) {
					listener.didChangeUserPassword(invalidParamsResult.errorCode, "invalid email");
				} else {
					JSONObject json = new JSONObject();
					try {
						json.put("email", account);
						StringEntity entity = new StringEntity(json.toString(), "UTF-8");
						Header[] headers = new Header[1];
						headers[0] = new BasicHeader("X-Gizwits-Application-Id", getAppId(credentials));
						httpClient.post(context, resetPasswordPath, headers, entity, "application/json",
								new EmailResetPasswordHandler(this, listener));
					} catch (JSONException e) {
						listener.didChangeUserPassword(invalidJsonResult.errorCode, invalidJsonResult.errorMessage);
					} catch (UnsupportedEncodingException e) {
						listener.didChangeUserPassword(unknownErrorResult.errorCode, "unsupported encoding exception");
					}
				}
				break;
			default:
				listener.didChangeUserPassword(invalidParamsResult.errorCode, "invalid account type");
				break;
		}
	}

	/**
	 * Each entry of dataList must be the text of one JSON object. Entries are parsed in order into
	 * the data array, and the first malformed one raises JSONException, which reports
	 * invalidJsonResult before anything is sent. For example, ["{\"t\":1}","{\"t\":2}"] becomes
	 * "data":[{"t":1},{"t":2}], and an empty list sends an empty array. dataList must be non-null,
	 * since size() is called on it directly. source is only echoed back to didSaveData.
	 */
	public final void saveData(Context context, final GizDataAccessCredentials credentials, 
			final GizDataAccessSource source, String token, final String productKey, final String deviceSn, 
			List<String> dataList, final GizDataAccessSourceListener listener) {
		JSONObject json = new JSONObject();
		try {
			json.put("product_key", productKey);
			json.put("device_sn", deviceSn);

			JSONArray data = new JSONArray();
			for(int i=0; i<dataList.size(); i++){
				data.put(new JSONObject(dataList.get(i)));
			}
			json.put("data", data);

			// phone_id comes from the credentials' key, or from the configured deviceId when
			// credentials are null.
			json.put("phone_id", getPhoneId(credentials));

			StringEntity entity = new StringEntity(json.toString(), "UTF-8");


			Header[] headers = new Header[2];
			headers[0] = new BasicHeader("X-Gizwits-Application-Id", getAppId(credentials));
			headers[1] = new BasicHeader("X-Gizwits-User-token", token);
			httpClient.post(context, dataPath, headers, entity, "application/json", 
					new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject json) {
					super.onSuccess(statusCode, headers, json);
					listener.didSaveData(source, successResult.errorCode, successResult.errorMessage);
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONArray json) {
					super.onSuccess(statusCode, headers, json);
					listener.didSaveData(source, successResult.errorCode, successResult.errorMessage);
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String data) {
					super.onSuccess(statusCode, headers, data);
					listener.didSaveData(source, successResult.errorCode, successResult.errorMessage);
				}
				// This overload receives the body as text, so no error code can be read from it:
				// 201 still counts as saved, and any other status reports the unknown error.
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String data, Throwable throwable) {
					super.onFailure(statusCode, headers, data, throwable);
					if(statusCode == 201){
						listener.didSaveData(source, successResult.errorCode, successResult.errorMessage);
					}else{
						listener.didSaveData(source, unknownErrorResult.errorCode, unknownErrorResult.errorMessage);
					}
				}
				// With a JSON failure body, 201 again counts as saved; other statuses are decoded
				// by parseError.
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject json) {
					super.onFailure(statusCode, headers, throwable, json);
					if(statusCode == 201){
						listener.didSaveData(source, successResult.errorCode, successResult.errorMessage);
					}else{
						DataAccessApi.ApiResult result = DataAccessApi.parseError(json);
						listener.didSaveData(source, result.errorCode, result.errorMessage);
					}
				}
			});
		} catch (JSONException e) {
			listener.didSaveData(source, invalidJsonResult.errorCode, invalidJsonResult.errorMessage);
		} catch (UnsupportedEncodingException e) {
			listener.didSaveData(source, unknownErrorResult.errorCode, "unsupported encoding exception");
		}
	}

	/**
	 * Fetches stored records with a GET whose product_key, device_sn, start_ts, end_ts, limit and
	 * skip go in the query string. None of these is checked here, and on success the listener
	 * receives the reply's data array unchanged.
	 */
	public final void loadData(Context context, GizDataAccessCredentials credentials, 
			final GizDataAccessSource source, String token, String productKey, 
			String deviceSn, long startTs, long endTs, int limit, int skip, 
			final GizDataAccessSourceListener listener) {
		RequestParams params = new RequestParams();
		params.put("product_key", productKey);
		params.put("device_sn", deviceSn);
		params.put("start_ts", startTs);
		params.put("end_ts", endTs);
		params.put("limit", limit);
		params.put("skip", skip);

		Header[] headers = new Header[3];
		headers[0] = jsonHeader;
		headers[1] = new BasicHeader("X-Gizwits-Application-Id", getAppId(credentials));
		headers[2] = new BasicHeader("X-Gizwits-User-token", token);

		// Three headers go with the request: JSON Content-Type, application id and session token;
		// only a JSON-object reply is handled on success.
		httpClient.get(context, dataPath, headers, params, new JsonReplyHandler() { 
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject json) {
				super.onSuccess(statusCode, headers, json);
				if (json == null) {
					listener.didLoadData(source, null, unknownErrorResult.errorCode, unknownErrorResult.errorMessage);
					return;
				} else {
					JSONArray data = new JSONArray();
					try {
						// A reply without a data array reports invalidJsonResult with null data,
						// and the return stops the success callback from also firing.
						data = json.getJSONArray("data");
					} catch (JSONException e) {
						listener.didLoadData(source, null, invalidJsonResult.errorCode, invalidJsonResult.errorMessage);
						return;
					}

					listener.didLoadData(source, data, successResult.errorCode, successResult.errorMessage);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject json) {
				super.onFailure(statusCode, headers, throwable, json);
				// Failures pass null data together with whatever code and message parseError
				// reads.
				ApiResult result = DataAccessApi.parseError(json);
				listener.didLoadData(source, null, result.errorCode, result.errorMessage);
			}
		});
	}

	/**
	 * Decodes a failure body of the form {"error_code":<int>,"error_message":<string>} into a
	 * fresh ApiResult, logging the raw body at debug level first. A null body, or one missing
	 * either key, yields the shared unknownErrorResult; for example, {"error_message":"x"} fails
	 * at getInt and returns it.
	 */
	static ApiResult parseError(JSONObject json) {
		if (json == null) {
			return DataAccessApi.unknownErrorResult;
		}
		else {
			Log.d("GizDataAccess", "onFailure json=" + json.toString());
			try {
				GizDataAccessErrorCode errorCode = GizDataAccessErrorCode.valueOf(json.getInt("error_code"));
				String errorMessage = json.getString("error_message");
				return new ApiResult(errorCode, errorMessage);
			} catch (JSONException e) {
				return unknownErrorResult;
			}
		}

	}
}
