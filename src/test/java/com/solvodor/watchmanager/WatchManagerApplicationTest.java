package com.solvodor.watchmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.solvodor.iwds.DeviceDescriptor;
import com.solvodor.iwds.StandInWatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WatchManagerApplicationTest {

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    @Test
    public void isConnectedFollowsTheLinkAndUnbondTakesItDown() throws Exception {
        final WatchManagerApplication app = (WatchManagerApplication) RuntimeEnvironment.getApplication();
        assertFalse(app.isConnected());

        StandInWatch.get().linkUp(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.isConnected());

        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                app.unbond();
            }
        });
        worker.start();
        worker.join(5000);
        assertFalse(worker.isAlive());
        assertFalse(StandInWatch.get().isConnected());
        assertFalse(StandInWatch.get().isBonded());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("iwds.uniconnect.action.disconnected_address", last.getAction());
        assertEquals("00:11:22:33:44:55",
                last.<DeviceDescriptor>getParcelableExtra("DeviceDescriptor").devAddress);

        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.isConnected());
        // An unbonded watch does not link again.
        StandInWatch.get().linkUp(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.isConnected());
    }
}
