/*
 * Exercises OtaFragment end to end against StandInServer, which serves the update list and zip
 * packages from its data directory, and StandInWatch, whose display id is the watch's installed
 * version. open links the watch at a version and builds the screen. checkNow presses the check
 * button and then polls until the button is enabled again, because the check finishes
 * asynchronously. The update tests wait for the install dialog, answer it, and read the watch's
 * new version, the update state and the preferences kept through UpdateUtils. The cases cover a
 * newer offer or none, a saved address, downloading and reusing a kept package, a refused
 * transfer, rollback, cancelling, a bad digest and no linked watch.
 */
package com.solvodor.watchmanager.ota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OtaFragmentTest {

    private Application app;
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;
    private View view;

    /**
     * A condition for waitFor to poll; each wait supplies an anonymous subclass.
     */
    private abstract static class Until {
        abstract boolean done();
    }

    @Before
    public void setUp() throws Exception {
        // The server is started before each test, and its files also give the expected sizes
        // through zipSize.
        StandInServer.start();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Reports external storage as mounted, so the package can be written to the public
        // Downloads directory that a later test checks.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    /** The watch links up at version, and the OTA screen opens. */
    private void open(String version) {
        // The display id is set before linking, so the link reports this version. Idling before
        // the screen is built lets it read the watch's details.
        StandInWatch.get().setDisplayId(version);
        StandInWatch.get().linkUp(app);
        idle();
        reopen();
    }

    private void reopen() {
        if (controller != null) {
            // Takes any earlier activity down through pause, stop and destroy before a new one is
            // built, so only one screen is live.
            controller.pause().stop().destroy();
        }
        controller = Robolectric.buildActivity(FragmentActivity.class, new Intent()
                .putExtra("fragment", OtaFragment.class.getName())).setup();
        activity = controller.get();
        // The assertions read views from the fragment tagged "info".
        view = activity.getFragmentManager().findFragmentByTag("info").getView();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Until until) throws InterruptedException {
        // Up to 500 rounds of a 10 ms sleep followed by an idle, about 5 seconds in all. The sleep
        // gives background work time to finish, and the idle delivers what it posted to the main
        // looper.
        for (int i = 0; i < 500 && !until.done(); i++) {
            Thread.sleep(10);
            idle();
        }
        // Checks once more after the loop, so a condition that never came true fails with "timed
        // out".
        assertTrue("timed out", until.done());
    }

    private String text(int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        view.findViewById(id).performClick();
        idle();
    }

    private void checkNow() throws InterruptedException {
        click(R.id.btn_check_now);
        waitFor(new Until() {
            boolean done() {
                return view.findViewById(R.id.btn_check_now).isEnabled();
            }
        });
    }

    private AlertDialog waitForDialog() throws InterruptedException {
        waitFor(new Until() {
            boolean done() {
                return ShadowAlertDialog.getLatestAlertDialog() != null
                        && ShadowAlertDialog.getLatestAlertDialog().isShowing();
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static void answer(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    private static long zipSize(String name) {
        // Size of the package the server offers under ota/, used to check both the displayed size
        // and the downloaded file.
        return new File(StandInServer.dataDir(), "ota/" + name).length();
    }

    @Test
    public void checkNowShowsTheWatchAndTheNewestVersionOffered() throws Exception {
        open("W1-1.0.0");
        // The model is the part of the display id before the dash.
        assertEquals("W1", text(R.id.model));
        assertEquals("W1-1.0.0", text(R.id.displayid));
        // Shown when no last-update time has been stored.
        assertEquals("Never updated", text(R.id.updatelasttime));

        checkNow();
        idle();
        assertEquals(View.VISIBLE, view.findViewById(R.id.newversion_info_layout).getVisibility());
        // An offer replaces the device details with the new-version layout.
        assertEquals(View.GONE, view.findViewById(R.id.device_info_layout).getVisibility());
        assertEquals("W1-1.0.0", text(R.id.cur_version));
        assertEquals("W1-1.2.0", text(R.id.latest_version));
        // The size is shown in bytes with a "B" suffix.
        assertEquals("Size: " + zipSize("W1_1.0.0_1.2.0.zip") + "B", text(R.id.updatezip_size));
        assertEquals("Faster pairing with the phone\nLonger battery life\nNew watch faces",
                text(R.id.new_descriptor));
        assertTrue(view.findViewById(R.id.btn_update_now).isEnabled());
        // The home's OTA tile hears of it, and the offer is kept for it.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals(Utils.HAS_NEW_OTA_ACTION, last.getAction());
        // The last broadcast is HAS_NEW_OTA_ACTION with the "setoppsiteview" extra set to true.
        assertTrue(last.getBooleanExtra("setoppsiteview", false));
        // The offer is kept in preferences with 1.2.0 as its target.
        assertEquals("W1-1.2.0", UpdateUtils.getUpdateInfo(app).version_to);
    }

    @Test
    public void checkNowWithNothingNewerOrNoAddressOpensTheirScreens() throws Exception {
        open("W1-1.2.0");
        checkNow();
        // When nothing newer is listed, the check opens LatestActivity.
        assertEquals(LatestActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        UpdateUtils.putStringToSP(app, "update_url", "");
        // With an empty update_url, the click alone opens SetUrlActivity and no check is waited
        // for.
        click(R.id.btn_check_now);
        assertEquals(SetUrlActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSavedAddressIsTheOneCheckedNext() throws Exception {
        UpdateUtils.putStringToSP(app, "update_url", "http://updates.example/static/ota/update-list.xml");
        SetUrlActivity setUrl = Robolectric.setupActivity(SetUrlActivity.class);
        TextView address = (TextView) setUrl.findViewById(R.id.Edit_http);
        // The address field is filled from the stored update_url.
        assertEquals("http://updates.example/static/ota/update-list.xml", address.getText().toString());
        address.setText("http://updates.example/static/ota/other-list.xml");
        setUrl.findViewById(R.id.btn_saveurl).performClick();
        // Saving finishes the activity.
        assertTrue(setUrl.isFinishing());

        open("W1-1.0.0");
        checkNow();
        // The saved address is the one checked next; the server cannot give a list for it, so a
        // toast appears and no offer is shown.
        assertEquals("Could not read the update list", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view.findViewById(R.id.newversion_info_layout).getVisibility());
    }

    @Test
    public void updateNowDownloadsSendsAndInstallsAndAKeptPackageIsNotFetchedAgain() throws Exception {
        open("W1-1.0.0");
        checkNow();
        click(R.id.btn_update_now);
        AlertDialog dialog = waitForDialog();
        assertEquals("The update is on the watch. Install it now?", message(dialog));
        assertEquals(100, UpdateManager.getInstance(app).getDownloadProgress());
        // The dialog appears only after sending reaches 100%.
        assertEquals("Sending to the watch: 100% ", text(R.id.percent));
        File zip = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "update.zip");
        // The downloaded file in Downloads has the same size as the package the server offers.
        assertEquals(zipSize("W1_1.0.0_1.2.0.zip"), zip.length());
        // The update state is 4 once the package is on the watch and is waiting for the answer.
        assertEquals(4, UpdateUtils.getUpdateState(app));

        answer(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("W1-1.2.0", StandInWatch.get().getDisplayId());
        assertEquals("The watch is updated", text(R.id.recoverytips_id));
        // Installing moves the watch to 1.2.0 and the state to 6, stores the new display id and
        // last-update time, and clears the offer.
        assertEquals(6, UpdateUtils.getUpdateState(app));
        assertEquals("W1-1.2.0", UpdateUtils.getStringFromSP(app, "displayid"));
        assertTrue(UpdateUtils.getUpdateLasttime(app) > 0);
        assertNull(UpdateUtils.getUpdateInfo(app));

        // The watch is put back to 1.0.0: the same package, already downloaded, is offered to install.
        long modified = zip.lastModified();
        // Dates the kept file back by 60 s. If the file were downloaded again its time would
        // change, so finding the same time later shows that the kept file was reused.
        zip.setLastModified(modified - 60000);
        StandInWatch.get().linkDown(app);
        idle();
        open("W1-1.0.0");
        checkNow();
        click(R.id.btn_update_now);
        dialog = waitForDialog();
        assertEquals("The update is already downloaded. Install it on the watch now?", message(dialog));
        assertEquals(modified - 60000, zip.lastModified());
        answer(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("W1-1.2.0", StandInWatch.get().getDisplayId());
        assertEquals("The watch is updated", text(R.id.recoverytips_id));
    }

    @Test
    public void aPackageTheWatchRefusedShowsTheFailureAndIsSentAgainOnRetry() throws Exception {
        open("W1-1.0.0");
        checkNow();
        // Makes the watch refuse the next single OTA transfer.
        StandInWatch.get().refuseNext(StandInWatch.OTA, 1);
        click(R.id.btn_update_now);
        waitFor(new Until() {
            boolean done() {
                return "The update failed".equals(text(R.id.recoverytips_id));
            }
        });
        // On failure the percentage is hidden.
        assertEquals(View.GONE, view.findViewById(R.id.percent).getVisibility());

        reopen();
        checkNow();
        click(R.id.btn_update_now);
        AlertDialog dialog = waitForDialog();
        // After reopening, a retry sends the package again and the watch accepts it.
        assertEquals("The update is on the watch. Install it now?", message(dialog));
        answer(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("W1-1.2.0", StandInWatch.get().getDisplayId());
        assertEquals("The watch is updated", text(R.id.recoverytips_id));
    }

    @Test
    public void aChosenVersionIsTheOneInstalledAndAnOlderOneIsARollback() throws Exception {
        open("W1-1.1.0");
        checkNow();
        RadioGroup group = (RadioGroup) view.findViewById(R.id.rg_version_list);
        assertEquals(3, group.getChildCount());
        assertEquals("W1-1.0.0", ((RadioButton) group.getChildAt(0)).getText().toString());
        // The three listed versions are shown in order, and the watch's current 1.1.0, at index 1,
        // is preselected.
        assertTrue(((RadioButton) group.getChildAt(1)).isChecked());

        group.getChildAt(0).performClick();
        // The button's label depends on the choice: an older version reads as a rollback and a
        // newer one as an update.
        assertEquals("Roll back to W1-1.0.0", text(R.id.btn_ver_selected));
        group.getChildAt(2).performClick();
        assertEquals("Update to W1-1.2.0", text(R.id.btn_ver_selected));
        group.getChildAt(0).performClick();
        click(R.id.btn_ver_selected);
        answer(waitForDialog(), DialogInterface.BUTTON_POSITIVE);
        // Confirming installs the chosen older version, not the newest one.
        assertEquals("W1-1.0.0", StandInWatch.get().getDisplayId());
    }

    @Test
    public void updateLaterClearsTheOfferAndKeepsTheLastUpdateTime() throws Exception {
        // A last-update time is stored before the screen opens.
        UpdateUtils.setUpdateLasttime(app, 1425686400000L);
        open("W1-1.0.0");
        checkNow();
        click(R.id.btn_update_later);
        assertTrue(activity.isFinishing());
        assertNull(UpdateUtils.getUpdateInfo(app));
        // Update later finishes the activity and clears the offer, but leaves the stored
        // last-update time unchanged.
        assertEquals(1425686400000L, UpdateUtils.getUpdateLasttime(app));
        reopen();
        // After reopening, the stored time is shown as Utils.TimetoString formats it.
        assertEquals(Utils.TimetoString(1425686400000L), text(R.id.updatelasttime));
    }

    @Test
    public void aRefusedInstallABadDownloadAndNoWatchEndTheUpdate() throws Exception {
        open("W1-1.0.0");
        checkNow();
        click(R.id.btn_update_now);
        answer(waitForDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("The update was cancelled", text(R.id.recoverytips_id));
        // Declining the install shows the cancel message, sets the state to 255 and clears the
        // offer, and the watch keeps 1.0.0.
        assertEquals(255, UpdateUtils.getUpdateState(app));
        assertNull(UpdateUtils.getUpdateInfo(app));
        assertEquals("W1-1.0.0", StandInWatch.get().getDisplayId());

        // A package whose md5 is not the listed one is not kept.
        UpdateInfo info = UpdateManager.getInstance(app).getUpdateInfoTo("W1-1.1.0");
        info.md5 = "00000000000000000000000000000000";
        // The stored offer, to 1.1.0, is saved back with a changed md5, so the check that follows
        // offers it with that digest.
        UpdateUtils.setUpdateInfo(app, false, info);
        reopen();
        checkNow();
        click(R.id.btn_update_now);
        waitFor(new Until() {
            boolean done() {
                return "The update could not be downloaded".equals(text(R.id.recoverytips_id));
            }
        });
        assertEquals(255, UpdateUtils.getUpdateState(app));
        // After the failed download the state is 255 and the zip-exists flag is the string
        // "false".
        assertEquals("false", UpdateUtils.getUpdatezipExist(app));

        StandInWatch.get().linkDown(app);
        idle();
        // With the watch unlinked, update later clears the offer before the screen is reopened.
        click(R.id.btn_update_later);
        reopen();
        checkNow();
        click(R.id.btn_update_now);
        // With no watch linked, pressing update gives a toast instead of starting a transfer.
        assertEquals("The watch is not ready for an update", ShadowToast.getTextOfLatestToast());
    }
}
