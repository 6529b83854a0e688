/*
 * Checks that the daily coin reward follows the server's clock. setUp resets the static
 * UserDefaults caches of both libraries and binds them to this application. The test then starts a
 * StandIn server, has KaTimeStampManager fetch the server time, and wires a DailyRewardManager to
 * a fresh config, feature manager and user. Once the server time is known, the first claim pays
 * and a second claim on the same day pays nothing.
 */
package com.alvolor.plexiword.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.alvolor.events.Event;
import com.alvolor.plexiword.lib.UserDefaults;
import com.alvolor.plexiword.models.User;
import com.alvolor.sharedlibs.KaTimeStampManager;
import com.alvolor.sharedlibs.errorlog.KaErrorLog;
import com.alvolor.sharedlibs.networkutil.NetworkUtil;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.StandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DailyRewardServerTimeTest {
    @Rule
    public StandIn.Folder folder = new StandIn.Folder();

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // These editor and data holders are static, so values stored by an earlier test would
        // survive. Nulling them before init makes both libraries start over on this context.
        Field editor = UserDefaults.class.getDeclaredField("cachedEditor");
        editor.setAccessible(true);
        editor.set(null, null);
        for (String name : new String[]{"_data", "_editor"}) {
            Field field = com.alvolor.sharedlibs.core.UserDefaults.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        com.alvolor.sharedlibs.core.UserDefaults.init(context);
        // Gives reads of ANDROID_ID a known, non-null value under Robolectric.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6a7b");
        KaErrorLog.getSharedInstance().setContext(context);
    }

    @Test
    public void theDailyRewardIsPaidOnceAnIntervalOfServerTime() throws Exception {
        folder.start();
        // The instance is fetched after reset, so the test holds whatever instance exists once
        // reset has run.
        KaTimeStampManager.getInstance().reset();
        KaTimeStampManager time = KaTimeStampManager.getInstance();
        time.setContext(context);
        // The connected event is what makes the manager ask the server for its time. The await
        // then polls until a server time is stored, and the reward checks below depend on it.
        time.onEvent(new Event(NetworkUtil.EVENT_NETWORK_STATE_CONNECTED));
        StandIn.await(() -> time.getCurrentServerTime() != null);
        PlexiwordConfig config = new PlexiwordConfig(context);
        FeatureManager features = new FeatureManager();
        features.setConfig(config);
        User user = User.loadGame(context);
        DailyRewardManager daily = new DailyRewardManager();
        daily.setConfig(config);
        daily.setFeatureManager(features);
        daily.setUser(user);
        int coins = user.getHardCoins();

        assertTrue(daily.canRewardDailyCoins());
        daily.rewardDailyCoins();
        // Worked numbers from the loaded config: a starting balance of coins becomes coins + 25.
        // The repeated call on the same day leaves it at coins + 25.
        assertEquals(coins + 25, user.getHardCoins());
        assertFalse(daily.canRewardDailyCoins());
        daily.rewardDailyCoins();
        assertEquals(coins + 25, user.getHardCoins());

        // a day of the server's time later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(24));
        // No new server request is awaited here; only the looper's clock has moved before the
        // reward becomes claimable again.
        assertTrue(daily.canRewardDailyCoins());
    }
}
