/*
 * Robolectric test of the generic Operator base class through a small subclass for the heartrates
 * table. The subclass supplies the row mapping and keys lookups, updates and deletes on the time
 * column. The test checks that an empty table queries as null, that save inserts new times and
 * updates an existing one, and that deleteAll empties the table.
 */
package com.solvodor.watchmanager.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solvodor.watchmanager.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OperatorTest {

    /** The heart-rate table through the generic operator: rows keyed by time. */
    static class Rate {
        String time;
        int rate;

        Rate(String time, int rate) {
            this.time = time;
            this.rate = rate;
        }
    }

    /**
     * Binds Operator to the heartrates table and maps rows to Rate by the time and rate columns.
     */
    static class RateOperator extends Operator<Rate> {
        RateOperator(Context context) {
            super(context, "heartrates");
        }

        @Override
        public boolean hasData(Rate object) {
            // This relies on query returning null when nothing matches, as queryAll does for an
            // empty table.
            return query(null, "time = ?", new String[] { object.time }, null, null, null) != null;
        }

        @Override
        protected Rate fromCursor(Cursor c) {
            return new Rate(c.getString(c.getColumnIndex("time")), c.getInt(c.getColumnIndex("rate")));
        }

        @Override
        protected ContentValues toValues(Rate object) {
            ContentValues values = new ContentValues();
            values.put("time", object.time);
            values.put("rate", object.rate);
            return values;
        }

        @Override
        public int update(Rate object) {
            // Updates every row whose time equals this object's time.
            return update(toValues(object), "time = ?", new String[] { object.time });
        }

        @Override
        public int delete(Rate object) {
            return delete("time = ?", new String[] { object.time });
        }
    }

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    @Test
    public void saveInsertsThenUpdatesAndEmptyTableQueriesNull() {
        RateOperator operator = new RateOperator(RuntimeEnvironment.getApplication());
        // An empty table yields null rather than an empty list.
        assertNull(operator.queryAll());

        operator.save(new Rate("1425686400000", 70));
        // The second save has the same time, so it updates rate 70 to 82 instead of adding a row,
        // leaving two rows in all.
        operator.save(new Rate("1425686400000", 82));
        operator.save(new Rate("1425690000000", 64));

        List<Rate> rows = operator.queryAll();
        assertEquals(2, rows.size());
        // Rows come back in insertion order here: the earlier time first.
        assertEquals(82, rows.get(0).rate);
        assertEquals(64, rows.get(1).rate);
        operator.deleteAll();
        assertNull(operator.queryAll());
    }
}
