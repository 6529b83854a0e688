/*
 * Reports free bytes on the internal data partition and, when it is mounted, on primary external
 * storage. Each figure is the available block count from StatFs times its block size.
 */
package com.alvolor.android.lib.storagespacehelper;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageSpaceHelper {
    private static long getAvailableBlocks(StatFs statFs) {
        return statFs.getAvailableBlocksLong();
    }

    private static long getAvailableBytes(File file) {
        StatFs statFs = new StatFs(file.getPath());
        long blockSize = getBlockSize(statFs);
        // Example: 1000 available blocks of 4096 bytes gives 4,096,000 bytes.
        return getAvailableBlocks(statFs) * blockSize;
    }

    private static long getBlockSize(StatFs statFs) {
        return statFs.getBlockSizeLong();
    }

    public static long getAvailableExternalStorageBytes() {
        if (isExternalStorageAvailable()) {
            return getAvailableBytes(Environment.getExternalStorageDirectory());
        }
        // Any state other than mounted, read-only included, is reported as 0 free bytes.
        return 0;
    }

    public static long getAvailableInternalStorageBytes() {
        return getAvailableBytes(Environment.getDataDirectory());
    }

    public static boolean isExternalStorageAvailable() {
        return Environment.getExternalStorageState().equals("mounted");
    }
}
