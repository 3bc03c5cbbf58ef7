/*
 * Tests DownloadActivity's two pages, downloading and finished. setUp writes the served water.apk
 * under DownloadService.DONWLOAD_PATH and saves two rows: Water Reminder with finish "Y" and Snake
 * with "P". open() checks that the downloading page lists Snake as paused, then switches to the
 * finished page, where Water Reminder offers install. With StandInWatch linked, one test checks
 * that a gone file fails and that a present file installs on the watch and is marked "I". The
 * other test checks that without a link nothing is sent.
 */
package com.solvodor.watchmanager.market;

import static com.solvodor.watchmanager.market.MarketScreens.await;
import static com.solvodor.watchmanager.market.MarketScreens.awaitCount;
import static com.solvodor.watchmanager.market.MarketScreens.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.solvodor.iwds.StandInWatch;
import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.TestSupport;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {

    private Application app;
    private DownloadActivity activity;
    private DownloadFinishFragment finished;

    @Before
    public void setUp() throws Exception {
        MarketScreens.setUp();
        app = RuntimeEnvironment.getApplication();
        File water = new File(DownloadService.DONWLOAD_PATH + "water.apk");
        water.getParentFile().mkdirs();
        Files.write(water.toPath(), DownloadServiceTest.served("water.apk"));
        DownAppListInfoOperator operator = new DownAppListInfoOperator(app);
        // Row 204 has finish "Y" and lists on the finished page with its file path. Row 301 has
        // "P" and lists on the downloading page as paused.
        operator.save(new DownAppListInfo(204, 100, "Water Reminder", "drink", "u", water.getPath(), "Y", null,
                "com.demo.water"));
        operator.save(new DownAppListInfo(301, 40, "Snake", "game", "u", "p", "P", null, "com.demo.snake"));
    }

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    private ListView open() throws Exception {
        activity = MarketScreens.open(DownloadActivity.class, new android.content.Intent());
        // The downloading list sits in the pager's first child.
        ListView downloading = (ListView) ((ViewPager) activity.findViewById(R.id.container)).getChildAt(0)
                .findViewById(R.id.downloadList);
        awaitCount(downloading, 1);
        assertEquals("Snake", rowText(downloading, 0, R.id.name));
        assertEquals(activity.getString(R.string.pause), rowText(downloading, 0, R.id.status));

        TextView finishedTab = (TextView) activity.findViewById(R.id.downloadFinish);
        finishedTab.performClick();
        // Clicking the finished tab moves the pager to page 1 and colours that tab text_selected.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.container)).getCurrentItem());
        assertEquals(activity.getResources().getColor(R.color.text_selected), finishedTab.getCurrentTextColor());
        // The finished page's fragment is found by a tag built from the pager id and page position
        // 1.
        finished = (DownloadFinishFragment) activity.getFragmentManager().findFragmentByTag("pager:"
                + R.id.container + ":1");
        ListView list = (ListView) finished.getView().findViewById(R.id.downloadList);
        awaitCount(list, 1);
        assertEquals(activity.getString(R.string.install), rowText(list, 0, R.id.status));
        return list;
    }

    @Test
    public void aGoneFileFailsAndAFinishedAppIsSentToTheWatchInstalledThereAndMarkedInstalled() throws Exception {
        StandInWatch.get().linkUp(app);
        ListView list = open();
        // The finished page only sends once it knows the watch is ready, so the test waits for
        // that flag.
        await("the watch ready", new MarketScreens.Until() {
            @Override
            public boolean done() {
                return finished.remoteDeviceReady;
            }
        });
        File water = new File(DownloadService.DONWLOAD_PATH + "water.apk");
        water.delete(); // the watch answers the install of a gone file without any progress
        list.performItemClick(null, 0, 0);
        // The failure shows install_fail and leaves the send progress dialog closed.
        MarketScreens.awaitToast(R.string.install_fail);
        assertFalse(finished.sendProgressDialog.isShowing());
        Files.write(water.toPath(), DownloadServiceTest.served("water.apk"));
        list.performItemClick(null, 0, 0);
        // With the file back, the send dialog opens as soon as the row is clicked.
        assertTrue(finished.sendProgressDialog.isShowing());
        await("the install", new MarketScreens.Until() {
            @Override
            public boolean done() {
                return app.getString(R.string.install_success).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // On success the send dialog reaches 100, the install dialog is closed, the watch holds
        // the package and the row reads installed.
        assertEquals(100, finished.sendProgressDialog.getProgress());
        assertFalse(finished.instDialog.isShowing());
        assertTrue(StandInWatch.get().apps().containsKey("com.demo.water"));
        assertEquals(activity.getString(R.string.installed), rowText(list, 0, R.id.status));
        for (DownAppListInfo row : new DownAppListInfoOperator(app).queryAll()) {
            // Only row 204 becomes "I". Snake keeps "P".
            assertEquals(row.id == 204 ? "I" : "P", row.finish);
        }
    }

    @Test
    public void withoutTheWatchNothingIsSent() throws Exception {
        ListView list = open();
        list.performItemClick(null, 0, 0);
        // With no link, the page shows check_watch_link and never creates the send dialog.
        assertEquals(app.getString(R.string.check_watch_link), ShadowToast.getTextOfLatestToast());
        assertEquals(null, finished.sendProgressDialog);
        assertFalse(StandInWatch.get().apps().containsKey("com.demo.water"));
    }
}
