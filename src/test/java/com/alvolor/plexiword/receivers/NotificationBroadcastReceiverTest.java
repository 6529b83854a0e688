/*
 * Checks that tapping the notification for a reward push sent while the game is in the background
 * brings back a game screen showing the reward. It also checks that the receiver's kept
 * notification data is then empty.
 */
package com.alvolor.plexiword.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvolor.plexiword.AppHost;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationBroadcastReceiverTest {
    @Test
    public void tappingAPushNotificationBringsTheGameBackWithItsReward() throws Exception {
        AppHost host = new AppHost();
        host.start();
        // The app goes to the background, so the push posts a notification instead of showing in
        // the game.
        host.home();
        host.receivePush(Map.of("ll", "{}", "type", "freecoins", "value1", "40", "hash", "spring-40", "message", "Free coins!"));

        assertTrue(host.tapNotification("Free coins!"));

        // MainActivity, started over the running game, closes itself; the game screen re-dispatches the kept data
        assertEquals("GameScreenTutorialVC", host.current().getClass().getSimpleName());
        assertTrue(host.screen(), host.screen().contains("Here are 40 free coins just for you."));
        // No notification data is left once the screen has shown the reward.
        assertEquals(0, NotificationBroadcastReceiver.getNotifData(host.current()).size());
    }
}
