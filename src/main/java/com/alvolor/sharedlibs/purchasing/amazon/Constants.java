/*
 * Holds a shared log tag; the field is public and can be reassigned.
 */
package com.alvolor.sharedlibs.purchasing.amazon;

public class Constants {
	public static String TAG = "AppPurchasingListener";
}
