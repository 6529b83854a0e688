/*
 * Hashes and formats data for the platform server and turns its reply strings into error codes.
 * Every hash ends in md5, which gives a 32-character lowercase hex string, or null if the MD5
 * digest is unavailable. Both request-hash builders sort the attribute map by key, so the digest
 * does not depend on map order. generateUrl appends a URL-encoded query string. getErrorCode
 * classifies a reply by substring tests in a fixed order.
 */
package com.alvolor.sharedlibs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Helper utilities for hashing, building request urls and reading error codes of the platform server.
 */
public class KaServerUtils {

    /**
     * Enum holding the platform server error codes.
     */
    public enum KaPlatformErrorCode {
        NoError,
        Unknown,
        InvalidInput,
        WrongHash,
        InvalidAppName,
        UserAlreadyExists,
        UserWrongPassword,
        SaveFileDoesNotExist,
        WrongPasswordForSaveFile,
        UserDoesNotExist,
        GiftAlreadyClaimed,
        GiftAlreadySent,
        /**
         * getErrorCode never returns this value; it is left for callers to use.
         */
        ConnectionError
    }

    /*Compare MD5 Hash for String*/
    public static boolean compareMD5(@NonNull String md5, @NonNull String string) {
        // The comparison is case-sensitive, so md5 must be lowercase hex like md5's output; if
        // hashing returns null, the result is false.
        return md5.equals(md5(string));
    }

    /*Compare MD5 Hash for byte array*/
    public static boolean compareMD5(@NonNull String md5, @NonNull byte[] bytes) {
        return md5.equals(md5(bytes));
    }

    /**
     * Sorting by key fixes the concatenation order. For {b=2, a=1, k=s} with privateKey "k", the
     * keys run a, b, k, so values is "12s". The value stored under the key named privateKey is
     * hashed and put in front, giving md5(md5("s") + "12s").
     */
    @Nullable
    public static String generateHash(@NonNull HashMap<String,String> attributes, @NonNull String privateKey){
        TreeMap<String,String> sortedMpa = new TreeMap<>(attributes);

        StringBuilder values = new StringBuilder();
        for(String key : sortedMpa.keySet()){
            String value = sortedMpa.get(key);
            values.append(value);
        }

        // privateKey names an entry of attributes; if there is no such entry, or its value is
        // null, requireNonNull throws NullPointerException.
        String privateKeyValue = sortedMpa.get(privateKey);
        String privateKeyMD5 = md5(Objects.requireNonNull(privateKeyValue));
        String finalPrivateKeyValue = privateKeyMD5 + values;

        return md5(finalPrivateKeyValue);
    }

    /**
     * Here privateKey is the secret text itself, appended after the sorted values: {b=2, a=1} with
     * privateKey "s" hashes "12s". A null value is appended as the text null.
     */
    @Nullable
    public static String generateHashWithPrivateKey(@NonNull HashMap<String,String> attributes, @NonNull String privateKey){
        TreeMap<String,String> sortedMpa = new TreeMap<>(attributes);

        StringBuilder values = new StringBuilder();
        for(String key : sortedMpa.keySet()){
            String value = sortedMpa.get(key);
            values.append(value);
        }
        String finalPrivateKeyValue = values + privateKey;

        return md5(finalPrivateKeyValue);
    }

    /**
     * Generates an url for a server request, based on the http body and a base url.
     *
     * @param attributes used on the server body
     * @param url the server link that you will use
     * @return url to be used toward the server
     */
    @NonNull
    public static String generateUrl(@NonNull HashMap<String,String> attributes, @NonNull String url){
        // Pairs follow the HashMap's iteration order, which is unspecified. Only values are
        // URL-encoded; keys are appended as given. An empty map still yields url followed by a
        // lone question mark.
        StringBuilder httpBodyStringBuilder = new StringBuilder();
        httpBodyStringBuilder.append("?");
        for(String key : attributes.keySet()) {
            String value = attributes.get(key);
            // The builder holds only "?" before the first pair, so this test puts "&" between
            // pairs and never before the first.
            if(!httpBodyStringBuilder.toString().equals("?")){
                httpBodyStringBuilder.append("&");
            }
            httpBodyStringBuilder.append(key);
            httpBodyStringBuilder.append("=");
            httpBodyStringBuilder.append(encodeValue(value));
        }
        return url+httpBodyStringBuilder;
    }

    /**
     * A null value is passed on as null, which StringBuilder appends as the text null, giving
     * key=null in the URL.
     */
    private static String encodeValue(String value){
        if(value == null){
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    @Nullable
    public static String md5(@NonNull String s) {
        // getBytes uses the platform default charset, so the hash of non-ASCII text depends on
        // that charset's bytes.
        return md5(s.getBytes());
    }

    //Generic Methods
    @Nullable
    public static String md5(@NonNull byte[] b){
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            digest.update(b);
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest)
                hexString.append(Integer.toHexString(0xFF & aMessageDigest | 0x100).substring(1, 3));
            return hexString.toString();

        } catch (NoSuchAlgorithmException ignored) {
        }
        // Reached only when the MD5 algorithm is not available.
        return null;
    }

    /**
     * Joins the strings with no separator, so [ab, c] and [a, bc] give the same hash.
     */
    @Nullable
    public static String md5(@NonNull ArrayList<String> b){
        StringBuilder appendedString = new StringBuilder();
        for (String string: b) {
            appendedString.append(string);
        }
        return md5(appendedString.toString());
    }

    /**
     * Order matters: both success tests run before any error code. The second counts a reply as
     * success when it contains "status" and "ok" anywhere and no "Error::" marker. Codes match by
     * substring, so a reply with several codes maps to the first one tested. Null, an unlisted
     * code or anything else gives Unknown.
     */
    @NonNull
    public static KaPlatformErrorCode getErrorCode(String errorFromServer){
        if(errorFromServer == null){
            return KaPlatformErrorCode.Unknown;
        }else if(errorFromServer.contains("status=ok;;;")){
            return KaPlatformErrorCode.NoError;
        }else if(errorFromServer.contains("status") && errorFromServer.contains("ok") && !errorFromServer.contains("Error::")){
            return KaPlatformErrorCode.NoError;
        }else if(errorFromServer.contains("Error::0000001")){
            return KaPlatformErrorCode.Unknown;
        }else if(errorFromServer.contains("Error::0000002")){
            return KaPlatformErrorCode.InvalidInput;
        }else if(errorFromServer.contains("Error::0000003")){
            return KaPlatformErrorCode.WrongHash;
        }else if(errorFromServer.contains("Error::0000004")){
            return KaPlatformErrorCode.InvalidAppName;
        }else if(errorFromServer.contains("Error::0000005")){
            return KaPlatformErrorCode.UserAlreadyExists;
        }else if(errorFromServer.contains("Error::0000006")){
            return KaPlatformErrorCode.UserWrongPassword;
        }else if(errorFromServer.contains("Error::0000011")){
            return KaPlatformErrorCode.SaveFileDoesNotExist;
        }else if(errorFromServer.contains("Error::0000012")){
            return KaPlatformErrorCode.WrongPasswordForSaveFile;
        }else if(errorFromServer.contains("Error::0000013")){
            return KaPlatformErrorCode.UserDoesNotExist;
        }else if(errorFromServer.contains("Error::0000101")){
            return KaPlatformErrorCode.GiftAlreadyClaimed;
        }else if(errorFromServer.contains("Error::0000102")){
            return KaPlatformErrorCode.GiftAlreadySent;
        }
        return KaPlatformErrorCode.Unknown;
    }
}
