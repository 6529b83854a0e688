/*
 * Checks that the age set on the app's AgeGateManager decides what consent KaUserConsentManager
 * passes to a provider as it is added. An adult age passes consent on, and an age under thirteen
 * withholds it from this provider, which is outside the approved lists.
 */
package com.alvolor.sharedlibs.agegate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvolor.plexiword.PlexiwordApplication;
import com.alvolor.sharedlibs.userConsent.KaUserConsent;
import com.alvolor.sharedlibs.userConsent.KaUserConsentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AgeGateConsentTest {
    static class UncertifiedSdk implements KaUserConsent {
        /**
         * Boxed so it stays null until the manager calls back; assertTrue on null would throw on
         * unboxing rather than pass.
         */
        Boolean consent;

        @Override
        public void updateUserDidProvideConsent(boolean userDidProvideConsent) {
            consent = userDidProvideConsent;
        }
    }

    @Test
    public void underThirteenTheAgeGateWithholdsConsentFromSdksOutsideTheApprovedLists() {
        // No @Config application is given, so the app's own PlexiwordApplication is built and the
        // cast holds.
        AgeGateManager ageGate = ((PlexiwordApplication) RuntimeEnvironment.getApplication()).getGameHandler().getAgeGateManager();
        UncertifiedSdk sdk = new UncertifiedSdk();

        ageGate.setAge(30);
        KaUserConsentManager.addGDPRCompliantProvider(sdk);
        assertTrue(sdk.consent);

        ageGate.setAge(10);
        // The provider is added again after the age change, and this second call is expected to
        // overwrite its consent with false.
        KaUserConsentManager.addGDPRCompliantProvider(sdk);
        assertFalse(sdk.consent);
    }
}
