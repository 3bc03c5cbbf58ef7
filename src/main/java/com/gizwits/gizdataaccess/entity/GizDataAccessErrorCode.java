/*
 * Error codes reported by the library, with each enum constant tied to an integer; getResult
 * returns a constant's number and valueOf(int) turns a number back into its constant.
 */
package com.gizwits.gizdataaccess.entity;

public enum GizDataAccessErrorCode {

	/** 错误码 */
	kGizDataAccessErrorNone(0), 
	kGizDataAccessErrorConnectionFailed(8001), 
	kGizDataAccessErrorConnectionTimeout(8002), 
	kGizDataAccessErrorInvalidParameters(8003), 
	kGizDataAccessErrorInvalidProductKey(9002), 
	kGizDataAccessErrorInvalidAppID(9003), 
	kGizDataAccessErrorInvalidToken(9004), 
	kGizDataAccessErrorUserNotExist(9005), 
	kGizDataAccessErrorTokenExpired(9006), 
	kGizDataAccessErrorServer(9008), 
	kGizDataAccessErrorCodeExpired(9009), 
	kGizDataAccessErrorCodeInvalid(9010), 
	kGizDataAccessErrorPhoneUnavailable(9018), 
	kGizDataAccessErrorUserNameUnavailable(9019), 
	kGizDataAccessErrorUsernameOrPasswordError(9020), 
	kGizDataAccessErrorOtherwise(9999);

	/**
	 * Set once by the constructor; the numbers are not contiguous, e.g. 8003 jumps to 9002.
	 */
	private int code = 0;

	private GizDataAccessErrorCode(int code) {
		this.code = code;
	}

	/**
	 * Returns the number passed to the constructor, e.g. 9004 for kGizDataAccessErrorInvalidToken;
	 * valueOf(getResult()) gives back the same constant.
	 */
	public final int getResult() {
		return code;
	}

	/**
	 * Overloads Enum.valueOf(String); lookup is by the numeric code, not by name.
	 */
	public static GizDataAccessErrorCode valueOf(int code) {
		// This initial value is always replaced by the switch, since every case and the default
		// assign result.
		GizDataAccessErrorCode result = GizDataAccessErrorCode.kGizDataAccessErrorNone;
		switch (code) {
		case 0:
			result = GizDataAccessErrorCode.kGizDataAccessErrorNone;
			break;
		case 8001:
			result = GizDataAccessErrorCode.kGizDataAccessErrorConnectionFailed;
			break;
		case 8002:
			result = GizDataAccessErrorCode.kGizDataAccessErrorConnectionTimeout;
			break;
		case 8003:
			result = GizDataAccessErrorCode.kGizDataAccessErrorInvalidParameters;
			break;
		case 9002:
			result = GizDataAccessErrorCode.kGizDataAccessErrorInvalidProductKey;
			break;
		case 9003:
			result = GizDataAccessErrorCode.kGizDataAccessErrorInvalidAppID;
			break;
		case 9004:
			result = GizDataAccessErrorCode.kGizDataAccessErrorInvalidToken;
			break;
		case 9005:
			result = GizDataAccessErrorCode.kGizDataAccessErrorUserNotExist;
			break;
		case 9006:
			result = GizDataAccessErrorCode.kGizDataAccessErrorTokenExpired;
			break;
		case 9008:
			result = GizDataAccessErrorCode.kGizDataAccessErrorServer;
			break;
		case 9009:
			result = GizDataAccessErrorCode.kGizDataAccessErrorCodeExpired;
			break;
		case 9010:
			result = GizDataAccessErrorCode.kGizDataAccessErrorCodeInvalid;
			break;
		case 9018:
			result = GizDataAccessErrorCode.kGizDataAccessErrorPhoneUnavailable;
			break;
		case 9019:
			result = GizDataAccessErrorCode.kGizDataAccessErrorUserNameUnavailable;
			break;
		case 9020:
			result = GizDataAccessErrorCode.kGizDataAccessErrorUsernameOrPasswordError;
			break;
		// 9999 is listed explicitly but resolves to the same constant as the default branch.
		case 9999:
			result = GizDataAccessErrorCode.kGizDataAccessErrorOtherwise;
			break;
		// Any unlisted number, e.g. 9007 or -1, maps to kGizDataAccessErrorOtherwise, so this
		// method never returns null.
		default:
			result = GizDataAccessErrorCode.kGizDataAccessErrorOtherwise;
			break;
		}
		return result;
	}
}
