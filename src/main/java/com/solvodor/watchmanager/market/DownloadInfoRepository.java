/*
 * Keeps a static, process-wide cache of download records, loaded from
 * DownAppListInfoOperator.queryAll on the first getCurrentDownloadList call and not reloaded
 * anywhere in this class. The downloading and finished lists are rebuilt on every call by
 * filtering the cached list on its finish flag, and each reuses one list object. Maps keyed by
 * package name and by id are built lazily, once, from the same list, so records added to the list
 * later appear in a map only if put there directly.
 */
package com.solvodor.watchmanager.market;

import android.content.Context;

import com.solvodor.iwds.utils.IwdsLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DownloadInfoRepository {

    /**
     * Created lazily with the context passed to the first getCurrentDownloadList call that needs
     * it.
     */
    private static DownAppListInfoOperator operator;

    /**
     * Fills the id map from the cached list. If the map was just created,
     * getCurrentDownloadInfoMap has already added these same entries, so the puts replace them
     * with the same objects.
     */
    public static void initDownloadMap(Context context) {
        List<DownAppListInfo> list = getCurrentDownloadList(context);
        for (DownAppListInfo info : list) {
            getCurrentDownloadInfoMap(context).put(info.id, info);
        }
    }

	public static List<DownAppListInfo> sCurrentDownloadList ;
	
	public static List<DownAppListInfo> sCurrentDownloadingList ;
    /**
     * Keeps records whose finish flag is neither "Y" nor "I". Each record's finish must be
     * non-null, or equals throws.
     */
    public static List<DownAppListInfo> getDownloadingList(Context context) {

        if (sCurrentDownloadingList == null) {
            sCurrentDownloadingList = new ArrayList<DownAppListInfo>();
        } 
        
        // Clearing the reused list changes what earlier callers hold, because they share this
        // object.
        sCurrentDownloadingList.clear();

        List<DownAppListInfo> list = getCurrentDownloadList(context);
        for (DownAppListInfo info : list) {
            if (!info.finish.equals("Y") && !info.finish.equals("I")) {
            	sCurrentDownloadingList.add(info);
            }
        }
        return sCurrentDownloadingList;
    }
    
    public static List<DownAppListInfo> sCurrentDownloadFinishList ;

    /**
     * The exact complement of getDownloadingList. For example, records flagged "Y", "I" and any
     * other value put two records here and one in the downloading list.
     */
    public static List<DownAppListInfo> getDownloadFinishList(Context context) {

        if (sCurrentDownloadFinishList == null) {
        	sCurrentDownloadFinishList = new ArrayList<DownAppListInfo>();
        } 
        
        sCurrentDownloadFinishList.clear();
        
        List<DownAppListInfo> list = getCurrentDownloadList(context);
        
        for (DownAppListInfo info : list) {
            if (info.finish.equals("Y") || info.finish.equals("I")) {
            	sCurrentDownloadFinishList.add(info);
            }
        }
        return sCurrentDownloadFinishList;
    }

    private static final String TAG = DownloadInfoRepository.class.getSimpleName();

	/**
	 * The query runs only while the cached list is null. Later calls return the same list object,
	 * including any changes callers made to it.
	 */
	public static List<DownAppListInfo> getCurrentDownloadList(Context context) {
    	
		if (sCurrentDownloadList == null) {
			
			if (null == operator) {
                operator = new DownAppListInfoOperator(context);
            }
			sCurrentDownloadList = operator.queryAll();
			// A null query result is replaced by an empty list, so the filter methods and maps can
			// always iterate over it.
			if (null == sCurrentDownloadList) {
				sCurrentDownloadList = new ArrayList<DownAppListInfo>();
			}
			
			IwdsLog.d(TAG, "queryAll : " + sCurrentDownloadList.size());
			
			for (DownAppListInfo info : sCurrentDownloadList) {
                IwdsLog.d(TAG, "queryAll ---> id: " + info.id + " status: " + info.finish);
            }
		}
		 
        return sCurrentDownloadList;
    }

    public static Map<String, DownAppListInfo> sCurrentPackageNameMap ;
    public static Map<Long, DownAppListInfo> sCurrentDownloadInfoMap;

    /**
     * LinkedHashMap keeps the cached list's order. If two records share a package name, the later
     * one wins.
     */
    public static Map<String, DownAppListInfo> getCurrentPackageNameMap(Context context) {

        if (null == sCurrentPackageNameMap ) {
            sCurrentPackageNameMap = new LinkedHashMap<String, DownAppListInfo>();
            List<DownAppListInfo> list = getCurrentDownloadList(context);
            for (DownAppListInfo info : list) {
                sCurrentPackageNameMap.put(info.pkName, info);
            }
        }
        return sCurrentPackageNameMap;
    }

    /**
     * Keyed by the record id, boxed to Long. If two records share an id, the later one wins.
     */
    public static Map<Long, DownAppListInfo> getCurrentDownloadInfoMap(Context context) {

        if (null == sCurrentDownloadInfoMap) {
            sCurrentDownloadInfoMap = new LinkedHashMap<Long, DownAppListInfo>();
            List<DownAppListInfo> list = getCurrentDownloadList(context);
            for (DownAppListInfo info : list) {
                sCurrentDownloadInfoMap.put(info.id, info);
            }
        }
        return sCurrentDownloadInfoMap;
    }
}
