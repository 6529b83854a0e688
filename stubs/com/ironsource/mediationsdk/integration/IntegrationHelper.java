/*
 * Stand-in for ironSource's IntegrationHelper (com.ironsource.mediationsdk), which no registry
 * serves. Only the member the project calls: with no ad networks mediated behind it, there is
 * nothing to validate, and it says so in the log.
 */
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public final class IntegrationHelper {

    private IntegrationHelper() {
    }

    public static void validateIntegration(Activity activity) {
        Log.i("IntegrationHelper", "validateIntegration: no mediated ad networks in this build");
    }
}
