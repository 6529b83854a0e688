package com.miterix;

import com.miterix.interfaces.ResponseListener;

/** One post to make: its JSON, whether it is a "data"-wrapped batch, and who hears the outcome. */
public class RequestHandler {
    private final String data;
    private final boolean batch;
    private ResponseListener listener;

    public RequestHandler(String data, boolean isBatch) {
        this.data = data;
        this.batch = isBatch;
    }

    public String getData() {
        return data;
    }

    public boolean isBatch() {
        return batch;
    }

    public ResponseListener getListener() {
        return listener;
    }

    public void setListener(ResponseListener listener) {
        this.listener = listener;
    }
}
