/*
 * Checks that PictureFetcher.pictureExists finds a picture by its filename and .jpg extension in
 * the pictures folder of private storage: an empty downloaded.jpg counts, and a missing file does
 * not.
 */
package com.alvolor.plexiword.managers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.alvolor.plexiword.models.Picture;
import com.alvolor.sharedlibs.KaFileManager;
import java.io.File;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PictureFetcherTest {

    /**
     * Builds a Picture through updateData with the same fields for every call except the filename,
     * so the filename alone decides what pictureExists reports.
     */
    private static Picture picture(String fileName) throws JSONException {
        Picture picture = new Picture();
        picture.updateData(new JSONObject().put("key", fileName).put("host", "").put("word", "w")
                .put("wordRevealed", false).put("url", "").put("filename", fileName).put("fileExtension", ".jpg"));
        return picture;
    }

    @Test
    public void aPictureExistsOnceExtractedIntoThePrivatePicturesFolder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File folder = new File(new KaFileManager().getAvailableStorageDir(context, KaFileManager.FilePermission.Private), "pictures");
        // isDirectory or mkdirs makes sure the folder exists and fails the test if it cannot be
        // made. createNewFile fails if the file is already there.
        assertTrue(folder.isDirectory() || folder.mkdirs());
        assertTrue(new File(folder, "downloaded.jpg").createNewFile());

        PictureFetcher fetcher = new PictureFetcher(context);
        assertTrue(fetcher.pictureExists(picture("downloaded")));
        assertFalse(fetcher.pictureExists(picture("missing")));
    }
}
