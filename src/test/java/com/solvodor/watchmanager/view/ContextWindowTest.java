/*
 * Builds a ContextMenuView with four entries, shows it in a ContextWindow popup over an activity,
 * and checks which entries become rows and which ids the selection listener receives. Only the
 * entries with text become rows. A row that is disabled afterwards no longer reports taps. The tap
 * helper fakes a finger press and then drains the main looper, so that handling posted by the
 * click runs before the asserts.
 */
package com.solvodor.watchmanager.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContextWindowTest {

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    /**
     * Sends a down and an up at (2, 2), inside the row, 50 ms apart, then idles the main looper so
     * that any click work posted to it has run by the time the caller asserts.
     */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 2, 2, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void popupListsItemsAndReportsTheTappedIdButNotADisabledOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContextMenuView menuView = new ContextMenuView(activity);
        menuView.add(5, "Copy");
        menuView.add(7, R.string.app_name);
        // A string resource of 0 and a null text are expected to add no row; only two children
        // exist once the popup is shown.
        menuView.add(8, 0);
        menuView.add(9, (CharSequence) null);
        final List<Integer> chosen = new ArrayList<Integer>();
        ContextWindow window = new ContextWindow(menuView);
        window.setOnMenuItemSelectedListener(new ContextMenuView.OnMenuItemSelectedListener() {
            @Override
            public void onItemSelected(int id) {
                chosen.add(id);
            }
        });
        // Anchors the popup to the activity's decor view; idling the looper lets the popup attach
        // before the checks.
        window.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(window.isShowing());
        assertEquals(R.style.anim_pop_win, window.getAnimationStyle());
        assertEquals(2, menuView.getChildCount());
        assertEquals("Copy", ((TextView) menuView.getChildAt(0)).getText().toString());
        // R.string.app_name resolves to Watch Manager in the test resources.
        assertEquals("Watch Manager", ((TextView) menuView.getChildAt(1)).getText().toString());

        // Tapping the second row and then the first yields 7 and then 5, so the listener gets the
        // id passed to add, not the row index.
        tap(menuView.getChildAt(1));
        tap(menuView.getChildAt(0));
        // The first argument acts as a row position: position 1 is the row with id 7, and position
        // 5 is past the two rows and is expected not to throw.
        menuView.setItemEnabled(1, false);
        menuView.setItemEnabled(5, false);
        tap(menuView.getChildAt(1));
        // Only the two taps made before disabling are reported; the tap on the disabled row adds
        // nothing.
        assertEquals(2, chosen.size());
        assertEquals(7, (int) chosen.get(0));
        assertEquals(5, (int) chosen.get(1));
    }
}
