/*
 * Checks the type constant and the capacity that each of three number views reports for itself.
 */
package com.solvodor.iwds.slpt.view.digital;

import static org.junit.Assert.assertEquals;

import com.solvodor.iwds.slpt.view.core.SlptNumView;
import com.solvodor.watchmanager.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlptTimeViewTest {

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    @Test
    public void eachTimeViewNamesItsTypeAndCapacity() {
        // Each view is built with no arguments, so its type and capacity come from the class
        // alone.
        SlptTimeView time = new SlptTimeView();
        SlptWeekView week = new SlptWeekView();
        SlptMinuteLView minute = new SlptMinuteLView();

        // Time and minute views each report a capacity of ten, and the week view reports seven.
        assertEquals(SlptNumView.SVIEW_TIME_NUM, time.initType());
        assertEquals(10, time.initCapacity());
        assertEquals(SlptNumView.SVIEW_WEEK, week.initType());
        assertEquals(7, week.initCapacity());
        assertEquals(SlptNumView.SVIEW_MINUTE_L, minute.initType());
        assertEquals(10, minute.initCapacity());
    }
}
