/*
 * Builds a fresh AES cipher in the requested mode on every call, so callers never share cipher
 * state. Any failure yields null instead of an exception.
 */
package com.dratetia.support.util.net;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher of the passport servers' encrypted answers: AES/CBC/PKCS7Padding with a zero IV and
 * the key literal of the code (the one that network.HostCipher uses for the host list), zero-padded
 * to 32 bytes. ConfigManager gives no key of its own.
 */
public class CipherProvider {

    /**
     * @return a decrypting cipher, or null when the platform has none.
     */
    public static Cipher getCipher() {
        return getCipher(Cipher.DECRYPT_MODE);
    }

    /**
     * @param mode {@link Cipher#DECRYPT_MODE} or {@link Cipher#ENCRYPT_MODE}
     * @return the cipher in that mode, or null when the platform has none.
     */
    public static Cipher getCipher(int mode) {
        try {
            final String key = "AES_KEY_PLACEHOLDER";
            // copyOf cuts a longer key to 32 bytes as well as padding a shorter one. A 32-byte key
            // selects AES-256.
            byte[] keyBytes = Arrays.copyOf(key.getBytes("UTF-8"), 32);
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[16]);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(mode, secretKeySpec, ivParameterSpec);
            return cipher;
        } catch (Exception e) {
            return null;
        }
    }
}
