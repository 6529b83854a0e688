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
public class StoreTest {
    private final GameHandler handler = ((PlexiwordApplication) RuntimeEnvironment.getApplication()).getGameHandler();
    private final User user = handler.getUser();

    private AppHost gameScreen() {
        user.setHasFinishedTutorial(true);
        user.saveGameState();
        AppHost host = new AppHost();
        host.start();
        return host;
    }

    /** The titles of the store's rows, top to bottom. */
    private static List<String> rows(AppHost host) {
        ListView list = (ListView) host.find("lstIAPTable");
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((TextView) row.findViewById(R.id.lblTitle)).getText().toString());
        }
        return titles;
    }

    private static List<String> listen(String name) {
        List<String> events = new ArrayList<>();
        EventCenter.defaultCenter().addListener(name, new EventListener() {
            @Override
            public void onEvent(@NonNull Event event) {
                events.add(event.getName());
            }
        });
        return events;
    }

    @Test
    public void theToolbarOpensTheCoinPacksInTheirOrderWithoutTheHiddenDollarPack() {
        AppHost host = gameScreen();
        host.tap("toolbarIAPTapArea");
        // No server time is known here, so no daily reward row is listed.
        assertEquals(List.of("Bag of Coins", "Chest of Coins", "Vault of Coins"), rows(host));
    }

    @Test
    public void buyingACoinPackWithoutAPlayStoreEndsUnpaid() {
        List<String> cancelled = listen("com.alvolor.plexiword.event.iap.purchasecancelled");
        AppHost host = gameScreen();
        int coins = user.getHardCoins();
        host.tap("toolbarIAPTapArea");
        host.tap("Bag of Coins");
        host.settle(2000);
        assertEquals(1, cancelled.size());
        assertEquals(coins, user.getHardCoins());
        assertFalse(user.hasBoughtIAP());
    }

    @Test
    public void theInterstitialRowTogglesTheSetting() {
        AppHost host = gameScreen();
        List<String> changed = listen("com.alvolor.plexiword.event.interstitial.setting.changed");
        ArrayList<IAPAdapter.IAPAdapterModel> models = new ArrayList<>();
        models.add(new IAPInterstitialAd());
        IAPAdapter adapter = new IAPAdapter(host.current(), models, handler);
        ToggleButton toggle = adapter.getView(0, null, null).findViewById(R.id.btnToggle);
        boolean was = handler.getInterstitialManager().isInterstitialAdEnabled();
        assertEquals(was, toggle.isChecked());
        if (!was) {
            toggle.performClick();
            host.settle(500);
            host.tap("Yes");
        } else {
            toggle.performClick();
            host.settle(500);
        }
        assertEquals(1, changed.size());
        assertEquals(!was, handler.getInterstitialManager().isInterstitialAdEnabled());
    }
}
