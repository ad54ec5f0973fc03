/*
 * Moves bytes from a stream into another stream, a file or a UTF-8 string, all through the 8 KB
 * buffered loop in copy(). copyFile and writeToFile close the streams they open themselves, in
 * finally blocks. Streams passed in by callers are left open for the caller to close.
 */
package com.dratetia.support.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream and file helpers.
 */
public class IoUtils {

    public static void close(Closeable closeable) {
        closeQuietly(closeable);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static long copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        long count = 0;
        int n;
        // Loops until read reports end of stream with -1. n can be smaller than the buffer, so
        // only the first n bytes are written each time.
        while ((n = input.read(buffer)) != -1) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    public static void copyFile(File source, File target) throws IOException {
        InputStream input = new FileInputStream(source);
        try {
            // writeToFile does not close its input, so the stream opened here is closed in the
            // finally below.
            writeToFile(target, input);
        } finally {
            closeQuietly(input);
        }
    }

    public static void writeToFile(File file, InputStream input) throws IOException {
        File parent = file.getParentFile();
        // Missing parent folders are created first; if mkdirs fails, the FileOutputStream
        // constructor below throws instead.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream output = new FileOutputStream(file);
        try {
            copy(input, output);
            output.flush();
        } finally {
            closeQuietly(output);
        }
    }

    public static String readString(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        copy(input, output);
        return output.toString("UTF-8");
    }
}
