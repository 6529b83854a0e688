package com.alvolor.android.lib.aes;

import java.security.GeneralSecurityException;

/**
 * Encrypts and decrypts the strings that the code keeps hidden. This build has no cipher for
 * them: both calls throw, so a hidden value is never turned into plain text (KaHttpRequestLoopJ
 * catches and logs the failure, and no request goes to a hidden address).
 */
public class AES {

    public static String encrypt(String key, String plainText) throws GeneralSecurityException {
        throw new GeneralSecurityException("AES: no cipher available in this build");
    }

    public static String decrypt(String key, String encryptedText) throws GeneralSecurityException {
        throw new GeneralSecurityException("AES: no cipher available in this build");
    }
}
