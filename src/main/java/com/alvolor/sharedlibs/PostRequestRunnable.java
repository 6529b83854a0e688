/*
 * Runs one POST request on the handler thread where KaHttpRequestLoopJ queues it. If the request
 * was marked encrypted, it first decrypts the stored URL through the shared cache. It then passes
 * the plain URL and the form params to the shared AsyncHttpClient, with a PostResponseHandler that
 * carries the tag and handler to dispatchResponse.
 */
package com.alvolor.sharedlibs;

import com.alvolor.sharedlibs.KaHttpRequestLoopJ.KaHttpRequestResponseHandler;
import com.loopj.android.http.RequestParams;

class PostRequestRunnable implements Runnable {
    final KaHttpRequestResponseHandler handler;
    final Object tag;
    final boolean encrypted;
    final RequestParams params;
    final String url;

    PostRequestRunnable(boolean encrypted_, String url_, RequestParams params_, Object tag_, KaHttpRequestResponseHandler handler_) {

        encrypted = encrypted_;
        url = url_;
        params = params_;
        tag = tag_;
        handler = handler_;
    }

    @Override
    public void run() {

        String url_ = null;

        if (encrypted) {

            url_ = KaHttpRequestLoopJ.decryptUrl(url);

        } else {

            url_ = url;
        }

        // A hidden URL that could not be read is not requested: the request fails.
        if (url_ == null) {
            KaHttpRequestLoopJ.dispatchResponse(false, 0, null, tag, handler);
            return;
        }

        KaHttpRequestLoopJ.client.post(url_, params, new PostResponseHandler(PostRequestRunnable.this, url_));
    }
}
