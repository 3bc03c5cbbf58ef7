/*
 * Orders FileInfo entries with folders before files, then by case-sensitive name comparison, so
 * "B" sorts before "a".
 */
package com.solvodor.watchmanager.file;

import java.util.Comparator;

public class FileNameCamparator implements Comparator<FileInfo> {

	@Override
	public int compare(FileInfo lhs, FileInfo rhs) {
		if (lhs.isFolder && !rhs.isFolder) {
			return -1;
		} else if (rhs.isFolder && !lhs.isFolder) {
			return 1;
		} else {
			return lhs.name.compareTo(rhs.name);
		}
	}

}
