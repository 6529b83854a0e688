/*
 * Checks that KaTimeStampManager fetches its server time from the StandIn server once told the
 * network is connected, and that the time stays null when the server is stopped. connectedManager
 * counts onRequestFail calls through an anonymous subclass, sets the context, then sends the
 * network-connected event that starts the requests.
 */
package com.alvolor.sharedlibs;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alvolor.events.Event;
import com.alvolor.sharedlibs.networkutil.NetworkUtil;

import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.StandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KaTimeStampManagerServerTest {
    @Rule
    public StandIn.Folder folder = new StandIn.Folder();

    private int failures;

    private KaTimeStampManager connectedManager() {
        KaTimeStampManager manager = new KaTimeStampManager() {
            @Override
            public void onRequestFail() {
                // Counts before delegating, so the second test can wait for an exact number of
                // failed requests.
                failures++;
                super.onRequestFail();
            }
        };
        manager.setContext(RuntimeEnvironment.getApplication());
        // Passing the event straight to onEvent starts the request without any real network
        // change.
        manager.onEvent(new Event(NetworkUtil.EVENT_NETWORK_STATE_CONNECTED));
        return manager;
    }

    @Test
    public void theServerTimeIsTheStandInsClock() throws Exception {
        folder.start();

        KaTimeStampManager manager = connectedManager();
        StandIn.await(() -> manager.getCurrentServerTime() != null);

        // The served time is expected within 3000 ms of this machine's clock.
        assertTrue(Math.abs(manager.getCurrentServerTime().getTime() - new Date().getTime()) < 3000);
    }

    @Test
    public void withTheServerStoppedTheServerTimeStaysUnknown() throws Exception {
        StandIn.pointAtAStoppedServer(folder.newFolder());

        KaTimeStampManager manager = connectedManager();
        // the hidden KaServerTimestamp request, never sent, and the stand-in's, refused
        StandIn.await(() -> failures == 2);

        // Both requests failed, so no server time was stored.
        assertNull(manager.getCurrentServerTime());
    }
}
