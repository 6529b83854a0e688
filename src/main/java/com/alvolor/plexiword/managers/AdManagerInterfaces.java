/*
 * Groups two nested interfaces for an ad manager's listener and data-source roles; neither
 * declares any methods.
 */
package com.alvolor.plexiword.managers;

public interface AdManagerInterfaces {

    interface AdManagerListener {

    }

    interface AdManagerDataSource {

    }
}
