/*
 * Checks the coin store: the order of its rows, the price label sitting on its button, a config
 * with an unknown social product, a failed purchase and the interstitial toggle row. Each test
 * starts the game with the tutorial already done. It then opens the store from the toolbar or
 * builds an IAPAdapter directly. Events are captured through GameStart.listen lists that fill as
 * the events are sent.
 */
package com.alvolor.plexiword.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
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
import com.alvolor.plexiword.managers.PlexiwordConfig;
import com.alvolor.plexiword.models.IAPInterstitialAd;
import com.alvolor.plexiword.models.User;
import com.alvolor.plexiwordandroid.R;
import com.alvolor.sharedlibs.KaTimeStampManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /**
     * Taken from the application so the fields exist before any screen is started.
     */
    private final GameHandler handler = ((PlexiwordApplication) RuntimeEnvironment.getApplication()).getGameHandler();
    private final User user = handler.getUser();

    @Test
    public void theToolbarOpensTheCoinPacksInTheirOrderWithoutTheHiddenDollarPack() {
        AppHost host = GameStart.finishedTutorialStart();
        host.tap("toolbarIAPTapArea");
        // The rewarded-video row comes first; no server time is known here, so no daily reward row is listed.
        assertEquals(List.of("Watch a Video", "Bag of Coins", "Chest of Coins", "Vault of Coins"), GameStart.storeRows(host));
        // the row's save label carries its pack's price off
        assertNotNull(host.find("SAVE 10%"));
        // and its price lies on its buy button
        View price = host.find("$2.99");
        // Both rects are in screen coordinates, so the containment check compares the two views in
        // one space.
        Rect button = new Rect(), label = new Rect();
        ((View) price.getParent()).findViewById(R.id.btnBuy).getGlobalVisibleRect(button);
        price.getGlobalVisibleRect(label);
        // An empty label rect would make contains trivially true, so it is ruled out first.
        assertTrue(button + " " + label, !label.isEmpty() && button.contains(label));
    }

    @Test
    public void theStoreStillOpensWithItsRowsWhenTheConfigHasASocialItemOfAnUnknownProduct() throws JSONException {
        AppHost host = GameStart.finishedTutorialStart();
        PlexiwordConfig config = handler.getGameConfig();
        // Adds an enabled entry of type 3 under key "7" with a product id the store cannot
        // resolve.
        config.getIaps().put("7", new JSONObject().put("id", "7").put("name", "Follow Us").put("productID", "social.unknown")
                .put("type", 3).put("value", 10).put("price", "FREE").put("orderInUI", 6).put("iconImage", "iap_coins_1")
                .put("priceOff", 0).put("eventValue", "0").put("enable", 1));
        // The social item manager reads the edited config, so the new entry is in play when the
        // store opens.
        handler.getSocialItemManager().setConfig(config);
        host.tap("toolbarIAPTapArea");
        // The rows are the same as without the entry, so the unknown item is left out and the
        // store still builds.
        assertEquals(List.of("Watch a Video", "Bag of Coins", "Chest of Coins", "Vault of Coins"), GameStart.storeRows(host));
    }

    @Test
    public void buyingACoinPackWithoutAPlayStoreEndsUnpaid() {
        // Registered before the game starts so no cancel event is missed.
        List<String> cancelled = GameStart.listen("com.alvolor.plexiword.event.iap.purchasecancelled");
        AppHost host = GameStart.finishedTutorialStart();
        int coins = user.getHardCoins();
        host.tap("toolbarIAPTapArea");
        host.tap("Bag of Coins");
        // Gives the purchase attempt two seconds to fail, since no Play Store is present here.
        host.settle(2000);
        // Exactly one cancel, with coins unchanged and no purchase recorded, means nothing was
        // paid out.
        assertEquals(1, cancelled.size());
        assertEquals(coins, user.getHardCoins());
        assertFalse(user.hasBoughtIAP());
    }

    @Test
    public void theInterstitialRowTogglesTheSetting() {
        AppHost host = GameStart.finishedTutorialStart();
        List<String> changed = GameStart.listen("com.alvolor.plexiword.event.interstitial.setting.changed");
        ArrayList<IAPAdapter.IAPAdapterModel> models = new ArrayList<>();
        models.add(new IAPInterstitialAd());
        // An adapter holding only the interstitial model makes row 0 its toggle; getView takes no
        // parent here.
        IAPAdapter adapter = new IAPAdapter(host.current(), models, handler);
        ToggleButton toggle = adapter.getView(0, null, null).findViewById(R.id.btnToggle);
        boolean was = handler.getInterstitialManager().isInterstitialAdEnabled();
        assertEquals(was, toggle.isChecked());
        // Turning the setting on goes through a prompt that must be confirmed with Yes, while
        // turning it off takes effect at once.
        if (!was) {
            toggle.performClick();
            host.settle(500);
            host.tap("Yes");
        } else {
            toggle.performClick();
            host.settle(500);
        }
        // Either way exactly one change event is sent, and the setting ends up flipped.
        assertEquals(1, changed.size());
        assertEquals(!was, handler.getInterstitialManager().isInterstitialAdEnabled());
    }
}
