/*
 * Exercises SaveFileHelper's save and load round trips in the Robolectric application's files
 * directory. A keyed save must read back only under its own key and must not be stored as plain
 * text. A keyless save must read back as JSON and be gone after deleteFile. Text that is not a
 * JSON object must load as a null JSONObject.
 */
package com.alvolor.android.lib.savefilehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SaveFileHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void saveUnderAKeyReadsBackUnderThatKeyOnly() throws Exception {
        // The test relies on save returning true after a successful write.
        assertTrue(SaveFileHelper.save(context, "plexiword.sav", "{\"coins\":318}", "0123456789abcdef", true));

        assertEquals("{\"coins\":318}", SaveFileHelper.loadDataAsString(context, "plexiword.sav", "0123456789abcdef"));
        // A different key of the same length gives null rather than garbled text, so null stands
        // for a failed load.
        assertNull(SaveFileHelper.loadDataAsString(context, "plexiword.sav", "0000000000000000"));
        // the key encrypts the file: its bytes do not hold the text
        String stored = new String(Files.readAllBytes(new File(context.getFilesDir(), "plexiword.sav").toPath()), "ISO-8859-1");
        assertFalse(stored.contains("coins"));
    }

    @Test
    public void keylessSaveReadsBackAsJsonUntilDeleted() {
        SaveFileHelper.save(context, "savedRewards.sav", "{\"keyRateMe\":5}");

        assertEquals(5, SaveFileHelper.loadDataAsJSONObject(context, "savedRewards.sav").optInt("keyRateMe"));
        SaveFileHelper.deleteFile(context, "savedRewards.sav");
        // After the file is deleted, loading it gives null rather than an empty string.
        assertNull(SaveFileHelper.loadDataAsString(context, "savedRewards.sav"));
    }

    @Test
    public void textThatIsNotAJsonObjectLoadsAsNullJson() {
        // A null key in the same four-argument save stores the text as given, and it then fails to
        // parse as a JSON object.
        SaveFileHelper.save(context, "configPlexiwordConfig.json", "not json", null, true);

        assertNull(SaveFileHelper.loadDataAsJSONObject(context, "configPlexiwordConfig.json"));
    }
}
