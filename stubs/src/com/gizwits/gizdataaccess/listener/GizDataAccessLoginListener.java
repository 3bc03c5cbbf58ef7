/*
 * Stand-in for the Gizwits data-access SDK's sign-in listener (the SDK's listener package is not
 * served by any registry): the callbacks DataAccessApi and its handlers report to. Each does
 * nothing until a caller overrides it.
 */
package com.gizwits.gizdataaccess.listener;

import com.gizwits.gizdataaccess.entity.GizDataAccessErrorCode;

public class GizDataAccessLoginListener {

	public void didRegisterUser(String uid, String token, GizDataAccessErrorCode result, String message) {
	}

	public void didRequestSendVerifyCode(GizDataAccessErrorCode result, String message) {
	}

	public void didLogin(String uid, String token, GizDataAccessErrorCode result, String message) {
	}

	public void didChangeUserPassword(GizDataAccessErrorCode result, String message) {
	}

	public void didChangeUserInfo(GizDataAccessErrorCode result, String message) {
	}

	public void didTransAnonymousUser(GizDataAccessErrorCode result, String message) {
	}
}
