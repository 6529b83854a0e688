package com.alvolor.sharedlibs.userConsent;

/**
 * Answers whether the user consents to one provider collecting data. KaUserConsentManager's
 * shared instance is the datasource the ad providers are given.
 */
public interface KaUserConsentDatasource {
    boolean hasConsent(KaUserConsent consent);
}
