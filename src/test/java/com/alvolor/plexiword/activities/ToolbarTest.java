/*
 * Follows the toolbar from a first-puzzle game. Home returns to the home screen from the game and
 * again from the theme packs screen, the start button goes back to the game, and the coins button
 * opens the in-app purchase list (lstIAPTable).
 */
package com.alvolor.plexiword.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.alvolor.plexiword.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolbarTest {
    @Test
    public void homeLeadsFromTheGameAndThePacksToTheHomeScreen() {
        AppHost host = Game.atFirstPuzzle();
        host.tap("btnHome");
        assertEquals("HomeScreenVC", Game.screen(host));
        host.tap("btnThemePack");
        host.tap("btnHome");
        assertEquals("HomeScreenVC", Game.screen(host));
        host.tap("btnStartGame");
        assertEquals("GameScreenVC", Game.screen(host));
    }

    @Test
    public void theCoinsButtonOpensTheStore() {
        AppHost host = Game.atFirstPuzzle();
        host.tap("btnIAP");
        assertNotNull(host.find("lstIAPTable"));
    }
}
