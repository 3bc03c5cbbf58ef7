/*
 * Lists a directory's entries as FileInfo objects for the file browser, relative to a storage root
 * fixed once at class load. listFile reads the cb_showHidden preference to decide whether names
 * starting with a dot are dropped. It then sorts the entries with folders first and by name.
 */
package com.solvodor.watchmanager.file;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileUtil {

	/**
	 * Set once when the class loads: the external storage path if it is mounted, else "/"; a later
	 * mount does not change it.
	 */
	public static String ROOT_DIRECTORY;
	static {
		String sdState = Environment.getExternalStorageState();
		if (sdState.equals(Environment.MEDIA_MOUNTED)) {
			ROOT_DIRECTORY = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
		} else {
			ROOT_DIRECTORY = "/";// default the root is "/"
		}
	}

	public static List<FileInfo> listFile(File f, Context context) {
		List<FileInfo> fileList = new ArrayList<FileInfo>();
		// A non-directory gives null, not an empty list.
		if (!f.isDirectory()) {
			return null;
		}

		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		boolean showHidden = sharedPreferences.getBoolean("cb_showHidden", false);// default
																				// not
																				// open
		File[] files;
		if (showHidden) {
			files = f.listFiles();
		} else {
			files = f.listFiles(new FileFilter());
		}
		// listFiles gives null on an I/O or permission failure: the folder is listed as empty.
		if (files == null) {
			return fileList;
		}
		for (File file : files) {
			FileInfo fileInfo = new FileInfo();
			fileInfo.name = file.getName();
			fileInfo.isFolder = file.isDirectory();
			fileInfo.isHidden = file.isHidden();
			fileInfo.path = file.getPath();
			fileInfo.parent = file.getParent();
			// Size is filled only for regular files; folders keep 0, and lastmodify is never set
			// here.
			if (file.isFile()) {
				fileInfo.size = file.length();
			}
			fileList.add(fileInfo);
		}
		 Collections.sort(fileList,new FileNameCamparator());
		return fileList;
	}

	public static List<FileInfo> listFile(String path, Context context) {
		return listFile(new File(path), context);
	}

	public static String getParentPath(String path) {
		// Cuts at the last separator, so /r/a/b gives /r/a.
		return path.substring(0, path.lastIndexOf(File.separator));
	}
}
