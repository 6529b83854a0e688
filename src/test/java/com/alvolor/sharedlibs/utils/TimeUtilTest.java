/*
 * Checks TimeUtil's arithmetic. Elapsed time counts whole seconds since init under Robolectric's
 * clock. Differences in days, seconds and milliseconds truncate toward zero and keep their sign.
 * The interval check is inclusive at both ends.
 */
package com.alvolor.sharedlibs.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimeUtilTest {
    /**
     * One hour in milliseconds, used to build exact spans.
     */
    private static final long HOUR = 60L * 60L * 1000L;

    @Test
    public void elapsedTimeCountsWholeSecondsSinceInit() {
        TimeUtil.init();
        // 2500 ms on the shadow clock gives 2 whole seconds, not 3.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2500));

        assertEquals(2, TimeUtil.elapsedTime());
    }

    @Test
    public void spansAreTruncatedTowardZero() {
        Date start = new Date(0);

        // 71 hours is 2 days and 23 hours, so 2 forward and −2 backward rather than −3.
        assertEquals(2, TimeUtil.daysBetweenDate(start, new Date(71 * HOUR)));
        assertEquals(-2, TimeUtil.daysBetweenDate(new Date(71 * HOUR), start));
        // 1999 ms apart truncates to 1 second.
        assertEquals(1, TimeUtil.getSecondsBetweenTime(1000, 2999));
        // An end before the start gives a negative remainder, −500, not zero.
        assertEquals(-500, TimeUtil.getRemainingMillisBetweenDate(new Date(1500), new Date(1000)));
    }

    @Test
    public void intervalIncludesBothEnds() {
        Date start = new Date(1000);
        Date end = new Date(2000);

        assertTrue(TimeUtil.isDateWithinInterval(start, start, end));
        assertTrue(TimeUtil.isDateWithinInterval(end, start, end));
        assertFalse(TimeUtil.isDateWithinInterval(new Date(2001), start, end));
    }
}
