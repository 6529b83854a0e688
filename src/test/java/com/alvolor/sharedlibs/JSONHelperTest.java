/*
 * Checks JSONHelper's loading and conversion helpers under Robolectric. writeFile puts JSON text
 * into the app's private files directory, and the first test reads it back in GET_FROM_CACHE mode.
 * An empty file or an absent source is expected to give null. Nested JSON is expected to become
 * HashMaps and Lists, and an XML plist dictionary is expected to become a JSONObject. Each test
 * builds its own input, so the tests share only the application context.
 */
package com.alvolor.sharedlibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JSONHelperTest {
    /**
     * The Robolectric application; openFileOutput on it writes the files that the cache-mode reads
     * in these tests expect to find.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private void writeFile(String name, String text) throws Exception {
        // MODE_PRIVATE replaces any existing file of that name, so the file holds exactly the
        // given text, and try-with-resources closes the stream before the helper reads it.
        try (FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void cachedFileIsReadFromAppFilesWithALeadingSlashStripped() throws Exception {
        // The line break between key and value means the whole file, not just its first line, must
        // reach the parser, since `{"name":` alone does not parse.
        writeFile("quests.json", "{\"name\":\n\"quest\"}");

        // The path has a leading slash while the file was written as quests.json, so the lookup
        // succeeds only if the helper strips that slash.
        JSONObject json = JSONHelper.convertJSONStringToJSONObject(context, "/quests.json", JSONHelper.JSONHelperMode.GET_FROM_CACHE);

        assertEquals("quest", json.getString("name"));
    }

    @Test
    public void missingOrEmptyFileGivesNull() throws Exception {
        writeFile("empty.json", "");

        // A zero-length file is expected to give null rather than throw, and so is a
        // GET_FROM_BINARY path that names no existing file.
        assertNull(JSONHelper.convertJSONStringToJSONObject(context, "empty.json", JSONHelper.JSONHelperMode.GET_FROM_CACHE));
        assertNull(JSONHelper.convertJSONStringToJSONObject(context, "json/Missing.json", JSONHelper.JSONHelperMode.GET_FROM_BINARY));
    }

    @Test
    public void jsonToMapTurnsNestedObjectsIntoHashMapsAndArraysIntoLists() throws Exception {
        Map<String, Object> map = JSONHelper.jsonToMap(new JSONObject("{\"q1\":{\"id\":\"q1\",\"steps\":[1,2]}}"));

        // The unchecked cast states the expected runtime type: nested objects come back as
        // HashMap, not as JSONObject.
        HashMap<String, Object> quest = (HashMap<String, Object>) map.get("q1");
        assertEquals("q1", quest.get("id"));
        // List.of(1, 2) equals any List holding the same elements in order, so this holds for
        // whatever List the helper builds, as long as the numbers stay Integers rather than Longs.
        assertEquals(List.of(1, 2), quest.get("steps"));
    }

    @Test
    public void plistDictionaryBecomesJson() throws Exception {
        String plist = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
                + "<key>coins</key><integer>5</integer><key>theme</key><string>classic</string></dict></plist>";

        JSONObject json = JSONHelper.convertPlistToJSON(new ByteArrayInputStream(plist.getBytes(StandardCharsets.UTF_8)));

        // The integer element must come through as a number for getInt to return 5, while the
        // string value is only checked for presence.
        assertEquals(5, json.getInt("coins"));
        assertTrue(json.has("theme"));
    }
}
