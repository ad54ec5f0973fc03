/*
 * Serves a WebView page's picture from Glide. An ImageSource asks Glide for the original file and
 * becomes the InputStream of the WebResourceResponse. Nothing is read until the WebView first
 * pulls bytes; that read blocks until Glide has the file, and every read after it goes to a
 * FileInputStream over that file.
 */
package com.dratetia.libraries.clforum.widget;

import android.webkit.WebResourceResponse;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.FutureTarget;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An article page's picture answered from Glide's disk cache instead of the page's own request.
 */
public class ImgResourceResponse extends WebResourceResponse {

    public ImgResourceResponse(String mimeType, String encoding, ImageSource source) {
        super(mimeType, encoding, source);
    }

    /**
     * The picture's bytes: Glide downloads it (or finds it in its cache) when the page first
     * reads it; release() stops a download still running and closes the file.
     */
    public static class ImageSource extends InputStream {
        private final FutureTarget<File> target;
        private InputStream in;

        public ImageSource(RequestManager requestManager, String url) {
            // downloadOnly at SIZE_ORIGINAL asks for the file itself, not a resized bitmap, and
            // the request starts here in the constructor.
            target = requestManager.load(url).downloadOnly(com.bumptech.glide.request.target.Target.SIZE_ORIGINAL,
                    com.bumptech.glide.request.target.Target.SIZE_ORIGINAL);
        }

        private InputStream stream() throws IOException {
            if (in == null) {
                try {
                    in = new FileInputStream(target.get());
                } catch (Exception e) {
                    throw new IOException(e);
                }
            }
            return in;
        }

        @Override
        public int read() throws IOException {
            return stream().read();
        }

        @Override
        public int read(byte[] buffer, int offset, int count) throws IOException {
            return stream().read(buffer, offset, count);
        }

        @Override
        public void close() throws IOException {
            // Closes the file only if it was opened. close does not stop a download still running;
            // release does that.
            if (in != null) {
                in.close();
            }
        }

        public void release() {
            // Passing true lets a download still running be interrupted.
            target.cancel(true);
            try {
                close();
            } catch (IOException ignored) {
            }
        }
    }
}
