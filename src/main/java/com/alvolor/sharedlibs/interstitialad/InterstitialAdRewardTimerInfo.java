/*
 * Holds one snapshot of a countdown: the total duration and the remaining time, both in
 * milliseconds. The remaining time is split once, at construction, into whole hours, leftover
 * minutes and leftover seconds for display.
 */
package com.alvolor.sharedlibs.interstitialad;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class InterstitialAdRewardTimerInfo
{
    private long remainingTime;
    private long duration;

    private long remainingHours;
    private long remainingMinutes;
    private long remainingSeconds;

    /**
     * Each part subtracts the larger unit's total. For remainingTime 3,725,000, hours is 1,
     * minutes is 62 − 60 = 2 and seconds is 3,725 − 3,720 = 5.
     */
    public InterstitialAdRewardTimerInfo(long duration, long remainingTime)
    {
        long hours = TimeUnit.MILLISECONDS.toHours(remainingTime);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(remainingTime);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(remainingTime);

        long remainingMinutes = minutes - TimeUnit.HOURS.toMinutes(hours);
        long remainingSeconds = seconds - TimeUnit.MINUTES.toSeconds(minutes);

        this.duration = duration;
        this.remainingTime = remainingTime;

        this.remainingHours = hours;
        this.remainingMinutes = remainingMinutes;
        this.remainingSeconds = remainingSeconds;
    }

    /**
     * Hours and minutes are left out when zero, but seconds always appear. So 3,725,000 gives "1
     * hours 2 minutes 5 seconds", 3,605,000 gives "1 hours 5 seconds" and 0 gives "0 seconds".
     */
    public String getRemaingTimeString()
    {
        StringBuilder remainingTimeStringBuilder = new StringBuilder();

        if(getRemainingHours() > 0)
        {
            String hoursString = String.format(Locale.ENGLISH,"%d hours ",getRemainingHours());
            remainingTimeStringBuilder.append(hoursString);
        }

        if(getRemainingMinutes() > 0)
        {
            String minutesString = String.format(Locale.ENGLISH,"%d minutes ", getRemainingMinutes());
            remainingTimeStringBuilder.append(minutesString);
        }

        String secondsString = String.format(Locale.ENGLISH,"%d seconds", getRemainingSeconds());
        remainingTimeStringBuilder.append(secondsString);

        String remainingTimeString = remainingTimeStringBuilder.toString();

        return remainingTimeString;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Treats duration as milliseconds and truncates, so 5,400,000 gives 1.
     */
    public long getDurationHours()
    {
        return duration / 60 / 60 / 1000;
    }

    public long getRemainingHours() {
        return remainingHours;
    }

    public long getRemainingMinutes() {
        return remainingMinutes;
    }

    public long getRemainingSeconds() {
        return remainingSeconds;
    }

    public long getRemainingTime() {
        return remainingTime;
    }
}
