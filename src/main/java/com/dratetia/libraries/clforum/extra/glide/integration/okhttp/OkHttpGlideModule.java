package com.dratetia.libraries.clforum.extra.glide.integration.okhttp;

import android.content.Context;

import com.bumptech.glide.f.b.k;
import com.bumptech.glide.i;
import com.bumptech.glide.j;
import com.bumptech.glide.load.c.d;
import com.dratetia.libraries.clforum.R;

import java.io.InputStream;

public class OkHttpGlideModule implements com.bumptech.glide.d.a_2 {

    @Override
    public void a(Context context, j builder) {
        // Passes R.id.clforum_glide_tag_id to k.a while the builder is configured, before any load
        // runs.
        k.a(R.id.clforum_glide_tag_id);
    }

    @Override
    public void a(Context context, i registry) {
        // Maps d models to InputStream through the OkHttp factory, so these loads go through its
        // shared client.
        registry.a(d.class, InputStream.class,
                new OkHttpModelLoader.OkHttpModelLoaderFactory());
    }
}
