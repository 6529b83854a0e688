/*
 * Checks how pushes that arrive with no screen in front become notifications, and that a new token
 * is saved. Each push goes through the host. The test then reads the posted notifications and,
 * through each content PendingIntent's shadow, the intent it would fire. The routing test covers
 * four key sets: a support origin, "ll" without text, "ll" with text, and "hc".
 */
package com.alvolor.plexiword.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.alvolor.plexiword.AppHost;
import com.alvolor.plexiword.MainActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push messages reaching the app while no screen of it is in front. */
@RunWith(RobolectricTestRunner.class)
public class PlexiFirebaseMessagingServiceTest {
    private final AppHost host = new AppHost();

    private Intent target(Notification notification) {
        // The saved intent is the one the PendingIntent was made with, which is what a tap would
        // deliver.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void aPushInTheBackgroundPostsANotificationThatOpensTheGame() {
        // A push with none of the routing keys opens MainActivity and carries its data as extras.
        host.receivePush(Map.of("campaign", "spring"));

        Notification notification = host.notifications().get(0);
        assertEquals("Plexiword", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("spring", target(notification).getStringExtra("campaign"));
        assertEquals(MainActivity.class.getName(), target(notification).getComponent().getClassName());
        assertEquals("launchTypePush", target(notification).getStringExtra("launchType"));
    }

    @Test
    public void routesEachMessageByItsKeys() {
        // a support message goes to support even when it also carries "ll"
        host.receivePush(Map.of("origin", "support", "ll", "{}", "message", "hi"));
        // "ll" without text posts nothing; with text, its tap goes to the broadcast receiver
        host.receivePush(Map.of("ll", "{}"));
        host.receivePush(Map.of("ll", "{}", "message", "Free coins!"));
        host.receivePush(Map.of("hc", "1", "message", "We answered you"));

        // Three notifications, not four, because the "ll" push without a message posts none.
        assertEquals(3, host.notifications().size());
        Notification support = posted("New message from Support");
        assertEquals("support", target(support).getStringExtra("origin"));
        Notification localytics = posted("Free coins!");
        // The "ll" notification fires a broadcast whose action, per ManifestReceiversTest, reaches
        // NotificationBroadcastReceiver.
        assertTrue(localytics.contentIntent.isBroadcast());
        assertEquals("notificationclicked", target(localytics).getAction());
        Notification chat = posted("We answered you");
        assertTrue(target(chat).getComponent().getClassName().endsWith("HelpchatterActivity"));
    }

    private Notification posted(String text) {
        for (Notification notification : host.notifications()) {
            // Both title and text are compared, because the support notification puts its own
            // wording in the title. A missing match throws with the searched text.
            if (text.equals(notification.extras.getString(Notification.EXTRA_TITLE)) || text.equals(notification.extras.getString(Notification.EXTRA_TEXT))) {
                return notification;
            }
        }
        throw new AssertionError("no notification " + text);
    }

    @Test
    public void aNewTokenIsStored() {
        assertNull(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("token", null));
        // The service is built and created directly; no push is needed to store a token.
        Robolectric.buildService(PlexiFirebaseMessagingService.class).create().get().onNewToken("token-1");
        assertEquals("token-1", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("token", null));
    }
}
