/*
 * Decides whether each kind of store entry (offerwall, interstitial, daily reward, video ad,
 * social item) should appear, returning a model to show or null to leave it out. Every method
 * returns null without network access, then checks the passed list against the game handler's
 * FeatureManager, stored UserDefaults flags or the item's own enabled value. List elements are
 * cast to the method's concrete model class, so each list must hold only that class or a
 * ClassCastException is thrown. Some methods return an element of the caller's list itself, so
 * later changes to the result show up in that list.
 */
package com.alvolor.plexiword.helpers;

import android.app.Activity;

import com.alvolor.plexiword.PlexiwordApplication;
import com.alvolor.plexiword.activities.GameScreenVC;
import com.alvolor.plexiword.adapters.IAPAdapter;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.plexiword.lib.UserDefaults;
import com.alvolor.plexiword.managers.FacebookManager;
import com.alvolor.plexiword.managers.FeatureManager;
import com.alvolor.plexiword.models.IAPDailyReward;
import com.alvolor.plexiword.models.IAPInterstitialAd;
import com.alvolor.plexiword.models.IAPProduct;
import com.alvolor.plexiword.models.OfferwallAd;
import com.alvolor.plexiword.models.SocialItem;
import com.alvolor.plexiword.models.VideoAd;
import com.alvolor.plexiwordandroid.R;
import com.alvolor.sharedlibs.networkutil.NetworkUtil;

import java.util.ArrayList;

public class IAPModelHelper {

    /**
     * Returns one generic offerwall entry when at least one list item carries one of the three
     * recognised offerwall product ids and that id's feature is enabled; items with other ids are
     * ignored.
     */
    public static IAPAdapter.IAPAdapterModel getAvailableOfferwallAd(Activity mActivity, ArrayList<IAPAdapter.IAPAdapterModel> iapAdapterModelArrayList) {
        OfferwallAd offerwallAd = new OfferwallAd();
        boolean isAvailableOfferwallAd = NetworkUtil.isNetworkAvailable(mActivity);
        if (!isAvailableOfferwallAd)
            return null;

        PlexiwordApplication plexiwordApplication = ((PlexiwordApplication) mActivity.getApplication());
        FeatureManager featureManager = plexiwordApplication.getGameHandler().getFeatureManager();
        if (isAvailableOfferwallAd) {
            // From here the flag means some recognised item is enabled; the |= keeps it true once
            // set, so items that are off, on, off still give true.
            isAvailableOfferwallAd = false;
            for (IAPAdapter.IAPAdapterModel iapAdapterModel : iapAdapterModelArrayList) {
                offerwallAd = (OfferwallAd) iapAdapterModel;
                if (offerwallAd.getProductId().equals("offerwall.supersonic")) {
                    isAvailableOfferwallAd |= featureManager.isFeatureEnabled("offerwall.supersonic");
                } else if (offerwallAd.getProductId().equals("offerwall.tapjoy")) {
                    isAvailableOfferwallAd |= featureManager.isFeatureEnabled("offerwall.tapjoy");
                } else if (offerwallAd.getProductId().equals("offerwall.fyber")) {
                    isAvailableOfferwallAd |= featureManager.isFeatureEnabled("offerwall.fyber");
                }
            }
        }

        // An empty list, or one with no enabled recognised id, ends here.
        if (!isAvailableOfferwallAd)
            return null;

        // The loop reassigned offerwallAd on every pass, so it is now the last list element, and
        // these setters overwrite that element in place, including its product id.
        offerwallAd.setIconImage("offerwall_icon");
        offerwallAd.setId("offerwall");
        offerwallAd.setName(mActivity.getString(R.string.popup_iap_no_offerwall_available));
        offerwallAd.setPrice(mActivity.getString(R.string.popup_iap_no_offerwall_available_button_label));
        offerwallAd.setOrderInUi(11);
        offerwallAd.setValue(0);
        offerwallAd.setType(IAPProduct.IAPType.OFFERWALL_AD);
        offerwallAd.setProductId("offerwall.null");
        return offerwallAd;
    }

    /**
     * Returns the list item with the interstitial product id when the enableInterstitialAds
     * feature is on, or null.
     */
    public static IAPAdapter.IAPAdapterModel getAvailableInterstitialAd(Activity mActivity, ArrayList<IAPAdapter.IAPAdapterModel> iapAdapterModelArrayList) {
        boolean isAvailableInterstitialAd = NetworkUtil.isNetworkAvailable(mActivity);
        boolean localEnabled = false;
        if (!isAvailableInterstitialAd)
            return null;

        PlexiwordApplication plexiwordApplication = ((PlexiwordApplication) mActivity.getApplication());
        FeatureManager featureManager = plexiwordApplication.getGameHandler().getFeatureManager();
        IAPInterstitialAd iapInterstitialAd = new IAPInterstitialAd();

        if (isAvailableInterstitialAd) {
            isAvailableInterstitialAd = false;
            for (IAPAdapter.IAPAdapterModel iapAdapterModel : iapAdapterModelArrayList) {
                // Tested before the cast so that, once a match is found, the variable stays on the
                // matching item instead of moving to the next one.
                if (isAvailableInterstitialAd)
                    break;

                iapInterstitialAd = (IAPInterstitialAd) iapAdapterModel;
                if (iapInterstitialAd.getProductId().equals("ads.kaFullScreenInterstitials")) {
                    localEnabled |= featureManager.isFeatureEnabled("enableInterstitialAds");
                    isAvailableInterstitialAd |= localEnabled;
                }
            }
        }

        // False for an empty list, a list without the interstitial id, or a disabled feature.
        if (!localEnabled)
            return null;

        if (!isAvailableInterstitialAd) {
            iapInterstitialAd.setIconImage("coin_iap_package");
            iapInterstitialAd.setId("interstitial");
            iapInterstitialAd.setName("Earn 10 every 3 hrs");
            iapInterstitialAd.setPrice("");
            iapInterstitialAd.setOrderInUi(13);
            iapInterstitialAd.setValue(0);
            iapInterstitialAd.setType(IAPProduct.IAPType.INTERSTITIAL_AD);
            iapInterstitialAd.setProductId("interstitial.null");
        }

        return iapInterstitialAd;
    }

    /**
     * Returns the first item with product id reward.daily whose isEnabled() returns 1, or null if
     * there is none.
     */
    public static IAPAdapter.IAPAdapterModel getAvailableDailyRewards(Activity mActivity, ArrayList<IAPAdapter.IAPAdapterModel> iapAdapterModelArrayList) {
        boolean isAvailableDailyRewards = NetworkUtil.isNetworkAvailable(mActivity);
        if (!isAvailableDailyRewards)
            return null;

        PlexiwordApplication plexiwordApplication = ((PlexiwordApplication) mActivity.getApplication());
        GameHandler gameHandler = plexiwordApplication.getGameHandler();

        IAPDailyReward iapDailyReward = new IAPDailyReward();

        if (isAvailableDailyRewards) {
            isAvailableDailyRewards = false;
            for (IAPAdapter.IAPAdapterModel iapAdapterModel : iapAdapterModelArrayList) {
                // Breaking before the next cast keeps the variable on the match; a reward.daily
                // item with isEnabled() other than 1 sets the flag false and the search continues,
                // so a later enabled one can still win.
                if (isAvailableDailyRewards)
                    break;

                iapDailyReward = (IAPDailyReward) iapAdapterModel;
                if (iapDailyReward.getProductId().equals("reward.daily")) {
                    isAvailableDailyRewards = iapDailyReward.isEnabled() == 1;
                }
            }
        }

        if (!isAvailableDailyRewards)
            return null;

        return iapDailyReward;
    }


    /**
     * Returns an item when the network is up and some list item has the video ad product id with
     * its same-named feature enabled. The loop has no break, so the returned object is the last
     * list element, which is the matching item only when the match comes last.
     */
    public static IAPAdapter.IAPAdapterModel getAvailableVideoAd(Activity mActivity, ArrayList<IAPAdapter.IAPAdapterModel> iapAdapterModelArrayList) {
        VideoAd videoAd = new VideoAd();
        boolean isVideoAdEnabled = NetworkUtil.isNetworkAvailable(mActivity);
        boolean localEnabled = false;

        PlexiwordApplication plexiwordApplication = ((PlexiwordApplication) mActivity.getApplication());
        FeatureManager featureManager = plexiwordApplication.getGameHandler().getFeatureManager();

        // Unlike the other methods there is no early network return; offline the loop is skipped
        // and localEnabled stays false, so the check below still yields null.
        if (isVideoAdEnabled) {
            for (IAPAdapter.IAPAdapterModel iapAdapterModel : iapAdapterModelArrayList) {
                videoAd = (VideoAd) iapAdapterModel;
                if (videoAd.getProductId().equals("ads.supersonic")) {
                    localEnabled |= featureManager.isFeatureEnabled("ads.supersonic");
                }
            }
        }

        if (!localEnabled || !isVideoAdEnabled)
            return null;

        return videoAd;
    }

    public static IAPAdapter.IAPAdapterModel getAvailableVideoAd(Activity mActivity, ArrayList<IAPAdapter.IAPAdapterModel> iapAdapterModelArrayList, String placement) {
        VideoAd videoAd = new VideoAd();
        boolean isVideoAdEnabled = NetworkUtil.isNetworkAvailable(mActivity);
        boolean localEnabled = false;

        PlexiwordApplication plexiwordApplication = ((PlexiwordApplication) mActivity.getApplication());
        FeatureManager featureManager = plexiwordApplication.getGameHandler().getFeatureManager();

        if (isVideoAdEnabled) {
            for (IAPAdapter.IAPAdapterModel iapAdapterModel : iapAdapterModelArrayList) {
                videoAd = (VideoAd) iapAdapterModel;
                if (videoAd.getProductId().equals("ads.supersonic")) {
                    localEnabled |= featureManager.isFeatureEnabled("ads.supersonic");
                }
            }
        }

        if (!localEnabled || !isVideoAdEnabled)
            return null;

        return videoAd;
    }

    /**
     * Offers at most one social item, only on the game screen and only when a FacebookManager
     * exists: the connect item while the stored connected flag is unset and the user is logged
     * out, or the share item while logged in with the incentivizedFacebookShare feature on and not
     * yet used.
     */
    public static IAPAdapter.IAPAdapterModel getAvailableSocialItem(Activity mActivity, ArrayList<IAPAdapter.IAPAdapterModel> iapAdapterModelArrayList) {
        if (!(mActivity instanceof GameScreenVC))
            return null;

        PlexiwordApplication plexiwordApplication = ((PlexiwordApplication) mActivity.getApplication());
        GameHandler gameHandler = plexiwordApplication.getGameHandler();
        FacebookManager facebookManager = gameHandler.getFacebookManager();

        if (facebookManager == null)
            return null;

        SocialItem socialItem = null;
        boolean isConnectedToFacebook = NetworkUtil.isNetworkAvailable(mActivity);
        boolean isFacebookManagerLoggedIn = facebookManager.isLoggedIn();
        // Read before the loop may write it, so the result reflects earlier calls; once any call
        // has seen a login this stays true and the connect item is held back even after logout.
        boolean isAlreadyConnectedToFacebook = UserDefaults.getBoolean(mActivity, "connectedToFacebook");
        boolean isFeatureIncentivizedFacebookShareEnabled = gameHandler.getFeatureManager().isFeatureEnabled("incentivizedFacebookShare");

        if (isFeatureIncentivizedFacebookShareEnabled) {
            // The share reward counts as off once the stored sharedPuzzleToSocial flag is true; an
            // unset flag reads as false.
            isFeatureIncentivizedFacebookShareEnabled = !UserDefaults.getBooleanWithDefault(mActivity, "sharedPuzzleToSocial", false);
        }

        if (isConnectedToFacebook) {
            isConnectedToFacebook = false;
            for (IAPAdapter.IAPAdapterModel iapAdapterModel : iapAdapterModelArrayList) {
                // Stops at the first qualifying item so socialItem is that item when returned.
                if (isConnectedToFacebook)
                    break;

                socialItem = (SocialItem) iapAdapterModel;
                if (socialItem.getProcuctId().equals("social.facebook")) {
                    if (isFacebookManagerLoggedIn)
                        UserDefaults.putBoolean(mActivity, "connectedToFacebook", true);

                    if (!isAlreadyConnectedToFacebook && !isFacebookManagerLoggedIn) {
                        isConnectedToFacebook = true;
                    }
                } else if (socialItem.getProcuctId().equals("social.facebookShare")) {
                    if (isFacebookManagerLoggedIn && isFeatureIncentivizedFacebookShareEnabled) {
                        isConnectedToFacebook = true;
                    }
                }
            }
        }

        if (!isConnectedToFacebook)
            return null;

        return socialItem;
    }
}
