/*
 * Mutable holder for the signed-in user's profile strings; the app keeps one shared instance in
 * PersonalManager, which login fills and logout clears.
 */
package com.solvodor.watchmanager.account;

public class Personal {
	private String headloadUrl;
	private String accountName;
	private String phone;
	private String email;
	private String nickname;

	@Override
	public String toString() {
		// Prints every field by name, with unset fields shown as "null".
		return "headloadUrl:" + headloadUrl + ",accountName:" + accountName
				+ ",phone:" + phone + ",email:" + email + ",nickname:"
				+ nickname;
	}

	/**
	 * Nulls every field, and because PersonalManager.isLogin reads accountName, this is what logs
	 * the user out.
	 */
	public void empty() {
		accountName = null;
		headloadUrl = null;
		phone = null;
		email = null;
		nickname = null;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getHeadloadUrl() {
		return headloadUrl;
	}

	public void setHeadloadUrl(String headloadUrl) {
		this.headloadUrl = headloadUrl;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}
}
