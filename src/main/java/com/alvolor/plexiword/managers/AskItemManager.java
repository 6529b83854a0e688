/*
 * Drives sharing a puzzle to social networks. It keeps a map of AskItem entries built from the
 * config's share items and returns the enabled ones sorted by UI order. When one is selected, it
 * checks the network's availability and login state before uploading a photo with share
 * parameters. Collaborators are injected through setters, and setConfig must run before
 * getEnabledAskItems because only it fills askItems. The public puzzle fields are read when the
 * share parameters are built, so callers set them before didSelectAskView. The login and share
 * callbacks from the social profile send quest events, and a successful login also starts the
 * upload.
 */
package com.alvolor.plexiword.managers;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.alvolor.android.lib.alertview.AlertView;
import com.alvolor.events.EventCenter;
import com.alvolor.plexiword.helpers.StoreIdentifier;
import com.alvolor.plexiword.managers.quests.PlexiwordQuestManager;
import com.alvolor.plexiword.models.AskItem;
import com.alvolor.sharedlibs.JSONHelper;
import com.alvolor.sharedlibs.socialnetwork.Core.KaSocialNetworkUserProfile;
import com.alvolor.sharedlibs.socialnetwork.Providers.KaSocialNetworkProvider;
import com.alvolor.sharedlibs.utils.Log;

import java.net.URLDecoder;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AskItemManager implements KaSocialNetworkUserProfile.KaSocialNetworkUserProfileListener {

    /**
     * Puzzle state copied into the share parameters each time buildShareParams runs.
     */
    public String puzzleId;
    public String puzzleScreenshot;
    public String squareScreenshot;
    public String puzzleLetterCount;

    private KaSocialNetworkUserProfile socialNetworkUserProfile;
    private PlexiwordQuestManager questManager;
    private AnalyticsManager analyticsManager;

    private PlexiwordConfig config;
    public String facebookUrl;

    /**
     * Keyed by share-items config key; reloadAskItems replaces the whole map at once instead of
     * editing it in place.
     */
    private ConcurrentHashMap<String, AskItem> askItems ;

    /**
     * Starts the share fields as empty strings so the share map never carries null for them.
     */
    public AskItemManager() {

        this.puzzleId = "";
        this.puzzleScreenshot = "";
        this.squareScreenshot = "";
        this.puzzleLetterCount = "";
        this.facebookUrl = "";
    }


    // region build data
    private HashMap buildShareParams()
    {
        // Builds the map passed to uploadPhoto: store link and store key, screenshots, letter
        // count, Facebook URL, and two ready-made messages. Any failure while reading or decoding
        // the configured link falls back to a fixed store URL.
        String appLink;
        String defaultStoreKey = "storeAmazon";
        try
        {
            // Fetch app url
            // The config key depends on the store the app was installed from
            String appUrlKey = (StoreIdentifier.identifyStore(StoreIdentifier.Store.GooglePlay) ? "appUrl" : "appUrlKindle");
            // The store key follows the same test as the URL key: a Google Play install gives
            // appUrl and storeGoogle, and any other gives appUrlKindle and storeAmazon.
            defaultStoreKey = (StoreIdentifier.identifyStore(StoreIdentifier.Store.GooglePlay)? "storeGoogle" : "storeAmazon");

            // getString throws if the key is missing, which sends control to the catch block with
            // its fixed link.
            String encodedAppUrl = config.getGameConfigs().getString(appUrlKey);

            // The config value is URL-encoded; for example, %3A decodes back to a colon.
            appLink = URLDecoder.decode(encodedAppUrl, "UTF-8");
        }
        catch (Exception ex)
        {
            // Fall back to a hardcoded store link
            appLink = (StoreIdentifier.identifyStore(StoreIdentifier.Store.Amazon) ? "http://www.amazon.com/gp/mas/dl/android?p=com.alvolor.plexiwordandroid" : "https://play.google.com/store/apps/details?id=com.alvolor.plexiwordandroid");
            // The fallback tests for Amazon instead: an Amazon install gets the Amazon link and
            // storeAmazon, and every other install gets the Google Play link and storeGoogle.
            defaultStoreKey = (StoreIdentifier.identifyStore(StoreIdentifier.Store.Amazon)? "storeAmazon" : "storeGoogle");
        }


        HashMap shareParams = new HashMap();
        shareParams.put("appStoreLink", appLink);
        shareParams.put("numberOfLetters", puzzleLetterCount);
        shareParams.put("photo", puzzleScreenshot);
        shareParams.put("square_photo", squareScreenshot );
        shareParams.put("facebookUrl", facebookUrl );
        shareParams.put("store", defaultStoreKey);

        // Set Share Params
        String shareMessage = "Help me guess this " + puzzleLetterCount+ " letter word!";
        // With puzzleLetterCount "5", the share message reads "Help me guess this 5 letter word!".
        // The download message ends with whichever appLink was chosen above.
        String downloadMessage = "Download Plexiword for Android to join the puzzle fun! " + appLink;

        shareParams.put("shareMessage", shareMessage);
        shareParams.put("downloadMessage", downloadMessage);

        return shareParams;
    }


    /**
     * Rebuilds askItems from config.getShareItems(). An AskItem that already exists under a key is
     * updated in place rather than replaced, so references held elsewhere see the new values. Keys
     * no longer in the config drop out. An entry that throws JSONException is logged and left out.
     */
    private void reloadAskItems()
    {
        if(config == null) {
            Log.e("AskItemManager", "Config null");
            return;
        }

        // Collects into a fresh map and swaps it in at the end, so readers never see a half-built
        // map.
        ConcurrentHashMap<String, AskItem> tempAskItems = new ConcurrentHashMap<>();

        JSONObject shareItemsConfig = config.getShareItems();
        Iterator<String> keys = shareItemsConfig.keys();

        while (keys.hasNext()) {
            String currentKey = keys.next();
            try {
                JSONObject refObj = (JSONObject)shareItemsConfig.get(currentKey);
                AskItem askItem;
                // On the first load askItems is still null, so every entry is created new.
                if(askItems != null && askItems.get(currentKey) != null)
                {
                    askItem = askItems.get(currentKey);
                    askItem.update(refObj);
                }
                else
                {
                    askItem = new AskItem(refObj);
                }

                tempAskItems.put(currentKey, askItem);
            } catch (JSONException ex) {
                Log.e("AskItemManager", ex.getMessage());
            }
        }

        askItems = tempAskItems;
    }


    /**
     * Reads the bundled json/AskItems.json through JSONHelper. Each top-level entry becomes one
     * single-key map from its identifier to its extra_data strings; for example,
     * {"a":{"identifier":"X","extra_data":{"k":"v"}}} gives [{X:{k:"v"}}]. Any exception, such as
     * one entry lacking extra_data, discards everything parsed so far and returns the fallback
     * list instead.
     */
    public static ArrayList getAskItemsData(Context context)
    {
        try
        {
            JSONObject askItemsJson = JSONHelper.convertJSONStringToJSONObject(context, "json/AskItems.json", JSONHelper.JSONHelperMode.GET_FROM_BINARY);

            ArrayList<HashMap> askItemsData = new ArrayList<HashMap>();

            Iterator<String> itemKeys = askItemsJson.keys();
            // The null checks let an iterator that comes back null end the loop instead of
            // throwing.
            while (itemKeys != null && itemKeys.hasNext())
            {
                HashMap itemData = new HashMap();
                String key = itemKeys.next();
                JSONObject askItem = askItemsJson.getJSONObject(key);

                String identifier = askItem.getString("identifier");
                JSONObject extraDataJson = askItem.getJSONObject("extra_data");

                HashMap extraData = new HashMap();
                Iterator<String> extraDataKeys = extraDataJson.keys();
                while (extraDataKeys != null && extraDataKeys.hasNext())
                {
                    String extraDataKey = extraDataKeys.next();
                    String data = extraDataJson.getString(extraDataKey);
                    extraData.put(extraDataKey, data);
                }
                itemData.put(identifier, extraData);

                askItemsData.add(itemData);
            }

            return askItemsData;
        }
        catch (Exception ex)
        {
            // Use the default data
            Log.e("ASKITEMMANAGER", "ERROR JSON " + ex.getMessage());
            Log.printStackTrace(ex);
            // Fallback of ten entries, each a map with "identifier" set to a provider class name
            // and an "extra_data" map. Only the Tumblr entry puts anything in extra_data, namely
            // key and secret entries.
            ArrayList<HashMap> askItemsData = new ArrayList<HashMap>();

            {
                // google+
                HashMap sharePackage = new HashMap();
                sharePackage.put("identifier", "KaSocialNetworkGooglePlusProvider");
                sharePackage.put("extra_data", new HashMap());
                askItemsData.add(sharePackage);
            }
            {
                // facebook
                HashMap sharePackage = new HashMap();
                sharePackage.put("identifier", "KaSocialNetworkFacebookProvider");
                sharePackage.put("extra_data", new HashMap());
                askItemsData.add(sharePackage);
            }
            {
                // facebook messenger
                HashMap sharePackage = new HashMap();
                sharePackage.put("identifier", "KaSocialNetworkFacebookMessengerProvider");
                sharePackage.put("extra_data", new HashMap());
                askItemsData.add(sharePackage);
            }
            {
                // Tumblr
                HashMap sharePackage = new HashMap();

                HashMap extraData = new HashMap();
                extraData.put("key", "YOUR_TUMBLR_CONSUMER_KEY");
                extraData.put("secret", "YOUR_TUMBLR_CONSUMER_SECRET");
                sharePackage.put("identifier", "KaSocialNetworkTumblrProvider");
                sharePackage.put("extra_data", extraData);
                askItemsData.add(sharePackage);
            }
            {
                // Kik
                HashMap sharePackage = new HashMap();
                sharePackage.put("identifier", "KaSocialNetworkKikProvider");
                sharePackage.put("extra_data", new HashMap());
                askItemsData.add(sharePackage);
            }
            {
                // Whatsapp
                HashMap sharePackage = new HashMap();
                sharePackage.put("identifier", "KaSocialNetworkWhatsappProvider");
                sharePackage.put("extra_data", new HashMap());
                askItemsData.add(sharePackage);
            }
            {
                // Twitter
                HashMap sharePackage = new HashMap();
                sharePackage.put("identifier", "KaSocialNetworkTwitterProvider");
                sharePackage.put("extra_data", new HashMap());
                askItemsData.add(sharePackage);
            }

            {
                // Instagram
                HashMap sharePackage = new HashMap();
                sharePackage.put("identifier", "KaSocialNetworkInstagramProvider");
                sharePackage.put("extra_data", new HashMap());
                askItemsData.add(sharePackage);
            }

            {
                // Mail
                HashMap sharePackage = new HashMap();
                sharePackage.put("identifier", "KaSocialNetworkMailProvider");
                sharePackage.put("extra_data", new HashMap());
                askItemsData.add(sharePackage);
            }
            { // SMS
                HashMap sharePackage = new HashMap();
                sharePackage.put("identifier", "KaSocialNetworkMessageProvider");
                sharePackage.put("extra_data", new HashMap());
                askItemsData.add(sharePackage);
            }
            return askItemsData;
        }
    }
    // endregion

    // region KaSocialNetworkUserProfileListener
    @Override
    public void didFinishLoggingIn(KaSocialNetworkProvider provider, boolean success, String message) {
        // Runs when the social profile reports a login result. A failed login stops here with no
        // upload. On success, Twitter and Instagram get a quest event, then the upload starts
        // using the provider's class simple name as the network id. Unlike didSelectAskView, this
        // path neither dispatches the display event nor logs analytics.
        Log.e("AskItemManager", "didFinishLoggingIn " + provider + " " + success + " " + message);
        if(success == false)
        {
            return;
        }

        String providerName = provider.getProviderName();
        // Matched by the exact provider name; any other provider gets no quest event but is still
        // shared.
        if(providerName.equals("Twitter"))
        {
            questManager.sendQuestEvent("loginTwitter", null);
        }
        else if(providerName.equals("Instagram"))
        {
            questManager.sendQuestEvent("loginInstagram", null);
        }

        // After login, start sharing
        socialNetworkUserProfile.uploadPhoto(provider.getClass().getSimpleName(), this.buildShareParams());
    }

    @Override
    public void didFinishSharing(KaSocialNetworkProvider provider, boolean success, String message) {
        // Reports only quest progress: a successful Twitter or Instagram share sends its quest
        // event, and every other result does nothing beyond the log.
        Log.e("AskItemManager", "didFinishSharing " + provider + " " + success + " " + message);
        if(success == false)
        {
            return;
        }

        String providerName = provider.getProviderName();
        if(providerName.equals("Twitter"))
        {
            questManager.sendQuestEvent("sharePuzzleTwitter", null);
        }
        else if(providerName.equals("Instagram"))
        {
            questManager.sendQuestEvent("sharePuzzleInstagram", null);
        }
    }
    // endregion

    public void didSelectAskView(String socialNetworkId, Activity presentationViewController)
    {
        // Three outcomes. If the network is available and logged in, it uploads at once. If it is
        // available but logged out, it starts a login, and the upload follows in
        // didFinishLoggingIn once that succeeds. If it is unavailable, it shows the profile's
        // error message on the given activity.
        if(socialNetworkUserProfile.isAvailable(socialNetworkId))
        {
            if (socialNetworkUserProfile.isLoggedIn(socialNetworkId))
            {
                Log.e("AskItemManager", socialNetworkId + " upload photo");
                // Share parameters are rebuilt for every upload, so the current values of the
                // puzzle fields are used.
                boolean uploadSuccess = socialNetworkUserProfile.uploadPhoto(socialNetworkId, this.buildShareParams());
                if(uploadSuccess)
                {
                    // Announced only when uploadPhoto returns true.
                    EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.share.did.display");
                }

                // Analytics is logged whether the upload succeeds or fails, with the result passed
                // as "success" or "fail".
                analyticsManager.logShare(socialNetworkId, puzzleId, (uploadSuccess ? "success" : "fail"));
            }
            else
            {
                Log.e("AskItemManager", socialNetworkId + " not logged in");
                socialNetworkUserProfile.login(socialNetworkId);
            }
        }
        else
        {
            Log.e("AskItemManager", socialNetworkId + " not available");
            // The alert needs the presenting activity, which is why this method takes
            // presentationViewController.
            AlertView alert = new AlertView(presentationViewController);
            alert.setTitle("Error");
            alert.setMessage(socialNetworkUserProfile.getAvailabilityErrorMessage(socialNetworkId));
            alert.setCancelButtonTitle("Ok", null);
            alert.show();
        }
    }

    /**
     * Returns a new list each call holding only the enabled items, ordered by getOrderInUI
     * ascending.
     */
    public ArrayList<AskItem> getEnabledAskItems()
    {
        ArrayList<AskItem> enabledAskItems = new ArrayList();
        // Calling keySet through AbstractMap binds to the Set-returning signature rather than
        // ConcurrentHashMap's own keySet.
        for(String key : ((AbstractMap<String, AskItem>) askItems).keySet())
        {
            AskItem item = askItems.get(key);
            if(item.isEnabled())
            {
                enabledAskItems.add(item);
            }
        }

        // For example, orders 3, 1, 2 come out as 1, 2, 3. Collections.sort is stable, so items
        // with equal orders keep their map-iteration order.
        Collections.sort(enabledAskItems, new OrderInUiComparator());
        return enabledAskItems;
    }

    /**
     * Setting the config rebuilds the items at once; calling it again refreshes them while keeping
     * the existing AskItem instances.
     */
    public void setConfig(PlexiwordConfig config) {
        this.config = config;
        reloadAskItems();
    }

    public void setAnalyticsManager(AnalyticsManager analyticsManager) {
        this.analyticsManager = analyticsManager;
    }

    public void setPlexiwordQuestManager(PlexiwordQuestManager questManager) {
        this.questManager = questManager;
    }

    /**
     * Used by didSelectAskView and by the login callback; it must be set before either runs.
     */
    public void setSocialNetworkUserProfile(KaSocialNetworkUserProfile socialNetworkUserProfile) {
        this.socialNetworkUserProfile = socialNetworkUserProfile;
    }

    /**
     * Compares ascending on getOrderInUI; for example, 2 against 5 gives a negative result, so 2
     * sorts first.
     */
    private static class OrderInUiComparator implements Comparator<AskItem> {
        @Override
        public int compare(@NonNull AskItem askItem, @NonNull AskItem otherAskItem) {
            Integer first = askItem.getOrderInUI();
            Integer second = otherAskItem.getOrderInUI();

            return first.compareTo(second);
        }
    }
}
