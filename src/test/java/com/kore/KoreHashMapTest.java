/*
 * Checks KoreHashMap's helpers. union with false keeps held values and only adds missing keys,
 * while plain union overwrites them. put with false leaves an existing value alone. remap changes
 * only keys already present and reports whether it did. unmapNulls removes entries whose value is
 * null.
 */
package com.kore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

public class KoreHashMapTest {

    /**
     * A new map per call, so both unions in the first test start from the same two entries.
     */
    private static KoreHashMap<String, Object> base() {
        KoreHashMap<String, Object> map = new KoreHashMap<>();
        map.put("uuid", "event-1");
        map.put("type", "e");
        return map;
    }

    @Test
    public void unionWithoutIgnoreExistingKeepsHeldValuesAndAddsMissingOnes() {
        Map<String, Object> other = new HashMap<>();
        other.put("uuid", "device");
        other.put("brand", "robo");

        // uuid keeps "event-1" because it is already held; brand is added because it is missing.
        KoreHashMap<String, Object> kept = base().union(other, false);
        assertEquals("event-1", kept.get("uuid"));
        assertEquals("robo", kept.get("brand"));

        KoreHashMap<String, Object> replaced = base().union(other);
        assertEquals("device", replaced.get("uuid"));
        // A put with false leaves the held "e" in place.
        kept.put("type", "s", false);
        assertEquals("e", kept.get("type"));
    }

    @Test
    public void remapReplacesOnlyPresentKeysAndUnmapNullsDropsNullValues() {
        KoreHashMap<String, Object> map = base();
        assertTrue(map.remap("uuid", "event-2"));
        assertFalse(map.remap("android_id", "x"));
        assertEquals("event-2", map.get("uuid"));
        assertFalse(map.containsKey("android_id"));

        map.put("carrier", null);
        map.unmapNulls();
        assertFalse(map.containsKey("carrier"));
        // Two entries remain, uuid and type: carrier was removed and the failed remap added
        // nothing.
        assertEquals(2, map.size());
    }
}
