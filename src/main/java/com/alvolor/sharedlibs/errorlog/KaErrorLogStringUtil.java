package com.alvolor.sharedlibs.errorlog;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * String helpers for the error log requests.
 */
public class KaErrorLogStringUtil {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Percent-escapes every byte of the text in the given encoding except the unreserved URL
     * characters (letters, digits, '-', '_', '.', '~'): "a b&c" gives "a%20b%26c". An encoding
     * the platform does not know falls back to UTF-8.
     */
    public static String stringByAddingPercentEscapesUsingEncoding(String string, String encoding) {
        byte[] bytes;
        try {
            bytes = string.getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            bytes = string.getBytes(StandardCharsets.UTF_8);
        }

        StringBuilder escaped = new StringBuilder();
        for (byte b : bytes) {
            char c = (char) (b & 0xFF);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.' || c == '~') {
                escaped.append(c);
            } else {
                escaped.append('%').append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
            }
        }
        return escaped.toString();
    }
}
