/*
 * Keeps a LIFO stack of cleared KoreHashMaps for reuse: getMap pops one or allocates a new one
 * when the stack is empty. The return methods clear maps before stacking them. A map must not be
 * used after it is returned, because the next getMap can hand it out again.
 */
package com.miterix;

import com.kore.KoreHashMap;

import java.util.List;
import java.util.Map;
import java.util.Stack;

public class InternalPools {
    private static final Stack<KoreHashMap<String, Object>> mapPool = new Stack<>();

    /** Clears the map and returns it to the pool, but only if it is a KoreHashMap. */
    public static void maybeReturn(Map<String, Object> subject)
    {
        if (subject instanceof KoreHashMap)
        {
            subject.clear();
            mapPool.push((KoreHashMap<String, Object>) subject);
        }
    }

    public static void returnChildren(List<? extends Map<String, Object>> outputs)
    {
        for (Map<String, Object> intruded_on : outputs)
        {
            // The nested maps are read before maybeReturn clears the outer map, because afterwards
            // these lookups would find nothing.
            Object custom = intruded_on.get("custom");
            if (custom instanceof KoreHashMap) {
                InternalPools.returnMap((KoreHashMap<String, Object>) custom);
            }
            Object custom_dim = intruded_on.get("custom_dimension");
            if (custom_dim instanceof KoreHashMap) {
                InternalPools.returnMap((KoreHashMap<String, Object>) custom_dim);
            }

            maybeReturn(intruded_on);
        }
        outputs.clear();
    }

    public static void returnMap(KoreHashMap<String, Object> map)
    {
        map.clear();
        // Returning the same map twice puts it on the stack twice, so two later getMap calls would
        // get the same object.
        mapPool.push(map);
    }

    public static KoreHashMap<String, Object> getMap()
    {
        return mapPool.empty() ? new KoreHashMap<>() : mapPool.pop();
    }
}
