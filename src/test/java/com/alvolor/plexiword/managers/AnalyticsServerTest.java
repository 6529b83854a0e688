package com.alvolor.plexiword.managers;

import com.alvolor.plexiword.AppHost;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandIn;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsServerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandIn standIn;

    @After
    public void stopTheStandIn() {
        if (standIn != null) standIn.stop();
    }

    @Test
    public void aNewPlayersSessionAndTutorialReachTheAnalyticsStandIn() throws Exception {
        standIn = StandIn.start(folder.newFolder());
        new AppHost().start();
        // the first upload, 5 s after the app came to the foreground: the session's start and the tutorial's
        StandIn.await(() -> received().contains("\"type\":\"s\"") && received().contains("\"name\":\"Start_Tutorial\""));
    }

    private String received() {
        try {
            return standIn.server.analyticsReceived("sendRawDataBatch").toString();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
