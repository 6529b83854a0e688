/*
 * Checks that the theme packs screen has its own settings button, which opens the same settings
 * list, and that its About row shows the version label.
 */
package com.alvolor.plexiword.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.alvolor.plexiword.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemePacksSettingsTest {
    @Test
    public void theThemePackScreensToolbarOpensTheSettings() {
        AppHost host = GameStart.gameScreen();
        // themesButton leaves the puzzle screen for ThemePacksVC, so the settings tap below comes
        // from that screen's toolbar.
        host.tap("themesButton");
        assertEquals("ThemePacksVC", host.current().getClass().getSimpleName());
        host.tap("btnSettings");
        assertNotNull(host.find("lstSettingTable"));
        host.tap("About");
        assertNotNull(host.find("lblVersion"));
    }
}
