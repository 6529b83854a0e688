package com.alvolor.helpchatter.listener;

/**
 * Upload progress of an attachment, e.g. ("42.5%", false); finished is true with the last chunk.
 */
public interface ProgressListener {
    void onProgress(String progress, boolean finished);
}
