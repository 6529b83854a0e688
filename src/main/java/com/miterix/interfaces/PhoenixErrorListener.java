package com.miterix.interfaces;

/** Receives the library's internal errors, for reporting. */
public interface PhoenixErrorListener {
    void onError(String tag, String message, Exception e);
}
