/*
 * Turns bytes or UTF-8 text into a 32-character lower-case hex MD5 digest, returning "" if hashing
 * fails. digest, hash and sign are other names for the same MD5 of the text.
 */
package com.dratetia.support.common.utils;

import java.security.MessageDigest;

/**
 * Hashing helpers.
 */
public class SecurityUtils {

    /**
     * MD5 digests as lower-case hex strings.
     */
    public static class CryptoUtils {

        public static String md5(byte[] data) {
            try {
                byte[] digest = MessageDigest.getInstance("MD5").digest(data);
                StringBuilder sb = new StringBuilder(digest.length * 2);
                for (byte b : digest) {
                    // Each byte becomes two hex digits, high nibble first. Masking with 0xf drops
                    // the sign bits, so byte -1 (0xff) gives "ff" and byte 10 gives "0a" with its
                    // leading zero kept.
                    sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                    sb.append(Character.forDigit(b & 0xf, 16));
                }
                return sb.toString();
            } catch (Exception e) {
                return "";
            }
        }

        public static String md5(String text) {
            try {
                // A null text throws inside the try, so it also comes back as "".
                return md5(text.getBytes("UTF-8"));
            } catch (Exception e) {
                return "";
            }
        }

        public static String digest(String text) {
            return md5(text);
        }

        public static String hash(String text) {
            return md5(text);
        }

        public static String sign(String text) {
            return md5(text);
        }
    }
}
