/*
 * Checks that a Drv2605Vibrate call made through the IVibrateService proxy reaches the service
 * implementation. It also checks that the changes the implementation makes to the effects array
 * show up in the caller's own array afterwards.
 */
package com.solvodor.iwds.smartvibrate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.solvodor.iwds.CrossProcess;
import com.solvodor.watchmanager.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IVibrateServiceTest {

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    @Test
    public void vibrateSendsThePatternAndGetsItBackChanged() throws Exception {
        // The implementation negates each effect in place and returns the count, so the returned
        // value proves the call went through and the caller's array proves the changes came back.
        IVibrateService service = IVibrateService.Stub.asInterface(CrossProcess.remote(new IVibrateService.Stub() {
            public int Drv2605Vibrate(int[] effects) {
                for (int i = 0; i < effects.length; i++) {
                    effects[i] = -effects[i];
                }
                return effects.length;
            }
        }));
        int[] effects = {1, 14, 47};

        // Three effects go in, so 3 comes back, and each entry returns as its negation, for
        // example 14 becomes -14.
        assertEquals(3, service.Drv2605Vibrate(effects));
        assertArrayEquals(new int[] {-1, -14, -47}, effects);
    }
}
