/*
 * Loads and shows rewarded video ads through the Google Mobile Ads RewardedAd API and reports each
 * stage to kooAdsProviderListener. requestAd checks the cached readiness flag and otherwise calls
 * loadRewardedVideoAd, which disables requests and builds and loads a new ad on the main thread.
 * mAdLoadCallback then caches whether the ad loaded, and presentAd shows it with mAdCallback. The
 * flags mIsAdReadyToPresent and didFailToFetchAd and the can-request state are shared by these
 * callbacks, and are reset on close, on failure or on error so that a new request can start.
 * Consent changes are forwarded to Unity Ads metadata, AppLovin and x.
 */
package com.alvolor.sharedlibs.kooAds.providers;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import c.d.c.x;
import c.e.e.j0.c_2;
import c.e.e.k0.f_2;
import c.e.e.z.b.l;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.unity3d.ads.metadata.MetaData;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONObject;

public class AdmobMediationVideoProvider extends KooAdsVideoProvider {
    private static final String TAG = "AdmobMediationVideoProvider";
    /**
     * Null until the first runnable posted by loadRewardedVideoAd has run; each load replaces it
     * with a new instance.
     */
    @Nullable
    private RewardedAd mRewardedVideoAd;
    /**
     * Cached result of isLoaded(). It is written by main-thread runnables and by the close and
     * load-failure callbacks, and isReadyToPresentAd returns it.
     */
    private boolean mIsAdReadyToPresent = false;
    /**
     * Parsed from configurationValue2 in initializeAdProvider; it stays null if that string is not
     * valid JSON.
     */
    private JSONObject mConfigurationValue2Keys;

    /**
     * Returns null when the key is absent, because getString throws JSONException. It also returns
     * null when the config was never parsed, because the resulting NullPointerException is caught
     * too. For example, with configurationValue2 set to {"a":"1"}, key a gives "1" and key b gives
     * null.
     */
    private @Nullable
    String getConfigValue2(String key) {
        try {
            return mConfigurationValue2Keys.getString(key);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void initializeAdProvider(Activity activity) {
        super.initializeAdProvider(activity);

        // Without an activity, only the base setup runs: the config is not parsed and requests are
        // not enabled here.
        if(activity == null) return;

        try {
            mConfigurationValue2Keys = new JSONObject(configurationValue2);
        } catch (Exception e) {
            mConfigurationValue2Keys = null;
        }

        c.e.e.z.c.b.c().b(activity);

        com.alvolor.plexiword.h.b.a().b();

        // Requests are enabled only after the calls above return, so an exception from them leaves
        // requests disabled.
        setCanRequestAds(true);
        didFailToFetchAd = false;
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        x.k(activity);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        x.l(activity);
    }

    @Override
    public boolean isReadyToPresentAd() {
        // The posted isLoaded() check runs later on the main thread, so this call returns the
        // value cached by an earlier refresh or load callback, not the result of its own check.
        if(!super.isReadyToPresentAd()) return false;
        if(mRewardedVideoAd == null) return false;

        // check if member variable is ready
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mRewardedVideoAd == null) return;

                mIsAdReadyToPresent = mRewardedVideoAd.isLoaded();
            }
        });

        return mIsAdReadyToPresent;
    }

    @Override
    public void presentAd() {
        super.presentAd();
        // The listener is notified before the show attempt, which runs later on the main thread. A
        // failure then arrives as a separate listener d call with
        // KooAdsProviderErrorNotReadyToPresent or KooAdsProviderErrorInternal.
        kooAdsProviderListener.a(this, customData);

        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Rechecks isLoaded() on the main thread instead of relying on
                    // mIsAdReadyToPresent, which may lag behind.
                    if(mRewardedVideoAd != null && mRewardedVideoAd.isLoaded()) {
                        mRewardedVideoAd.show(getActivity(), mAdCallback);
                    } else {
                        HashMap<String, String> errorInfo = new HashMap<String, String>();
                        errorInfo.put("details", "Not ready to present Ad");
                        kooAdsProviderListener.d(AdmobMediationVideoProvider.this, errorInfo, l.KooAdsProviderErrorNotReadyToPresent);
                    }
                } catch (Exception e) {
                    HashMap<String, String> errorInfo = new HashMap<String, String>();
                    // getMessage() can return null, so the details entry may hold null.
                    errorInfo.put("details", e.getMessage());
                    kooAdsProviderListener.d(AdmobMediationVideoProvider.this, errorInfo, l.KooAdsProviderErrorInternal);
                }
            }
        });
    }

    @Override
    protected void requestAd() {
        super.requestAd();
        // Skips loading when the cached flag already reports a loaded ad.
        if(isReadyToPresentAd()) return;
        loadRewardedVideoAd();
    }

    private void loadRewardedVideoAd() {
        // After a successful load, requests stay disabled until the ad is closed or fails to show.
        // A missing activity, an exception or a load failure re-enables them.
        setCanRequestAds(false);

        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Activity activity = getActivity();
                    if(activity == null) {
                        didFailToFetchAd = true;
                        setCanRequestAds(true);
                        return;
                    }

                    // Each load creates a fresh RewardedAd, with configurationValue1 as the ad
                    // unit id, and drops the previous instance.
                    mRewardedVideoAd = new RewardedAd(activity, configurationValue1);

                    Bundle extras = new Bundle();
                    // The extras are added only when a consent datasource is set and c_2.d().e()
                    // is false; otherwise the extras bundle stays empty.
                    if (userConsentDatasource != null && !c_2.d().e()) {
                        // Request non-personalized ads.
                        extras.putInt("rdp", 1);
                            
                        com.alvolor.plexiword.h.b.a().d(activity, 1);
                            
                        extras.putString("npa", "1");
                    }
                    AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();

                    f_2.b(TAG, "load " + AdmobMediationVideoProvider.this);
                    mRewardedVideoAd.loadAd(adRequest, mAdLoadCallback);
                } catch (Exception e) {
                    // Any exception during setup or the load call is reported, and the provider
                    // returns to a requestable but failed state.
                    c.e.e.v.a.j().q("admob rv error", e.getMessage(), e);
                    setCanRequestAds(true);
                    didFailToFetchAd = true;
                }
            }
        });
    }

    /**
     * These show-time callbacks come from RewardedAd.show. The close and failed-to-show callbacks
     * both re-enable requests, but only the close callback clears mIsAdReadyToPresent.
     */
    RewardedAdCallback mAdCallback = new RewardedAdCallback() {
        @Override
        public void onRewardedAdOpened() {
            f_2.b(TAG, "onRewardedAdOpened " + this);
            kooAdsProviderListener.f(AdmobMediationVideoProvider.this, customData);
        }

        @Override
        public void onRewardedAdClosed() {
            f_2.b(TAG, "onRewardedAdClosed");
            mIsAdReadyToPresent = false;
            setCanRequestAds(true);
            kooAdsProviderListener.e(AdmobMediationVideoProvider.this, customData);
        }

        @Override
        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
            // The type and amount in rewardItem are not passed on; the listener always receives
            // 0.0.
            kooAdsProviderListener.c(AdmobMediationVideoProvider.this, customData, 0.0);
            f_2.b(TAG, "onUserEarnedReward");
        }

        @Override
        public void onRewardedAdFailedToShow(int errorCode) {
            f_2.b(TAG, "onRewardedAdFailedToShow" + errorCode);
            setCanRequestAds(true);
            HashMap<String, String> errorInfo = new HashMap<String, String>();
            errorInfo.put("details", "" + errorCode);
            kooAdsProviderListener.d(AdmobMediationVideoProvider.this, errorInfo, l.KooAdsProviderErrorInternal);
        }
    };

    /**
     * On success, this hops to the main thread before reading isLoaded(), then stores the adapter
     * class name under "mediation" in customData before calling listener b. On failure, it
     * re-enables requests and passes the error code as a decimal string, so 3 becomes "3".
     */
    RewardedAdLoadCallback mAdLoadCallback = new RewardedAdLoadCallback() {
        public void onRewardedAdLoaded() {
            f_2.b(TAG, "onRewardedVideoAdLoaded");
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    f_2.b(TAG, "onRewardedVideoAdLoaded t");
                    mIsAdReadyToPresent = mRewardedVideoAd.isLoaded();
                    if(mIsAdReadyToPresent) {
                        // customData is created here if needed, so the mediation entry can be
                        // stored even when no custom data was set.
                        if(customData == null) customData = new HashMap<>();

                        customData.put("mediation", mRewardedVideoAd.getMediationAdapterClassName());
                        didFailToFetchAd = false;
                        kooAdsProviderListener.b(AdmobMediationVideoProvider.this, customData);
                    }
                }
            });
        }

        public void onRewardedAdFailedToLoad(int errorCode) {
            f_2.b(TAG, "onRewardedVideoAdFailedToLoad " + errorCode);
            setCanRequestAds(true);
            didFailToFetchAd = true;
            mIsAdReadyToPresent = false;
            kooAdsProviderListener.g(AdmobMediationVideoProvider.this, Integer.toString(errorCode));
        }
    };

    /**
     * The same boolean goes to both Unity Ads metadata keys, to x.m and to AppLovin. do_not_sell
     * gets the inverse, so consent true sends "false". Without an activity, only the base call
     * runs.
     */
    @Override
    public void updateUserDidProvideConsent(boolean didProvideConsent) {
        super.updateUserDidProvideConsent(didProvideConsent);

        Activity activity = getActivity();
        if(activity == null) return;

        MetaData gdprMetaData = new MetaData(activity);
        gdprMetaData.set("gdpr.consent", didProvideConsent);
        gdprMetaData.commit();

        MetaData ccpaMetaData = new MetaData(activity);
        ccpaMetaData.set("privacy.consent", didProvideConsent);
        ccpaMetaData.commit();

        x.m(didProvideConsent);
        x.r("do_not_sell", !didProvideConsent ? "true" : "false");

        AppLovinPrivacySettings.setHasUserConsent(didProvideConsent, mApplicationContext);
    }

    /**
     * Hashes the default-charset bytes of s and returns lowercase hex, two characters per digest
     * byte. Each byte is masked with 0xFF so that negative bytes do not sign-extend, then
     * left-padded: byte 0x0A gives "a" and then "0a", and byte -1 gives "ff". Returns the empty
     * string if MD5 is unavailable; a null s throws.
     */
    public static final String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                .getInstance(MD5);
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
