/*
 * Stand-in for AppLovin's SDK (see com.applovin.sdk.AppLovinSdk): the reward passed to
 * onUserRewarded. The project takes its amounts from its own config, so it carries nothing.
 */
package com.applovin.mediation;

public final class MaxReward {
}
