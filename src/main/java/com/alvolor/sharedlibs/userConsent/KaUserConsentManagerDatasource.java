package com.alvolor.sharedlibs.userConsent;

/**
 * The app's own rules for which providers may collect data (the age gate allows only approved
 * SDKs for children), consulted by KaUserConsentManager.
 */
public interface KaUserConsentManagerDatasource {
    boolean hasConsentForProvider(KaUserConsent consent);
}
