/*
 * Decides whether a deal's assets are on disk, collects them into a KADealsAsset, and starts a
 * KADealsDownloader when they are missing. "Available" means only that the unzip folder exists as
 * a directory; the files inside it are not checked.
 */
package com.alvolor.sharedlibs.kaDeals;

import android.content.Context;

import java.io.File;

/**
 * A deal's assets are available once its zip has been unzipped into its folder.
 */
public class KADealsAssetManager {

    public static boolean isAssetsAvailable(KADealsDownloadable downloadable, Context context) {
        return new File(downloadable.downloadableUnZippedFolderDestination(context)).isDirectory();
    }

    public static KADealsAsset assetsForConfig(KADealsDownloadable downloadable, Context context) {
        KADealsAsset asset = new KADealsAsset();
        // listFiles gives null when the folder is missing, which leaves the asset empty. Only the
        // folder's top level is read.
        File[] files = new File(downloadable.downloadableUnZippedFolderDestination(context)).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            String name = files[i].getName();
            if (name.endsWith(".json")) {
                asset.textAssets.put(name, new KATextAsset(files[i]));
            } else if (name.endsWith(".png") || name.endsWith(".jpg")) {
                asset.imageAssets.put(name, files[i].getPath());
                // Each image is stored under two keys, e.g. "icon.png" and "icon". Files with
                // other extensions are skipped.
                asset.imageAssets.put(name.substring(0, name.lastIndexOf('.')), files[i].getPath());
            }
        }
        return asset;
    }

    /**
     * Assets already on disk are reported at once; the others are downloaded first.
     */
    public static void downloadAsset(KADealsDownloadable downloadable, Context context, KADealsDownloader.KaDealsDownloadResultListener listener) {
        // When the folder exists, the listener is called at once on the caller's thread. Otherwise
        // it is called later, on the main thread, and only if the download succeeds.
        if (isAssetsAvailable(downloadable, context))
            listener.onAssetDownloaded();
        else
            new KADealsDownloader(downloadable, listener).start(context);
    }
}
