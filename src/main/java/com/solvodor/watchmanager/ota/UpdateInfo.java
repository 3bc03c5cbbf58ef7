package com.solvodor.watchmanager.ota;

/**
 * One entry of the update list: the package that takes a watch from version_from to version_to.
 */
public class UpdateInfo {
	public String version_from;
	public String version_to;
	/**
	 * Size in bytes, as text. The download falls back to it when the server gives no length.
	 */
	public String size;
	public String description;
	public String md5;
	public String url;

	public String toString() {
		// For logs, e.g. "A -> B (1024 bytes, md5 ..., url)".
		return version_from + " -> " + version_to + " (" + size + " bytes, md5 " + md5 + ", " + url + ")";
	}
}
