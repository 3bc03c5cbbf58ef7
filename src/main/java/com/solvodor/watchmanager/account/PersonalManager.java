/*
 * Holds the one shared Personal profile; a non-empty account name means logged in.
 */
package com.solvodor.watchmanager.account;

public class PersonalManager {

	public static Personal Personal = new Personal();

	public static boolean isLogin() {
		return PersonalManager.Personal.getAccountName() != null
				&& !"".equals(PersonalManager.Personal.getAccountName());
	}
}
