/*
 * Stand-in for AppLovin's SDK (see com.applovin.sdk.AppLovinSdk): a load or display failure.
 */
package com.applovin.mediation;

public final class MaxError {

    private final String message;

    public MaxError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
