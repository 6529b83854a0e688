package com.alvolor.sharedlibs.userConsent;

import androidx.annotation.Nullable;

import com.alvolor.sharedlibs.core.UserDefaults;
import com.alvolor.sharedlibs.utils.KaLocationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * GDPR and CCPA consent. A user inside either region can opt out for good (a redeemed opt-out
 * credit); the choice is stored in the core UserDefaults, which must be initialized first. Each
 * provider learns its consent when it is registered, so an opt-out takes effect on the next start.
 */
public class KaUserConsentManager implements KaUserConsentDatasource {
    private static final String KEY_PERMANENTLY_OPTED_OUT = "kaUserConsentPermanentlyOptedOut";

    /**
     * Countries where the GDPR applies: the EU and the rest of the EEA, and the United Kingdom.
     */
    private static final List<String> GDPR_COUNTRIES = Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV",
            "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB");

    private static KaUserConsentManager sharedInstance;

    private final ArrayList<KaUserConsent> providers = new ArrayList<>();

    @Nullable
    private KaUserConsentManagerDatasource datasource;

    public static KaUserConsentManager getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new KaUserConsentManager();
        }
        return sharedInstance;
    }

    public static boolean isUserAffectedByGDPR() {
        return GDPR_COUNTRIES.contains(KaLocationManager.getCountryCode().toUpperCase());
    }

    /**
     * The CCPA protects Californians; the state is not known here, so every US user counts.
     */
    public static boolean isUserAffectedByCCPA() {
        return KaLocationManager.getCountryCode().equalsIgnoreCase("US");
    }

    /**
     * Stores the opt-out at once; providers registered from then on get no consent.
     */
    public static void permanentlyOptOutUser() {
        UserDefaults.putBoolean(KEY_PERMANENTLY_OPTED_OUT, true);
        UserDefaults.synchronize();
    }

    /**
     * Registers the provider and tells it at once whether the user consents to it.
     */
    public static void addGDPRCompliantProvider(KaUserConsent provider) {
        KaUserConsentManager manager = getSharedInstance();
        if (!manager.providers.contains(provider)) {
            manager.providers.add(provider);
        }
        provider.updateUserDidProvideConsent(manager.hasConsent(provider));
    }

    /**
     * Sets the app's rules for providers (the age gate) and tells every registered provider its
     * consent again under them.
     */
    public static void setDatasource(@Nullable KaUserConsentManagerDatasource datasource) {
        KaUserConsentManager manager = getSharedInstance();
        manager.datasource = datasource;
        for (KaUserConsent provider : manager.providers) {
            provider.updateUserDidProvideConsent(manager.hasConsent(provider));
        }
    }

    /**
     * @return false once the user has opted out for good, true otherwise
     */
    public boolean getUserConsent() {
        return !UserDefaults.getBoolean(KEY_PERMANENTLY_OPTED_OUT, false);
    }

    /**
     * The user's consent, narrowed by the datasource's rules for this provider when one is set.
     */
    @Override
    public boolean hasConsent(KaUserConsent consent) {
        if (!getUserConsent()) {
            return false;
        }
        return datasource == null || datasource.hasConsentForProvider(consent);
    }
}
