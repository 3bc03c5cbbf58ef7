/*
 * Checks that the speech service opens its channel when bound and closes it when unbound and
 * destroyed. It also checks that SpeechServiceProxy's start opens the same channel, and that
 * RemoteSpeechServiceManager returns the binder it was connected with. Open channels are counted
 * through StandInWatch.
 */
package com.solvodor.iwds.smartspeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Intent;
import android.os.IBinder;

import com.solvodor.iwds.StandInWatch;
import com.solvodor.watchmanager.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class RemoteSpeechServiceTest {

    /**
     * The channel id whose open instances each test counts.
     */
    private static final String CHANNEL = "c1dc19e2-17a4-0797-3333-68a0dd4bfb68";

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    private static int open() {
        return StandInWatch.get().openChannels(CHANNEL).size();
    }

    @Test
    public void bindingOpensTheChannelAndUnbindingClosesIt() {
        // Creating the service alone opens nothing; the count stays 0 until onBind.
        ServiceController<RemoteSpeechService> controller = Robolectric.buildService(RemoteSpeechService.class).create();
        assertEquals(0, open());

        IBinder binder = controller.get().onBind(new Intent(app, RemoteSpeechService.class));
        assertEquals(1, open());
        assertNotNull(IRemoteSpeechService.Stub.asInterface(binder));

        // Unbinding and then destroying closes the channel again.
        controller.unbind().destroy();
        assertEquals(0, open());
    }

    @Test
    public void proxyStartsTheSameChannel() {
        // initialize alone opens nothing; start is what opens the channel.
        SpeechServiceProxy.getInstance().initialize(app);
        assertEquals(0, open());

        SpeechServiceProxy.getInstance().start();
        assertEquals(1, open());
    }

    @Test
    public void managerHandsBackTheServiceBinderOnceConnected() {
        final IBinder service = new IRemoteSpeechService.Stub() {
        };
        final IBinder[] got = new IBinder[1];
        // The instance initializer runs as part of the anonymous subclass's construction, after
        // the manager constructor, so the connection is simulated on a fully built manager.
        new RemoteSpeechServiceManager(app) {
            {
                // What the SDK's ServiceClient does once the service is bound.
                m_serviceClientProxy.onServiceConnected(service);
                got[0] = m_serviceClientProxy.getBinder();
            }
        };

        assertSame(service, got[0]);
    }
}
