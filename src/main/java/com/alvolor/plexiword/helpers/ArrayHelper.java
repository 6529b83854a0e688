/*
 * Joins one or more string arrays into a new array, in argument order.
 */
package com.alvolor.plexiword.helpers;

import java.util.Arrays;

public class ArrayHelper {
    public static String[] concatAll(String[] first, String[]... rest) {
        int totalLength = first.length;
        for (String[] array : rest) {
            totalLength += array.length;
        }
        // copyOf sizes the result and fills its first part. The other arrays are then copied at a
        // running offset, so lengths 2, 3 and 1 fill slots 0–1, 2–4 and 5.
        String[] result = Arrays.copyOf(first, totalLength);
        int offset = first.length;
        for (String[] array : rest) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }
}
