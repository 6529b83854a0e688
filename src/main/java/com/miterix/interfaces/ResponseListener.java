package com.miterix.interfaces;

/**
 * Told of one request: onQueued when it is handed to the network, then onSuccess with the 2xx
 * status or onFailure with the status (-1 when no response came).
 */
public interface ResponseListener {
    void onQueued();

    void onSuccess(int httpStatusCode, String message);

    void onFailure(int httpStatusCode, String message, Throwable throwable);
}
