/*
 * Offerwall provider that reports the offerwall type and can poll checkCredits repeatedly on a
 * background Timer thread.
 */
package com.alvolor.sharedlibs.kooAds.providers;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.kooAds.core.KooAdType;

import java.util.Timer;
import java.util.TimerTask;

public class KooAdsOfferwallProvider extends KooAdsBaseProvider {

    private Timer checkTimer;

    public KooAdsOfferwallProvider()
    {
        super();
    }

    @NonNull
    @Override
    public KooAdType kooAdType() {
        return KooAdType.KooAdTypeOfferwall;
    }

    /**
     * Cancels any running timer first so only one poller exists, then runs checkCredits at once
     * and every 30 seconds on the Timer's own thread.
     */
    public void startCheckTimer() {
        stopCheckTimer();

        checkTimer = new Timer();
        checkTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                checkCredits();
            }
        }, 0, 30000);
    }

    public void stopCheckTimer() {
        if (checkTimer != null) {
            checkTimer.cancel();
            checkTimer = null;
        }
    }

    /**
     * Does nothing here, so the timer only has an effect in subclasses that override this.
     */
    public void checkCredits() {

    }
}
