/*
 * Provides hashing helpers that Base64-encode a digest of a string's default-charset bytes, plus a
 * mapper that turns bytes into non-negative values.
 */
package com.garlenia.dev.SkeletonKey.Common;

import net.iharder.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {
    public static String getMD5Hash(String source)
    {
        String hash = null;

        // Returns null when the platform lacks the algorithm; the stack trace is printed and
        // nothing is thrown.
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            hash = Base64.encodeBytes(messageDigest.digest(source.getBytes()));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return hash;
    }

    public static String getSHA512Hash(String source)
    {
        String hash = null;

        try {
            // Same scheme as getMD5Hash but with SHA-512; AuthenticationContext, Account and
            // SecurePlace derive their hashes through this method.
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-512");
            hash = Base64.encodeBytes(messageDigest.digest(source.getBytes()));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return hash;
    }

    public static byte[] normalizeByteArray(byte[] source)
    {
        byte[] result = new byte[source.length];

        for (int i = 0; i < source.length; i++)
        {
            // Negative bytes map to their absolute value modulo 128, so -1 becomes 1 and -128
            // becomes 128 % 128 = 0; every result lies in 0..127.
            result[i] = (source[i] >= 0x00) ? source[i] : (byte)(-source[i] % 0x80);
        }

        return result;
    }
}
