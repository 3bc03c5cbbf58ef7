/*
 * Collects the table and column name strings used against the watch_manager.db schema that
 * SQLiteHelper creates, with one nested class per table plus Tables for the table names. Each
 * value must match the DDL exactly, because a mismatch only shows up when a query or insert runs.
 */
package com.solvodor.watchmanager.db;

import android.provider.BaseColumns;

public class WatchManagerContracts {
    /**
     * BaseColumns adds _ID ("_id"), but the notifications table declares no such column.
     */
    public static class NotificationColumns implements BaseColumns {
        public static final String PACKAGE_NAME = "package_name";
        public static final String ENABLED = "enabled";
        public static final String TIME = "time";
    }

    /**
     * Columns of the heartrates table, whose _ID from BaseColumns is its autoincrement key.
     */
    public static class HeartRatesColumns implements BaseColumns {
        public static final String RATE = "rate";
        public static final String TIME = "time";
    }
    /**
     * Columns of everydaysteps; its key is ID ("id"), not the inherited _ID, which names no column
     * in this table.
     */
    public static class EverydayStepsColumns implements BaseColumns {
        public static final String ID = "id";
        public static final String DATE = "date";
        public static final String STEPS = "steps";
    }

    /**
     * Columns of todaysteps; as in everydaysteps, the key is ID rather than _ID.
     */
    public static class TodayStepsColumns implements BaseColumns {
        public static final String ID = "id";
        public static final String DATE = "date";
        public static final String HOUR = "hour";
        public static final String STEPS = "steps";
    }
    /**
     * Columns of downlist; FINISH is a TEXT column rather than a flag, and ID is the integer
     * primary key.
     */
    public static class DownListColumns implements BaseColumns {
        public static final String ID = "id";
        public static final String PROGRESS = "progress";
        public static final String NAME = "name";
        public static final String ICON = "icon";
        public static final String PKNAME = "pkName";
        public static final String DESCRIPTION = "description";
        public static final String URL = "url";
        public static final String PATH = "path";
        public static final String FINISH = "finish";
    }

    /**
     * Maps to the table named city (Tables.CITY2), not to _city.
     */
    public static class City2Columns implements BaseColumns {
        public static final String NAME = "name";
        public static final String WOEID = "woeid";
        public static final String UPDATE_TIME = "update_time";
        public static final String LOCATED = "located";
        public static final String ISDEFAULT = "isdefault";
        public static final String TIMEZONE = "timezone";
        public static final String LANG = "lang";
        public static final String UNIT = "unit";
    }

    /**
     * Maps to the table _city (Tables.CITY), whose column names all carry a leading underscore.
     */
    public static class CityColumns implements BaseColumns {
        public static final String WOEID = "_woeid";
        public static final String NAME = "_name";
        public static final String TIME = "_time";
    }

    public static class MetroColumns implements BaseColumns {
        public static final String _COLUMN = "_column";
        public static final String _ROW = "_row";
        public static final String _TYPE = "_type";
    }

    /**
     * Some names carry an underscore prefix (_city, _date) and others do not, so use these
     * constants rather than retyping the strings.
     */
    public static class WeatherColumns implements BaseColumns {
        public final static String CITY = "_city";
        public final static String WOEID = "woeid";
        public final static String DATE = "_date";
        /**
         * Holds the integer form of the day, stored in day_of_week_int alongside the text form in
         * DAY_OF_WEEK.
         */
        public final static String DAY_INDEX = "day_of_week_int";
        public final static String DAY_OF_WEEK = "day_of_week";

        public final static String UPDATE_TIME = "update_time";
        public final static String WEATHER_CODE = "weather_code";
        public final static String WEATHER = "weather";
        public final static String TEMP_UNIT = "temp_unit";
        public final static String CURRENT_TEMP = "current_temp";

        public final static String MINIMUNTEMP = "minimum_temp";
        public final static String MAXIMUMTEMP = "maximum_temp";
    }

    /**
     * CITY and CITY2 name two separate tables, _city and city, which have different columns.
     */
    public static class Tables {
        public static final String TABLE_METRO = "_metro";
        public static final String TABLE_BLACK = "_black";
        public static final String CITY = "_city";
        public static final String WEATHER = "weather";
        public static final String NOTIFICATION = "notifications";
        public static final String CITY2 = "city";
        public static final String DOWN_LIST = "downlist";
        public static final String TODAY_STEPS = "todaysteps";
        public static final String EVERYDAY_STEPS = "everydaysteps";
        public static final String HEART_RATES = "heartrates";
    }
}
