/*
 * Builds and runs an in-app store popup. onCreate collects the store's products, leaving out the
 * p4 product. Unless the store was opened for lack of coins, it also adds at most one each of a
 * video ad, a social item, an interstitial ad and a daily reward, then sorts everything by order
 * value. onActivityCreated binds that list to a ListView, sizes the list and a covering overlay,
 * and keeps the list disabled until billing is available, listening for store initialization if it
 * is not. Taps go to onItemClick, which dispatches on the model's class to buy, play, share or
 * reward, and most taps then dismiss the dialog. onCreate must run before onActivityCreated,
 * because the adapter and the sizing both read models.
 */
package com.alvolor.plexiword.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.alvolor.events.Event;
import com.alvolor.events.EventCenter;
import com.alvolor.events.EventListener;
import com.alvolor.plexiword.PlexiwordApplication;
import com.alvolor.plexiword.adapters.IAPAdapter;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.plexiword.helpers.IAPModelHelper;
import com.alvolor.plexiword.helpers.StoreIdentifier;
import com.alvolor.plexiword.interfaces.StoreInterface;
import com.alvolor.plexiword.lib.UserDefaults;
import com.alvolor.plexiword.managers.FacebookManager;
import com.alvolor.plexiword.managers.FeatureManager;
import com.alvolor.plexiword.managers.InterstitialManager;
import com.alvolor.plexiword.managers.PlexiwordSoundManager;
import com.alvolor.plexiword.managers.RewardManager;
import com.alvolor.plexiword.managers.SocialItemManager;
import com.alvolor.plexiword.managers.VideoAdManager;
import com.alvolor.plexiword.managers.stores.StoreManager;
import com.alvolor.plexiword.models.IAPDailyReward;
import com.alvolor.plexiword.models.IAPDataNetwork;
import com.alvolor.plexiword.models.IAPInterstitialAd;
import com.alvolor.plexiword.models.IAPProduct;
import com.alvolor.plexiword.models.OfferwallAd;
import com.alvolor.plexiword.models.SocialItem;
import com.alvolor.plexiword.models.User;
import com.alvolor.plexiword.models.VideoAd;
import com.alvolor.plexiword.models.VideoAdOriginData;
import com.alvolor.plexiword.socialitems.FacebookShare;
import com.alvolor.plexiwordandroid.R;
import com.alvolor.sharedlibs.KaTimeStampManager;
import com.alvolor.sharedlibs.accountmanager.KaAccountManager;
import com.alvolor.sharedlibs.utils.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Serves as the list's item-click listener, the back button's click listener, and an EventCenter
 * listener for store initialization and manual data-network initialization.
 */
public class DialogIAP extends DialogPopupFragment implements AdapterView.OnItemClickListener, View.OnClickListener, EventListener {

    /**
     * Must be implemented by the hosting activity: onActivityCreated throws ClassCastException if
     * it isn't, and onDismiss calls it.
     */
    public interface PopupIAPListener {
        void didDismissPopupIAP();
    }

    /**
     * Held weakly so the dialog doesn't keep the activity strongly reachable. It is set only in
     * onActivityCreated, so onDismiss skips the callback if that never ran.
     */
    WeakReference<PopupIAPListener> listenerRef;
    private StoreInterface storeInterface;
    /**
     * Rows shown in the list, built and sorted in onCreate. onItemClick indexes this list by list
     * position, so it must keep the same order as the adapter's data.
     */
    private ArrayList<IAPAdapter.IAPAdapterModel> models;
    private User user;
    ListView listView;
    /**
     * Covers the list while billing is unavailable. It is hidden either in onActivityCreated or
     * later, when the store initialization event arrives.
     */
    private RelativeLayout overlayLayout;

    public DialogIAP() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.popup_iap, container);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (this.getView() != null) {
            this.getView().setBackgroundColor(Color.TRANSPARENT);
        }

        this.getDialog().setCanceledOnTouchOutside(true);
        this.getDialog().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        Button btnBack = (Button) getView().findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        if (getActivity() instanceof PopupIAPListener) {
            this.listenerRef = new WeakReference<>((PopupIAPListener)getActivity());
        } else {
            throw new ClassCastException(getActivity().toString() + " must implemenet PopupIAPListener.didDismissPopupIAP");
        }

        // Relies on models having been filled in onCreate. The adapter receives this same list
        // object, not a copy made here.
        IAPAdapter adapter = new IAPAdapter(getActivity(), models, getGameHandler());

        listView = (ListView)getView().findViewById(R.id.lstIAPTable);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        int maxItemCount = getResources().getInteger(R.integer.popup_iap_max_item_count);
        RelativeLayout layoutListView = (RelativeLayout)getView().findViewById(R.id.layoutListView);
        RelativeLayout.LayoutParams layoutListViewLP = (RelativeLayout.LayoutParams)layoutListView.getLayoutParams();
        // The height set in the layout XML is used as one row's height and multiplied by the row
        // count, capped at maxItemCount. For example, with a cap of 4 and 6 models the list gets 4
        // rows plus half an item height, so a fifth row shows cut in half. With no models the
        // height becomes 0.
        layoutListViewLP.height = layoutListViewLP.height * Math.min(models.size(), maxItemCount);
        if (models.size() > maxItemCount){
            layoutListViewLP.height += getResources().getDimension(R.dimen.popup_iaps_item_height)/2;
        }
        layoutListView.setLayoutParams(layoutListViewLP);

        ImageView footerMargin = (ImageView)getView().findViewById(R.id.footerMargin);
        RelativeLayout.LayoutParams footerMarginLP = (RelativeLayout.LayoutParams)footerMargin.getLayoutParams();

        overlayLayout = (RelativeLayout) getView().findViewById(R.id.iapOverLay);
        RelativeLayout.LayoutParams overlayLayoutLP = (RelativeLayout.LayoutParams)overlayLayout.getLayoutParams();
        // The overlay spans the list and the footer margin plus 2 pixels, so it covers every row
        // the list can show.
        overlayLayoutLP.height = layoutListViewLP.height + footerMarginLP.height + 2;
        overlayLayout.setLayoutParams(overlayLayoutLP);
        // Starts disabled so taps can't reach the store before the billing check below decides.
        listView.setEnabled(false);

        Button iapSettingsButton = (Button) getView().findViewById(R.id.iapSettingsButton);
        iapSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                settingButtonClicked();
            }
        });

        // The list stays covered and disabled until billing becomes available
        if (!storeInterface.isBillingAvailable() && Build.VERSION.SDK_INT < 23 ) {

            if (Build.VERSION.SDK_INT < 23) {
                EventCenter.defaultCenter().addListener("Store Initialization Success",this);
            }
        } else {
            // Billing is ready, or the API level is 23 or higher, so the list is usable at once.
            overlayLayout.setVisibility(View.GONE);
            listView.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        // The back button re-enables the buttons behind the popup via an event, plays the click
        // sound, and dismisses even if the activity state was already saved.
        if (v.getId() == R.id.btnBack) {
            EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS");
            getSoundManager().playSoundGeneric();
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE,R.style.PopupDialog);

        // Caches the game handler from the application. Every manager getter below goes through
        // this field, so none of them work before onCreate.
        GameHandler gameHandler = ((PlexiwordApplication)getActivity().getApplication()).getGameHandler();
        this.gameHandler = gameHandler;
        user = gameHandler.getUser();
        // Registered here and removed in onDestroy. When this event arrives, the popup closes.
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.datanetwork.manually.initialized",this);

        storeInterface = getGameHandler().getStoreManager();
        storeInterface.setActivity(getActivity());

        // On Google Play the account manager is configured and the store manager receives account
        // updates. The cast assumes the store interface is a StoreManager there.
        if (StoreIdentifier.identifyStore(StoreIdentifier.Store.GooglePlay)) {
            StoreManager storeManager = (StoreManager) storeInterface;
            KaAccountManager.configure(getActivity().getApplicationContext(), getActivity());
            KaAccountManager.addOnAccountsUpdatedListener(storeManager);
        }

        this.models = new ArrayList<>();
        ArrayList<IAPAdapter.IAPAdapterModel> allModels = storeInterface.getProducts();

        // Finds the first product with the p4 id and removes it before the rest are shown. The
        // loop casts every model to IAPProduct, so getProducts must return only IAPProduct
        // instances.
        IAPAdapter.IAPAdapterModel p4IAPModel = null;
        for (IAPAdapter.IAPAdapterModel model : allModels){
            IAPProduct product = (IAPProduct)model;
            if (product.getProductId().equals("com.alvolor.plexiwordandroid.p4")){
                p4IAPModel = model;
                break;
            }
        }
        if (null != p4IAPModel){
            allModels.remove(p4IAPModel);
        }

        models.addAll(allModels);

        // When the store was opened because the user lacked coins, only the paid products are
        // listed.
        if (!storeInterface.isOpenedWithInsufficientCoins()) {
            // In-game rewards are hidden for users with no ads. They are also hidden for new users
            // when the age gate is enabled and has not been shown yet.
            boolean shouldShowIngameRewards = true;
            if (!user.hasNoAds()) {
                if (gameHandler.getAgeGateManager().isEnabled() && gameHandler.getAgeGateManager().isAgeGateNewUser() && !user.hasShownAgeGate()) {
                    shouldShowIngameRewards = false;
                }
            } else {
                shouldShowIngameRewards = false;
            }

            // Prefers a video ad that is ready to play and falls back to the not-available
            // placeholder. Either one is added only when both config and user settings allow video
            // ads.
            if (shouldShowIngameRewards && isBelowCoinLimit()) {
                VideoAd availableVideoAd = null;
                if (gameHandler.getVideoAdManager().isVideoAdReadyToPlay()) {
                    availableVideoAd = getVideoAdManager().getAvailableVideoAd();
                }
                if (availableVideoAd == null) {
                    availableVideoAd = getVideoAdManager().notAvailableVideoAd();
                }

                if (availableVideoAd != null && gameHandler.getVideoAdManager().canShowByConfigSettings() && gameHandler.getVideoAdManager().canShowByUserSettings()) {
                    models.add(availableVideoAd);
                }
            }

            if (shouldShowIngameRewards) {
                ArrayList<IAPAdapter.IAPAdapterModel> allIngameAdModels = getSocialItemManager().getSocialItems();
                IAPAdapter.IAPAdapterModel availableSocialItem = null;
                if (allIngameAdModels != null) {
                    availableSocialItem = IAPModelHelper.getAvailableSocialItem(getActivity(), allIngameAdModels);
                }
                if (availableSocialItem != null) {
                    models.add(availableSocialItem);
                }
            }

            ArrayList<IAPAdapter.IAPAdapterModel> interstitialAdModels = getInterstitialManager().getInterstitialAds();
            IAPAdapter.IAPAdapterModel availableInterstitialAdModel = null;
            if (interstitialAdModels != null) {
                availableInterstitialAdModel = IAPModelHelper.getAvailableInterstitialAd(getActivity(), interstitialAdModels);
            }

            // Defaults to 1 (show) when the config key is missing or not an int, because the
            // JSONException is swallowed.
            int showInterstitialIAPStoreforIAPUser = 1;

            try {
                showInterstitialIAPStoreforIAPUser = gameHandler.getGameConfig().getGameConfigs().getInt("showInterstitialIAPStoreForIAPUser");
            } catch (JSONException e) { }

            // For users who bought an IAP, the interstitial row also needs the config flag to
            // equal 1. Both branches require an initialized interstitial manager and ads enabled
            // for the user.
            if (shouldShowIngameRewards) {
                if (gameHandler.getUser().hasBoughtIAP()) {
                    if (showInterstitialIAPStoreforIAPUser == 1 && availableInterstitialAdModel != null) {

                        if (getInterstitialManager().isInterstitialAdInitialized() && user.isAdsEnabled()) {
                            models.add(availableInterstitialAdModel);
                        }
                    }
                } else {
                    if (availableInterstitialAdModel != null) {
                        if (getInterstitialManager().isInterstitialAdInitialized() && user.isAdsEnabled()) {
                            models.add(availableInterstitialAdModel);
                        }
                    }
                }
            }

            // The daily reward row needs a known server time. Without one, it is left out
            // entirely.
            if (KaTimeStampManager.getInstance().getCurrentServerTime() != null) {
                ArrayList<IAPAdapter.IAPAdapterModel> allDailyRewardModels = getGameHandler().getDailyRewardManager().getDailyRewards();
                IAPAdapter.IAPAdapterModel availableDailyRewardsModel = null;
                if (allDailyRewardModels != null) {
                    availableDailyRewardsModel = IAPModelHelper.getAvailableDailyRewards(getActivity(), allDailyRewardModels);
                }
                if (availableDailyRewardsModel != null) {
                    models.add(availableDailyRewardsModel);
                }
            }
        }

        // Sorts ascending by getOrder. Collections.sort is stable, so rows with equal order keep
        // insertion order: products, then video, social, interstitial and daily reward.
        Collections.sort(models, new OrderComparator());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters both events and re-enables the buttons behind the popup, however the dialog
        // was closed.
        EventCenter.defaultCenter().removeListener("com.alvolor.plexiword.event.datanetwork.manually.initialized",this);
        EventCenter.defaultCenter().removeListener("Store Initialization Success", this);
        EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (listenerRef != null) {
            // Notifies the activity before the fragment's own dismiss handling runs.
            listenerRef.get().didDismissPopupIAP();
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onEvent(@NonNull Event event) {
        if (event.getName().equals("com.alvolor.plexiword.event.datanetwork.manually.initialized")){
            dismissAllowingStateLoss();
        } else if (event.getName().equals("Store Initialization Success")){
            // The success listener is one-shot and removed on the first success event. The overlay
            // lifts only if billing is now available or the API level is 23 or higher.
            EventCenter.defaultCenter().removeListener("Store Initialization Success", this);
            if (storeInterface.isBillingAvailable() || Build.VERSION.SDK_INT >= 23) {
                overlayLayout.setVisibility(View.GONE);
                listView.setEnabled(true);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS");
        // The position is used directly as an index into models, so the adapter must show them in
        // this order, with no header rows.
        IAPAdapter.IAPAdapterModel model = models.get(position);
        getSoundManager().playSoundGeneric();
        // Tapping an unavailable row only plays the sound and leaves the popup open.
        if (!model.isAvailable()) {
            return;
        }

        // Matches the exact class, so subclasses of IAPProduct or VideoAd fall through to the
        // later instanceof checks. If the purchase fails to start, the method returns and the
        // popup stays open.
        if (model.getClass() == IAPProduct.class) {
            IAPProduct product = (IAPProduct)model;
            if(!storeInterface.purchaseProduct(product)){
                return;
            }
        } else if (model.getClass() == VideoAd.class) {
            if (getVideoAdManager().isVideoAdReadyToPlay()) {
                // Tags the video ad as coming from the in-game store. If no ad is ready, a toast
                // is shown instead, and the popup still closes.
                VideoAdOriginData videoAdOriginData = new VideoAdOriginData("game-iap", null);
                getVideoAdManager().playAvailableVideoAd(videoAdOriginData);
            } else {
                getVideoAdManager().showUnableToShowVideoAdToast();
            }
        } else if (model instanceof SocialItem) {
            SocialItem item = (SocialItem) model;
            // Records the reward before the item is used, so it is already set when use runs.
            RewardManager.getInstance().setReward(0, item);

            item.use(
                    getGameHandler().getAnalyticsManager(),
                    getFacebookManager(),
                    gameHandler.getThemedPuzzleHandler().getActivePuzzle()
            );

            if (item instanceof FacebookShare) {
                // Remembers that a puzzle was shared through the Facebook share item.
                UserDefaults.putBoolean(getActivity(), "sharedPuzzleToSocial", true);
            }
        } else if (model instanceof OfferwallAd) {
            OfferwallAd offerwallAd = (OfferwallAd)model;
            Map<String, String> parameters = new HashMap<>();
            parameters.put("value", Integer.toString(offerwallAd.getValue()));
            parameters.put("eventValue", offerwallAd.getEventValue() != null ?  offerwallAd.getEventValue() : "N/A");
            parameters.put("productId", offerwallAd.getProductId() != null ?  offerwallAd.getProductId() : "N/A");
            parameters.put("source","iap");
        } else if (model instanceof IAPDailyReward) {
            // Without a server time the popup simply closes. With one, coins are granted only when
            // the daily reward manager allows it.
            if (KaTimeStampManager.getInstance().getCurrentServerTime() != null){
                if (gameHandler.getDailyRewardManager().canRewardDailyCoins()) {
                    Log.e("DailyIAP", "rewardMen");
                    gameHandler.getDailyRewardManager().rewardDailyCoins();
                }
            } else {
                dismissAllowingStateLoss();
            }
        }

        // Interstitial and data-network rows keep the popup open. Every other row that gets this
        // far dismisses it.
        if ((model instanceof IAPInterstitialAd) || (model instanceof IAPDataNetwork)){

        } else {
            dismissAllowingStateLoss();
        }


    }

    public GameHandler getGameHandler() {
        return gameHandler;
    }

    /**
     * Set in onCreate from the application and read by all the manager getters.
     */
    private GameHandler gameHandler;

    public StoreInterface getStoreManager() {
        return storeInterface;
    }

    /**
     * onCreate assigns the store interface from the game handler, so a value set before onCreate
     * is replaced.
     */
    public void setStoreManager(StoreManager manager) {
        this.storeInterface = manager;
    }

    /**
     * Returns true for users who never bought an IAP. Buyers stay below the limit while their hard
     * coins are at most maxCoinLimitStoreVideoAdForIAP, which defaults to 150: 150 coins gives
     * true, 151 gives false.
     */
    private boolean isBelowCoinLimit() {
        User user = gameHandler.getUser();
        if (!user.hasBoughtIAP()) return true;
        int maxCoinLimit = 150;
        try {
            maxCoinLimit = gameHandler.getGameConfig().getGameConfigs().getInt("maxCoinLimitStoreVideoAdForIAP");
        } catch (JSONException e) { }

        if (user.getHardCoins() > maxCoinLimit) {
            return false;
        }


        return true;
    }
    /**
     * Orders rows ascending by getOrder. It uses Integer.compareTo rather than subtraction, so
     * large order values can't overflow the result.
     */
    private class OrderComparator implements Comparator<IAPAdapter.IAPAdapterModel> {
        @Override
        public int compare(IAPAdapter.IAPAdapterModel model1, IAPAdapter.IAPAdapterModel model2){
            return Integer.valueOf(model1.getOrder()).compareTo(model2.getOrder());
        }
    }

    /**
     * Opens the system add-account screen and closes the popup.
     */
    public void settingButtonClicked() {
        Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT);
        startActivity(intent);
        dismissAllowingStateLoss();
    }

    @Override
    public String name() {
        return "DialogIap";
    }

    private InterstitialManager getInterstitialManager() {
        return getGameHandler().getInterstitialManager();
    }

    private VideoAdManager getVideoAdManager() {
        return getGameHandler().getVideoAdManager();
    }

    public SocialItemManager getSocialItemManager() {
        return getGameHandler().getSocialItemManager();
    }

    private FacebookManager getFacebookManager() {
        return getGameHandler().getFacebookManager();
    }

    public PlexiwordSoundManager getSoundManager() {
        return getGameHandler().getSoundManager();
    }

    public FeatureManager getFeatureManager() {
        return getGameHandler().getFeatureManager();
    }
}
