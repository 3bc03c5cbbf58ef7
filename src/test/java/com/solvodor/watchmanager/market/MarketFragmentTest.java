/*
 * Tests the market's home screen, MarketFragment hosted in FragmentActivity: the three list tabs
 * with their paging, the category tab and the header buttons. setUp starts the server and opens
 * the market under the tag info, whose best list shows first. tab clicks a tab button, runs the
 * main looper so the fragment switch takes effect, and returns that tab's list; nextStarted takes
 * the next activity the screen asked to start, so each call consumes one intent in order.
 */
package com.solvodor.watchmanager.market;

import static com.solvodor.watchmanager.market.MarketScreens.awaitCount;
import static com.solvodor.watchmanager.market.MarketScreens.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.ListFragment;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.solvodor.watchmanager.FragmentActivity;
import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.TestSupport;
import com.solvodor.watchmanager.account.PersonalFragment;

import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarketFragmentTest {

    private FragmentActivity market;

    @Before
    public void setUp() throws Exception {
        MarketScreens.setUp();
        market = MarketScreens.open(MarketFragment.class, "info");
    }

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    private ListView tab(int button, String tag) {
        market.findViewById(button).performClick();
        // Fragment transactions are committed through the main looper, so without this idle the
        // clicked tab's fragment may not be shown yet.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment fragment = market.getFragmentManager().findFragmentByTag(tag);
        assertTrue(tag + " shown", fragment.isVisible());
        return ((ListFragment) fragment).getListView();
    }

    private Intent nextStarted() {
        return shadowOf(market).getNextStartedActivity();
    }

    @Test
    public void theListTabsShowTheCatalogueByGradeDownloadsAndDatePageByPageEachAppOnce() throws Exception {
        // The best tab is shown on opening, so its list is read without a click.
        ListView best = ((ListFragment) market.getFragmentManager().findFragmentByTag("best")).getListView();
        awaitCount(best, 10);
        assertEquals("Step Counter", rowText(best, 0, R.id.name));
        assertEquals("Score 4.8", rowText(best, 0, R.id.score));
        assertEquals(market.getString(R.string.download_file), rowText(best, 0, R.id.down));
        // graded down between the pages, the 10th app comes again on page 2 and keeps one row
        AppInfo tenth = (AppInfo) best.getAdapter().getItem(9);
        for (int i = 0; i < 10; i++) {
            // Ten grades of 1 sent straight to the server for the tenth app; opening and closing
            // the stream is enough to make the request.
            new URL(AppGetter.getGradeAppUrl(tenth.id, 1, "guest")).openStream().close();
        }
        MarketScreens.scrollToEnd(best);
        // Eleven rows after the second page: the tenth app, listed again on page 2, must not get a
        // second row.
        awaitCount(best, 11);

        ListView ranking = tab(R.id.ranking, "down");
        awaitCount(ranking, 10);
        assertEquals("Step Counter", rowText(ranking, 0, R.id.name));
        // startsWith, as the download count text carries more after the number.
        assertTrue(rowText(ranking, 0, R.id.down_count).startsWith("120.5"));
        // Switching tabs hides the previous fragment rather than removing it.
        assertTrue(market.getFragmentManager().findFragmentByTag("best").isHidden());
        ListView news = tab(R.id.news, "new");
        awaitCount(news, 10);
        assertEquals("2048 Tiles", rowText(news, 0, R.id.name));

        news.performItemClick(news.getChildAt(0), 0, 0);
        Intent detail = nextStarted();
        assertEquals(AppActivity.class.getName(), detail.getComponent().getClassName());
        // The first row of the new tab is app 303, passed whole to AppActivity as the serializable
        // extra app.
        assertEquals(303, ((AppInfo) detail.getSerializableExtra("app")).id);
    }

    @Test
    public void aRebuiltMarketKeepsEachTabsList() throws Exception {
        Intent intent = new Intent().putExtra("fragment", MarketFragment.class.getName()).putExtra("tag", "info");
        // recreate destroys and rebuilds the activity, so the best list must be back with its ten
        // rows in the new instance.
        Activity rebuilt = Robolectric.buildActivity(FragmentActivity.class, intent).setup().recreate().get();
        ListView best = ((ListFragment) rebuilt.getFragmentManager().findFragmentByTag("best")).getListView();
        awaitCount(best, 10);
        assertEquals("Step Counter", rowText(best, 0, R.id.name));
    }

    @Test
    public void theCategoryTabOpensTheAppsOfTheChosenCategory() throws Exception {
        ListView categories = tab(R.id.category, "category");
        awaitCount(categories, 3);
        assertEquals("Health", rowText(categories, 1, android.R.id.text1));
        // A null view is enough here; position 1 is the Health row checked above.
        categories.performItemClick(null, 1, 1);
        Intent intent = nextStarted();
        assertEquals(CategoryActivity.class.getName(), intent.getComponent().getClassName());

        // The category screen is built from the captured intent, so it gets exactly the extras the
        // market put on it.
        Activity category = MarketScreens.open(CategoryActivity.class, intent);
        assertEquals("Health", ((TextView) category.findViewById(R.id.title)).getText().toString());
        ListView apps = ((ListFragment) category.getFragmentManager().findFragmentByTag("app_list")).getListView();
        awaitCount(apps, 4);
        // All four apps of the category show Health as their type.
        for (int i = 0; i < 4; i++) {
            assertEquals("Health", rowText(apps, i, R.id.type));
        }
    }

    @Test
    public void theAccountSearchAndDownloadButtonsOpenTheirScreens() {
        market.findViewById(R.id.account).performClick();
        assertEquals(PersonalFragment.class.getName(), nextStarted().getStringExtra("fragment"));
        market.findViewById(R.id.app_search).performClick();
        Intent search = nextStarted();
        assertEquals(AppSearchFragment.class.getName(), search.getStringExtra("fragment"));
        assertEquals("search", search.getStringExtra("tag"));
        market.findViewById(R.id.circleButton1).performClick();
        assertEquals(DownloadActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
