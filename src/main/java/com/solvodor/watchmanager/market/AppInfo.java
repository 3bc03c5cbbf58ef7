/*
 * Serializable holder for one market app, filled field by field by the parsers and passed to
 * AppActivity as an Intent extra; the nested Type pairs a category id with its name.
 */
package com.solvodor.watchmanager.market;

import java.io.Serializable;

public class AppInfo implements Serializable {
    // 应用名称
    String name;
    String dev;
    // 应用icon URL
    String icon;
    // 应用id
    long id;
    // 应用描述
    String description;
    // 应用版本
    String version;
    // 应用版本ID
    int versionCode;
    // 应用大小
    int size;
    // 应用包名
    String packageName;
    // 该资源的分类
    String cartName;
    // 应用添加的时间
    long addTime;
    // 下载次数
    int down;
    // 图片
    String[] images;
    // 评分
    String average;
    // 评分人数
    int number;

    /**
     * Category record built from each entry's id and cart_name; it has no setters and is not
     * Serializable.
     */
    public static class Type {
        private String name;
        private int id;

        public Type(int id, String name){
            this.id = id;
            this.name = name;
        }

        public String getName(){
            return this.name;
        }

        public int getId(){
            return this.id;
        }
    }

}
