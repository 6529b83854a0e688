/*
 * Caches typefaces loaded from app assets by file name, so each font file is created once per
 * process and then shared.
 */
package com.alvolor.plexiword.helpers;

import android.content.Context;
import android.graphics.Typeface;

import com.alvolor.sharedlibs.utils.Log;

import java.util.Hashtable;

public class Typefaces {
    private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    public static Typeface get(Context c, String name) {
        // Locking the whole lookup makes check-then-load atomic, so two threads can't create the
        // same typeface twice. A failed load isn't cached, so later calls retry it.
        synchronized (cache) {
            if (!cache.containsKey(name)) {
                try {
                    Typeface t = Typeface.createFromAsset(c.getAssets(), name);
                    cache.put(name, t);
                } catch (Exception e) {
                    Log.e("Typefaces", "Could not get typeface '" + name
                            + "' because " + e.getMessage());
                    return null;
                }
            }
            return cache.get(name);
        }
    }

}
