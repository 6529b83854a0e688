/*
 * Checks the three-day rule for asking again about notification permission. It runs with
 * notifications off and moves the stored last-ask time to just under and exactly at 72 hours ago.
 */
package com.alvolor.plexiword.helpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NotificationSettingsHelperTest {
    /**
     * 3,600,000 ms.
     */
    private static final long HOUR = 60L * 60L * 1000L;

    @Test
    public void asksAgainOnlyOnceThreeWholeDaysHavePassed() {
        Context context = RuntimeEnvironment.getApplication();
        // Notifications are turned off so that asking again is possible at all.
        shadowOf(context.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);

        // 71 hours is under three days (72 hours), so no ask yet; at 72 the answer flips, which
        // makes 72 hours the boundary.
        setLastAsked(context, System.currentTimeMillis() - 71 * HOUR);
        assertFalse(NotificationSettingsHelper.shouldAskPermissionAfterInterval(context));

        setLastAsked(context, System.currentTimeMillis() - 72 * HOUR);
        assertTrue(NotificationSettingsHelper.shouldAskPermissionAfterInterval(context));
    }

    private static void setLastAsked(Context context, long millis) {
        // commit writes synchronously, so the helper reads the new time on the next line.
        context.getSharedPreferences("plexiword_pref", 0).edit()
                .putLong("LAST_ASK_DATE_FOR_NOTIFICATION_PROMPT", millis).commit();
    }
}
