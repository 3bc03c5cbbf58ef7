/*
 * Tests MusicBroadCast, which turns a music player's broadcast into a RemoteMusicService start
 * carrying a MusicControlInfo, and what that service sends on to the watch. relay finds the
 * receiver the manifest declares for a broadcast, makes a new instance of it, calls onReceive, and
 * returns the service intent that receiver started. The first test runs that service with
 * StandInWatch linked and reads the info the watch received; the second checks, action by action,
 * which play-state extra each player action is read from.
 */
package com.solvodor.watchmanager.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;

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

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicBroadCastTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearStartedServices();
    }

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    /**
     * Delivers a player's broadcast the way the system does to a manifest receiver: to a new
     * instance of the receiver the manifest declares for it (Robolectric registers none from a
     * packaged manifest).
     */
    private Intent relay(Intent broadcast) throws Exception {
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(broadcast, 0);
        // Exactly one receiver must be declared for each action tried.
        assertEquals(1, receivers.size());
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name)
                .newInstance();
        // Clears earlier starts, so the next started service is the one this onReceive started.
        shadowOf(app).clearStartedServices();
        receiver.onReceive(app, broadcast);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RemoteMusicService.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void aPlayersStateReachesTheWatch() throws Exception {
        Intent started = relay(new Intent("com.android.music.playstatechanged").putExtra("playstate", true)
                .putExtra("album", "Blue").putExtra("artist", "Joni").putExtra("track", "River"));

        // The watch is linked before the service is created, so what the service sends can reach
        // it.
        StandInWatch.get().linkUp(app);
        Robolectric.buildService(RemoteMusicService.class, started).create().startCommand(0, 1);
        MusicControlInfo info = (MusicControlInfo) StandInWatch.get()
                .received("B0569AA5-53BE-F627-F7E9-2F3012920595").get(0);
        // -1 here, with playstate true; the next test gets -2 from the same action when only
        // playing is set.
        assertEquals(-1, info.cmd);
        assertEquals("Blue", info.musicAlbum);
        assertEquals("Joni", info.musicArtist);
        assertEquals("River", info.songName);
    }

    @Test
    public void eachPlayerActionReadsItsOwnPlayStateAndTheRestartCarriesNone() throws Exception {
        MusicControlInfo info = relay(new Intent("com.android.music.playstatechanged").putExtra("playing", true))
                .getParcelableExtra(MusicBroadCast.SET_MUSIC_INFO);
        assertEquals(-2, info.cmd);
        info = relay(new Intent("com.htc.music.playstatechanged").putExtra("isplaying", true))
                .getParcelableExtra(MusicBroadCast.SET_MUSIC_INFO);
        // For the second action isplaying true gives -1, while the third action gives -2 for
        // playstate true.
        assertEquals(-1, info.cmd);
        info = relay(new Intent("com.htc.music.metachanged").putExtra("playstate", true))
                .getParcelableExtra(MusicBroadCast.SET_MUSIC_INFO);
        assertEquals(-2, info.cmd);
        // The restart intent reaches the service with no extras at all.
        assertNull(relay(new Intent(RemoteMusicService.RESTART_MUSIC_SERVICE_ACTION)).getExtras());
    }
}
