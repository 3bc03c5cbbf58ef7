/*
 * Checks that the compatibility checker singleton rejects the machine the tests run on. The
 * singleton is cleared after the test, so a later test builds a fresh instance.
 */
package com.solvodor.iwds.utils;

import static org.junit.Assert.assertFalse;

import com.solvodor.watchmanager.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IwdsCompatibilityCheckerTest {

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    @Test
    public void thisMachinesCpuIsNeitherTheWatchMakersNorTheEmulators() {
        // /proc/cpuinfo here names neither "Solvodor Xburst" nor "goldfish".
        assertFalse(IwdsCompatibilityChecker.getInstance().check());
    }
}
