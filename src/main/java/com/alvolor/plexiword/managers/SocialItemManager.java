/*
 * Builds the social login and share items offered beside purchasable items, from the "iaps"
 * section of the current config, and rebuilds them whenever that config reports an update.
 * setConfig moves the update listener to the new config and reloads. onEvent sends the
 * config-updated event back into setConfig. Each reload first detaches the previous items'
 * listeners, then creates items only for enabled SOCIAL_ITEM entries with one of two known product
 * IDs. setGameHandler should be called before setConfig, because the login item receives the
 * handler when it is built.
 */
package com.alvolor.plexiword.managers;

import androidx.annotation.NonNull;

import com.alvolor.events.Event;
import com.alvolor.events.EventListener;
import com.alvolor.plexiword.adapters.IAPAdapter;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.plexiword.models.IAPProduct;
import com.alvolor.plexiword.models.SocialItem;
import com.alvolor.plexiword.socialitems.FacebookLogin;
import com.alvolor.plexiword.socialitems.FacebookShare;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialItemManager implements EventListener {

    private GameHandler gameHandler;
    /**
     * A weak reference, so this manager does not keep the config alive.
     */
    private WeakReference<PlexiwordConfig> configRef = null;
    /**
     * getSocialItems returns this list itself, so callers see it cleared and refilled in place on
     * each reload.
     */
    private ArrayList<IAPAdapter.IAPAdapterModel> socialItems = new ArrayList<>();

    /**
     * Detaches listeners from old items before clearing, so discarded items stop reacting to
     * events.
     */
    private void removeSocialItemListeners () {
        for (IAPAdapter.IAPAdapterModel socialItem : socialItems) {
            if (socialItem instanceof  SocialItem) {
                ((SocialItem) socialItem).removeListeners();
            }
        }
        socialItems.clear();
    }

    private void reloadSocialItems () {
        removeSocialItemListeners();
        // With no config the list stays empty.
        if (configRef == null) {
            return;
        }

        JSONObject iaps = configRef.get().getIaps();
        Iterator<String> iAPIterator = iaps.keys();
        while (iAPIterator.hasNext()) {
            // Entries are visited in the JSONObject's key order; the display order is carried
            // separately by orderInUI.
            String IAPKey = iAPIterator.next();
            try {
                JSONObject iap = (JSONObject) iaps.get(IAPKey);
                String id = iap.getString("id");
                String name = iap.getString("name");
                String productID = iap.getString("productID");
                IAPProduct.IAPType iapType = IAPProduct.getType(iap.getInt("type"));
                int value = iap.getInt("value");
                String price = iap.getString("price");
                int orderInUI = iap.getInt("orderInUI");
                String iconImage = iap.getString("iconImage");
                int priceOff = iap.getInt("priceOff");
                String eventValue = iap.getString("eventValue");
                // Every field is required: a missing or mistyped one throws JSONException and the
                // whole entry is skipped.
                int enable = iap.getInt("enable");

                // Skips entries of other IAP types and entries with enable set to 0.
                if (iapType != IAPProduct.IAPType.SOCIAL_ITEM || enable == 0) {
                    continue;
                }

                SocialItem socialItem = null;

                // Only these two product IDs map to item classes. Other IDs leave socialItem null
                // and add nothing.
                if (productID.equals("social.facebook")) {
                    socialItem = new FacebookLogin(gameHandler);
                }
                else if (productID.equals("social.facebookShare")) {
                    socialItem = new FacebookShare();
                }

                if (socialItem != null) {
                    socialItem.init(id, name, productID, iapType, value, price,
                            orderInUI, iconImage, priceOff, eventValue, enable);
                    socialItems.add(socialItem);
                }

            }
            catch (JSONException e) {
                // entries that cannot be parsed are skipped
            }
        }
    }

    /**
     * Event Listener Methods
     */
    @Override
    public void onEvent (@NonNull Event event) {
        if (event.getName().equals("com.alvolor.plexiword.EVENT_CONFIG_UPDATED")) {
            // Assumes the event source is the config. Calling setConfig with the same config
            // removes and re-adds the listener and reloads the items.
            setConfig((PlexiwordConfig) event.getSource());
        }
    }

    public void setConfig (PlexiwordConfig config) {
        // Unregisters from the previous config before switching, so an old config no longer
        // triggers reloads.
        if (configRef != null) {
            configRef.get().removeListener("com.alvolor.plexiword.EVENT_CONFIG_UPDATED", this);
        }

        if (config != null) {
            configRef = new WeakReference<>(config);
            configRef.get().addListener("com.alvolor.plexiword.EVENT_CONFIG_UPDATED", this);
        }
        else {
            configRef = null;
        }

        reloadSocialItems();
    }

    /**
     * Social Items Methods
     */
    public ArrayList<IAPAdapter.IAPAdapterModel> getSocialItems () {
        return socialItems;
    }

    public void setGameHandler (GameHandler gameHandler) {
        this.gameHandler = gameHandler;
    }
}
