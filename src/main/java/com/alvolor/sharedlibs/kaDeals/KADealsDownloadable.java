package com.alvolor.sharedlibs.kaDeals;

import android.content.Context;

/**
 * A deal's zip of assets: where it is fetched from, where the download is written, and the folder
 * it unzips to.
 */
public interface KADealsDownloadable {
    String downloadablekey();

    String downloadableURL();

    String downloadableDestination(Context context);

    String downloadableTempDestination(Context context);

    String downloadableUnZippedFolderDestination(Context context);
}
