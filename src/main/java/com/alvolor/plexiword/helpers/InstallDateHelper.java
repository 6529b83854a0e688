package com.alvolor.plexiword.helpers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.events.Event;
import com.alvolor.events.EventCenter;
import com.alvolor.events.EventListener;
import com.alvolor.sharedlibs.KaTimeStampManager;
import com.alvolor.sharedlibs.core.UserDefaults;

import java.util.Date;

/**
 * Keeps the install date as epoch milliseconds in a static field; 0 means none is known.
 */
public class InstallDateHelper implements EventListener {
    private static InstallDateHelper instance = new InstallDateHelper();
    private static long installDateMillis;

    /**
     * installDateMillis is loaded in initialize before this check, so before that the result
     * rests on the previous version alone.
     */
    public static boolean isFirstRun() {
        return getInstallDate() == null &&
                VersionMismatchChecker.getPreviousVersion() == null;
    }

    public static InstallDateHelper getInstance() {
        return instance;
    }

    public static @Nullable Date getInstallDate() {
        if (installDateMillis == 0) {
            return null;
        } else {
            return new Date(installDateMillis);
        }
    }

    public void initialize() {
        // A date stored by an earlier run is loaded first, so it is kept for the session and the
        // run is not taken for a first run.
        installDateMillis = UserDefaults.getLong("installDate");

        //Check if it's a first run
        if (!isFirstRun()) {
            return;
        }

        //Wait for the server timestamp before recording the install date
        EventCenter.defaultCenter().addListener("timeStampUpdated",  this);

        // Record right away in case the timestamp is already available
        recordInstallDate();
    }

    /**
     * Uses server time, not the device clock. Writes once: it needs a server time and no date yet,
     * then stops listening.
     */
    private void recordInstallDate() {
        Date date = KaTimeStampManager.getInstance().getCurrentServerTime();
        if (date != null) {
            if (getInstallDate() == null) {
                installDateMillis = date.getTime();
                UserDefaults.putLong("installDate", installDateMillis);
                EventCenter.defaultCenter().removeListener("timeStampUpdated", this);
            }
        }
    }

    @Override
    public void onEvent(@NonNull Event event) {
        // Each "timeStampUpdated" event retries until a server time is available.
        recordInstallDate();
    }
}
