package com.alvolor.sharedlibs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Instrumentation;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alvolor.events.EventCenter;
import com.alvolor.plexiword.AppHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KaAppStateTrackerTest {

    @Test
    public void leavingTheGameAndComingBackReachesTheBackgroundAndForegroundListeners() {
        AppHost host = new AppHost();
        host.start();
        List<String> events = new ArrayList<>();
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.APP_ENTERED_BACKGROUND",
                event -> events.add("background " + event.getUserData()));
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.APP_ENTERED_FOREGROUND",
                event -> events.add("foreground"));

        // the home key: the game's screen is paused and stopped for longer than a second
        Activity screen = host.current();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(screen);
        instrumentation.callActivityOnStop(screen);
        host.settle(1500);
        instrumentation.callActivityOnRestart(screen);
        instrumentation.callActivityOnStart(screen);
        instrumentation.callActivityOnResume(screen);
        host.settle(500);

        assertEquals(List.of("background multitask", "foreground"), events);
    }
}
