/*
 * A contract for the in-app store. Callers inject the activity, user, config, sound manager,
 * analytics manager and game handler through setters, then forward start, resume and activity
 * results to it. It exposes billing availability, inventory queries, product list refresh, product
 * lookup by id, purchases, the starter pack countdown and an event center for listeners.
 */
package com.alvolor.plexiword.interfaces;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.events.EventCenter;
import com.alvolor.plexiword.adapters.IAPAdapter;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.plexiword.managers.AnalyticsManager;
import com.alvolor.plexiword.managers.PlexiwordConfig;
import com.alvolor.plexiword.managers.PlexiwordSoundManager;
import com.alvolor.plexiword.models.IAPProduct;
import com.alvolor.plexiword.models.User;

import java.util.ArrayList;

public interface StoreInterface {

    void setActivity(@NonNull Activity aActivity);
    void setUser(@NonNull User aUser);
    void setConfig(@NonNull PlexiwordConfig aConfig);
    void setSoundManager(@NonNull PlexiwordSoundManager aSoundManager);
    void setAnalyticsManager(@NonNull AnalyticsManager analyticsManager);
    void setGameHandler(@NonNull GameHandler aGameHandler);

    @NonNull EventCenter getEventCenter();

    boolean isBillingAvailable();
    void handleOnStart();
    void handleOnResume();
    boolean handleActivityResult(int requestCode, int resultCode, @NonNull Intent data);

    void queryInventory();
    void refreshProductsList();

    @Nullable IAPProduct getProduct(String aProductId);
    /**
     * Sets a flag that records whether the store was opened for lack of coins;
     * isOpenedWithInsufficientCoins reads it back.
     */
    void openWithInsufficientCoins(boolean nYes);
    boolean isOpenedWithInsufficientCoins();
    long getRemainingTimeForStarterPack();
    boolean purchaseProduct(@NonNull IAPProduct aProduct);

    @NonNull ArrayList<IAPAdapter.IAPAdapterModel> getProducts();
    @Nullable
    IAPProduct getAmazingPack();
}
