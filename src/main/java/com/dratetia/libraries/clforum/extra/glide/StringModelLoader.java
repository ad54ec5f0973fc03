package com.dratetia.libraries.clforum.extra.glide;

import com.bumptech.glide.k;
import com.bumptech.glide.load.a.c;
import com.bumptech.glide.load.c.b.d;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loader for String models. Its fetcher never produces a stream, so every load through it ends in
 * an IOException.
 */
public class StringModelLoader implements d<String> {

    @Override
    public c<InputStream> a(final String model, int width, int height) {
        return new c<InputStream>() {
            @Override
            public InputStream b(k priority) throws Exception {
                // Always throws, so a String model never yields data through this loader.
                throw new IOException();
            }

            @Override
            public void a() {

            }

            @Override
            public String b() {
                // Returns the model string unchanged.
                return model;
            }

            @Override
            public void c() {

            }
        };
    }
}
