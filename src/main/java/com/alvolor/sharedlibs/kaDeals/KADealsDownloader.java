/*
 * Runs one KaDownloadRequest for a deal's zip, downloading to a temp file and unzipping after the
 * write; this object is the request's listener. Only a DownloadOK write result reaches
 * KaDealsDownloadResultListener, posted to the main looper. Other results and failures are only
 * logged, and the listener is not called.
 */
package com.alvolor.sharedlibs.kaDeals;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alvolor.sharedlibs.KaDownloadRequest;
import com.alvolor.sharedlibs.utils.Log;

import java.io.File;

/**
 * Downloads a deal's zip and unzips it beside its destination; the listener hears, on the main
 * thread, of each download that succeeded.
 */
public class KADealsDownloader implements KaDownloadRequest.KaDownloadRequestResultListener {

    public interface KaDealsDownloadResultListener {
        void onAssetDownloaded();
    }

    private final KADealsDownloadable downloadable;
    private final KaDealsDownloadResultListener listener;

    public KADealsDownloader(KADealsDownloadable downloadable, KaDealsDownloadResultListener listener) {
        this.downloadable = downloadable;
        this.listener = listener;
    }

    public void start(Context context) {
        File target = new File(downloadable.downloadableDestination(context));
        File temp = new File(downloadable.downloadableTempDestination(context));
        // Creates the target's parent folders so the request can write the zip there.
        target.getParentFile().mkdirs();
        KaDownloadRequest request = new KaDownloadRequest(downloadable.downloadableURL(), target, temp);
        request.setWillUnzip(true);
        request.setDownloadRequestListener(this);
        request.start();
    }

    @Override
    public void onWriteFinished(KaDownloadRequest.KaDownloadRequestState requestResult) {
        // Any write state other than DownloadOK ends in a log entry with no callback.
        if (requestResult == KaDownloadRequest.KaDownloadRequestState.DownloadOK) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onAssetDownloaded();
                }
            });
        } else {
            Log.e("KADeals", "Download of " + downloadable.downloadablekey() + " failed: " + requestResult);
        }
    }

    @Override
    public void onFail(int statusCode, KaDownloadRequest.KaDownloadRequestState requestResult) {
        // The failure is logged with its status code; the listener is not called.
        Log.e("KADeals", "Download of " + downloadable.downloadablekey() + " failed: " + statusCode);
    }
}
