/*
 * Checks that WatchManagerApplication.isConnected follows the watch link: false at start, true
 * after StandInWatch links up, and false again after it links down.
 */
package com.solvodor.watchmanager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solvodor.iwds.StandInWatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WatchManagerApplicationTest {

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    @Test
    public void isConnectedFollowsTheLink() {
        WatchManagerApplication app = (WatchManagerApplication) RuntimeEnvironment.getApplication();
        assertFalse(app.isConnected());

        StandInWatch.get().linkUp(app);
        // Idling the main looper lets each link change reach the application before isConnected is
        // read, so each change needs its own idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.isConnected());

        StandInWatch.get().linkDown(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.isConnected());
    }
}
