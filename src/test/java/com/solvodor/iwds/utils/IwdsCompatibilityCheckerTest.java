package com.solvodor.iwds.utils;

import static org.junit.Assert.assertEquals;

import com.solvodor.watchmanager.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class IwdsCompatibilityCheckerTest {

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    @Test
    public void checkTellsWhetherThisCpuIsTheWatchMakersOrTheEmulators() throws Exception {
        File cpuinfo = new File("/proc/cpuinfo");
        String text = cpuinfo.canRead() ? new String(Files.readAllBytes(cpuinfo.toPath()), StandardCharsets.UTF_8) : "";

        assertEquals(text.contains("Solvodor Xburst") || text.contains("goldfish"),
                IwdsCompatibilityChecker.getInstance().check());
    }
}
