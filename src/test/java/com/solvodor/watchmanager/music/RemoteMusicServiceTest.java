package com.solvodor.watchmanager.music;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.solvodor.iwds.StandInWatch;
import com.solvodor.iwds.datatransactor.elf.MusicControlInfo;
import com.solvodor.watchmanager.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemoteMusicServiceTest {

    /**
     * Channel id for both directions. watchGot reads only this channel and fromWatch sends only on
     * it.
     */
    private static final String UUID = "B0569AA5-53BE-F627-F7E9-2F3012920595";
    /**
     * Package that setUp saves as the chosen player; the key broadcasts are expected to be
     * addressed to it.
     */
    private static final String PLAYER = "com.miui.player";

    private Application app;
    private AudioManager audio;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Saves PLAYER under the preference the service reads, so every key broadcast in these
        // tests targets that package unless a test overwrites it.
        app.getSharedPreferences("remote_music_propties", Context.MODE_PRIVATE).edit()
                .putString("packagename", PLAYER).commit();
    }

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    private static void idle() {
        // Runs every task queued on the main looper. Without it, broadcasts and link messages
        // posted during a step would not have been handled when the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ServiceController<RemoteMusicService> startLinked(Intent intent) {
        // The watch is linked before the service is created, so the service finds the channel
        // already up when it starts.
        StandInWatch.get().linkUp(app);
        ServiceController<RemoteMusicService> controller =
                Robolectric.buildService(RemoteMusicService.class, intent).create().startCommand(0, 1);
        // Lets the link's startup messages run, including the volume report that the first test
        // reads as message 0.
        idle();
        return controller;
    }

    private List<MusicControlInfo> watchGot() {
        List<MusicControlInfo> list = new ArrayList<MusicControlInfo>();
        for (Object o : StandInWatch.get().received(UUID)) {
            // The cast assumes only MusicControlInfo objects arrive on this channel.
            list.add((MusicControlInfo) o);
        }
        return list;
    }

    private static MusicControlInfo command(int cmd) {
        MusicControlInfo info = new MusicControlInfo();
        info.cmd = cmd;
        return info;
    }

    private void fromWatch(int cmd) {
        StandInWatch.get().sendToPhone(UUID, command(cmd));
        // Idles after sending so the service has acted on the command before the caller checks
        // broadcasts or volume.
        idle();
    }

    /**
     * The media-button broadcasts sent so far, as "package keycode". (Play and pause send one
     * Intent twice, changed in between; Robolectric keeps the object, so only its last key shows.)
     */
    private List<String> keyBroadcasts() {
        List<String> keys = new ArrayList<String>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_BUTTON.equals(i.getAction())) {
                KeyEvent e = i.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                // The package of each media-button intent shows which player was targeted, and the
                // key code shows which key was sent.
                keys.add(i.getPackage() + " " + e.getKeyCode());
            }
        }
        return keys;
    }

    @Test
    public void appStartsTheServiceAndTheWatchKeysDriveTheChosenPlayer() {
        Intent started = TestSupport.startedService(app, RemoteMusicService.class);
        assertEquals(RemoteMusicService.class.getName(), started.getComponent().getClassName());
        // The volume is set before the service starts, so the report sent on linking carries 6.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        startLinked(started);

        // The channel coming up tells the watch the phone's volume.
        MusicControlInfo volume = watchGot().get(0);
        // The first message carries command -5 with the current and maximum music volume, and the
        // watch uses the same command to set the volume.
        assertEquals(-5, volume.cmd);
        assertEquals(6, volume.volumeCurrent);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.volumeMax);

        fromWatch(-1);
        fromWatch(-2);
        fromWatch(-3);
        fromWatch(-4);
        List<String> expected = new ArrayList<String>();
        // Commands -1 to -4 map, in order, to play, pause, next and previous. Each gives two
        // broadcasts, so the expected list has eight entries, two per key code.
        for (int code : new int[] {KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_PAUSE,
                KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_PREVIOUS}) {
            expected.add(PLAYER + " " + code);
            expected.add(PLAYER + " " + code);
        }
        assertEquals(expected, keyBroadcasts());

        fromWatch(RemoteMusicService.VOLUMEUP);
        // Each volume command moves the stream by one step: up from 6 gives 7, then two downs give
        // 5.
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        fromWatch(RemoteMusicService.VOLUMEDOWN);
        fromWatch(RemoteMusicService.VOLUMEDOWN);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        MusicControlInfo set = command(-5);
        set.volumeCurrent = 3;
        // A -5 from the watch sets the absolute volume to its volumeCurrent, here 3.
        StandInWatch.get().sendToPhone(UUID, set);
        idle();
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void phoneVolumeChangesReachTheWatchButNotTheEchoOfTheWatchsOwn() {
        startLinked(new Intent(app, RemoteMusicService.class));
        MusicControlInfo set = command(-5);
        set.volumeCurrent = 4;
        StandInWatch.get().sendToPhone(UUID, set);
        idle();
        app.sendBroadcast(new Intent(RemoteMusicService.MEDIA_VOLUME_CHANGE_ACTION));
        idle();
        // The volume-change broadcast that follows the watch's own set to 4 is not echoed back, so
        // only the report sent on linking is there.
        assertEquals(1, watchGot().size());

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        app.sendBroadcast(new Intent(RemoteMusicService.MEDIA_VOLUME_CHANGE_ACTION));
        idle();
        // A change made on the phone, to 9, is reported, giving a second message that carries 9.
        assertEquals(2, watchGot().size());
        assertEquals(9, watchGot().get(1).volumeCurrent);
    }

    @Test
    public void keysWaitForTheChannelAndAStoppedPlayerIsLaunchedFirst() {
        ComponentName main = new ComponentName(PLAYER, PLAYER + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // Gives PLAYER a launcher activity, so the service can find and start it when the player
        // is not running.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);

        ServiceController<RemoteMusicService> controller =
                Robolectric.buildService(RemoteMusicService.class).create().startCommand(0, 1);
        StandInWatch.get().linkUp(app);
        StandInWatch.get().sendToPhone(UUID, command(-3));
        // The link's own news comes first, so the key is heard once the channel is up.
        idle();
        // The key arrives once the channel is up and gives its two broadcasts, and the player's
        // launcher activity is started as well.
        assertEquals(2, keyBroadcasts().size());
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());

        StandInWatch.get().linkDown(app);
        idle();
        fromWatch(-3);
        // After the link goes down, a key from the watch gives no broadcast, so the count stays at
        // 2.
        assertEquals(2, keyBroadcasts().size());
        controller.destroy();
        assertEquals(RemoteMusicService.RESTART_MUSIC_SERVICE_ACTION,
                shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
    }

    @Test
    public void pauseGoesWhollyToThePlayerThatGotPlay() {
        startLinked(new Intent(app, RemoteMusicService.class));
        fromWatch(-1);
        app.getSharedPreferences("remote_music_propties", Context.MODE_PRIVATE).edit()
                .putString("packagename", "com.htc.music").commit();
        fromWatch(-2);
        List<String> keys = keyBroadcasts();
        // Entries 0 and 1 come from play and entries 2 and 3 from pause. The pause still goes to
        // PLAYER, the package that got play, and not to the newly saved one.
        assertEquals(PLAYER + " " + KeyEvent.KEYCODE_MEDIA_PAUSE, keys.get(3));
    }
}
