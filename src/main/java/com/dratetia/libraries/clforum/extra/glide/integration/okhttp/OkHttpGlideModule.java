package com.dratetia.libraries.clforum.extra.glide.integration.okhttp;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.target.ViewTarget;
import com.dratetia.libraries.clforum.R;

import java.io.InputStream;

public class OkHttpGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Passes R.id.clforum_glide_tag_id to ViewTarget.setTagId while the builder is configured, before any load
        // runs.
        ViewTarget.setTagId(R.id.clforum_glide_tag_id);
    }

    @Override
    public void registerComponents(Context context, Glide registry) {
        // Maps GlideUrl models to InputStream through the OkHttp factory, so these loads go through its
        // shared client.
        registry.register(GlideUrl.class, InputStream.class,
                new OkHttpModelLoader.OkHttpModelLoaderFactory());
    }
}
