/*
 * Stores vote counts in the "kaVotes" shared preferences, one integer per key built from kind,
 * bundle id, voter id and day. vote increments that count. votesFor passes it to the listener
 * synchronously, with 0 when nothing is stored.
 */
package com.alvolor.sharedlibs.kaVotes;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Counts votes for a bundle: one a completed deal, per kind of deal, voter and day. The counts are
 * kept on the device.
 */
public class KaVotes {

    public interface kaVotesListener {
        void votesForBundleId(String bundleId, int numberOfVotes);
    }

    private static String key(String kind, String bundleId, String voterId, Date day) {
        // Formats the day in the device's time zone, so all times on one calendar day share a key.
        return kind + "|" + bundleId + "|" + voterId + "|" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(day);
    }

    public static void vote(Context context, String kind, String bundleId, String voterId, Date day) {
        String key = key(kind, bundleId, voterId, day);
        // A new key starts from 0. apply writes the new count back asynchronously.
        int votes = context.getSharedPreferences("kaVotes", Context.MODE_PRIVATE).getInt(key, 0);
        context.getSharedPreferences("kaVotes", Context.MODE_PRIVATE).edit().putInt(key, votes + 1).apply();
    }

    public static void votesFor(Context context, String kind, String bundleId, String voterId, Date day, kaVotesListener listener) {
        listener.votesForBundleId(bundleId, context.getSharedPreferences("kaVotes", Context.MODE_PRIVATE).getInt(key(kind, bundleId, voterId, day), 0));
    }
}
