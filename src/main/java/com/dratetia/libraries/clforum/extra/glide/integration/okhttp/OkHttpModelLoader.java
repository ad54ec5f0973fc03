/*
 * Turns GlideUrl models into InputStream fetchers backed by OkHttp. The factory holds a
 * Call.Factory, either passed in or a single OkHttpClient created lazily and shared by every
 * factory built with the no-argument constructor. Each build() hands that same Call.Factory to a
 * new loader. Each getResourceFetcher call wraps it with the model in a new OkHttpStreamFetcher,
 * ignoring width and height.
 */
package com.dratetia.libraries.clforum.extra.glide.integration.okhttp;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkHttpModelLoader implements ModelLoader<GlideUrl, InputStream> {
    private final Call.Factory callFactory;

    public OkHttpModelLoader(Call.Factory client) {
        this.callFactory = client;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
        return new OkHttpStreamFetcher(callFactory, model);
    }


    public static class OkHttpModelLoaderFactory implements ModelLoaderFactory<GlideUrl, InputStream> {
        /**
         * Volatile so that the unsynchronized first null check in getClient sees a fully built
         * client published by another thread.
         */
        private static volatile Call.Factory client;
        private Call.Factory callFactory;

        public OkHttpModelLoaderFactory() {
            this(getClient());
        }

        private static Call.Factory getClient() {
            if (client == null) {
                synchronized (OkHttpModelLoaderFactory.class) {
                    if (client == null) {
                        client = new OkHttpClient();
                    }
                }
            }
            return client;
        }

        public OkHttpModelLoaderFactory(Call.Factory client) {
            this.callFactory = client;
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory multiFactory) {
            return new OkHttpModelLoader(callFactory);
        }

        @Override
        public void teardown() {            // Do nothing.
        }
    }
}
