/*
 * Parameter names for redeem-credit queries; the device identifier is sent as uid.
 */
package com.alvolor.sharedlibs.redeemcredits;

public class RedeemCreditsServiceKey {
    public static final String APP_NAME = "appName";
    public static final String UDID = "uid";
}
