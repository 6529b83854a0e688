/*
 * Schedules a wake-up alarm that fires LocalNotificationReceiver some days after the app goes to
 * the background, and cancels it when the app returns. It listens on the shared EventCenter for
 * background, foreground and notification on/off events, and on the config object for changes to
 * the day count. The next fire time is a seconds offset wrapped in a Date. It lands at 10:00
 * unless the app leaves between 10:00 and 20:00. The user's alert switch lives in UserDefaults
 * under ALERT_ENABLED.
 */
package com.alvolor.plexiword.localnotificationmanager;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;

import com.alvolor.events.Event;
import com.alvolor.events.EventCenter;
import com.alvolor.events.EventListener;
import com.alvolor.plexiword.helpers.NotificationSettingsHelper;
import com.alvolor.plexiword.lib.UserDefaults;
import com.alvolor.plexiword.managers.PlexiwordConfig;
import com.alvolor.plexiword.managers.ThemedPuzzleHandler;
import com.alvolor.sharedlibs.errorlog.KaErrorLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;

public class LocalNotificationManager implements EventListener {

    /**
     * Each PendingIntent handed to AlarmManager since the last cancel, so cancelAllNotifications
     * can withdraw them.
     */
    private ArrayList<PendingIntent> pendingIntents;
    private ArrayList<Notification> notifications;
    private NotificationManager notificationManager;
    private AlarmManager alarmManager;

    /**
     * Each Date holds a seconds offset from the moment of scheduling, not a point in time;
     * scheduleAllNotifications adds it to the current clock.
     */
    private ArrayList<Date> fireDates;

    private boolean enabled;

    /**
     * Days ahead of the next notification; 3 until a config supplies localNotificationDays.
     */
    private long notificationDays = 3;

    private ThemedPuzzleHandler puzzleHandler;
    private WeakReference<PlexiwordConfig> configRef;

    private Context context;

    public LocalNotificationManager(Context context, ThemedPuzzleHandler puzzleHandler) {
        super();

        this.context = context;
        pendingIntents = new ArrayList<PendingIntent>();
        notifications = new ArrayList<Notification>();
        this.notificationManager = ((NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE));
        this.alarmManager = ((AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE));
        this.fireDates = new ArrayList<Date>();

        this.puzzleHandler = puzzleHandler;

        // The stored switch is refreshed from the system setting only when it is absent or true,
        // so a false the user stored is kept.
        if (UserDefaults.getBooleanWithDefault(this.context, UserDefaults.ALERT_ENABLED, true)) {
            UserDefaults.putBoolean(this.context, UserDefaults.ALERT_ENABLED, NotificationSettingsHelper.isNotificationEnabled(this.context));
        }

        setEnabled(true);
    }

    // Stores a second offset from now (as the Date's time value) for the next notification at 10:00
    private void addFireDate() {

        Calendar cal = Calendar.getInstance();
        int nowSec = (cal.get(Calendar.HOUR_OF_DAY)*3600) + (cal.get(Calendar.MINUTE)*60) + cal.get(Calendar.SECOND);

        if (isBeforeTen(nowSec)) {
            // Runs to 10:00 on the target day: at 08:00 with 3 days, 259200 - 28800 + 36000 =
            // 266400 seconds, three days and two hours.
            fireDates.add(new Date((notificationDays*86400) - nowSec + 10*3600));
        } else if (isBetweenTenAndTwenty(nowSec)) {
            // Between 10:00 and 20:00 the alarm keeps the current time of day, exactly the set
            // number of days later.
            fireDates.add(new Date((notificationDays*86400)));
        } else {
            // From 20:00 the target moves one day further: at 21:00 with 3 days, 345600 - 75600 +
            // 36000 = 306000 seconds, landing at 10:00 four days later.
            fireDates.add(new Date(((notificationDays+1)*86400) - nowSec + 10*3600));
        }
    }

    private void resetFireDates() {

        fireDates.clear();
        addFireDate();
    }

    public void cancelAllNotifications() {

        for (int i = 0; i < pendingIntents.size(); i++) {

            PendingIntent pendingIntent = pendingIntents.get(i);

            if (pendingIntent != null) {
                alarmManager.cancel(pendingIntent);
                pendingIntent.cancel();
            }
        }
        fireDates.clear();
        pendingIntents.clear();
    }

    @Override
    protected void finalize() throws Throwable {

        // Unregisters from the four EventCenter names when the object is collected.
        setEnabled(false);

        super.finalize();
    }

    @Override
    public void onEvent(@NonNull Event event) {
        if (event.getName().equals("com.alvolor.plexiword.event.notificaiton.enabled")) {
            onNotificationsEnabled();
        } else if (event.getName().equals("com.alvolor.plexiword.event.notificaiton.disabled")) {
            onNotificationsDisabled();
        } else if (event.getName().equals("com.alvolor.plexiword.event.APP_ENTERED_BACKGROUND")) {
            // Cancelling first empties the tracked intents and fire dates before a fresh one is
            // scheduled.
            cancelAllNotifications();
            scheduleAllNotifications();
        } else if (event.getName().equals("com.alvolor.plexiword.event.APP_ENTERED_FOREGROUND")) {
            cancelAllNotifications();
        } else if (event.getName().equals("com.alvolor.plexiword.EVENT_CONFIG_UPDATED")) {
            // The event source is the updated config; it is held weakly and its day count replaces
            // the current one.
            PlexiwordConfig updatedConfig = (PlexiwordConfig)event.getSource();
            this.configRef = new WeakReference<PlexiwordConfig>(updatedConfig);
            readNotificationDays(updatedConfig);
        }
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    public void scheduleAllNotifications() {

        // All three must hold: this manager enabled, the stored switch true (absent reads as
        // false), and at least one unsolved puzzle.
        if (isEnabled() && UserDefaults.getBoolean(context, UserDefaults.ALERT_ENABLED) && puzzleHandler.hasUnsolvedPuzzles()) {

            resetFireDates();

            ArrayList<Date> dateList = (ArrayList<Date>)fireDates.clone();
            for (Date fireDate : dateList) {

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                // getTime returns the offset in seconds here, so it is added with Calendar.SECOND.
                calendar.add(Calendar.SECOND, (int)fireDate.getTime());

                // A fixed request code with FLAG_UPDATE_CURRENT makes every schedule refer to the
                // same broadcast, so AlarmManager replaces the earlier alarm and does not add
                // another.
                int uniqueID = 1;

                Intent intent = new Intent(context, LocalNotificationReceiver.class);
                PendingIntent pendingIntent = null;
                // From Android 12 a PendingIntent must state its mutability, so FLAG_MUTABLE is
                // added there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pendingIntent = PendingIntent.getBroadcast(context, uniqueID, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    pendingIntent = PendingIntent.getBroadcast(context, uniqueID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }

                if (pendingIntent != null) {
                    pendingIntents.add(pendingIntent);
                    try {
                        // RTC_WAKEUP fires at the wall-clock time even if the device sleeps; any
                        // exception from set is caught and ignored.
                        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                    } catch (Exception e) {
                    }
                } else {
                    String errorMessage = "A pendingIntent is null - uniqueID: " + uniqueID + "intent: " + intent + "context: " + context;
                    KaErrorLog.getSharedInstance().logError("ScheduleAllNotifications Error", errorMessage);
                }
            }
        }
    }

    public void setConfig(PlexiwordConfig configValue) {

        if (configValue == null) {
            configRef = null;
            return;
        }

        configRef = new WeakReference<PlexiwordConfig>(configValue);
        // Registers on the config itself for updates, which onEvent handles through the event's
        // source.
        configRef.get().addListener("com.alvolor.plexiword.EVENT_CONFIG_UPDATED", this);

        readNotificationDays(configValue);
    }

    private void readNotificationDays(PlexiwordConfig config) {
        try {
            this.notificationDays = config.getGameConfigs().getInt("localNotificationDays");
        } catch (JSONException jex) {
            // When reading localNotificationDays throws, the default of 3 is restored.
            this.notificationDays = 3;
        }
    }

    public void setEnabled(boolean enabled) {

        this.enabled = enabled;

        // Subscribes or unsubscribes the same four names. The config update listener is added only
        // through setConfig and is not touched here.
        if (enabled) {
            EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.notificaiton.disabled", this);
            EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.notificaiton.enabled", this);
            EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.APP_ENTERED_BACKGROUND", this);
            EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.APP_ENTERED_FOREGROUND", this);
        } else {
            EventCenter.defaultCenter().removeListener("com.alvolor.plexiword.event.notificaiton.disabled", this);
            EventCenter.defaultCenter().removeListener("com.alvolor.plexiword.event.notificaiton.enabled", this);
            EventCenter.defaultCenter().removeListener("com.alvolor.plexiword.event.APP_ENTERED_BACKGROUND", this);
            EventCenter.defaultCenter().removeListener("com.alvolor.plexiword.event.APP_ENTERED_FOREGROUND", this);
        }
    }

    private Boolean isBeforeTen(int time) {
        return (time < 36000);
    }

    private Boolean isBetweenTenAndTwenty(int time) {
        return (time >= 36000 && time < 72000);
    }

    public ArrayList<Date> getFireDates() {
        return fireDates;
    }

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    public ArrayList<Notification> getNotifications() {
        return notifications;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Only the stored switch changes; an alarm already set stays set, and the receiver checks the
     * switch before showing anything.
     */
    public void onNotificationsDisabled() {

        UserDefaults.putBoolean(context, UserDefaults.ALERT_ENABLED, false);
    }

    public void onNotificationsEnabled() {

        UserDefaults.putBoolean(context, UserDefaults.ALERT_ENABLED, true);
    }

    public void setFireDates(ArrayList<Date> fireDates) {
        this.fireDates = fireDates;
    }
}
