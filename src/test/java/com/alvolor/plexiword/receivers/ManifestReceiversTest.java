/*
 * Checks through Robolectric's package manager that the manifest names the receiver or service for
 * each broadcast and push action. For each intent, restricted to the app's package, it compares
 * the first match's class name.
 */
package com.alvolor.plexiword.receivers;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.alvolor.plexiword.managers.helpgears.InAppNotifCloseButtonListener;
import com.alvolor.plexiword.services.PlexiFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManifestReceiversTest {
    private final PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();

    private String receiverOf(Intent intent) {
        // The query is limited to this app's package. If nothing matches, get(0) throws and the
        // test fails.
        return packages.queryBroadcastReceivers(intent.setPackage("com.alvolor.plexiwordandroid"), 0).get(0).activityInfo.name;
    }

    @Test
    public void theManifestRoutesBroadcastsAndPushesToTheirHandlers() throws Exception {
        assertEquals(AnalyticsReferralReceiver.class.getName(), receiverOf(new Intent("com.android.vending.INSTALL_REFERRER")));
        // ACTION_PACKAGE_ADDED carries a package: data URI, and the intent needs one to match the
        // receiver's filter.
        assertEquals(PackageAddedReceiver.class.getName(), receiverOf(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game"))));
        assertEquals(NotificationBroadcastReceiver.class.getName(), receiverOf(new Intent("notificationclicked")));
        assertEquals(PlexiFirebaseMessagingService.class.getName(), packages.queryIntentServices(new Intent("com.google.firebase.MESSAGING_EVENT").setPackage("com.alvolor.plexiwordandroid"), 0).get(0).serviceInfo.name);
        // getReceiverInfo throws NameNotFoundException if the component isn't declared, so this
        // line fails the test without an assert.
        packages.getReceiverInfo(new ComponentName(RuntimeEnvironment.getApplication(), InAppNotifCloseButtonListener.class), 0);
    }
}
