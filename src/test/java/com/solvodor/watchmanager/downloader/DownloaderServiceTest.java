/*
 * Runs one queued download through DownloaderService under Robolectric and checks what its caller
 * sees. The test queues a file with downloadFile under id 7 and the queue name "Apps", and the
 * callback reports progress and completion. It then compares the saved file with the bytes the
 * server serves for tiles.apk. Last, it checks that getProgress for that same id and queue reads
 * -1 once the download is done.
 */
package com.solvodor.watchmanager.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.solvodor.standin.server.StandInServer;
import com.solvodor.watchmanager.TestSupport;
import com.solvodor.watchmanager.market.DownloadServiceTest;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloaderServiceTest {

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    @Test
    public void aFileInANamedQueueReportsProgressAndCompletionToItsCallback() throws Exception {
        // The server must be up before the service runs, or the download URL gets no reply.
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getCacheDir(), "queued/tiles.apk");
        DownloadServiceTest.Heard callback = new DownloadServiceTest.Heard();
        DownloaderService.downloadFile(app, 7, "Apps", 2, 1, file.getPath(),
                "http://203.0.113.10:8810/v1/app/files/tiles.apk", callback);
        // downloadFile only asks for the service to be started, and Robolectric does not run it.
        // The test therefore takes the intent that was started and drives onCreate and
        // onStartCommand itself.
        Intent start = TestSupport.startedService(app, DownloaderService.class);
        Robolectric.buildService(DownloaderService.class, start).create().startCommand(0, 1);
        callback.await();
        // The last progress value heard must be 100, which shows the callback got a full run and
        // not just an early value.
        assertEquals(100, (int) callback.progress.get(callback.progress.size() - 1));
        assertArrayEquals(DownloadServiceTest.served("tiles.apk"), Files.readAllBytes(file.toPath()));
        // After completion, the same id and queue name no longer give a progress value, only -1.
        assertEquals(-1, DownloaderService.getProgress(7, "Apps"));
    }
}
