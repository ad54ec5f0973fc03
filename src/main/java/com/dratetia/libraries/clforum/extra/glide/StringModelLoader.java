/*
 * Supplies Glide with a stream fetcher for String models that never yields data: loadData always
 * throws an IOException, so every such load fails. getId returns the model string itself as the
 * cache id, and cleanup and cancel have nothing to release.
 */
package com.dratetia.libraries.clforum.extra.glide;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.IOException;
import java.io.InputStream;

public class StringModelLoader implements StreamModelLoader<String> {

    @Override
    public DataFetcher<InputStream> getResourceFetcher(final String model, int width, int height) {
        return new DataFetcher<InputStream>() {
            @Override
            public InputStream loadData(Priority priority) throws Exception {
                throw new IOException();
            }

            @Override
            public void cleanup() {

            }

            @Override
            public String getId() {
                return model;
            }

            @Override
            public void cancel() {

            }
        };
    }
}
