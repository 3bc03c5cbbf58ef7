/*
 * Helpers shared by the market tests. Work posted to Robolectric's main looper runs only when the
 * test idles it, so await alternates idling with 10 ms sleeps until a condition holds, and fails
 * once 15 s have passed. awaitToast, awaitText and awaitCount are conditions built on await; open
 * builds an activity through its full start-up; rowText and scrollToEnd read and drive list views.
 */
package com.solvodor.watchmanager.market;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvodor.standin.server.StandInServer;
import com.solvodor.watchmanager.FragmentActivity;

import java.lang.reflect.Field;
import java.util.Locale;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Drives the market screens in tests: opens them and lets the main thread run until a reply is in. */
public final class MarketScreens {

    /** A state the screen reaches once a reply has come. */
    public abstract static class Until {
        /**
         * Polled on the test thread after each idle of the main looper.
         */
        public abstract boolean done();
    }

    private MarketScreens() {
    }

    /** The stand-in server, English (locale code 1), Bluetooth on. */
    public static void setUp() throws Exception {
        StandInServer.start();
        // Fixes the default locale to US so server replies and formatted text do not depend on the
        // machine running the tests.
        Locale.setDefault(Locale.US);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static FragmentActivity open(Class<?> fragment, String tag) {
        // FragmentActivity is given the fragment's class name and tag as extras; tests find the
        // fragment again by that tag.
        return open(FragmentActivity.class, new Intent().putExtra("fragment", fragment.getName()).putExtra("tag", tag));
    }

    public static void await(String what, Until until) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        // One idle before the first check, so work already posted counts and a condition that
        // already holds returns at once.
        shadowOf(Looper.getMainLooper()).idle();
        while (!until.done()) {
            // Fails with the given description once the 15 s deadline has passed.
            assertTrue("waited in vain: " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void awaitToast(int text) throws InterruptedException {
        final String wanted = RuntimeEnvironment.getApplication().getString(text);
        await(wanted, new Until() {
            @Override
            public boolean done() {
                return wanted.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    public static void awaitText(final TextView view, int text) throws InterruptedException {
        final String wanted = view.getContext().getString(text);
        await(wanted, new Until() {
            @Override
            public boolean done() {
                return wanted.equals(view.getText().toString());
            }
        });
    }

    public static void awaitCount(final ListView list, final int count) throws InterruptedException {
        await(count + " rows", new Until() {
            @Override
            public boolean done() {
                // The adapter is null until the list is first filled; the count must equal the
                // wanted number, not merely reach it.
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
    }

    /** The text of a view in the list's row at position. */
    public static String rowText(ListView list, int position, int id) {
        // A null convert view makes the adapter build a fresh row, so any position can be read, on
        // screen or not.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The user scrolls to the end of the list and lets it rest there. */
    public static void scrollToEnd(ListView list) throws Exception {
        // The list's scroll listener has no public getter, so it is read from AbsListView's
        // private field by reflection.
        Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
        field.setAccessible(true);
        AbsListView.OnScrollListener listener = (AbsListView.OnScrollListener) field.get(list);
        int count = list.getAdapter().getCount();
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // First visible row count minus 2, two rows visible, count in all, e.g. 8, 2 and 10: the
        // last rows are in view, after the idle state was reported.
        listener.onScroll(list, count - 2, 2, count);
    }
}
