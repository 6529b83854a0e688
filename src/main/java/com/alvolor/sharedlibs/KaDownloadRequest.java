/*
 * Downloads one URL into tempFile and, if asked, extracts that archive into the parent directory
 * of targetFile. start sends a GET through KaHttpRequestLoopJ. A successful response hands the
 * bytes to saveAndExtract, which does the write and extraction on a KaHandlerThread shared by all
 * requests. An HTTP failure goes straight to onFail.
 */
package com.alvolor.sharedlibs;

import com.alvolor.sharedlibs.utils.KaHandlerThread;

import java.io.File;

public class KaDownloadRequest {
    /**
     * Static and created by the first constructor, so every request hands its file work to the
     * same thread.
     */
    private static KaHandlerThread handlerThread = null;
    /**
     * Null until the first updateState call; an HTTP failure reports through onFail without
     * setting it.
     */
    private KaDownloadRequestState state;
    private KaFileManager fileManager;
    private KaDownloadRequestResultListener resultListener;
    private File targetFile;
    private File tempFile;
    private String url;
    private boolean willUnzip;

    public interface KaDownloadRequestResultListener {
        void onWriteFinished(KaDownloadRequestState requestResult);
        void onFail(int statusCode, KaDownloadRequestState requestResult);
    }

    public static enum KaDownloadRequestState {
        Idle,
        Running,
        DownloadOK,
        DownloadFailed,
        WriteFailed,
        ZipFailed
    }

    public KaDownloadRequest(final String URL, File target, File temp) {
        fileManager = new KaFileManager();

        if (handlerThread == null)
            handlerThread = new KaHandlerThread("KaDownloadRequestThread");

        url = URL;
        targetFile = target;
        tempFile = temp;
    }

    public KaDownloadRequestState getState() {
        return state;
    }

    public boolean isWillUnzip() {
        return willUnzip;
    }

    private void updateState(KaDownloadRequestState newState) {
        state = newState;

        // onWriteFinished receives every outcome of the write stage, including DownloadFailed,
        // WriteFailed and ZipFailed, so the listener has to check the state it is given.
        if (resultListener != null) {
            resultListener.onWriteFinished(newState);
        }
    }

    private void saveAndExtract(final byte[] data) {
        handlerThread.doRunnable(new Runnable() {
            @Override
            public void run() {
                // A successful response with no bytes counts as DownloadFailed and is reported
                // through onWriteFinished, not onFail.
                if (data == null || data.length <= 0) {
                    updateState(KaDownloadRequestState.DownloadFailed);
                } else {
                    if (fileManager.write(data, tempFile)) {
                        // willUnzip is read when this runnable runs, so it has to be set before
                        // the response to start arrives.
                        if (willUnzip) {
                            ZipArchiveDecompressManager manager = ZipArchiveDecompressManager.getSharedInstance();
                            boolean result = manager.decompress(tempFile.getAbsolutePath(), targetFile.getParentFile().getAbsolutePath(), true);
                            if (result) {
                                updateState(KaDownloadRequestState.DownloadOK);
                            } else {
                                updateState(KaDownloadRequestState.ZipFailed);
                            }
                        } else {
                            // Without unzipping, the downloaded bytes stay in tempFile.
                            updateState(KaDownloadRequestState.DownloadOK);
                        }
                    } else {
                        updateState(KaDownloadRequestState.WriteFailed);
                    }
                }
            }
        });
    }

    public void setDownloadRequestListener(KaDownloadRequestResultListener downloadRequestListener) {
        resultListener = downloadRequestListener;
    }

    public void setWillUnzip(boolean willUnzip) {
        this.willUnzip = willUnzip;
    }

    public void start() {
        KaHttpRequestLoopJ.get(url, false, null, new KaHttpRequestLoopJ.KaHttpRequestByteResponseHandler() {
            @Override
            public void onHttpRequestComplete(boolean requestResult, int statusCode, byte[] data, Object userData) {
                if (requestResult) {
                    saveAndExtract(data);
                } else if (resultListener != null) {
                    resultListener.onFail(statusCode, KaDownloadRequestState.DownloadFailed);
                }
            }
        });
    }
}
