/*
 * Scans /proc/cpuinfo in the constructor, which getInstance runs only while no instance is stored,
 * and check returns the flag that scan produced.
 */
package com.solvodor.iwds.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class IwdsCompatibilityChecker {
	
	private boolean solvodorCpu = false;
	private static IwdsCompatibilityChecker instance;
	
	private IwdsCompatibilityChecker() {
		File file = new File("/proc/cpuinfo");
		BufferedReader reader = null;
		// If the file is missing or unreadable, the IOException is swallowed and the flag stays
		// false.
		try {
			reader = new BufferedReader(new FileReader(file));
			for (String line = reader.readLine(); line != null; line = reader
					.readLine()) {
				// The first line containing either marker sets the flag and ends the scan.
				if (line.contains("Solvodor Xburst")) {
					solvodorCpu = true;
					break;
				}else if(line.contains("goldfish")) {
					solvodorCpu = true;
					break;
				}
			}
		} catch (IOException e) {
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
			}
		}
	}

	public static IwdsCompatibilityChecker getInstance() {
		if(instance == null) {
			instance = new IwdsCompatibilityChecker();
		}
		return instance;
	}
	
	public final boolean check() {
		return solvodorCpu;
	}
}
