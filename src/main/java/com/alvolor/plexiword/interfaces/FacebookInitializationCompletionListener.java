/*
 * A callback pair that reports whether Facebook initialization succeeded or failed.
 */
package com.alvolor.plexiword.interfaces;

public interface FacebookInitializationCompletionListener {
    void initializationSuccess();
    void initializationFailed();
}
