/*
 * Toggles settings rows found by GameStart.rowSwitch and checks the dialogs and events that
 * follow. The free hints row raises an alert whose OK sends the app-details system settings
 * intent. The ad rows are tried for a player flagged as an in-app buyer, while listeners on the
 * default EventCenter record each event.
 */
package com.alvolor.plexiword.dialogs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alvolor.events.EventCenter;
import com.alvolor.plexiword.AppHost;
import com.alvolor.plexiword.handlers.GameHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlertAndAdSettingsTest {
    @Test
    public void freeHintsAlertOpensTheAppsSystemSettings() {
        AppHost host = GameStart.gameScreen();
        host.tap("btnSettings");
        // performClick acts on the row's switch; the 300 ms settle lets the alert appear before it
        // is looked up by its title.
        GameStart.rowSwitch(host, "Free Hints").performClick();
        host.settle(300);
        assertNotNull(host.find("Free Hints & Notifications"));
        host.tap("OK");
        assertTrue(host.outsideIntents().toString(),
                host.outsideIntents().get(0).contains("android.settings.APPLICATION_DETAILS_SETTINGS"));
    }

    @Test
    public void adRowsConfirmAndSendTheirEvents() {
        AppHost host = GameStart.gameScreen();
        GameHandler game = GameHandler.getInstance();
        game.getUser().setHasBoughtIAP(true);
        List<String> events = new ArrayList<>();
        // The interstitial event carries a map as user data; its value entry is turned into text,
        // for example interstitial true after Yes.
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.interstitial.setting.changed", e -> events.add("interstitial " + ((java.util.Map<?, ?>) e.getUserData()).get("value")));
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.settings.user.disabled.ads", e -> events.add("ads off"));
        host.tap("btnSettings");

        // The interstitial row asks first; "Yes" sends the change.
        GameStart.rowSwitch(host, "Full screen ads").performClick();
        host.settle(300);
        assertNotNull(host.find("Confirm"));
        host.tap("Yes");
        assertTrue(events.toString(), events.contains("interstitial true"));

        // A buyer's advertising-offers row turns ads off.
        GameStart.rowSwitch(host, "Advertising Offers").performClick();
        host.settle(300);
        assertTrue(events.contains("ads off"));
        // Besides sending the event, the user record must report ads disabled.
        assertFalse(game.getUser().isAdsEnabled());
    }
}
