/*
 * Reads apps from the local package manager, either all installed apps or only those hosted by a
 * running process. Both lists are sorted by display name.
 */
package com.solvodor.watchmanager.app;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.ApplicationInfo.DisplayNameComparator;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppUtil {
    /**
     * Includes packages uninstalled with their data kept, as GET_UNINSTALLED_PACKAGES asks, and
     * sorts the list in place by label before returning it.
     */
    public static List<ApplicationInfo> getInstalledApplication(Context context) {
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> apps = pm.getInstalledApplications(
                PackageManager.GET_UNINSTALLED_PACKAGES);
        Collections.sort(apps, new DisplayNameComparator(pm));
        return apps;
    }
    
    /**
     * Lists the same installed apps, then keeps only those whose package name appears in some
     * running process's package list.
     */
    public static List<ApplicationInfo> getRunningApplication(Context context) {
        PackageManager pm = context.getPackageManager();
        ActivityManager mActivityManager =
                (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        
        List<ApplicationInfo> appList = pm.getInstalledApplications(
                PackageManager.GET_UNINSTALLED_PACKAGES);

        List<RunningAppProcessInfo> procList = mActivityManager.getRunningAppProcesses();
        Map<String, RunningAppProcessInfo> procMap = new HashMap<String, RunningAppProcessInfo>();
        // Maps each package to a process that hosts it; if several do, the last one wins. Only
        // whether a key exists is used later.
        for (RunningAppProcessInfo procInfo : procList) {
            String[] pkgList = procInfo.pkgList;
            for (String pkg : pkgList) {
            	procMap.put(pkg, procInfo);
            }
        }
        
        List<ApplicationInfo> runningApps = new ArrayList<ApplicationInfo>();
        
        // Example: if one running process lists both "a" and "b", both installed apps are kept,
        // while an installed app "c" with no process is dropped.
        for (ApplicationInfo appInfo : appList) {
        	if (procMap.containsKey(appInfo.packageName)) {
        		runningApps.add(appInfo);
        	}
        }

        Collections.sort(runningApps, new DisplayNameComparator(pm));
        
        return runningApps;
    }

}
