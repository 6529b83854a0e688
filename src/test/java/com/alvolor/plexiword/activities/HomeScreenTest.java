/*
 * Checks the home screen's two entries and its new banner over a saved game whose tutorial is
 * done, so the start skips the tutorial.
 */
package com.alvolor.plexiword.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.alvolor.plexiword.AppHost;
import com.alvolor.plexiword.PlexiwordApplication;
import com.alvolor.plexiword.models.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    @Test
    public void homeLeadsToThePacksThenToTheGameAndDropsTheNewBanner() {
        // Saved before AppHost starts the app, so the start reads a finished tutorial.
        User user = ((PlexiwordApplication) RuntimeEnvironment.getApplication()).getGameHandler().getUser();
        user.setHasFinishedTutorial(true);
        user.saveGameState();
        AppHost host = new AppHost();
        host.start();
        host.open(HomeScreenVC.class);
        assertNotNull(host.find("newBanner"));
        host.tap("btnThemePack");
        assertEquals("ThemePacksVC", host.current().getClass().getSimpleName());

        host.open(HomeScreenVC.class);
        // After one visit to the packs the banner is gone, and find returns null for it.
        assertNull(host.find("newBanner"));
        host.tap("btnStartGame");
        assertEquals("GameScreenVC", host.current().getClass().getSimpleName());
    }
}
