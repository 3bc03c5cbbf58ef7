/*
 * Maps WeatherInfo objects to and from database rows, passing WeatherModel.SP_WEATHER to the
 * Operator base. update and hasData identify a row by day_of_week_int, woeid and temp_unit
 * together. delete and queryToday match on the day index alone, so they act across all cities and
 * units.
 */
package com.solvodor.watchmanager.weather;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solvodor.watchmanager.db.Operator;

public class WeatherOperator extends Operator<WeatherInfo> {

    public WeatherOperator(Context context) {
        super(context, WeatherModel.SP_WEATHER);
    }

    @Override
    protected ContentValues toValues(WeatherInfo object) {
        ContentValues values = new ContentValues();
        values.put("_city", object.city);
        values.put("_date", object.date);
        values.put("day_of_week_int", object.dayIndex);
        values.put("day_of_week", object.dayOfWeek);
        values.put("update_time", object.updateTime);
        values.put("weather_code", object.weatherCode);
        values.put("weather", object.weather);
        values.put("temp_unit", object.tempUnit);
        values.put("current_temp", object.currentTemp);
        values.put("minimum_temp", object.minimumTemp);
        values.put("maximum_temp", object.maximumTemp);
        values.put("woeid", object.woeid);
        return values;
    }

    @Override
    public int update(WeatherInfo object) {
        return update(object, "day_of_week_int = ? and woeid=? and temp_unit=?",
                new String[] { String.valueOf(object.dayIndex), object.woeid, object.tempUnit });
    }

    @Override
    protected WeatherInfo fromCursor(Cursor cursor) {
        WeatherInfo weather = new WeatherInfo();
        weather.city = cursor.getString(cursor.getColumnIndex("_city"));
        weather.date = cursor.getString(cursor.getColumnIndex("_date"));
        weather.dayIndex = cursor.getInt(cursor.getColumnIndex("day_of_week_int"));
        weather.dayOfWeek = cursor.getString(cursor.getColumnIndex("day_of_week"));
        weather.updateTime = cursor.getString(cursor.getColumnIndex("update_time"));
        weather.weatherCode = cursor.getString(cursor.getColumnIndex("weather_code"));
        weather.weather = cursor.getString(cursor.getColumnIndex("weather"));
        weather.tempUnit = cursor.getString(cursor.getColumnIndex("temp_unit"));
        weather.currentTemp = cursor.getInt(cursor.getColumnIndex("current_temp"));
        weather.minimumTemp = cursor.getInt(cursor.getColumnIndex("minimum_temp"));
        weather.maximumTemp = cursor.getInt(cursor.getColumnIndex("maximum_temp"));
        weather.woeid =  cursor.getString(cursor.getColumnIndex("woeid"));
        return weather;
    }

    @Override
    public int delete(WeatherInfo object) {
        return delete("day_of_week_int = ? ", new String[] { String.valueOf(object.dayIndex) });
    }

    @Override
    public boolean hasData(WeatherInfo object) {
        WeatherInfo weather = query(null, "day_of_week_int = ? "
                + " and woeid = ? and temp_unit=?", new String[] { String.valueOf(object.dayIndex),
                object.woeid, object.tempUnit }, null, null, null);
        return weather != null;
    }

    /**
     * Day index 0, from whatever city or unit query returns first.
     */
    public WeatherInfo queryToday() {
        return query(null, "day_of_week_int = ? "
                , new String[] { String.valueOf(0) }, null, null, null);
    }
}
