package com.alvolor.helpchatter.listener;

/**
 * Called once when a message store step (prepare, insert, download) is done.
 */
public interface ActionCallback {
    void onComplete();
}
