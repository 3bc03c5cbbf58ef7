/*
 * Drives AppSearchFragment against the market server. The page loads six recommended terms, and
 * clicking a term runs its search. Typing offers suggestions from the server, and the search
 * button searches the box's text. Pressing it again with the same text replaces the results with
 * the first page instead of adding to them. Clicking a result starts an activity carrying its
 * AppInfo, and a direct AppGetter.searchApp gives the same first hit.
 */
package com.solvodor.watchmanager.market;

import static com.solvodor.watchmanager.market.MarketScreens.await;
import static com.solvodor.watchmanager.market.MarketScreens.awaitCount;
import static com.solvodor.watchmanager.market.MarketScreens.rowText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;

import com.solvodor.watchmanager.FragmentActivity;
import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppSearchFragmentTest {

    @Before
    public void setUp() throws Exception {
        MarketScreens.setUp();
    }

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    @Test
    public void termsSuggestionsAndEveryPressGivesItsKeywordsFirstPageOfResults() throws Exception {
        FragmentActivity activity = MarketScreens.open(AppSearchFragment.class, "search");
        final GridView terms = (GridView) activity.findViewById(R.id.recommendGV);
        await("recommended terms", new MarketScreens.Until() {
            @Override
            public boolean done() {
                // The adapter exists only after the terms arrive, so it is checked for null first.
                return terms.getAdapter() != null && terms.getAdapter().getCount() == 6;
            }
        });
        ListView results = (ListView) activity.findViewById(android.R.id.list);
        // The row view is built from the adapter and passed as the clicked view. Term 0 gives one
        // result.
        terms.performItemClick(terms.getAdapter().getView(0, null, terms), 0, 0);
        awaitCount(results, 1);
        assertEquals("Step Counter", rowText(results, 0, R.id.name));

        final AutoCompleteTextView box = (AutoCompleteTextView) activity.findViewById(R.id.autoCompleteTextView1);
        // Typing "s" brings four suggestions from the server.
        box.setText("s");
        await("suggestions", new MarketScreens.Until() {
            @Override
            public boolean done() {
                return box.getAdapter() != null && box.getAdapter().getCount() == 4;
            }
        });
        assertEquals("Sleep Tracker", box.getAdapter().getItem(2));

        box.setText("clock");
        activity.findViewById(R.id.button1).performClick();
        awaitCount(results, 2);
        assertEquals("World Clock", rowText(results, 0, R.id.name));
        // An array, so the anonymous observer can change the count.
        final int[] replies = {0};
        results.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                replies[0]++;
            }
        });
        // Pressing again with the same text waits for a reply, after which there are still 2 rows,
        // not 4.
        activity.findViewById(R.id.button1).performClick();
        await("the same search again", new MarketScreens.Until() {
            @Override
            public boolean done() {
                return replies[0] > 0;
            }
        });
        assertEquals(2, results.getAdapter().getCount());

        box.setText("chess clock");
        activity.findViewById(R.id.button1).performClick();
        awaitCount(results, 1);
        // Clicking the only result starts an activity with that app in the "app" extra.
        results.performItemClick(null, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("Chess Clock", ((AppInfo) intent.getSerializableExtra("app")).name);
        // Checks the same search through AppGetter directly, outside the page.
        assertEquals("Chess Clock", AppGetter.getIstance(activity).searchApp("u", "chess clock", 1, 10).get(0).name);
    }
}
