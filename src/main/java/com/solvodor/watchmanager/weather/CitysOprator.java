/*
 * Keeps OffenCity records in the "_city" table, with each row matched by _woeid. save(city, woeid)
 * raises the record's count by one each time it is called. queryAll returns the records in
 * descending order of that count.
 */
package com.solvodor.watchmanager.weather;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solvodor.watchmanager.db.Operator;

import java.util.List;

public class CitysOprator extends Operator<OffenCity> {

	public CitysOprator(Context context) {
		super(context, "_city");
	}

	@Override
	protected ContentValues toValues(OffenCity entity) {
		ContentValues values = new ContentValues();
		values.put("_name", entity.name);
		values.put("_time", entity.time);
		values.put("_woeid", entity.woeid);
		return values;
	}

	

	@Override
	public int update(OffenCity city) {
		// Passes the entity together with a woeid match to the base update, so the row with the
		// same _woeid is rewritten.
		return update(city, "_woeid = ? ", new String[] { city.woeid });
	}

	

	@Override
	protected OffenCity fromCursor(Cursor cursor) {
		String name = cursor.getString(cursor.getColumnIndex("_name"));
		OffenCity city = new OffenCity(name);
		// _time holds the save count as an int.
		city.time = cursor.getInt(cursor.getColumnIndex("_time"));
		city.woeid = cursor.getString(cursor.getColumnIndex("_woeid"));
		return city;
	}

	@Override
	public int delete(OffenCity city) {
		return delete("_woeid = ? ", new String[] { city.woeid });
	}

	@Override
	public boolean hasData(OffenCity city) {
		return query(null, "_woeid = ? ", new String[] { city.woeid }, null, null, null) != null;
	}

	public void save(String city, String woeid) {
		// Looks up by woeid; a city not yet stored starts at time 0, so its first save stores 1.
		OffenCity offenCity = query(null, "_woeid=?", new String[] { woeid }, null, null, null);
		if (offenCity == null) {
			offenCity = new OffenCity(city);
			offenCity.woeid = woeid;
		}
		// Incremented before saving, so a stored count of 3 is saved as 4.
		offenCity.time++;
		save(offenCity);
	}

	@Override
	public List<OffenCity> queryAll() {
		return queryAll("_time DESC");
	}
}
