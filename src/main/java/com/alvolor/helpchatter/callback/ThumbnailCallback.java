package com.alvolor.helpchatter.callback;

/**
 * Result of a YouTube thumbnail look-up: the thumbnail's URL, or (false, "").
 */
public interface ThumbnailCallback {
    void onResult(boolean isSuccess, String thumbnailUrl);
}
