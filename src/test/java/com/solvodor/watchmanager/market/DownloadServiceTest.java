/*
 * Tests the market's download path under Robolectric: DownloadService driven by its start intents,
 * the DownloaderQueue it hands work to, Downloader with its slice break points kept in
 * DownloadInfoDB, and the finish flag read back through DownAppListInfoOperator. Each test starts
 * StandInServer through MarketScreens.setUp and compares written files with the bytes that served
 * reads from the server's data directory. Some tests swap the static
 * DownloadService.sDownloaderQueue for a subclass whose start does nothing, or waits on a flag, so
 * an intent is handled while its download is held back. TestSupport.resetSingletons is called
 * after every test.
 */
package com.solvodor.watchmanager.market;

import static com.solvodor.watchmanager.market.MarketScreens.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.solvodor.standin.server.StandInServer;
import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.TestSupport;
import com.solvodor.watchmanager.downloader.DownloadInfoDB;
import com.solvodor.watchmanager.downloader.Downloader;
import com.solvodor.watchmanager.downloader.DownloaderQueue;
import com.solvodor.watchmanager.downloader.SliceInfo;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    /**
     * Base URL of the market's files; a test appends a file name such as steps.apk.
     */
    private static final String FILES = "http://203.0.113.10:8810/v1/app/files/";

    private Application app;

    /** Hears a Downloader; pauses it when the progress reaches pauseAt. */
    public static class Heard implements Downloader.DownloadListener {
        /**
         * Percents in the order the callbacks came; a test reads the first one to see where a
         * resumed download began.
         */
        public final List<Integer> progress = new ArrayList<Integer>();
        /**
         * Volatile so that await, polling on the test thread, sees a value set by a download that
         * runs on another thread.
         */
        volatile boolean success;
        volatile Exception error;
        Downloader pauseMe;
        /**
         * 101 is above any percent, so by default the listener never pauses; pauseMe must be set
         * before pauseAt is lowered to 100 or less.
         */
        int pauseAt = 101;

        /** Waits for the end and asserts success. */
        public void await() throws InterruptedException {
            // Polls every 10 ms for up to 15 s; an error does not end the wait early, so a failed
            // download spends the full 15 s before the assert fails with the error as its message.
            for (long end = System.currentTimeMillis() + 15000; !success && System.currentTimeMillis() < end;) {
                Thread.sleep(10);
            }
            assertTrue(String.valueOf(error), success);
        }

        @Override
        public void onUpdateDownloadProgress(int completeSize, int percent) {
            progress.add(percent);
            // At or past the threshold rather than equal, so the first update that jumps over
            // pauseAt still pauses the download.
            if (percent >= pauseAt) {
                pauseMe.pause();
            }
        }

        @Override
        public void onDownloadSuccess() {
            success = true;
        }

        @Override
        public void onDownloadError(Exception e) {
            error = e;
        }
    }

    @Before
    public void setUp() throws Exception {
        MarketScreens.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    public static byte[] served(String name) throws Exception {
        // The file the server sends for that name, read straight from its data directory under
        // market/files.
        return Files.readAllBytes(new File(StandInServer.dataDir(), "market/files/" + name).toPath());
    }

    @Test
    public void tappingDownloadFetchesTheFileWithProgressUntilComplete() throws Exception {
        // the watch uninstalled an app earlier in this process, which built the package map
        DownloadService.changeDownloadInfoStatus(app, "com.demo.water", "Y");
        // Opens the detail screen of the second listed app, Step Counter, whose download button is
        // clicked next.
        AppActivity activity = AppDetailFragmentTest.openApp(AppDetailFragmentTest.listed(2, "Step Counter"));
        TextView down = (TextView) activity.findViewById(R.id.down);
        down.performClick();
        final Intent[] start = new Intent[1];
        // The click starts the service without running it, so this polls until the start intent
        // shows up; the array lets the anonymous Until hand that intent back.
        await("the download service", new MarketScreens.Until() {
            @Override
            public boolean done() {
                return (start[0] = TestSupport.startedService(app, DownloadService.class)) != null;
            }
        });
        File file = new File(DownloadService.DONWLOAD_PATH + "steps.apk");
        assertEquals(file.getPath(), start[0].getStringExtra(DownloadService.FILE_PATH));

        // Robolectric records service starts but does not run them, so the service is built from
        // the captured intent and its command delivered by hand.
        Robolectric.buildService(DownloadService.class, start[0]).create().startCommand(0, 1);
        MarketScreens.awaitText(down, R.string.complete);
        assertArrayEquals(served("steps.apk"), Files.readAllBytes(file.toPath()));
        // Only one download row exists, so get(0) is the Step Counter row, marked Y once complete.
        assertEquals("Y", new DownAppListInfoOperator(app).queryAll().get(0).finish);
        List<String> statuses = new ArrayList<String>();
        int lastProgress = 0;
        // Broadcasts come back in the order they were sent: progress must rise strictly, reach
        // 100, and the status changes must be exactly start, resume, resume, finish.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (DownloadService.ACTION_PROGRESS.equals(intent.getAction())) {
                assertTrue(intent.getIntExtra(DownloadService.PROGRESS, 0) > lastProgress);
                lastProgress = intent.getIntExtra(DownloadService.PROGRESS, 0);
            } else if (DownloadService.ACTION_STATUS_CHANGE.equals(intent.getAction())) {
                statuses.add(intent.getStringExtra(DownloadService.STATUS));
            }
        }
        assertEquals(100, lastProgress);
        assertEquals("[start, resume, resume, finish]", statuses.toString());
        // The flag is set by package name, so the Step Counter row, not the water app named
        // earlier, reads back I.
        DownloadService.changeDownloadInfoStatus(app, "com.demo.steps", "I");
        assertEquals("I", new DownAppListInfoOperator(app).queryAll().get(0).finish);
    }

    @Test
    public void aPauseIsSavedForTheNextStartOfTheApp() throws Exception {
        // With start doing nothing the download stays waiting in the queue, so the pause has to be
        // recorded without any transfer running.
        DownloadService.sDownloaderQueue = new DownloaderQueue() {
            @Override
            public synchronized void start() {
                // another download holds the queue
            }
        };
        DownloadService.downloadFile(app, 201, "Step Counter", "", null, FILES + "steps.apk",
                DownloadService.DONWLOAD_PATH + "steps.apk", "com.demo.steps");
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class,
                TestSupport.startedService(app, DownloadService.class)).create().startCommand(0, 1);
        DownloadService.pauseDownloadFile(app, 201);
        // The same service instance handles the pause intent as start id 2, after the download
        // intent was handled as start id 1.
        service.withIntent(TestSupport.startedService(app, DownloadService.class)).startCommand(0, 2);
        assertEquals("P", new DownAppListInfoOperator(app).queryAll().get(0).finish);
    }

    @Test
    public void aSecondStartOfAWaitingDownloadLeavesOneThatThePauseStops() throws Exception {
        // While held is true the queue does not run, so both starts and the pause are all handled
        // before any transfer begins.
        final boolean[] held = {true};
        DownloadService.sDownloaderQueue = new DownloaderQueue() {
            @Override
            public synchronized void start() {
                if (!held[0]) {
                    super.start();
                }
            }
        };
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
        // Start ids 1 and 2 carry the same download, id 201, twice; start id 3 carries the pause
        // for it.
        for (int i = 1; i <= 3; i++) {
            if (i < 3) {
                DownloadService.downloadFile(app, 201, "Step Counter", "", null, FILES + "steps.apk",
                        DownloadService.DONWLOAD_PATH + "steps.apk", "com.demo.steps");
            } else {
                DownloadService.pauseDownloadFile(app, 201);
            }
            service.withIntent(TestSupport.startedService(app, DownloadService.class)).startCommand(0, i);
        }
        held[0] = false;
        DownloadService.sDownloaderQueue.start();
        await("the queue", new MarketScreens.Until() {
            @Override
            public boolean done() {
                // The queue reports -1 for id 201 once nothing with that id is running or waiting,
                // which is when the outcome can be read.
                return DownloadService.sDownloaderQueue.getProgress(201) == -1;
            }
        });
        assertEquals("P", new DownAppListInfoOperator(app).queryAll().get(0).finish);
    }

    @Test
    public void aPausedDownloadResumesFromItsBreakPoints() throws Exception {
        String path = DownloadService.DONWLOAD_PATH + "resumed.apk";
        byte[] served = served("steps.apk");
        Heard first = new Heard();
        // With 2 as the fifth argument the break points come back as two slices; run is called on
        // the test thread, so it returns once the pause at 30 percent has stopped it.
        first.pauseMe = new Downloader(app, 77, path, FILES + "steps.apk", 2, first);
        first.pauseAt = 30;
        first.pauseMe.run();
        assertFalse(first.success);
        assertNull(first.error);
        List<SliceInfo> breakPoints = new DownloadInfoDB(app).getBreakPointInfo(77, FILES + "steps.apk", path);
        assertEquals(2, breakPoints.size());
        int done = 0;
        SliceInfo started = null;
        for (SliceInfo slice : breakPoints) {
            done += slice.completeSize;
            // Keeps the last slice that had written anything, so the byte marked below lies in a
            // part already on disk.
            started = slice.completeSize > 0 ? slice : started;
        }
        assertTrue(done < served.length);

        // a byte written before the pause is marked: the resumed download must not fetch it again
        RandomAccessFile file = new RandomAccessFile(path, "rw");
        file.seek(started.start);
        // Inverts the first byte of that slice; a resume that fetched the slice from its start
        // again would restore it.
        file.write(~served[started.start]);
        file.close();
        Heard second = new Heard();
        new Downloader(app, 77, path, FILES + "steps.apk", 2, second).run();
        assertTrue(second.success);
        // Integer percent of the bytes already done, e.g. 300 of 1000 bytes gives 30, so the first
        // update of the resumed run must exceed 30.
        assertTrue(second.progress.get(0) > done * 100 / served.length);
        byte[] written = Files.readAllBytes(new File(path).toPath());
        assertEquals((byte) ~served[started.start], written[started.start]);
        // Puts the marked byte back so every other byte must match the served file exactly.
        written[started.start] = served[started.start];
        assertArrayEquals(served, written);
        // A finished download leaves no break points: the lookup gives null, not an empty list.
        assertNull(new DownloadInfoDB(app).getBreakPointInfo(77, FILES + "steps.apk", path));
        // a query that fails, here on a missing table, reads as no break points too
        SQLiteDatabase db = app.openOrCreateDatabase("download.db", 0, null);
        // Drops the slice table inside download.db, the same database DownloadInfoDB reads.
        db.execSQL("drop table slice");
        db.close();
        assertNull(new DownloadInfoDB(app).getBreakPointInfo(77, FILES + "steps.apk", path));
    }

    @Test
    public void aFailedOrCutShortDownloadReportsItsErrorAndTheQueueGoesOn() throws Exception {
        DownloaderQueue queue = new DownloaderQueue();
        Heard missing = new Heard();
        Heard next = new Heard();
        // Asks for a file the server does not have, so this download must end in an error.
        queue.enqueue(new Downloader(app, 1, DownloadService.DONWLOAD_PATH + "x.apk", FILES + "missing.apk", missing));
        // break points made for a longer file: the server ends each transfer at the file's end
        String path = DownloadService.DONWLOAD_PATH + "short.apk";
        new File(path).getParentFile().mkdirs();
        // The target file exists before the downloader meets the saved slice for it.
        new File(path).createNewFile();
        // One slice from 0 to 99 bytes past the length of water.apk, so the transfer ends before
        // the slice is full.
        new DownloadInfoDB(app).saveBreakPointInfo(3, Arrays.asList(new SliceInfo(3, FILES + "water.apk", path, 0,
                served("water.apk").length + 99, 0, 0, false)));
        Heard cut = new Heard();
        queue.enqueue(new Downloader(app, 3, path, FILES + "water.apk", cut));
        queue.enqueue(new Downloader(app, 2, DownloadService.DONWLOAD_PATH + "water.apk", FILES + "water.apk", next));
        // Only the last download is awaited; the asserts on the two earlier listeners expect them
        // to have ended by then.
        next.await();
        assertNotNull(missing.error);
        assertNotNull(cut.error);
        // Download 2 has ended, so the queue reports -1 for it.
        assertEquals(-1, queue.getProgress(2));
    }
}
