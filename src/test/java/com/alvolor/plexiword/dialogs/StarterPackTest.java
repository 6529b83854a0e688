/*
 * Checks the starter pack offer's time limit. The first query of the remaining time starts a
 * 48-hour clock and stores its start under starterPackPromoStart. Moving that stored start back 48
 * hours ends the offer. The fields take the handler from the application when the test instance is
 * built, before any screen starts.
 */
package com.alvolor.plexiword.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;

import com.alvolor.events.Event;
import com.alvolor.events.EventCenter;
import com.alvolor.events.EventListener;
import com.alvolor.plexiword.AppHost;
import com.alvolor.plexiword.PlexiwordApplication;
import com.alvolor.plexiword.adapters.IAPAdapter;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.plexiword.lib.UserDefaults;
import com.alvolor.plexiword.models.IAPInterstitialAd;
import com.alvolor.plexiword.models.User;
import com.alvolor.plexiwordandroid.R;
import com.alvolor.sharedlibs.KaTimeStampManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StarterPackTest {
    /**
     * Reached through the application and not GameHandler.getInstance(), so the field can be set
     * when the instance is built.
     */
    private final GameHandler handler = ((PlexiwordApplication) RuntimeEnvironment.getApplication()).getGameHandler();
    private final User user = handler.getUser();

    @Test
    public void theStarterPackOfferLastsItsTimeLimit() {
        AppHost host = GameStart.finishedTutorialStart();
        // The first look starts the offer's clock.
        assertEquals(TimeUnit.HOURS.toMillis(48), handler.getStoreManager().getRemainingTimeForStarterPack());
        // Lets the recorded start reach the saved preferences before it is read back.
        host.settle(300);
        long start = UserDefaults.getLong(RuntimeEnvironment.getApplication(), "starterPackPromoStart");
        // Writes to the same plexiword_pref file the test reads the start from. commit is
        // synchronous, so the next query sees it. A start S stored as S − 172,800,000 ms puts 48
        // hours or more behind the offer.
        RuntimeEnvironment.getApplication().getSharedPreferences("plexiword_pref", 0).edit()
                .putLong("starterPackPromoStart", start - TimeUnit.HOURS.toMillis(48)).commit();
        // At most zero and not exactly zero, because some time passed since the start was taken.
        assertTrue(handler.getStoreManager().getRemainingTimeForStarterPack() <= 0);
    }
}
