/*
 * Reorders a map of puzzles by each puzzle's order value and returns a new LinkedHashMap that
 * iterates in that order; the input map itself is left as it was.
 */
package com.alvolor.plexiword.helpers;

import com.alvolor.plexiword.models.Puzzle;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PuzzleSortingHelper {
    public enum SortOrder {ascending, descending};

    /**
     * Collections.sort is stable, so puzzles with equal order keep the input map's iteration
     * order; e.g. orders {b:2, a:1, c:2} give a, b, c ascending and b, c, a descending.
     */
    public static Map<String, Puzzle> sortByComparator(Map<String, Puzzle> unsortMap, final SortOrder sortOrder) {

        List<Map.Entry<String, Puzzle>> list = new LinkedList<Map.Entry<String, Puzzle>>(unsortMap.entrySet());

        Collections.sort(list, new Comparator<Map.Entry<String, Puzzle>>()
        {
            @Override
            public int compare(Map.Entry<String, Puzzle> o1,
                               Map.Entry<String, Puzzle> o2)
            {
                Puzzle p1 = o1.getValue();
                Puzzle p2 = o2.getValue();
                if (sortOrder == SortOrder.ascending)
                {
                    if (p1.getOrder() > p2.getOrder()) {
                        return 1;
                    } else if (p1.getOrder() < p2.getOrder()) {
                        return -1;
                    }
                }
                else
                {
                    if (p1.getOrder() < p2.getOrder()) {
                        return 1;
                    } else if (p1.getOrder() > p2.getOrder()) {
                        return -1;
                    }
                }
                return 0;
            }
        });

        // LinkedHashMap keeps insertion order, which is what carries the sorted order to callers;
        // a plain HashMap would lose it.
        Map<String, Puzzle> sortedMap = new LinkedHashMap<String, Puzzle>();
        for (Iterator it = list.iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry)it.next();
            sortedMap.put((String)entry.getKey(), (Puzzle)entry.getValue());
        }

        return sortedMap;
    }
}
