/*
 * Checks that the Ask Us button launches a chooser wrapping a support email. The email carries the
 * support address, a subject, and a body that starts with the device facts.
 */
package com.alvolor.plexiword.helpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

import com.alvolor.plexiword.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SupportHelperTest {
    @Test
    public void askUsOpensASupportEmailWithTheDeviceFacts() {
        Application app = RuntimeEnvironment.getApplication();
        AppHost host = new AppHost();
        host.start();

        // The click goes straight to the view, with no tap helper in between.
        host.find("askUsButton").performClick();

        // The first activity started after the click is expected to be the chooser.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A chooser carries the real intent in EXTRA_INTENT, so the email fields are read from
        // that inner intent.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"customer_service@mail.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Plexiword Android Support", email.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // The body must begin with the fixed UDID and version text, then the manufacturer, model
        // and SDK level of the running build; the message prints the body on failure.
        assertTrue(body, body.startsWith("UDID: a1b2c3d4e5f60718 \nTechnical: 1.1.10.15 / " + Build.MANUFACTURER + " " + Build.MODEL + " / " + Build.VERSION.SDK_INT));
    }
}
