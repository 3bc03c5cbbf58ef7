/*
 * Checks WatchManagerActivity's first launch. With no home fragment yet, it shows a four-page
 * ViewPager with a LineIterator of four dots that follow the selected page. Moving to the last
 * page and clicking its visible start view adds Metro2Fragment under the tag "metro2". A later
 * launch in the same test opens that home directly, with no fragment under the "mavigation" tag.
 */
package com.solvodor.watchmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.solvodor.watchmanager.view.LineIterator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WatchManagerActivityTest {

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH,
                android.Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    private static WatchManagerActivity launch() {
        WatchManagerActivity activity = Robolectric.buildActivity(WatchManagerActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Returns the drawable resource the dot at the given index was created from, which tells the
     * selected dot from the others.
     */
    private static int dotRes(LineIterator iterator, int index) {
        return shadowOf(((ImageView) iterator.getChildAt(index)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void firstLaunchWalksThroughThenLaterLaunchesOpenTheHome() {
        WatchManagerActivity activity = launch();
        assertNull(activity.getFragmentManager().findFragmentByTag("metro2"));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.loginViewGroup1);
        LineIterator iterator = (LineIterator) activity.findViewById(R.id.iterator);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, iterator.getChildCount());
        assertEquals(R.drawable.ic_dot_sel, dotRes(iterator, 0));

        // Pages are selected one at a time without smooth scrolling, with an idle after each so
        // the dot update runs. Dot 3 ends selected and dot 0 plain.
        for (int page = 1; page < 4; page++) {
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(R.drawable.ic_dot_sel, dotRes(iterator, 3));
        assertEquals(R.drawable.ic_dot, dotRes(iterator, 0));
        // Only the shown page and its neighbour stay in the pager; the pages left behind are removed.
        assertEquals(2, pager.getChildCount());

        // The pager holds more than one page, so the start view is chosen by visibility rather
        // than by child index. The last visible one found is kept.
        View start = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View candidate = pager.getChildAt(i).findViewById(R.id.start);
            if (candidate.getVisibility() == View.VISIBLE) {
                start = candidate;
            }
        }
        start.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getFragmentManager().findFragmentByTag("metro2") instanceof Metro2Fragment);

        // This launch runs before tearDown, so whatever the first launch recorded when start was
        // clicked is still in place.
        WatchManagerActivity again = launch();
        assertTrue(again.getFragmentManager().findFragmentByTag("metro2") instanceof Metro2Fragment);
        assertNull(again.getFragmentManager().findFragmentByTag("mavigation"));
    }
}
