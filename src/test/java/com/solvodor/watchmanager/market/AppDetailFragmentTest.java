/*
 * Tests the market app detail page, AppActivity, against the server that MarketScreens.setUp
 * prepares. listed() reads a category listing straight from the server, so a test can compare an
 * app before and after an action. The tests cover five areas: screenshots and recommended apps
 * loading, grading, rebuilding the page, the failure messages, and how the download button reads
 * for apps already saved through DownAppListInfoOperator.
 */
package com.solvodor.watchmanager.market;

import static com.solvodor.watchmanager.market.MarketScreens.await;
import static com.solvodor.watchmanager.market.MarketScreens.awaitCount;
import static com.solvodor.watchmanager.market.MarketScreens.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.TestSupport;

import java.io.InputStream;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppDetailFragmentTest {

    @Before
    public void setUp() throws Exception {
        MarketScreens.setUp();
    }

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    /** The app as the market lists it in its category. */
    static AppInfo listed(int category, String name) throws Exception {
        // Fetches the listing over a plain URL, outside the page, and parses it with the same
        // AppGetter.getAppList the app uses.
        InputStream in = new URL(AppGetter.getAppsWithTypeUrl("u", category, 1, 10)).openStream();
        String reply = new String(in.readAllBytes(), "UTF-8");
        in.close();
        for (AppInfo app : AppGetter.getAppList(reply)) {
            if (app.name.equals(name)) {
                return app;
            }
        }
        // A missing app fails the test at once with its name.
        throw new AssertionError(name + " not listed");
    }

    static AppActivity openApp(AppInfo app) {
        // The page gets its app only from the serialized "app" extra.
        return MarketScreens.open(AppActivity.class, new Intent().putExtra("app", app));
    }

    private static String text(AppActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void grade(AppActivity activity, int stars) {
        activity.findViewById(R.id.grade).performClick();
        // The grade dialog's view holds the RatingBar as its first child. Confirming with the
        // positive button sends the grade.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setRating(stars);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void theDetailShowsScreenshotsAndThreeRecommendedAppsAndAGradeChangesTheScore() throws Exception {
        AppInfo compass = listed(1, "Compass");
        // number counts grades, so one grade of 4 takes it from 0 to 1 and makes the average read
        // "4.0".
        assertEquals(0, compass.number);
        final AppActivity activity = openApp(compass);
        final LinearLayout images = (LinearLayout) activity.findViewById(R.id.image_layout);
        // Screenshots load in the background, so the test waits until both image views are added.
        await("screenshots", new MarketScreens.Until() {
            @Override
            public boolean done() {
                return images.getChildCount() == 2;
            }
        });
        assertEquals("North Star", text(activity, R.id.dev));
        assertEquals("Tools", text(activity, R.id.app_type));
        ListView recommended = (ListView) activity.findViewById(R.id.recommendAppList);
        awaitCount(recommended, 3);
        assertEquals("Flashlight", rowText(recommended, 0, R.id.name));

        grade(activity, 4);
        MarketScreens.awaitToast(R.string.grade_success);
        AppInfo graded = listed(1, "Compass");
        assertEquals(1, graded.number);
        assertEquals("4.0", graded.average);
    }

    @Test
    public void aRebuiltPageKeepsItsAppAndALeftPageTakesNoLateReply() throws Exception {
        Intent intent = new Intent().putExtra("app", listed(1, "Compass"));
        ActivityController<AppActivity> page = Robolectric.buildActivity(AppActivity.class, intent).setup();
        // After recreation the page shows the same app again, taken from the intent.
        page.recreate();
        assertEquals("Compass", text(page.get(), R.id.app_name));
        // This page is destroyed right after it is created. Idling for two seconds lets any reply
        // still on its way arrive, and the test passes only if the late reply leaves the destroyed
        // page alone.
        Robolectric.buildActivity(AppActivity.class, intent).create().destroy();
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void noStarsOrAnUnknownAppFailWithTheirMessages() throws Exception {
        AppInfo unknown = listed(1, "Compass");
        // Id 999 is not known to the server, so the download address lookup fails.
        unknown.id = 999;
        AppActivity activity = openApp(unknown);
        // Zero stars ends with the grade_failure toast.
        grade(activity, 0);
        MarketScreens.awaitToast(R.string.grade_failure);

        activity.findViewById(R.id.down).performClick();
        activity.findViewById(R.id.down).performClick(); // again while the address is asked for
        // The second click comes while the first address request is still open and leaves the
        // button on get_down_addr, until the request fails and shows get_down_error.
        assertEquals(activity.getString(R.string.get_down_addr), text(activity, R.id.down));
        MarketScreens.awaitText((TextView) activity.findViewById(R.id.down), R.string.get_down_error);
    }

    @Test
    public void aWaitingOrInstalledAppShowsSoAndTheDetailHearsWhenTheWatchUninstallsIt() throws Exception {
        AppInfo snake = listed(3, "Snake");
        AppInfo chess = listed(3, "Chess Clock");
        DownAppListInfoOperator operator = new DownAppListInfoOperator(RuntimeEnvironment.getApplication());
        // A saved row with finish "I" makes the button read installed. A row with "W" makes it
        // read wait_for_download.
        operator.save(new DownAppListInfo(snake.id, 100, snake.name, "", "u", "p", "I", null, snake.packageName));
        operator.save(new DownAppListInfo(chess.id, 0, chess.name, "", "u", "p", "W", null, chess.packageName));
        AppActivity waiting = openApp(chess);
        assertEquals(waiting.getString(R.string.wait_for_download), text(waiting, R.id.down));
        AppActivity activity = openApp(snake);
        assertEquals(activity.getString(R.string.installed), text(activity, R.id.down));
        // Clicking an installed app keeps the label and starts no DownloadService.
        activity.findViewById(R.id.down).performClick();
        assertEquals(activity.getString(R.string.installed), text(activity, R.id.down));
        assertNull(TestSupport.startedService(RuntimeEnvironment.getApplication(), DownloadService.class));
        // Setting the package's status to "Y" reaches the open page once the main looper idles,
        // and the button then reads complete.
        DownloadService.changeDownloadInfoStatus(activity, snake.packageName, "Y");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.complete), text(activity, R.id.down));
    }
}
