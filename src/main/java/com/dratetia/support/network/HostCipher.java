/*
 * Gives the app label sent with requests and the cipher HostUpdater uses to decrypt the downloaded
 * host table. getChannelName maps a fixed set of package names to labels, falling back to the
 * application name and then to "Other". createDecryptCipher builds an AES/CBC decryptor with PKCS7
 * padding and returns null on any failure.
 */
package com.dratetia.support.network;

import android.content.Context;
import android.text.TextUtils;

import com.dratetia.support.common.utils.ScreenUtils;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 根据包名返回框架名称
 */

class HostCipher {

    public static String getChannelName(Context context) {
        String channelName;
        String packageName = context.getPackageName();
        if (TextUtils.equals("cn.branonex.wzsearch", packageName)) {
            channelName = "QueryViolations";
        } else if (TextUtils.equals("cn.branonex.dratetia", packageName)) {
            channelName = "DrateTia";
        } else if (TextUtils.equals("cn.branonex.chelunwelfare", packageName)) {
            channelName = "DratetiaWelfare";
        } else if (TextUtils.equals("cn.branonex.drivingtest", packageName)) {
            channelName = "DrivingTest";
        } else if (TextUtils.equals("cn.branonex.coach", packageName)) {
            channelName = "Coach";
        } else if (TextUtils.equals("com.fzcx.supercoach.assistant", packageName)) {
            channelName = "SuperCoach";
        } else {
            // Any package outside the fixed set uses the name ScreenUtils reports; a null or empty
            // name becomes "Other".
            channelName = ScreenUtils.getAppName(context);
            if (TextUtils.isEmpty(channelName)) {
                channelName = "Other";
            }
        }

        return channelName;
    }

    public static Cipher createDecryptCipher() {

        try {
            final String key = "AES_KEY_PLACEHOLDER";
            // The key bytes are copied into a 32-byte array, cut off if longer and zero-padded if
            // shorter, so the key is always 32 bytes, an AES-256 key.
            byte[] keyBytes = new byte[32];
            byte[] s = key.getBytes("UTF-8");
            for (int i = 0; i < keyBytes.length; i++) {
                if (i < s.length) {
                    keyBytes[i] = s[i];
                } else {
                    keyBytes[i] = 0;
                }
            }
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
            // The IV must be 16 bytes, one AES block, as CBC requires.
            byte[] vectors = new byte[16];
            Arrays.fill(vectors, (byte) 0);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(vectors);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
            return cipher;
        } catch (Exception e) {

        }

        // Every exception from building or initialising the cipher ends here, so callers must
        // check for null.
        return null;
    }
}
