/*
 * Tops up a user's hard coins when a config update raises the configured starting coin amount.
 * Just before the config updates, the listener stores the current userInitialCoin on the user;
 * just after, it compares that stored value with the new one and grants the difference. The grant
 * only happens while the user has solved fewer puzzles than maxPuzzleForNewUser. The user and the
 * config are both held through weak references and read on every event, and events only arrive
 * after setConfig has registered the listener.
 */
package com.alvolor.plexiword.handlers;

import androidx.annotation.NonNull;

import com.alvolor.events.Event;
import com.alvolor.events.EventListener;
import com.alvolor.plexiword.managers.PlexiwordConfig;
import com.alvolor.plexiword.models.User;
import com.alvolor.sharedlibs.utils.Log;

import java.lang.ref.WeakReference;

import org.json.JSONException;

public class RewardInitialCoinDifference implements EventListener {
    private WeakReference<User> user;
    private WeakReference<PlexiwordConfig> config;

    private void grantInitialCoinDifference() {
        try {
            int previousInitialCoin = user.get().getPreviousInitialCoin();

            int initialCoin = config.get().getGameConfigs().getInt("userInitialCoin");
            int maxPuzzleForNewUser = config.get().getGameConfigs().getInt("maxPuzzleForNewUser");

            // Example: previous 50, new 100, 3 solved puzzles with a cap of 5 gives 100 − 50 = 50
            // coins. If the new amount is equal or lower, or the user has solved at least the cap,
            // nothing is granted.
            if (previousInitialCoin < initialCoin && user.get().getAllSolvedPuzzles().size() < maxPuzzleForNewUser) {
                user.get().addHardCoinsAndDispatchEvent(initialCoin - previousInitialCoin);
                // The state is saved right after the grant so the added coins are stored with the
                // rest of the game state.
                user.get().saveGameState();
            }
        } catch (Exception e) {
            // Any failure, such as a missing config key or a cleared reference, is logged and the
            // grant is skipped.
            Log.printStackTrace(e);
        }

    }

    @Override
    protected void finalize() throws Throwable {
        config.get().removeListener("com.alvolor.plexiword.EVENT_CONFIG_WILL_UPDATE", this);
        config.get().removeListener("com.alvolor.plexiword.EVENT_CONFIG_UPDATED", this);
        super.finalize();
    }

    @Override
    public void onEvent(@NonNull Event event) {
        if (event.getName().equals("com.alvolor.plexiword.EVENT_CONFIG_WILL_UPDATE")) {
            try {
                int initialCoin = config.get().getGameConfigs().getInt("userInitialCoin");
                // This snapshot has to be taken before the new config replaces the old values,
                // because it is the baseline that the UPDATED branch subtracts from.
                user.get().setPreviousInitialCoin(initialCoin);
            } catch (JSONException e) {
                Log.printStackTrace(e);
            }
        } else if (event.getName().equals("com.alvolor.plexiword.EVENT_CONFIG_UPDATED")) {
            grantInitialCoinDifference();
        }
    }

    public void setConfig(PlexiwordConfig config) {
        // A null config only drops the reference.
        if (config == null) {
            this.config = null;
            return;
        }

        this.config = new WeakReference<>(config);
        this.config.get().addListener("com.alvolor.plexiword.EVENT_CONFIG_WILL_UPDATE", this);
        this.config.get().addListener("com.alvolor.plexiword.EVENT_CONFIG_UPDATED", this);
    }

    public void setuser(User user) {
        if (user == null) {
            this.user = null;
            return;
        }

        this.user = new WeakReference<>(user);
    }
}
