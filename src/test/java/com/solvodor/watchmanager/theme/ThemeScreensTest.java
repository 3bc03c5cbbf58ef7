/*
 * Tests the theme screens against StandInServer, started in setUp, which serves the theme list,
 * icons and zips. Going by the asserts, the server serves three themes, the first named "Ocean",
 * and its zip for theme 1 matches stubs/data/theme/1.zip. Loading runs off the main thread, so
 * until polls a condition while idling the main looper. row seeds database rows in locale 1 with a
 * chosen download status, and zip gives the path where a theme's download is kept. Tests cover the
 * online grid, its error and refresh states, icon binding on reused cells, the preview download, a
 * refused address, and the local list of downloaded themes.
 */
package com.solvodor.watchmanager.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvodor.iwds.StandInWatch;
import com.solvodor.standin.server.StandInServer;
import com.solvodor.watchmanager.FragmentActivity;
import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.TestSupport;
import com.solvodor.watchmanager.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThemeScreensTest {

    private Application app;
    private ThemeDbOperation db;

    /**
     * A condition for until to poll; the tests implement it with anonymous classes.
     */
    private abstract static class Until {
        abstract boolean done();
    }

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        db = new ThemeDbOperation(app);
    }

    @After
    public void tearDown() {
        // One test points the server's data at a temporary directory through this property;
        // clearing it keeps later tests on the default data.
        System.clearProperty("standin.data");
        TestSupport.resetSingletons();
    }

    private static void until(Until until) throws InterruptedException {
        // Up to 200 rounds of 25 ms, about five seconds. Each round idles the main looper so
        // callbacks posted from worker threads run.
        for (int i = 0; i < 200 && !until.done(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // A last idle and assert turn a timeout into a test failure instead of a silent return.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(until.done());
    }

    private View openThemes() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class, new Intent()
                .putExtra("fragment", ThemeFragment.class.getName())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getWindow().getDecorView();
    }

    private static String hint(GridView grid, int position) {
        return ((TextView) grid.getChildAt(position).findViewById(R.id.gridview_hint)).getText().toString();
    }

    private ThemePreViewInfo row(long id, int status) {
        ThemePreViewInfo info = new ThemePreViewInfo();
        info.setId(id);
        info.setLocale(1);
        info.setName("theme " + id);
        info.setIcon("http://203.0.113.10:8810/v1/theme/icon/" + id + ".png");
        db.insertThemeConstant(info);
        // The status is written through a separate updateThemeDownloadStatus call after the
        // insert.
        info.setDownloadStatus(status);
        db.updateThemeDownloadStatus(info);
        return info;
    }

    private static File zip(long id) {
        return new File(Environment.getExternalStorageDirectory(), "Download/.amazingtheme/" + id + ".zip");
    }

    @Test
    public void onlineThemesShowTheServerListWithIconsAndEachRowsStatus() throws Exception {
        // Themes 2 and 3 get stored statuses before the server list arrives, so the grid shows
        // each row's own status hint.
        row(2, ThemeDbOperation.DOWNLOAD_STATUS.DOWNLOADING.ordinal());
        row(3, ThemeDbOperation.DOWNLOAD_STATUS.NETWORK_ERROR.ordinal());
        final View root = openThemes();
        final GridView grid = (GridView) root.findViewById(R.id.networkGrid);
        until(new Until() {
            boolean done() {
                // Waits for three items, three built cells and the first icon, since the icon
                // arrives later than the list.
                return grid.getAdapter().getCount() == 3 && grid.getChildCount() == 3
                        && ((ThemePreViewInfo) grid.getAdapter().getItem(0)).pic != null;
            }
        });
        // The progress view is taken out of the layout once the list has loaded.
        assertNull(root.findViewById(R.id.progressUtils));
        assertEquals("Ocean", ((TextView) grid.getChildAt(0).findViewById(R.id.gridview_text)).getText());
        assertEquals(48, ((ThemePreViewInfo) grid.getAdapter().getItem(0)).pic.getWidth());
        assertEquals(app.getString(R.string.downloadtheme), hint(grid, 0));
        assertEquals(app.getString(R.string.downloading), hint(grid, 1));
        assertEquals(app.getString(R.string.download_error), hint(grid, 2));
        // Loading the list also stores the server's data for theme 1 in locale 1, with download
        // status 0.
        ThemePreViewInfo stored = db.queryThemeConstantPreView(1, 1);
        assertEquals("Blue Works", stored.getDev());
        assertEquals(0, stored.getDownloadStatus());
    }

    @Test
    public void aFailedOrEmptyListShowsTheErrorAndRefreshLoadsItAgain() throws Exception {
        File data = Files.createTempDirectory("data").toFile();
        // Points the server at an empty data directory, so the list fails and only the refresh
        // view shows, with no toast.
        System.setProperty("standin.data", data.getPath());
        final View root = openThemes();
        until(new Until() {
            boolean done() {
                return root.findViewById(R.id.refresh).getVisibility() == View.VISIBLE;
            }
        });
        assertNull(ShadowToast.getLatestToast());

        // With an empty theme folder the list comes back empty, which shows the network_error
        // toast and keeps refresh visible.
        new File(data, "theme").mkdir();
        root.findViewById(R.id.refresh).performClick();
        until(new Until() {
            boolean done() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, root.findViewById(R.id.refresh).getVisibility());

        // Clearing the property restores the server's data, so the next refresh loads all three
        // themes.
        System.clearProperty("standin.data");
        root.findViewById(R.id.refresh).performClick();
        until(new Until() {
            boolean done() {
                return root.findViewById(R.id.progressUtils) == null;
            }
        });
        assertEquals(3, ((GridView) root.findViewById(R.id.networkGrid)).getAdapter().getCount());
    }

    @Test
    public void aLateIconGoesToItsOwnThemeAndToTheRowOnlyWhileItShowsThatTheme() throws Exception {
        final ThemePreViewInfo first = row(1, 0), second = row(2, 0), third = row(3, 0);
        List<ThemePreViewInfo> themes = new ArrayList<ThemePreViewInfo>(Arrays.asList(first, second, third));
        // The adapter is driven directly, with no grid layout, so getView's cell reuse can be
        // controlled.
        NetworkGridViewAdapter adapter = new NetworkGridViewAdapter(app, 720, 1280);
        adapter.setThemeList(themes);
        GridView parent = new GridView(app);
        // The cell first shows theme 2. Removing theme 1 shifts theme 3 into position 1, and the
        // same cell is bound again.
        View cell = adapter.getView(1, null, parent);
        themes.remove(0);
        adapter.getView(1, cell, parent);
        until(new Until() {
            boolean done() {
                return second.pic != null && third.pic != null;
            }
        });
        ImageView icon = (ImageView) cell.findViewById(R.id.gridview_img);
        // Once both icons have loaded, the reused cell must show theme 3's icon even if theme 2's
        // arrives later. Theme 2's icon is still kept on its own info.
        assertSame(third.pic, ((BitmapDrawable) icon.getDrawable()).getBitmap());
    }

    @Test
    public void previewDownloadsTheZipAndSendsItToTheWatch() throws Exception {
        final View root = openThemes();
        final GridView grid = (GridView) root.findViewById(R.id.networkGrid);
        until(new Until() {
            boolean done() {
                return grid.getChildCount() == 3 && ((ThemePreViewInfo) grid.getAdapter().getItem(0)).pic != null;
            }
        });
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Clicking the first theme starts the preview with its id and the already loaded icon.
        assertEquals(1L, intent.getLongExtra("id", -1));
        assertTrue(intent.getParcelableExtra("pic") instanceof Bitmap);

        Activity preview = Robolectric.buildActivity(ThemePreviewActivity.class, intent).setup().get();
        final View view = preview.getWindow().getDecorView();
        assertEquals("Ocean", ((TextView) view.findViewById(R.id.theme_name_tvw)).getText());
        // Before the download the preview shows a single image, and the local buttons are hidden.
        assertEquals(1, ((LinearLayout) view.findViewById(R.id.previewLinear)).getChildCount());
        assertEquals(View.GONE, view.findViewById(R.id.localButtonLayout).getVisibility());

        view.findViewById(R.id.downLoadButton).performClick();
        until(new Until() {
            boolean done() {
                return view.findViewById(R.id.localButtonLayout).getVisibility() == View.VISIBLE;
            }
        });
        ThemePreViewInfo stored = db.queryThemeConstantPreView(1, 1);
        assertEquals(ThemeDbOperation.DOWNLOAD_STATUS.TO_WATCH.ordinal(), stored.getDownloadStatus());
        // The saved zip is the served file. Its md5, size and two image URLs are recorded, which
        // makes the preview show two images and full progress.
        assertEquals(new File("stubs/data/theme/1.zip").length(), zip(1).length());
        assertEquals(Utils.getFileMD5(zip(1)), stored.getMd5file());
        assertEquals(zip(1).length(), stored.getSize());
        assertEquals(2, stored.getImages().size());
        assertEquals(2, ((LinearLayout) view.findViewById(R.id.previewLinear)).getChildCount());
        assertEquals(100, ((android.widget.ProgressBar) view.findViewById(R.id.progressBar)).getProgress());

        StandInWatch.get().linkUp(app);
        shadowOf(Looper.getMainLooper()).idle();
        // Pushing needs the link up; the zip file itself is what the watch receives on
        // FileModel.UUID.
        view.findViewById(R.id.push).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(zip(1), StandInWatch.get().received(FileModel.UUID).get(0));
        assertEquals(app.getString(R.string.appliy_theme), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAddressTheServerRefusesMarksTheDownloadFailed() throws Exception {
        // Theme 9 is unknown to the server, so asking for its download address fails.
        row(9, 0);
        Activity preview = Robolectric.buildActivity(ThemePreviewActivity.class,
                new Intent(app, ThemePreviewActivity.class).putExtra("id", 9L)).setup().get();
        final TextView button = (TextView) preview.findViewById(R.id.downLoadButton);
        button.performClick();
        // The button is disabled while the request runs and enabled again once it fails.
        assertFalse(button.isEnabled());
        until(new Until() {
            boolean done() {
                return button.isEnabled();
            }
        });
        assertEquals(app.getString(R.string.download_error), button.getText().toString());
        // The failure is stored as NO_DOWNLOAD_GET_ADDR_FAILSE, and no zip is left behind.
        assertEquals(ThemeDbOperation.DOWNLOAD_STATUS.NO_DOWNLOAD_GET_ADDR_FAILSE.ordinal(),
                db.queryThemeConstantPreView(9, 1).getDownloadStatus());
        assertFalse(zip(9).exists());
    }

    @Test
    public void downloadedThemesKeepOnlyIntactZipsAndOfferSendAndDelete() throws Exception {
        // Theme 1 has an intact zip whose md5 matches its record. Theme 2 has no zip, and theme
        // 3's zip does not match the md5 stored for it.
        zip(1).getParentFile().mkdirs();
        Files.copy(new File("stubs/data/theme/1.zip").toPath(), zip(1).toPath());
        ThemePreViewInfo kept = row(1, ThemeDbOperation.DOWNLOAD_STATUS.TO_WATCH.ordinal());
        kept.setMd5file(Utils.getFileMD5(zip(1)));
        db.updateThemeConstantRecord(kept);
        row(2, ThemeDbOperation.DOWNLOAD_STATUS.TO_WATCH.ordinal());
        ThemePreViewInfo altered = row(3, ThemeDbOperation.DOWNLOAD_STATUS.TO_WATCH.ordinal());
        altered.setMd5file(Utils.getFileMD5(zip(1)));
        db.updateThemeConstantRecord(altered);
        FileOutputStream out = new FileOutputStream(zip(3));
        out.write("not the theme".getBytes());
        out.close();

        View root = openThemes();
        ViewPager pager = (ViewPager) root.findViewById(R.id.id_viewpager);
        root.findViewById(R.id.networkTvw).performClick();
        // The network tab moves the pager to page 1, and the local tab moves it back to page 0.
        assertEquals(1, pager.getCurrentItem());
        root.findViewById(R.id.localTvw).performClick();
        assertEquals(0, pager.getCurrentItem());
        GridView grid = (GridView) root.findViewById(R.id.theme_gridView);
        // Only theme 1 is listed. After opening the screen the database also holds just one theme
        // with a status, so the other two records were reset.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(View.GONE, root.findViewById(R.id.localProgressLinear).getVisibility());
        assertEquals(1, db.queryThemeConstantId().size());
        assertEquals(1L, db.queryThemeConstantId().get(0).getId());

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(1L, intent.getLongExtra("id", -1));
        assertTrue(intent.getBooleanExtra("isLocal", false));
        Activity preview = Robolectric.buildActivity(ThemePreviewActivity.class, intent).setup().get();
        assertEquals("theme 1", ((TextView) preview.findViewById(R.id.local_name_tvw)).getText());

        preview.findViewById(R.id.transfer_btn).performClick();
        // Before the link is up, sending shows channel_unavailable and puts nothing on
        // FileModel.UUID.
        assertEquals(app.getString(R.string.channel_unavailable), ShadowToast.getTextOfLatestToast());
        assertTrue(StandInWatch.get().received(FileModel.UUID).isEmpty());
        StandInWatch.get().linkUp(app);
        shadowOf(Looper.getMainLooper()).idle();
        preview.findViewById(R.id.transfer_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(zip(1), StandInWatch.get().received(FileModel.UUID).get(0));

        // Cancel deletes the zip, resets the theme's status to 0 and closes the preview. The local
        // list left behind is then empty, and its progress view shows again.
        preview.findViewById(R.id.cancel_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(preview.isFinishing());
        assertFalse(zip(1).exists());
        assertEquals(0, db.queryThemeConstantPreView(1, 1).getDownloadStatus());
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, root.findViewById(R.id.localProgressLinear).getVisibility());
    }
}
