/*
 * Static wrapper around Android's AccountManager. configure must run first: it stores the manager
 * and a weak activity reference, and registers one system listener that forwards each
 * account-change callback to the KaOnAccountsUpdateListener objects in a static list. Listeners
 * can be added or removed at any time, and an equal listener is not added twice. Both addAccount
 * overloads do nothing until isConfigured is true; the four-argument one first asks the user
 * through a two-button dialog whose positive button starts the system add-account flow for
 * "com.google" accounts.
 */
package com.alvolor.sharedlibs.accountmanager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.alvolor.sharedlibs.utils.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class KaAccountManager {
    private static AccountManager accountManager;
    /**
     * Weak so this class does not keep the activity alive; get() returns null once it has been
     * collected.
     */
    private static WeakReference<Activity> activityRef;
    /**
     * Listeners are held strongly and stay registered until removeOnAccountsUpdatedListener is
     * called.
     */
    private static ArrayList<KaOnAccountsUpdateListener> listeners = new ArrayList<KaOnAccountsUpdateListener>();

    public static void addAccount() {
        if (isConfigured()) {
            // With an activity given, the framework starts the add-account screen itself; no
            // callback or handler is passed, so the result is not reported here.
            accountManager.addAccount("com.google", null, null, null, activityRef.get(), null, null);
        }
    }

    public static void addOnAccountsUpdatedListener(final KaOnAccountsUpdateListener listener) {
        if (listeners != null && listener != null) {
            WeakReference<KaOnAccountsUpdateListener> weakListener = new WeakReference<KaOnAccountsUpdateListener>(listener);
            // Checks with equals, so a listener already present is not added again.
            if (!listeners.contains(weakListener.get())) {
                listeners.add(listener);
            }
        }
    }

    public static void configure(Context context, Activity activity) {
        // Later calls are ignored, so the first context and activity stay in use.
        if (!isConfigured()) {
            WeakReference<Context> contextRef = new WeakReference<Context>(context);
            KaAccountManager.accountManager = AccountManager.get(contextRef.get());
            KaAccountManager.activityRef = new WeakReference<Activity>(activity);
            try {
                // A null handler delivers callbacks on the main thread, and false means no call is
                // made at registration.
                KaAccountManager.accountManager.addOnAccountsUpdatedListener(new OnAccountsUpdateListener() {

                    @Override
                    public void onAccountsUpdated(Account[] accounts) {
                        if (listeners != null) {
                            // The list is read at callback time, so listeners added after
                            // configure are notified too.
                            for (KaOnAccountsUpdateListener listener : listeners) {
                                if (listener != null) {
                                    listener.onAccountsUpdated(accounts);
                                } else {
                                    removeOnAccountsUpdatedListener(listener);
                                }
                            }
                        }
                    }

                }, null, false);
            } catch (SecurityException e) {
                // The manager and activity remain set, so isConfigured reports true even though no
                // forwarding listener was registered.
                Log.printStackTrace(e);
            }
        }
    }

    public static boolean isConfigured() {
        // Both fields are assigned only inside configure.
        return accountManager != null && activityRef != null;
    }

    public static void removeOnAccountsUpdatedListener(final KaOnAccountsUpdateListener listener) {
        if (listeners != null && listener != null) {
            WeakReference<KaOnAccountsUpdateListener> weakListener = new WeakReference<KaOnAccountsUpdateListener>(listener);
            if (listeners.contains(weakListener.get())) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Callback interface for the forwarded account lists.
     */
    public interface KaOnAccountsUpdateListener {
        void onAccountsUpdated(Account[] accounts);
    }

    public static void addAccount(final String title, final String message,
                                  final String negativeBtnTitle, final String positiveBtnTitle) {
        if (isConfigured()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get());
            if (title != null) {
                builder.setTitle(title);
            }

            if (message != null) {
                builder.setMessage(message);
            }

            // Falls back to "Yes" and "No" labels when none are given.
            builder.setPositiveButton((positiveBtnTitle == null) ? "Yes" : positiveBtnTitle, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    addAccount();
                }

            });

            builder.setNegativeButton((negativeBtnTitle == null) ? "No" : negativeBtnTitle, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }

            });
            // Building and showing the dialog uses the stored activity, so this must run on its UI
            // thread.
            builder.create().show();
        }
    }
}
