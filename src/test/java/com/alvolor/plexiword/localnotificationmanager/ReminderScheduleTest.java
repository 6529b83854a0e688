/*
 * Tests the reminder schedule by moving the local clock through the default time zone, leaving the
 * game, and reading the next scheduled alarm. reminderAfterLeaving goes home, reads the alarm and
 * reopens the game, and the reopen clears the alarm. Alerts are turned off and on through
 * EventCenter events, and every enabled puzzle is then marked solved to test the no-puzzles case.
 */
package com.alvolor.plexiword.localnotificationmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.alvolor.events.EventCenter;
import com.alvolor.plexiword.AppHost;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.plexiword.managers.ThemedPuzzleHandler;
import com.alvolor.plexiword.models.Puzzle;
import com.alvolor.plexiword.models.Theme;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The reminder fires localNotificationDays later at 10:00 (a day more after 20:00), and only while alerts are on and puzzles are left. */
@RunWith(RobolectricTestRunner.class)
public class ReminderScheduleTest {
    /**
     * Kept when the test instance is built so restoreZone can put the default back after each
     * test.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final AppHost host = new AppHost();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Moves the local clock to the given hour of the day by choosing the time zone. */
    private static void localHour(int hour) {
        // Picks an offset that makes local time equal the wanted hour; at 15:00 UTC, wanted 8
        // gives −7.
        int offset = hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Keeps the offset within −12 to +14 hours; at 03:00 UTC, wanted 21 gives 18, which
        // becomes −6.
        offset = offset > 14 ? offset - 24 : offset < -12 ? offset + 24 : offset;
        // %+03d always writes a sign and two digits, so −6 becomes "GMT-06:00".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    /**
     * Builds 10:00:00 on the day that many days ahead in the current default zone. Milliseconds
     * are not cleared, so the result is cut to seconds to match the alarm, which is also cut.
     */
    private static long atTen(int daysFromToday) {
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DAY_OF_YEAR, daysFromToday);
        expected.set(Calendar.HOUR_OF_DAY, 10);
        expected.set(Calendar.MINUTE, 0);
        expected.set(Calendar.SECOND, 0);
        return expected.getTimeInMillis() / 1000;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Returns the alarm time in seconds, or −1 when leaving scheduled nothing.
     */
    private long reminderAfterLeaving() {
        host.home();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // Reopens before returning so the next call starts from an open game with no alarm.
        host.reopen();
        return alarm == null ? -1 : alarm.getTriggerAtMs() / 1000;
    }

    @Test
    public void schedulesDaysLaterAtTenUnlessAlertsAreOffOrNoPuzzlesAreLeft() throws Exception {
        host.start();
        // The day offset is read from the live config so the test follows whatever value it holds.
        int days = GameHandler.getInstance().getGameConfig().getGameConfigs().getInt("localNotificationDays");

        // 08:00 is before 20:00, so the reminder is the configured number of days later at 10:00.
        localHour(8);
        assertEquals(atTen(days), reminderAfterLeaving());
        // 21:00 is after 20:00, so the reminder moves one more day out.
        localHour(21);
        assertEquals(atTen(days + 1), reminderAfterLeaving());
        // Reopening the game has cleared the reminder.
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // The event turns alerts off, so leaving schedules nothing; the following line turns them
        // back on for the last case.
        EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.notificaiton.disabled");
        assertEquals(-1, reminderAfterLeaving());
        EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.notificaiton.enabled");

        ThemedPuzzleHandler puzzles = GameHandler.getInstance().getThemedPuzzleHandler();
        // Marks every enabled puzzle of every theme solved, so no puzzles are left.
        for (Theme theme : puzzles.getAllThemes()) {
            for (Puzzle puzzle : puzzles.getEnabledPuzzlesForTheme(theme)) {
                GameHandler.getInstance().getUser().addSolvedPuzzle(theme.getKey(), puzzle.getIdentifier());
            }
        }
        assertFalse(puzzles.hasUnsolvedPuzzles());
        // With alerts on but no puzzles left, no reminder is scheduled.
        assertEquals(-1, reminderAfterLeaving());
    }
}
