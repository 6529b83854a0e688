package com.kore.interfaces;

/** Told each time a batch of logs has been accepted by the server. */
public interface LogSentListener {
    void onLogsSent();
}
