/*
 * Tests MetroFragment's tile screen: how the tiles sit in the four-column SpanContainer, the
 * weather tile's flip, the OTA tile showing a new version on a broadcast, and what tapping a tile
 * does. setUp enables Bluetooth and stores one weather record through WeatherOperator before the
 * activity is built, so the weather tile has data when it is laid out; it then keeps the fragment
 * and the container. tile finds a tile by the id held in its MetroInfo tag.
 */
package com.solvodor.watchmanager.metro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.solvodor.watchmanager.FragmentActivity;
import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.TestSupport;
import com.solvodor.watchmanager.ota.UpdateInfo;
import com.solvodor.watchmanager.ota.UpdateUtils;
import com.solvodor.watchmanager.view.SpanContainer;
import com.solvodor.watchmanager.weather.WeatherInfo;
import com.solvodor.watchmanager.weather.WeatherOperator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MetroFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private FragmentActivity activity;
    private MetroFragment fragment;
    private SpanContainer container;

    @Before
    public void setUp() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        WeatherInfo today = new WeatherInfo();
        today.city = "Lisbon";
        today.woeid = "742676";
        today.date = "13 Dec 2026";
        today.dayOfWeek = "Sun";
        today.weather = "Sunny";
        today.weatherCode = "32";
        today.tempUnit = "c";
        // With these limits the tile's temperature text must read 12~21 followed by the centigrade
        // unit.
        today.minimumTemp = 12;
        today.maximumTemp = 21;
        today.currentTemp = 18;
        // Index 0 marks this record as today's, the one the weather tile shows.
        today.dayIndex = 0;
        new WeatherOperator(app).insert(today);

        activity = Robolectric.buildActivity(FragmentActivity.class,
                new Intent().putExtra("fragment", MetroFragment.class.getName()).putExtra("tag", "metro"))
                .setup().visible().get();
        // Runs work the fragment posted while starting, so the tiles are in the container before a
        // test looks.
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (MetroFragment) activity.getFragmentManager().findFragmentByTag("metro");
        container = (SpanContainer) activity.findViewById(R.id.metro_container);
    }

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    private MetroView tile(int id) {
        for (int i = 0; i < container.getChildCount(); i++) {
            MetroView view = (MetroView) container.getChildAt(i);
            if (view.getTag().getId() == id) {
                return view;
            }
        }
        // A missing tile fails the test with its id instead of returning null.
        throw new AssertionError("no tile " + id);
    }

    @Test
    public void tilesFillTheFourColumnGridWithoutOverlap() throws Exception {
        assertEquals(MetroInfoParser.getFirstLoadInfos(app).size(), container.getChildCount());
        // Four columns by 40 rows; each tile marks its cells, so a cell marked twice means
        // overlap, and a tile reaching past row 39 fails with an index error.
        boolean[][] used = new boolean[4][40];
        for (int i = 0; i < container.getChildCount(); i++) {
            MetroInfo info = ((MetroView) container.getChildAt(i)).getTag();
            // Column plus span may not pass 4: column 2 with span 2 fits, column 3 with span 2
            // does not.
            assertTrue(info.column + info.getColumnSpan() <= 4);
            for (int c = info.column; c < info.column + info.getColumnSpan(); c++) {
                for (int r = info.row; r < info.row + info.getRowSpan(); r++) {
                    assertFalse(used[c][r]);
                    used[c][r] = true;
                }
            }
        }
        MetroInfo first = tile(R.id.watch_theme).getTag();
        assertEquals(0, first.column);
        assertEquals(0, first.row);
        assertEquals(2, tile(R.id.contact).getTag().row);
    }

    @Test
    public void weatherTileShowsTodayOnItsBackAndFlips() {
        MetroView weather = tile(R.id.weather);
        // Two children: the front face and the back that shows today's weather.
        assertEquals(2, weather.getChildCount());
        assertEquals("Lisbon", ((TextView) weather.findViewById(R.id.city)).getText().toString());
        assertEquals("12~21" + app.getString(R.string.centigrade),
                ((TextView) weather.findViewById(R.id.temps)).getText().toString());
        assertEquals(0, weather.getDisplayedChild());
        // Idling through 10.5 s of clock time runs the flip posted for that span, so the shown
        // child moves from 0 to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10500));
        assertEquals(1, weather.getDisplayedChild());
    }

    @Test
    public void otaTileShowsANewVersionAndNeedsTheWatch() {
        MetroView ota = tile(R.id.ota);
        UpdateInfo info = new UpdateInfo();
        info.version_from = "1.0";
        info.version_to = "1.2";
        // The update info is stored before the broadcast, so the tile finds the new version when
        // it builds its back.
        UpdateUtils.setUpdateInfo(app, false, info);
        app.sendBroadcast(new Intent("com.solvodor.action.HAS_NEW_OTA").putExtra("setoppsiteview", true));
        shadowOf(Looper.getMainLooper()).idle();
        // A true flag adds the back face with the target version; a false flag takes it away,
        // leaving one child.
        assertEquals(2, ota.getChildCount());
        assertEquals("1.2", ((TextView) ota.findViewById(R.id.to_version)).getText().toString());

        app.sendBroadcast(new Intent("com.solvodor.action.HAS_NEW_OTA").putExtra("setoppsiteview", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ota.getChildCount());

        // No watch is linked in this test, so tapping the OTA tile only shows the connect tip as a
        // toast.
        fragment.onItemClick(container, ota, 0, 0);
        assertEquals(app.getString(R.string.conectstate_tip), ShadowToast.getTextOfLatestToast());
        fragment.onItemClick(container, tile(R.id.weather), 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // The weather tile opens FragmentActivity with WeatherPagerFragment named in the fragment
        // extra.
        assertEquals("com.solvodor.watchmanager.weather.WeatherPagerFragment", opened.getStringExtra("fragment"));
    }

    @Test
    public void removedTileStopsFlippingUntilItIsBack() {
        MetroView weather = tile(R.id.weather);
        // Off the screen the tile does not flip; added back, it flips again within the next 10.5
        // s.
        container.removeView(weather);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10500));
        assertEquals(0, weather.getDisplayedChild());
        container.addView(weather);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10500));
        assertEquals(1, weather.getDisplayedChild());
    }
}
