/*
 * Checks that leaving the game sets a come-back reminder. Going home schedules an alarm, and the
 * posted notification carries the app's message and ticker strings and opens MainActivity.
 */
package com.alvolor.plexiword.localnotificationmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;

import com.alvolor.plexiword.AppHost;
import com.alvolor.plexiword.MainActivity;
import com.alvolor.plexiwordandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ComeBackReminderTest {
    @Test
    public void leavingTheGameSetsAReminderThatOpensIt() throws Exception {
        AppHost host = new AppHost();
        host.start();
        // Going home is what schedules the reminder.
        host.home();

        assertTrue(host.alarm());

        // The first posted notification is taken as the reminder.
        Notification reminder = host.notifications().get(0);
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.local_notification_message), reminder.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getString(R.string.local_notification_ticker), reminder.tickerText.toString());
        // The shadow exposes the intent wrapped in the content PendingIntent, so its target class
        // can be compared.
        assertEquals(MainActivity.class.getName(), shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
