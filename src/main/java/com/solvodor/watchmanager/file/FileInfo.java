/*
 * Plain record describing one listed file or folder, filled by directory listing.
 */
package com.solvodor.watchmanager.file;

public class FileInfo {
	public String parent;
	public String name;
	public String path;
	public long size;
	public boolean isFolder;
	public boolean isHidden;
	public long lastmodify;
}
