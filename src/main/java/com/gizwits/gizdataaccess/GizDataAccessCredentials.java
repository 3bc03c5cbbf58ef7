/*
 * Key and secret for signed requests; the unsigned constructors leave it null.
 */
package com.gizwits.gizdataaccess;

final class GizDataAccessCredentials {

	public String key;

	public String secret;

	public GizDataAccessCredentials(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}
}
