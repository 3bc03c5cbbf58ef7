/*
 * Holds one download record and the status codes kept in its finish field. Labels for the codes
 * come from a static map built once from the resources. triggerEvent moves the record between
 * downloading and paused through DownloadService.
 */
package com.solvodor.watchmanager.market;

import android.content.Context;
import android.content.res.Resources;

import com.solvodor.watchmanager.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class DownAppListInfo {
    /**
     * Code values stored in finish, and kept in the "finish" column that DownAppListInfoOperator
     * filters on.
     */
    public static final String STATUS_DOWNLOADING = "N";
    public static final String STATUS_COMPLETE = "Y";//下载完成
    public static final String STATUS_PAUSE = "P";
    public static final String STATUS_WAIT = "W";
    public static final String STATUS_ERROR = "E";
    public static final String STATUS_INSTALLED = "I";//下载完成，已安装过
    
    public long id;
    public int progress;// 进度
    public String name;// 名字
    public String description;
    public String url;//下载地址
    public String path;
    public String finish;//下载状态
    public String iconUrl;//图标
    public String pkName;
    

   /**
    * Static, so every instance shares it; it is filled on the first getDic call from that
    * context's resources and then never rebuilt.
    */
   public static Map<String, String> dic;

    public Map<String, String> getDic(Context context) {

        if (null == dic) {
            dic = new LinkedHashMap<String, String>();
            Resources res = context.getResources();
            dic.put(STATUS_COMPLETE, res.getString(R.string.install));
            // Same key as the line before, so this value replaces it and STATUS_COMPLETE maps to
            // the complete text.
            dic.put(STATUS_COMPLETE, res.getString(R.string.complete));
            dic.put(STATUS_WAIT, res.getString(R.string.wait_for_download));
            dic.put(STATUS_DOWNLOADING, res.getString(R.string.downloading));
            dic.put(STATUS_PAUSE, res.getString(R.string.pause));
            dic.put(STATUS_ERROR, res.getString(R.string.download_error));
            dic.put(STATUS_INSTALLED, res.getString(R.string.installed));
        }
        return dic;
    }

    public String getStatusText(Context context) {
        // Returns null when finish is null or not one of the codes.
        return getDic(context).get(finish);
    }

    /**
     * Complete or installed does nothing; downloading pauses; any other value, including wait,
     * pause, error or null, resumes. Only this object's finish is changed here.
     */
    public void triggerEvent(Context context) {
        if (STATUS_COMPLETE.equals(finish) || STATUS_INSTALLED.equals(finish)) {
            return;
        } else if (!STATUS_DOWNLOADING.equals(finish)) {
            DownloadService.resumeDownloadFile(context, this);
            finish = STATUS_DOWNLOADING;
        } else {
            DownloadService.pauseDownloadFile(context, id);
            finish = STATUS_PAUSE;
        }
    }

    public DownAppListInfo(long id, int progress, String name,
    		                String description, String url, String path,
    		                String finish, String iconUrl, String pkName) {
        super();
        this.id = id;
        this.progress = progress;
        this.name = name;
        this.description = description;
        this.url = url;
        this.path = path;
        this.finish = finish;
        this.iconUrl = iconUrl;
        this.pkName = pkName;
    }

}
