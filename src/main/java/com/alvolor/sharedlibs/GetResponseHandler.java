/*
 * Forwards the outcome of one GET to KaHttpRequestLoopJ.dispatchResponse, taking the tag and
 * handler from the GetRequestRunnable that made it. Success and failure differ only in the flag,
 * and the status code and body bytes pass through unchanged.
 */
package com.alvolor.sharedlibs;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

class GetResponseHandler extends AsyncHttpResponseHandler {
    final String url;
    final GetRequestRunnable outer;

    GetResponseHandler(GetRequestRunnable outer_, String url_) {
        outer = outer_;
        url = url_;
    }

    @Override
    public void onSuccess(int i, Header[] headers, byte[] bytes) {

        KaHttpRequestLoopJ.dispatchResponse(true, i, bytes, outer.tag, outer.handler);
    }

    @Override
    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

        KaHttpRequestLoopJ.dispatchResponse(false, i, bytes, outer.tag, outer.handler);
    }
}
