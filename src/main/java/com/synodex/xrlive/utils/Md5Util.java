/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as lowercase hexadecimal.
 */
package com.synodex.xrlive.utils;

import java.security.MessageDigest;

public class Md5Util {

    /**
     * 字符串(UTF-8)的MD5，32位小写十六进制
     */
    public static String encrypt(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking turns a negative byte into 0–255, so -1 gives "ff" and not "ffffffff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Checked encoding and algorithm exceptions become an unchecked exception for callers.
            throw new IllegalStateException(e);
        }
    }
}
