/*
 * Stand-in for AppLovin's SDK (see AppLovinSdk): the configuration handed to the init callback.
 * The project reads nothing from it.
 */
package com.applovin.sdk;

public final class AppLovinSdkConfiguration {

    AppLovinSdkConfiguration() {
    }
}
