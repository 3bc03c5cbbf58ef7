package com.solvodor.watchmanager.file;

import java.io.File;
import java.io.FilenameFilter;

public class FileFilter implements FilenameFilter {
	/**
	 * Only the leading character is checked, so "a.txt" passes and ".x" is hidden.
	 */
	public boolean accept(File dir, String name) {

		if (name.startsWith(".")) { // if name starts with ".",then we don't show it
			return false;
		}
		return true;
	}

}
