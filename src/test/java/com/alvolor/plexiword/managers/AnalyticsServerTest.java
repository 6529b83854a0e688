/*
 * Starts a StandIn server from the rule's folder and launches the app through AppHost. It then
 * waits until the server's sendRawDataBatch record holds both a session-start record and the
 * Start_Tutorial event.
 */
package com.alvolor.plexiword.managers;

import com.alvolor.plexiword.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandIn;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsServerTest {
    @Rule
    public StandIn.Folder folder = new StandIn.Folder();

    private StandIn standIn;

    @Test
    public void aNewPlayersSessionAndTutorialReachTheAnalyticsStandIn() throws Exception {
        standIn = folder.start();
        new AppHost().start();
        // the first upload, 5 s after the app came to the foreground: the session's start and the tutorial's
        StandIn.await(() -> received().contains("\"type\":\"s\"") && received().contains("\"name\":\"Start_Tutorial\""));
    }

    /**
     * Asks the server afresh on each call, so every poll of the await condition sees the latest
     * uploads. The IOException is rethrown unchecked because the lambda condition cannot throw it.
     */
    private String received() {
        try {
            return standIn.server.analyticsReceived("sendRawDataBatch").toString();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
