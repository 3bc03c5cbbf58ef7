/*
 * Drives FileManagerFragment inside FragmentActivity over a small folder tree built on mounted
 * external storage. setUp makes the tree, and open() launches the fragment by class name. The
 * helpers then read the FileInfo names from the list adapter, click rows and breadcrumbs, press
 * back, and set the show-hidden preference. The tests check five things: folders list before
 * files, breadcrumbs track depth, back goes up one level, refresh switches between the list and
 * the empty view, and the show-hidden setting takes effect after a refresh. Each test calls open()
 * before any helper that uses view or activity.
 */
package com.solvodor.watchmanager.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solvodor.watchmanager.FragmentActivity;
import com.solvodor.watchmanager.R;
import com.solvodor.watchmanager.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileManagerFragmentTest {

    /**
     * This test's external storage directory, under which setUp builds the tree.
     */
    private File root;
    /**
     * Set by open(). Back key presses and preference edits go through this activity.
     */
    private FragmentActivity activity;
    /**
     * The fragment's root view, set by open(). All lookups by view id start from here.
     */
    private View view;

    @Before
    public void setUp() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Storage has to read as mounted before getExternalStorageDirectory is used as the root of
        // the tree.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        // FileUtil fixes its root at class load, possibly under an earlier test's storage:
        // give it this test's mounted storage, as its static block would.
        FileUtil.ROOT_DIRECTORY = root.getAbsolutePath();
        // The tree has two files whose names differ in case, one dot file, a folder "music"
        // holding an empty folder and a file, and an empty folder "Docs".
        new File(root, "b.txt").createNewFile();
        new File(root, "A.txt").createNewFile();
        new File(root, ".hidden").createNewFile();
        new File(root, "music/live").mkdirs();
        new File(root, "music/song.mp3").createNewFile();
        new File(root, "Docs").mkdirs();
    }

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    private void open() {
        // setup() carries the activity through resume, so the fragment's view exists by the time
        // it is looked up under the tag "info".
        activity = Robolectric.buildActivity(FragmentActivity.class, new Intent()
                .putExtra("fragment", FileManagerFragment.class.getName())).setup().get();
        view = activity.getFragmentManager().findFragmentByTag("info").getView();
    }

    /**
     * Reads the names from the adapter, not from the row views, so every item counts even if no
     * layout pass has run.
     */
    private List<String> names() {
        ListView list = (ListView) view.findViewById(R.id.file_list);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((FileInfo) list.getAdapter().getItem(i)).name);
        }
        return names;
    }

    private void openRow(String name) {
        ListView list = (ListView) view.findViewById(R.id.file_list);
        // The position comes from names(). A name that is not listed gives -1, and a click at -1
        // opens nothing.
        int position = names().indexOf(name);
        list.performItemClick(null, position, position);
    }

    private LinearLayout crumbs() {
        return (LinearLayout) view.findViewById(R.id.mLinearTopNavi);
    }

    /**
     * Index 0 is the root crumb, and each folder opened adds one crumb to its right.
     */
    private void clickCrumb(int i) {
        crumbs().getChildAt(i).findViewById(R.id.mTvNaviItem).performClick();
    }

    /**
     * Returns whether the activity used the back key. False means the host may handle it, for
     * example by closing.
     */
    private boolean back() {
        return activity.onKeyUp(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private void showHiddenOn(boolean on) {
        // commit() writes at once, so the next refresh reads the new value.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("cb_showHidden", on).commit();
    }

    @Test
    public void browsesFoldersWithBreadcrumbsAndBack() {
        open();
        // Folders come before files, and the dot file is left out by default. The root alone gives
        // one crumb.
        assertEquals(Arrays.asList("Docs", "music", "A.txt", "b.txt"), names());
        assertEquals(1, crumbs().getChildCount());

        openRow("music");
        assertEquals(Arrays.asList("live", "song.mp3"), names());
        assertEquals(2, crumbs().getChildCount());
        openRow("live");
        assertEquals(3, crumbs().getChildCount());
        // "live" has no entries, so the empty view shows, and the crumbs run root, music, live.
        assertEquals(View.VISIBLE, view.findViewById(R.id.empty_view).getVisibility());

        // Back leaves the empty folder and lists "music" again with the list shown, which means
        // the empty view state is reset too.
        assertTrue(back());
        assertEquals(Arrays.asList("live", "song.mp3"), names());
        assertEquals(2, crumbs().getChildCount());
        assertEquals(View.VISIBLE, view.findViewById(R.id.file_list).getVisibility());
        assertTrue(back());
        assertEquals(1, crumbs().getChildCount());
        assertFalse("Back at the root is left to the host", back());
    }

    @Test
    public void aBreadcrumbPopsTheCrumbsAboveItAndTheRootCrumbResets() {
        open();
        openRow("music");
        openRow("live");
        // Clicking crumb 1 ("music") drops the "live" crumb above it and lists "music".
        clickCrumb(1);
        assertEquals(2, crumbs().getChildCount());
        assertEquals(Arrays.asList("live", "song.mp3"), names());

        openRow("live");
        // Clicking the root crumb resets everything from any depth to a single crumb and the top
        // listing.
        clickCrumb(0);
        assertEquals(1, crumbs().getChildCount());
        assertEquals(Arrays.asList("Docs", "music", "A.txt", "b.txt"), names());
    }

    @Test
    public void refreshShowsFilesThatAppearedInAnEmptyFolder() throws Exception {
        open();
        openRow("Docs");
        assertEquals(View.VISIBLE, view.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.file_list).getVisibility());

        // The file is added after the folder was listed, so only the refresh button makes it
        // appear.
        new File(root, "Docs/note.txt").createNewFile();
        view.findViewById(R.id.mToolBarRefresh).performClick();
        assertEquals(View.GONE, view.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.file_list).getVisibility());
        assertEquals(Arrays.asList("note.txt"), names());

        // Deleting the only file and refreshing switches back to the empty view.
        new File(root, "Docs/note.txt").delete();
        view.findViewById(R.id.mToolBarRefresh).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void aFolderThatCannotBeListedIsEmpty() {
        // listFiles gives null for a folder the app may not read (as root here, every folder reads)
        File locked = new File(root, "Docs") {
            @Override
            public File[] listFiles(FilenameFilter filter) {
                return null;
            }
        };
        // FileUtil.listFile turns the null listing into an empty list instead of failing.
        assertEquals(0, FileUtil.listFile(locked, RuntimeEnvironment.getApplication()).size());
    }

    @Test
    public void settingsSwitchIsKeptAndTheBrowserFollowsIt() {
        open();
        view.findViewById(R.id.mToolBarSetting).performClick();
        // The settings button starts FragmentActivity with SettingFragment named in the "fragment"
        // extra, the same way open() hosts the browser.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingFragment.class.getName(), intent.getStringExtra("fragment"));

        FragmentActivity settings = Robolectric.buildActivity(FragmentActivity.class, intent)
                .setup().get();
        SettingFragment fragment =
                (SettingFragment) settings.getFragmentManager().findFragmentByTag("info");
        CheckBoxPreference showHidden = (CheckBoxPreference) fragment.findPreference("cb_showHidden");
        assertFalse(showHidden.isChecked());
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        // Row 0 of the preference list is the show-hidden checkbox. Clicking it stores true under
        // "cb_showHidden".
        list.performItemClick(null, 0, 0);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean("cb_showHidden", false));

        // The browser does not re-read the setting by itself. After the refresh, ".hidden" shows
        // among the files and sorts before "A.txt".
        view.findViewById(R.id.mToolBarRefresh).performClick();
        assertEquals(Arrays.asList("Docs", "music", ".hidden", "A.txt", "b.txt"), names());

        showHiddenOn(false);
        view.findViewById(R.id.mToolBarRefresh).performClick();
        assertFalse(names().contains(".hidden"));
    }
}
