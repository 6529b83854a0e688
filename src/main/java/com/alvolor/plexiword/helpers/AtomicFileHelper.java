package com.alvolor.plexiword.helpers;

import androidx.core.util.AtomicFile;

import com.alvolor.sharedlibs.utils.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * AtomicFile variant that writes into a ".bak" file and renames it over the
 * base file when the write ends.
 */
public class AtomicFileHelper extends AtomicFile {
    private final File file;
    private final File backupFile;

    /**
     * Create a new AtomicFile for a file located at the given File path.
     * The secondary backup file will be the same file path with ".bak" appended.
     *
     * @param baseName A base file; the actual file used by this class is chosen from this name.
     */
    public AtomicFileHelper(File baseName) {
        super(baseName);
        this.file = baseName;
        this.backupFile = new File(baseName.getPath() + ".bak");
    }

    @Override
    public void failWrite(FileOutputStream str) {
        if (str != null) {
            sync(str);
            try {
                str.close();
            } catch (IOException e) {
                Log.w("AtomicFile", "failWrite: Got exception:", e);
            }
            backupFile.delete();
        }
    }

    @Override
    public void finishWrite(FileOutputStream str) {
        if (str != null) {
            // Flushes to disk before close and rename, so the renamed file holds the full data.
            sync(str);
            try {
                str.close();
                // The rename runs only if close succeeded. On IOException the data stays in
                // ".bak", and startWrite restores it when the base file is missing.
                backupFile.renameTo(file);
            } catch (IOException e) {
                Log.w("AtomicFile", "finishWrite: Got exception:", e);
            }
        }
    }

    @Override
    public FileOutputStream startWrite() throws IOException {
        // Restore the base file from a leftover backup if the base file is missing
        if (!file.exists() && backupFile.exists()) {
            backupFile.renameTo(file);
        }

        // open the backup file for writing, truncate if existing
        FileOutputStream str;
        try {
            str = new FileOutputStream(backupFile);
        } catch (FileNotFoundException e) {
            // mkdirs returns false when the directory already exists as well as on failure, and
            // both cases throw here. A retry happens only after the directory was newly created.
            if (!backupFile.getParentFile().mkdirs()) {
                throw new IOException("Couldn't create directory " + backupFile + "details" + e.getMessage());
            }

            try {
                str = new FileOutputStream(backupFile);
            } catch (FileNotFoundException e2) {
                throw new IOException("Couldn't create " + backupFile);
            }
        }

        return str;
    }

    /**
     * Returns false only when sync fails. A null stream counts as success.
     */
    static boolean sync(FileOutputStream stream) {
        if (stream != null) {
            try {
                stream.getFD().sync();
            } catch (IOException e) {
                return false;
            }
        }

        return true;
    }
}
