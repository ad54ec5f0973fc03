/*
 * Gathers static helpers: an environment check that returns 0 or a negative code, a stack scan for
 * a hook framework's bridge class, a free-space test on the data partition, and a root-cause stack
 * trace turned into a string cut at the first non-ASCII character. checkEnvironment relies on
 * isTinkerDisabled and hasEnoughStorage, and stackTraceOf relies on stripNonAscii. The loaded flag
 * is the only state.
 */
package cn.branonex.chelunheadline.tinker;

import android.os.Environment;
import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class TinkerUtils {
    private static boolean loaded = false;

    public static boolean isTinkerDisabled() {
        return false;
    }

    public static boolean isLoaded() {
        return loaded;
    }

    /**
     * Checks run in order and the first failure decides the code: -5 when disabled, -7 when
     * platform is below 45, -6 when the data partition has no more than size bytes free, else 0.
     * For example, platform 44 returns -7 without reading storage.
     */
    public static int checkEnvironment(long size, int platform) {
        if (isTinkerDisabled()) {
            return -5;
        }
        if (platform < 45) {
            return -7;
        }
        if (!hasEnoughStorage(size)) {
            return -6;
        }
        return 0;
    }

    /**
     * Returns true at the first frame whose class name contains the bridge class name; a throwable
     * with an empty stack trace yields false.
     */
    public static boolean isXposedHooked(Throwable t) {
        boolean isXposedHooked = false;
        StackTraceElement[] elements = t.getStackTrace();
        for (StackTraceElement element : elements) {
            String className = element.getClassName();
            if (className != null && className.contains("de.robv.android.xposed.XposedBridge")) {
                isXposedHooked = true;
                break;
            }
        }
        return isXposedHooked;
    }

    @Deprecated
    public static boolean hasEnoughStorage(long requiredSize) {
        long availableSize = 0L;
        long totalSize = 0L;
        StatFs fs;
        try {
            fs = new StatFs(Environment.getDataDirectory().getPath());
            // Both factors are cast to long before multiplying, so block count times block size
            // cannot overflow int.
            availableSize = (long) fs.getAvailableBlocks() * (long) fs.getBlockSize();
            totalSize = (long) fs.getBlockCount() * (long) fs.getBlockSize();
        } catch (Exception e) {
            //ignore
        }

        // Both sizes stay 0 when StatFs throws, so a failed read reports not enough space.
        if (totalSize == 0) {
            return false;
        }

        // The test is strict, so exactly requiredSize bytes free still returns false.
        if (availableSize > requiredSize) {
            return true;
        }

        return false;
    }

    public static String stackTraceOf(Throwable throwable) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        try {
            // Follows getCause to the end of the chain so only the innermost cause's trace is
            // printed; a throwable with no cause prints itself.
            Throwable original = throwable;
            while (original.getCause() != null) {
                original = original.getCause();
            }
            original.printStackTrace(ps);
            String result = baos.toString();
            return stripNonAscii(result);
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // Cuts the string at the first non-ASCII character
    private static String stripNonAscii(String str) {
        if (str == null) {
            return null;
        }
        boolean datagram = false;
        char[] chars = str.toCharArray();
        if (chars == null) {
            return null;
        }
        int max = 0;

        for (int i = 0; i < chars.length; i++) {
            if (((int) chars[i]) > 127) {
                chars[i] = 0;
                max = i;
                datagram = true;
                break;
            }
        }
        if (datagram) {
            return new String(chars, 0, max);
        }
        return str;
    }
}
