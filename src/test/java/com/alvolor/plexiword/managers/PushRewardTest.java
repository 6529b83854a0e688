/*
 * Checks that push messages delivered through the app host become in-game rewards. The first test
 * feeds a free-hint push, a free-coins push, the same free-coins push again and a coin-pack deal
 * into a running game, then checks the screen text and the user's coin and free-use counts after
 * each one. The repeated push carries the same hash, and the second delivery must grant nothing.
 * The second test builds RewardManager objects directly, one per simulated start, and each waits
 * until the saved rewards file names the previous push's hash, so coins from the first push must
 * survive the second push's save.
 */
package com.alvolor.plexiword.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.alvolor.plexiword.AppHost;
import com.alvolor.plexiword.PlexiwordApplication;
import com.alvolor.plexiword.handlers.GameHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rewards that a push carries while the game is in front. */
@RunWith(RobolectricTestRunner.class)
public class PushRewardTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own host.
     */
    private final AppHost host = new AppHost();

    @Test
    public void pushRewardsAreShownOnTheGameScreenAndCoinsAreGrantedOnce() {
        host.start();
        host.receivePush(Map.of("ll", "{}", "type", "freeBoost", "value1", "revealOneLetter", "hash", "hint-1"));
        assertTrue(host.screen(), host.screen().contains("Here is a free hint"));
        host.tap("Awesome!");
        // Tapping the button confirms the hint, and exactly one free use of revealOneLetter is
        // then counted.
        assertEquals(1, RewardManager.getInstance().getNumberOfFreeUses("revealOneLetter"));

        // The balance is read before the coin push, so the later asserts check a gain of exactly
        // 40 rather than a fixed total.
        int coins = GameHandler.getInstance().getUser().getHardCoins();
        Map<String, String> freeCoins = Map.of("ll", "{}", "type", "freecoins", "value1", "40", "hash", "spring-40");
        host.receivePush(freeCoins);
        assertTrue(host.screen(), host.screen().contains("Here are 40 free coins just for you."));
        host.tap("Awesome");
        assertEquals(coins + 40, GameHandler.getInstance().getUser().getHardCoins());

        // the same campaign message again grants nothing
        host.receivePush(freeCoins);
        assertFalse(host.screen(), host.screen().contains("free coins"));
        assertEquals(coins + 40, GameHandler.getInstance().getUser().getHardCoins());

        // a coin-pack deal names the pack's price
        host.receivePush(Map.of("ll", "{}", "type", "iapdeal", "value1", "com.alvolor.plexiwordandroid.coins750", "value2", "500", "value3", "2", "hash", "deal-1"));
        // The expected text shows value2 as the bonus coins and value3 as the offer's hours. The
        // price comes from the product named in value1.
        assertTrue(host.screen(), host.screen().contains("2hr offer: Buy the $2.99 IAP and get 500 coins for free!"));
    }

    @Test
    public void pendingPushCoinsOutlastALaterSaveAndRestart() throws IOException, InterruptedException {
        // An empty hash ends the wait at once, because every string contains "". The first start
        // therefore loads whatever is on disk.
        rewardsOnNextStart("").didReceiveRemoteNotification(push("freecoins", "40", "spring-40"));
        rewardsOnNextStart("spring-40").didReceiveRemoteNotification(push("freeBoost", "revealOneLetter", "hint-2"));
        // The third start loads the save written after the hint push. A result of 40 means the
        // first push's coins were still in that save.
        assertEquals(40, rewardsOnNextStart("hint-2").useRewardFreeCoin());
    }

    /** The rewards as the game loads them on its next start, once their last save names that hash. */
    private static RewardManager rewardsOnNextStart(String savedHash) throws IOException, InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        // read the file itself: the game's own reader would drop a save still being written
        File save = new File(app.getFilesDir(), "savedRewards.sav");
        // The loop polls up to 500 times, 20 ms apart, for about 10 seconds in all. If the hash
        // never appears, the loop just ends and the manager loads the file as it is.
        for (int i = 0; i < 500 && !(save.exists() ? Files.readString(save.toPath()) : "").contains(savedHash); i++) {
            Thread.sleep(20);
        }
        RewardManager rewards = new RewardManager(app);
        // The cast works because this class runs with the app's own Application, not a plain one.
        rewards.setFeatureManager(((PlexiwordApplication) app).getGameHandler().getFeatureManager());
        return rewards;
    }

    /**
     * Only type, value1 and hash are set, because didReceiveRemoteNotification is called directly
     * and no "ll" routing is involved.
     */
    private static Bundle push(String type, String value1, String hash) {
        Bundle data = new Bundle();
        data.putString("type", type);
        data.putString("value1", value1);
        data.putString("hash", hash);
        return data;
    }
}
