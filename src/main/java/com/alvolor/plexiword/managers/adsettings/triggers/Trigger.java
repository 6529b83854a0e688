/*
 * Base for ad triggers: subclasses decide isSatisfied and JSON persistence, while this class holds
 * only the shared started flag.
 */
package com.alvolor.plexiword.managers.adsettings.triggers;

import com.alvolor.sharedlibs.utils.JsonIO;

public abstract class Trigger implements JsonIO {

    protected boolean mIsStarted = false;

    public abstract boolean isSatisfied();

    public boolean isStarted() {
        return mIsStarted;
    }

    public void setStarted(boolean isStarted) {
        mIsStarted = isStarted;
    }

}
