/*
 * A process-wide static flag, true until disconnect() is called. Only connect() and disconnect()
 * change it.
 */
package com.alvolor.plexiword.utils;

/**
 * Tracks the state of the network connection.
 */
public final class NetworkStatus {

    private static boolean connected = true;

    public static void connect() {
        connected = true;
    }

    public static void disconnect() {
        connected = false;
    }

    public static boolean isConnected() {
        return connected;
    }
}
