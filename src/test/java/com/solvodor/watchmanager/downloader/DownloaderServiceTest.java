package com.solvodor.watchmanager.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.solvodor.standin.server.StandInServer;
import com.solvodor.watchmanager.TestSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloaderServiceTest {

    private Application app;

    static class Callback implements Downloader.DownloadListener {
        final List<Integer> progress = new ArrayList<Integer>();
        volatile boolean success;
        volatile Exception error;

        @Override
        public void onUpdateDownloadProgress(int completeSize, int percent) {
            progress.add(percent);
        }

        @Override
        public void onDownloadSuccess() {
            success = true;
        }

        @Override
        public void onDownloadError(Exception e) {
            error = e;
        }

        void await() throws InterruptedException {
            long end = System.currentTimeMillis() + 15000;
            while (!success && error == null && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    private void run(Callback callback, long id, String queue, String path, String url) {
        DownloaderService.downloadFile(app, id, queue, 2, 1, path, url, callback);
        Intent start = TestSupport.startedService(app, DownloaderService.class);
        Robolectric.buildService(DownloaderService.class, start).create().startCommand(0, 1);
    }

    @Test
    public void aFileInANamedQueueReportsProgressAndCompletionToItsCallback() throws Exception {
        File file = new File(app.getCacheDir(), "queued/tiles.apk");
        Callback callback = new Callback();
        run(callback, 7, "Apps", file.getPath(), "http://203.0.113.10:8810/v1/app/files/tiles.apk");
        callback.await();
        assertTrue(callback.success);
        assertEquals(100, (int) callback.progress.get(callback.progress.size() - 1));
        assertArrayEquals(Files.readAllBytes(new File(StandInServer.dataDir(), "market/files/tiles.apk").toPath()),
                Files.readAllBytes(file.toPath()));
        assertEquals(-1, DownloaderService.getProgress(7, "Apps"));
    }

    @Test
    public void aFileTheServerDoesNotHaveReportsAnError() throws Exception {
        Callback callback = new Callback();
        run(callback, 8, null, new File(app.getCacheDir(), "none.apk").getPath(),
                "http://203.0.113.10:8810/v1/app/files/none.apk");
        callback.await();
        assertTrue(String.valueOf(callback.error), callback.error.getMessage().contains("404"));
    }
}
