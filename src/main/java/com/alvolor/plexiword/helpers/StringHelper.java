/*
 * Small string utilities: splitting into one-character strings, 1/0 boolean conversion, grouped
 * number formatting, random letter picks, percent-encoding and path trimming.
 */
package com.alvolor.plexiword.helpers;

import com.alvolor.sharedlibs.utils.Log;

import java.io.UnsupportedEncodingException;
import java.util.Random;

public class StringHelper {

    /**
     * Returns null for null input and an empty array for "". Otherwise it gives one entry per
     * UTF-16 char, so a surrogate pair becomes two entries.
     */
    public static String[] toArray(String string)
    {
        String[] arr = null;

        if (string != null)
        {
            int strLen = string.length();
            arr = new String[strLen];
            char[] charArr = string.toCharArray();
            for (int i = 0; i < string.length(); i++)
            {
                arr[i] = Character.toString(charArr[i]);
            }
        }

        return arr;
    }

    public static String boolToString(boolean b){
        return  b ? "1" : "0";
    }

    public static String getCurrencyFormattedStringInt(int num){
        // Grouping follows the default locale; for example, 1234567 gives "1,234,567" in an
        // English locale.
        return String.format("%,d", num);
    }

    public static String getCurrencyFormattedString(float num){
        return String.format("%,.2f", num);
    }

    /**
     * Picks with replacement, so letters may repeat. An amount of 0 gives an empty array, while an
     * empty or null set throws as soon as amount is positive.
     */
    public static String[] randomLetters(int amount, String setOfLetters){

        String[] letters = new String[amount];

        String[] setArray = StringHelper.toArray(setOfLetters);

        Random r = new Random();
        for (int i = 0; i < amount; i++)
        {

            int z = r.nextInt(setArray.length);
            letters[i] = setArray[z];
        }

        return letters;
    }

    public static boolean stringToBool(String string){

        if (string.equals("1")) {
            return true;
        }else if(string.equals("0")){
            return false;
        }else{
            throw new java.lang.IllegalArgumentException(string + " is not a bool. Only 1 and 0 are.");
        }
    }

    public static String stringByAddingPercentEscapesUsingEncoding(String string, String encoding)
    {
        try
        {

            final byte[] bytes = string.getBytes(encoding);
            final StringBuilder out = new StringBuilder(bytes.length);

            for (int i = 0; i < bytes.length; i++) {
                int c = bytes[i];
                // Java bytes are signed, so adding 256 maps -61 to 195 and lets the checks and
                // %02X work on 0..255.
                if (c < 0) c += 256;
                // Printable ASCII from '!' to '~' passes through except " % < > [ \ ] ^ ` { | }.
                // Everything else, including space and all bytes above 126, becomes %XX; for
                // example, "é" in UTF-8 gives "%C3%A9".
                if (!((c > 32 && c < 127 && c != '"' && c != '%' && c != '<' && c != '>' && c != ' ') && c != '[' && c != '\\' && c != ']' && c != '^' && c != '`' && c != '{' && c != '|' && c != '}')) {
                    out.append(String.format("%%%02X", c));
                } else {
                    out.append((char) c);
                }
            }

            return out.toString();
        }catch (UnsupportedEncodingException e){
            Log.printStackTrace(e);
            return null;
        }
    }


    public static String getLastPathComponent(String path){
        return  path.substring(path.lastIndexOf('/')+1);
    }

    public static String removeFileExtension(String path){
        return path.substring(0, path.lastIndexOf('.'));
    }

}
