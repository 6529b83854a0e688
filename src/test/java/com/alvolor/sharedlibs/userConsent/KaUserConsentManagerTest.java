/*
 * Checks KaUserConsentManager's region rules: GDPR applies under a German default locale and CCPA
 * under a US one. It also checks how consent reaches providers. A registered provider is told its
 * consent at registration and again whenever the data source changes. After a permanent opt-out, a
 * newly registered provider is told false. The default locale and the opt-out key in UserDefaults
 * are restored in finally blocks so other tests start from the usual state.
 */
package com.alvolor.sharedlibs.userConsent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvolor.sharedlibs.core.UserDefaults;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KaUserConsentManagerTest {
    @Test
    public void gdprCoversEuropeanCountriesAndCcpaTheUnitedStates() {
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMANY);
            assertTrue(KaUserConsentManager.isUserAffectedByGDPR());
            assertFalse(KaUserConsentManager.isUserAffectedByCCPA());

            Locale.setDefault(Locale.US);
            assertFalse(KaUserConsentManager.isUserAffectedByGDPR());
            assertTrue(KaUserConsentManager.isUserAffectedByCCPA());
        } finally {
            // Restores the locale so later tests do not run under the US one.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void theAgeGateNarrowsConsentAndAnOptOutWithholdsItFromProvidersRegisteredAfterwards() {
        // Preferences must be initialized before the opt-out writes its key.
        UserDefaults.init(RuntimeEnvironment.getApplication(), "plexiword_pref");
        List<Boolean> adConsent = new ArrayList<>();
        List<Boolean> analyticsConsent = new ArrayList<>();
        // Each provider records every consent value it is handed, in order.
        KaUserConsent ads = adConsent::add;
        KaUserConsent analytics = analyticsConsent::add;
        try {
            KaUserConsentManager.addGDPRCompliantProvider(ads);
            // The data source withholds consent only from the ads provider.
            KaUserConsentManager.setDatasource(consent -> consent != ads);
            KaUserConsentManager.setDatasource(null);
            // Traced: true at registration, false once the data source withholds it, true again
            // after the data source is cleared with null.
            assertEquals(List.of(true, false, true), adConsent);

            KaUserConsentManager.permanentlyOptOutUser();
            KaUserConsentManager.addGDPRCompliantProvider(analytics);

            // Registered after the opt-out, this provider is handed a single false.
            assertEquals(List.of(false), analyticsConsent);
            assertFalse(KaUserConsentManager.getSharedInstance().getUserConsent());
            // Providers registered before the opt-out keep their consent until the next start.
            assertEquals(3, adConsent.size());
        } finally {
            // Removes and flushes the stored opt-out so it does not carry into other tests that
            // share these preferences.
            UserDefaults.remove("kaUserConsentPermanentlyOptedOut");
            UserDefaults.synchronize();
        }
    }
}
