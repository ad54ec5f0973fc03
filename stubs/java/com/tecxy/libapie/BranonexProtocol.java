package com.tecxy.libapie;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the maker's native request signer (a JNI library that can't be had). Each sign is
 * a real, deterministic one: the MD5 (hex) of the sign kind and the input, so the same request
 * always gets the same sign and the stand-in server can check it.
 */
public class BranonexProtocol {

    public static String generateDratetiaSign(Context context, String input) {
        return sign("dratetia", input);
    }

    public static String generateQueryViolationsSign(Context context, String input) {
        return sign("violations", input);
    }

    public static String generateCommonSign(Context context, String input) {
        return sign("common", input);
    }

    public static String generateTokenSign(Context context, String input) {
        return sign("token", input);
    }

    private static String sign(String kind, String input) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((kind + ":" + input).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
