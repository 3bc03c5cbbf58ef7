/*
 * Tests the app manager reached from the market screen's manager button. It lists the watch's
 * installed apps and, in another tab, its running processes through StandInWatch, and the dialog
 * for each row uninstalls or force stops that app on the watch. setUp adds three apps, and the
 * last one is treated as a system app whose action is disabled. Lists fill asynchronously, so
 * awaitCount waits for a given row count. Further tests cover a dialog that outlives a list
 * refresh, and a missing watch link, where the loading veil is removed and a toast asks to check
 * the link.
 */
package com.solvodor.watchmanager.app;

import static com.solvodor.watchmanager.market.MarketScreens.awaitCount;
import static com.solvodor.watchmanager.market.MarketScreens.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import com.solvodor.iwds.StandInWatch;
import com.solvodor.watchmanager.FragmentActivity;
import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.TestSupport;
import com.solvodor.watchmanager.market.DownAppListInfo;
import com.solvodor.watchmanager.market.DownAppListInfoOperator;
import com.solvodor.watchmanager.market.MarketFragment;
import com.solvodor.watchmanager.market.MarketScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppManagerFragmentTest {

    private Application app;
    private FragmentActivity market;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        MarketScreens.setUp();
        app = RuntimeEnvironment.getApplication();
        StandInWatch.get().addApp("com.demo.snake", "Snake", false, true);
        StandInWatch.get().addApp("com.demo.tiles", "2048 Tiles", false, true);
        // Weather is the only app added with its first flag true, and it is the row whose action
        // the test expects to be disabled.
        StandInWatch.get().addApp("com.vendor.weather", "Weather", true, true);
    }

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    /**
     * The market opens under the tag "info"; the manager click swaps fragments, and idling runs
     * that change before the list is looked up.
     */
    private void openManager() throws Exception {
        market = MarketScreens.open(MarketFragment.class, "info");
        market.findViewById(R.id.manager).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list = (ListView) market.findViewById(R.id.app_list);
    }

    /** Opens the row's dialog and gives its action button (uninstall or force stop). */
    private Button action(int position) {
        // A null view is passed, and the position doubles as the row id.
        list.performItemClick(null, position, position);
        // The same button id is used for both actions, and its text tells which action is shown.
        return (Button) ShadowDialog.getLatestDialog().findViewById(R.id.uninstall);
    }

    @Test
    public void theWatchsAppsAndProcessesListedUninstallAndForceStopActOnTheWatch() throws Exception {
        StandInWatch.get().linkUp(app);
        // A stored download record for com.demo.snake lets the test check that an uninstall marks
        // it finished.
        new DownAppListInfoOperator(app).save(new DownAppListInfo(301, 100, "Snake", "", "u", "p", "I", null,
                "com.demo.snake"));
        openManager();
        awaitCount(list, 3);
        // Rows keep the order the apps were added: Snake first, Weather last.
        assertEquals("Snake", rowText(list, 0, R.id.app_name));
        assertEquals("Weather", rowText(list, 2, R.id.app_name));
        // The progress view has been removed once the list has loaded.
        assertNull(market.findViewById(R.id.progressUtils));
        assertFalse("a system app's", action(2).isEnabled());

        Button uninstall = action(0);
        assertEquals(app.getString(R.string.uninstall), uninstall.getText().toString());
        uninstall.performClick();
        MarketScreens.awaitToast(R.string.uninstall_success);
        awaitCount(list, 2);
        assertFalse(StandInWatch.get().apps().containsKey("com.demo.snake"));
        // After the uninstall, the download record's finish field is "Y".
        assertEquals("Y", new DownAppListInfoOperator(app).queryAll().get(0).finish);

        // The running tab reloads the list; with Snake uninstalled, two processes remain.
        market.findViewById(R.id.app_running).performClick();
        awaitCount(list, 2);
        assertEquals("2048 Tiles", rowText(list, 0, R.id.app_name));
        Button forceStop = action(0);
        assertEquals(app.getString(R.string.force_stop), forceStop.getText().toString());
        forceStop.performClick();
        awaitCount(list, 1);
        assertEquals("Weather", rowText(list, 0, R.id.app_name));
        assertTrue(StandInWatch.get().apps().containsKey("com.demo.tiles"));
        // Force stop removes only the process, so the app stays installed.
        assertFalse(StandInWatch.get().runningProcesses().contains("com.demo.tiles"));
    }

    @Test
    public void anOpenDialogActsOnItsOwnAppWhenTheListIsRefreshedUnderIt() throws Exception {
        StandInWatch.get().linkUp(app);
        openManager();
        awaitCount(list, 3);
        // The dialog for row 1 (2048 Tiles) is opened before the list changes. Deleting Snake and
        // relinking moves Tiles to row 0, yet the button must still act on Tiles, not on the app
        // now at row 1.
        Button uninstall = action(1);
        StandInWatch.get().deleteApp("com.demo.snake");
        StandInWatch.get().linkDown(app);
        StandInWatch.get().linkUp(app);
        awaitCount(list, 2);
        uninstall.performClick();
        MarketScreens.awaitToast(R.string.uninstall_success);
        assertFalse(StandInWatch.get().apps().containsKey("com.demo.tiles"));
    }

    @Test
    public void withoutTheWatchTheVeilEndsAndTheTabsAnswerUntilItReturnsToFillTheCurrentTab() throws Exception {
        openManager();
        // With no link, the veil is removed at once and a toast is shown in its place.
        assertNull(market.findViewById(R.id.progressUtils));
        assertEquals(app.getString(R.string.check_watch_link), ShadowToast.getTextOfLatestToast());
        market.findViewById(R.id.app_running).performClick();
        assertNull(market.findViewById(R.id.progressUtils));
        // The tabs stay clickable while the watch is away.
        assertTrue(market.findViewById(R.id.app_all).isClickable());
        StandInWatch.get().linkUp(app);
        awaitCount(list, 3);
        // Relinking fills the running tab chosen earlier, and there the name column shows the
        // process's package name.
        assertEquals("com.demo.snake", rowText(list, 0, R.id.app_name));
    }
}
