/*
 * Claims the daily reward from the in-app purchase list once the folder rule's server is running
 * and a server time has arrived. It then checks that the reward row turns into a 24-hour countdown
 * that pays nothing when tapped.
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

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandIn;

@RunWith(RobolectricTestRunner.class)
public class DailyRewardTest {
    /**
     * JUnit rule whose start call runs the server on the two empty data and state folders made by
     * newFolder in the test.
     */
    @Rule
    public StandIn.Folder folder = new StandIn.Folder();

    /** A finger's swipe to the list's end. */
    private static void scrollDown(AppHost host) {
        ListView list = (ListView) host.find("lstIAPTable");
        // A ListView lays out only the rows near its scroll position, so selecting the last row
        // brings the end rows into view and lets them be found and tapped by text.
        list.setSelection(list.getCount() - 1);
        host.settle(300);
    }

    @Test
    public void theDailyRewardIsGivenOncePerInterval() throws Exception {
        // A stand-in server with no data answers only the time request, which the network's broadcast sets off.
        folder.start(folder.newFolder("data"), folder.newFolder("state"));
        AppHost host = GameStart.finishedTutorialStart();
        // Blocks until KaTimeStampManager reports a server time, before the store is opened.
        StandIn.await(() -> KaTimeStampManager.getInstance().getCurrentServerTime() != null);
        User user = GameHandler.getInstance().getUser();
        int coins = user.getHardCoins();
        host.tap("toolbarIAPTapArea");
        assertTrue(GameStart.storeRows(host).contains("Daily Reward"));
        scrollDown(host);
        host.tap("Daily Reward");
        // The claim adds 25 coins to the balance read before the store opened.
        assertEquals(coins + 25, user.getHardCoins());

        host.tap("toolbarIAPTapArea");
        assertTrue(GameStart.storeRows(host).toString(), GameStart.storeRows(host).contains("Daily coins again in 24 hrs"));
        scrollDown(host);
        // Tapping the countdown row leaves the balance at the same plus 25, so only one reward is
        // paid in the interval.
        host.tap("Daily coins again in 24 hrs");
        assertEquals(coins + 25, user.getHardCoins());
    }
}
