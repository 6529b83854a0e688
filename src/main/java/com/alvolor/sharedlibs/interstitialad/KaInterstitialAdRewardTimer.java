/*
 * Runs a reward countdown measured against server time from KaTimeStampManager. The active flag,
 * start and end are kept in SharedPreferences so a stored countdown can be resumed by a new
 * instance. Callers construct it, call registerListeners, then use start for a fresh countdown or
 * startActiveCountdown to resume one. A one-second CountDownTimer sends formatted text to the
 * listener, while network events and "timeStampUpdated" events refresh server time and resume the
 * countdown.
 */
package com.alvolor.sharedlibs.interstitialad;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.alvolor.events.Event;
import com.alvolor.events.EventListener;
import com.alvolor.sharedlibs.KaTimeStampManager;
import com.alvolor.sharedlibs.networkutil.NetworkUtil;
import com.alvolor.sharedlibs.utils.TimeUtil;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class KaInterstitialAdRewardTimer implements EventListener
{
    /**
     * Every call site checks listener for null first, so a null listener only silences callbacks.
     */
    public interface  KaInterstitialAdRewardTimerListener
    {
        void onConnected();
        void onDisconnected();
        void onTimerStatusChange(String timerString);
        void onTimerCountdownStart();
        void onTimerFinish();
        void onFetchServerTime();
    }

    /**
     * Supplies the countdown length in seconds.
     */
    public interface KaInterstitialAdRewardTimerDatasource
    {
        int getDuration();
    }

    private Context context;

    private Date serverTime;
    private Date previousServerTime;

    private KaInterstitialAdRewardTimerListener listener;
    private KaInterstitialAdRewardTimerDatasource datasource;

    private boolean networkConnected;
    private CountDownTimer countDownTimer;
    private SharedPreferences preferences;

    private String preferencesName = "INTERSTITIAL_AD_REWARD_TIMER_PREFERENCES_NAME";

    private Date countdownStartDate;
    private Date countdownEndDate;

    private String countdownStartKey = "COUNT_DOWN_START";
    private String countdownEndKey = "COUNT_DOWN_END";
    private String activeCountdownKey = "COUNT_DOWN_ACTIVE";
    /**
     * Counts connected ticks since the current timer started; used for the once-a-minute refresh
     * in display mode 2 and by shiftCountdownDates.
     */
    private int tickCount;
    private long remainingMillis;
    private int elapsedSeconds = 0;
    private int refreshIntervalSeconds = 60;
    private boolean countdownFinished;

    /**
     * 1 sends hours, minutes and seconds every tick; 2, the default, sends a coarser string; any
     * other value sends no text.
     */
    private int displayMode = 2;

    private Handler handler;

    private NetworkUtil networkUtil;

    /**
     * Reposts itself before anything else, so it keeps running until stopTicking removes it. Once
     * elapsedSeconds reaches refreshIntervalSeconds it re-reads server time and stops itself.
     */
    Runnable tickRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            handler.postDelayed(tickRunnable,1000);

            elapsedSeconds ++;

            if(elapsedSeconds >= refreshIntervalSeconds)
            {
                serverTime = KaTimeStampManager.getInstance().getCurrentServerTime();
                stopTicking();
            }
        }
    };

    public KaInterstitialAdRewardTimer(Context context, KaInterstitialAdRewardTimerListener listener, KaInterstitialAdRewardTimerDatasource datasource)
    {
        this.context = context;
        this.listener = listener;
        this.datasource = datasource;

        preferences = context.getSharedPreferences(preferencesName,Context.MODE_PRIVATE);


    }

    /**
     * Only an active countdown with known server time and a start date can resume. Then a server
     * time inside start–end restarts the timer for the millis left until the end, and a time
     * outside it reports finish. A missing start date, or no active countdown while server time is
     * known, asks the listener to fetch server time instead.
     */
    private void checkCountdownState()
    {
        Date actualServerTime = KaTimeStampManager.getInstance().getCurrentServerTime();
        serverTime = KaTimeStampManager.getInstance().getCurrentServerTime();

        if(getHasActiveCountdown())
        {
            if(actualServerTime != null )
            {
                if(serverTime != null)
                {
                    if(countdownStartDate != null)
                    {
                        boolean isServerTimeWithinCountdownInterval = TimeUtil.isDateWithinInterval(serverTime, countdownStartDate, countdownEndDate);

                        if(isServerTimeWithinCountdownInterval)
                        {
                            long remainingTimeBetweenDates = TimeUtil.getRemainingMillisBetweenDate(serverTime, countdownEndDate);

                            startCountdownTimer(remainingTimeBetweenDates);
                        }
                        else
                        {
                            countdownFinished = true;

                            if(listener != null)
                            {
                                listener.onTimerFinish();
                            }
                        }
                    }
                    else
                    {

                        if(listener != null)
                        {
                            listener.onFetchServerTime();
                        }

                    }
                }
            }
        }
        else
        {
            if(serverTime != null)
            {
                if(listener != null)
                {
                    listener.onFetchServerTime();
                }
            }
        }


    }

    private void startTicking()
    {
        // new Handler() binds to the calling thread's Looper, so the caller's thread needs one.
        // Calling run directly counts the first second at once.
        handler = new Handler();
        tickRunnable.run();
    }

    /**
     * Cancelling the earlier timer first keeps only one CountDownTimer feeding remainingMillis and
     * the listener.
     */
    private void startCountdownTimer(long millis)
    {
        setHasActiveCountdown(true);

        tickCount = 0;

        if(countDownTimer != null)
        {
            countDownTimer.cancel();
        }

        if(listener !=  null)
        {
            listener.onTimerCountdownStart();
        }

        countDownTimer = new CountDownTimer(millis,1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                // While disconnected, ticks are ignored entirely, so tickCount and remainingMillis
                // stop advancing even though the timer keeps running.
                if(networkConnected)
                {
                    tickCount++;

                    remainingMillis = millisUntilFinished;

                    if(listener == null)
                    {
                        return;
                    }

                    long hours = TimeUnit.MILLISECONDS.toHours( millisUntilFinished);
                    long minutes = TimeUnit.MILLISECONDS.toMinutes( millisUntilFinished);
                    long seconds = TimeUnit.MILLISECONDS.toSeconds( millisUntilFinished);

                    long minutesRemainder = minutes - TimeUnit.HOURS.toMinutes(hours);
                    long secondsRemainder = seconds - TimeUnit.MINUTES.toSeconds(minutes);

                    String timerString = "";
                    if(displayMode == 1) // ALWAYS SHOW H, M, S
                    {
                        timerString = hours + "h " + minutesRemainder + "m " + secondsRemainder + "s";
                        listener.onTimerStatusChange(timerString);
                    }
                    else if(displayMode == 2)
                    {
                        // minutes is the total, not the remainder, so 1h 2m counts as 62 and takes
                        // this branch.
                        if(minutes >= 10) // GET STATIC STRING FOR 10 MINUTES OR ABOVE
                        {
                            // The text changes at most once a minute here, so it is sent on the
                            // first tick and every 60th. For 3,725,000 ms the first tick sends "1h
                            // 2m".
                            boolean shouldRefresh = tickCount % 60  == 0 || tickCount == 1;

                            if(shouldRefresh)
                            {
                                if(hours > 0) // ONLY SHOW H, M
                                {
                                    timerString = hours + "h " + minutesRemainder + "m";
                                }
                                else
                                {
                                    timerString = minutesRemainder  + "m";
                                }
                                listener.onTimerStatusChange(timerString);
                            }
                        }
                        else // SHOW ONLY M and S BELOW 10 MINUTES
                        {
                            // Below ten minutes the text is sent every tick: 125,000 ms gives "2m
                            // 5s" and 45,000 ms gives "45s".
                            if(minutesRemainder > 0)
                            {
                                timerString = minutesRemainder + "m " + secondsRemainder + "s";
                            }
                            else
                            {
                                timerString = secondsRemainder + "s";
                            }

                            listener.onTimerStatusChange(timerString);
                        }
                    }
                }
            }

            @Override
            public void onFinish()
            {
                // The stored active flag stays set here; only stopCountdownTimer clears it.
                countdownFinished = true;

                if(listener != null)
                {
                    listener.onTimerFinish();
                }
            }
        }.start();
    }

    /**
     * Without server time, zeros are stored while the active flag stays set. A later
     * startActiveCountdown, such as on reconnect, then sees start 0 and begins the full duration
     * again.
     */
    private void startCountdown(int durationSeconds)
    {
        setHasActiveCountdown(true);

        serverTime = KaTimeStampManager.getInstance().getCurrentServerTime();

        if(serverTime != null)
        {
            long startTimeMillis = serverTime.getTime();
            // Example: server time 1,000,000 ms and 30 seconds give an end of 1,030,000 ms.
            long endTimeMillis = startTimeMillis + (durationSeconds * 1000);

            setCountdown(startTimeMillis, endTimeMillis);

            long remainingCD = TimeUnit.SECONDS.toMillis(durationSeconds);

            startCountdownTimer(remainingCD);
        }
        else
        {
            setCountdown(0,0);
        }
    }

    private void stopCountdownTimer()
    {
        setHasActiveCountdown(false);

        if(countDownTimer != null)
        {
            countDownTimer.cancel();
        }
    }

    private void stopTicking()
    {
        elapsedSeconds = 0;

        if(handler != null)
        {
            handler.removeCallbacks(tickRunnable);
        }
    }

    /**
     * Moves both bounds by the part of the server-time jump not already covered by ticks. If
     * server time moved 90,000 ms and tickCount is 60, addedSeconds is 30 and both dates move
     * 30,000 ms later. Only the in-memory dates change; preferences keep their stored values.
     */
    private void shiftCountdownDates()
    {
        if(previousServerTime != null && countdownStartDate != null && countdownEndDate != null)
        {
            long serverTimeDiff = serverTime.getTime() - previousServerTime.getTime();
            int addedSeconds = ((int) serverTimeDiff / 1000) - tickCount;

            long newStartTime = countdownStartDate.getTime() + (addedSeconds * 1000);
            long newEndTime = countdownEndDate.getTime() + (addedSeconds * 1000);

            Date newCountdownStartDate = new Date(newStartTime);
            Date newCountdownEndDate = new Date(newEndTime);

            countdownStartDate = newCountdownStartDate;
            countdownEndDate = newCountdownEndDate;
        }
    }

    /**
     * Uses remainingMillis from the last connected tick; the datasource's seconds become
     * milliseconds, so 300 gives 300,000.
     */
    public InterstitialAdRewardTimerInfo getRemainingTimeInfo()
    {
        long remainingMillis = this.remainingMillis;
        long duration = datasource.getDuration() * 1000;

        InterstitialAdRewardTimerInfo remainingTimeInfo = new InterstitialAdRewardTimerInfo(duration,remainingMillis);

        return  remainingTimeInfo;
    }

    /**
     * Null unless a countdown is flagged active and server time is known. A disconnect clears
     * serverTime, so this returns null until server time is set again.
     */
    public Long getRemainingTimeMillis()
    {
        Long remainingTime = null;

        if(getHasActiveCountdown())
        {
            if(serverTime != null)
            {
                remainingTime = remainingMillis;
            }
        }

        return remainingTime;
    }

    @Override
    public void onEvent(@NonNull Event event)
    {
        if(event.getName().equals(NetworkUtil.EVENT_NETWORK_STATE_CONNECTED))
        {

            networkConnected = true;

            if(listener != null)
            {
                listener.onConnected();
            }

            startActiveCountdown();
        }
        else if(event.getName().equals(NetworkUtil.EVENT_NETWORK_STATE_DISCONNECTED))
        {
            networkConnected = false;
            // The running timer is not cancelled; its ticks are ignored until reconnect.
            serverTime = null;

            if(listener != null)
            {
                listener.onDisconnected();
            }
        }
        else if(event.getName().equals("timeStampUpdated"))
        {
            // Saved before serverTime is replaced so shiftCountdownDates can measure the jump.
            previousServerTime = serverTime;
            serverTime = KaTimeStampManager.getInstance().getCurrentServerTime();

            stopTicking();
            startTicking();

            shiftCountdownDates();

            startActiveCountdown();
        }

    }

    /**
     * Must run before removeListeners, which uses the networkUtil set here.
     */
    public void registerListeners()
    {
        serverTime = KaTimeStampManager.getInstance().getCurrentServerTime();
        networkUtil = NetworkUtil.getInstance(context);

        com.alvolor.events.EventCenter.defaultCenter().addListener("timeStampUpdated",this);
        networkUtil.eventCenter().addListener(NetworkUtil.EVENT_NETWORK_STATE_CONNECTED,this);
        networkUtil.eventCenter().addListener(NetworkUtil.EVENT_NETWORK_STATE_DISCONNECTED,this);

        networkUtil.register();

        networkConnected = NetworkUtil.isNetworkAvailable(context);
    }

    public void removeListeners()
    {
        networkUtil.eventCenter().removeListener(NetworkUtil.EVENT_NETWORK_STATE_CONNECTED,this);
        networkUtil.eventCenter().removeListener(NetworkUtil.EVENT_NETWORK_STATE_DISCONNECTED,this);
        com.alvolor.events.EventCenter.defaultCenter().removeListener("timeStampUpdated",this);
    }

    /**
     * A start of 0 leaves the in-memory dates alone but is still stored. A stored 0 is what
     * startActiveCountdown reads as no start yet. apply updates preferences in memory at once and
     * on disk in the background.
     */
    public void setCountdown(long startMillis, long endMillis)
    {
        if(startMillis != 0)
        {
            countdownStartDate = new Date(startMillis);
            countdownEndDate = new Date(endMillis);
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(countdownStartKey,startMillis);
        editor.putLong(countdownEndKey, endMillis);
        editor.apply();
    }

    public void setHasActiveCountdown(boolean countDownActive)
    {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(activeCountdownKey,countDownActive);
        editor.apply();
    }

    /**
     * Does nothing without the active flag. A stored start of 0 begins a new countdown from the
     * datasource; otherwise the stored bounds are loaded and checkCountdownState resumes or
     * finishes.
     */
    public void startActiveCountdown()
    {
        if(getHasActiveCountdown())
        {
            long startTime = getCountdownStart();

            if(startTime == 0)
            {
                int duration = datasource.getDuration();

                startCountdown(duration);
            }
            else
            {
                countdownStartDate = new Date(startTime);

                long endTime = getCountdownEnd();
                countdownEndDate = new Date(endTime);

                checkCountdownState();
            }
        }
    }

    /**
     * Also clears the active flag, so later network or time-stamp events do not resume this
     * countdown.
     */
    public void stop()
    {
        stopCountdownTimer();
        stopTicking();
    }

    /**
     * Both bounds read back as 0 when never stored.
     */
    public long getCountdownEnd()
    {
        return preferences.getLong(countdownEndKey,0);
    }

    public long getCountdownStart()
    {
        return preferences.getLong(countdownStartKey,0);
    }

    public boolean getHasActiveCountdown()
    {
        return preferences.getBoolean(activeCountdownKey,false);
    }

    public boolean hasActiveCountDown()
    {
        return getHasActiveCountdown();
    }

    public void setTimerDisplayMode(int timerDisplayMode)
    {
        this.displayMode = timerDisplayMode;
    }

    /**
     * duration is in seconds; a running countdown is replaced, because startCountdownTimer cancels
     * the old timer.
     */
    public void start(int duration)
    {
        startCountdown(duration);
    }
}
