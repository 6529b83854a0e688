package com.alvolor.sharedlibs.userConsent;

/**
 * An SDK wrapper (ad provider, analytics network, Facebook) that can be told whether the user
 * consents to it collecting data.
 */
public interface KaUserConsent {
    void updateUserDidProvideConsent(boolean userDidProvideConsent);
}
