/*
 * Opens MainFragment inside FragmentActivity with Bluetooth on and checks its grid and its menu
 * list. It checks the item counts and the connecting title, and which fragment each item opens. It
 * checks the connection tip toast shown for an item that needs a watch. It then checks unbonding,
 * which drops the connection and starts WatchManagerActivity. Items are found by their title text,
 * not by position, and each click is read back as the "fragment" extra of the next started
 * activity.
 */
package com.solvodor.watchmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solvodor.iwds.StandInWatch;
import com.solvodor.watchmanager.file.FileManagerFragment;
import com.solvodor.watchmanager.settings.SettingsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private FragmentActivity activity;

    @Before
    public void setUp() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        activity = Robolectric.buildActivity(FragmentActivity.class,
                new Intent().putExtra("fragment", MainFragment.class.getName())).setup().visible().get();
        // Idling the main looper runs the work posted during setup, so the views hold their first
        // state before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    /**
     * Returns the fragment class name that the clicked item starts, or null when it starts no
     * activity; an unknown title fails the test. Each row view is built fresh from the adapter,
     * and its title view is compared with the string resource.
     */
    private String click(AdapterView<?> list, int titleRes) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView title = (TextView) list.getAdapter().getView(i, null, list).findViewById(android.R.id.title);
            if (title.getText().toString().equals(app.getString(titleRes))) {
                // The position is passed as both the position and the id of the click.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                Intent intent = shadowOf(activity).getNextStartedActivity();
                return intent == null ? null : intent.getStringExtra("fragment");
            }
        }
        throw new AssertionError("no item " + app.getString(titleRes));
    }

    @Test
    public void gridAndListShowTheirItemsAndOpenTheirScreens() throws Exception {
        AdapterView<?> grid = (AdapterView<?>) activity.findViewById(R.id.gridView1);
        AdapterView<?> menu = (AdapterView<?>) activity.findViewById(R.id.content);
        assertEquals(8, grid.getAdapter().getCount());
        assertEquals(3, menu.getAdapter().getCount());
        assertEquals(app.getString(R.string.label_connecting),
                ((TextView) activity.findViewById(android.R.id.title)).getText().toString());

        assertEquals(FileManagerFragment.class.getName(), click(grid, R.string.file_manager));
        assertEquals(SettingsFragment.class.getName(), click(menu, R.string.setting));
        assertEquals(FileManagerFragment.class.getName(), click(menu, R.string.file_manager));
        // With no watch linked, system updates starts nothing and only the connection tip toast
        // appears.
        assertNull(click(grid, R.string.system_updates));
        assertEquals(app.getString(R.string.conectstate_tip), ShadowToast.getTextOfLatestToast());

        // Linking up and idling lets the connected state reach the fragment before unbond is
        // tried.
        StandInWatch.get().linkUp(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(click(menu, R.string.unbond));
        // Confirming the dialog starts the unbond, which completes off the main thread.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Polls isBonded every 50 ms for at most 100 rounds, about five seconds. It then waits 100
        // ms more and idles, so results posted to the main thread run before the assertions.
        for (int i = 0; i < 100 && StandInWatch.get().isBonded(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(StandInWatch.get().isConnected());
        assertEquals(WatchManagerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
