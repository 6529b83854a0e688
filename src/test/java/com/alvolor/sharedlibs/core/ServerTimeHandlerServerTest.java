package com.alvolor.sharedlibs.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvolor.sharedlibs.servertimestamp.ServerTimestampService;
import com.alvolor.sharedlibs.utils.TimeUtil;

import java.lang.reflect.Field;
import java.time.Instant;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.StandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServerTimeHandlerServerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandIn standIn;

    @After
    public void stopTheStandIn() {
        if (standIn != null) standIn.stop();
        System.clearProperty("plexiword.server");
    }

    @Test
    public void theTimeIsTheServersClock() throws Exception {
        standIn = StandIn.start(folder.newFolder());
        TimeUtil.init();
        ServerTimeHandler handler = new ServerTimeHandler();

        handler.start();
        StandIn.await(() -> handler.currentTime() != -1);

        assertTrue(Math.abs(handler.currentTime() - Instant.now().getEpochSecond()) <= 2);
    }

    @Test
    public void withTheServerStoppedTheTimeStaysUnknown() throws Exception {
        StandIn.pointAtAStoppedServer(folder.newFolder());
        ServerTimeHandler handler = new ServerTimeHandler();
        Field service = ServerTimeHandler.class.getDeclaredField("timestampService");
        service.setAccessible(true);

        handler.start();
        StandIn.await(() -> {
            try {
                return !((ServerTimestampService) service.get(handler)).isBusy();
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });

        assertEquals(-1, handler.currentTime());
    }
}
