package com.alvolor.plexiword;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstRunReachesTheTutorialPuzzleThroughMainActivity() {
        AppHost host = new AppHost();
        host.start();
        System.out.println(host.screen());
        assertEquals("GameScreenTutorialVC", host.current().getClass().getSimpleName());
    }
}
