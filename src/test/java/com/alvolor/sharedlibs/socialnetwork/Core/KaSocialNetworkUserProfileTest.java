/*
 * Checks that KaSocialNetworkUserProfile, initialized from provider descriptions that name classes
 * by identifier, lets each share provider that has a class start an ACTION_SEND intent. Each
 * intent must target that provider's package and carry the photo URI as EXTRA_STREAM. The
 * login-bound provider refuses the upload instead. Every intent is read back, in the order it was
 * started, from the activity shadow.
 */
package com.alvolor.sharedlibs.socialnetwork.Core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KaSocialNetworkUserProfileTest {

    @Test
    public void theProvidersBuildTheirShareIntentsWithThePuzzlePicture() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        KaSocialNetworkUserProfile profile = new KaSocialNetworkUserProfile();
        profile.setActivity(activity);
        // Each description holds an identifier built as "KaSocialNetwork" + name + "Provider" and
        // an empty extra_data map.
        ArrayList<HashMap<String, Object>> descriptions = new ArrayList<>();
        // Kik and Twitter are named but have no classes: they are skipped
        for (String name : new String[]{"Whatsapp", "Instagram", "Tumblr", "GooglePlus", "Facebook", "Kik", "Twitter"}) {
            HashMap<String, Object> description = new HashMap<>();
            description.put("identifier", "KaSocialNetwork" + name + "Provider");
            description.put("extra_data", new HashMap<>());
            descriptions.add(description);
        }
        // The same activity is set first and then passed again to initialize with the
        // descriptions.
        profile.initialize(activity, descriptions);

        String photo = "content://com.alvolor.plexiwordandroid.provider/camera/game_screen_shot.jpg";
        HashMap<String, String> data = new HashMap<>();
        data.put("photo", photo);
        // The same URI is used for both photo keys, so the EXTRA_STREAM check holds whichever key
        // a provider reads.
        data.put("square_photo", photo);
        data.put("shareMessage", "Help me guess this word!");
        data.put("downloadMessage", "Download Plexiword");

        // Pairs of provider identifier and the package its intent must target.
        String[][] providers = {
                {"KaSocialNetworkWhatsappProvider", "com.whatsapp"},
                {"KaSocialNetworkInstagramProvider", "com.instagram.android"},
                {"KaSocialNetworkTumblrProvider", "com.tumblr"},
                {"KaSocialNetworkGooglePlusProvider", "com.google.android.apps.plus"},
        };
        for (String[] provider : providers) {
            // The identifier is the assertion message, so a failure names the provider that
            // refused.
            assertTrue(provider[0], profile.uploadPhoto(provider[0], data));
            // Takes the oldest started intent not yet read, so each upload must start exactly one
            // activity or later iterations would compare the wrong intent.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, intent.getAction());
            assertEquals(provider[1], intent.getPackage());
            assertEquals(Uri.parse(photo), intent.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        // Facebook posts only for a logged-in user; there is no sign-in here
        assertFalse(profile.uploadPhoto("KaSocialNetworkFacebookProvider", data));
    }
}
