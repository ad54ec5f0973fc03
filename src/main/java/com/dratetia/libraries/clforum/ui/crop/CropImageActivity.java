package com.dratetia.libraries.clforum.ui.crop;

import android.content.Intent;
import android.os.Bundle;

/**
 * Crops a picture (request 6709): the served android-crop screen, given the sizes under the
 * names that CropIntentBuilder uses ("output_x"/"output_y" are the largest output size).
 */
public class CropImageActivity extends com.soundcloud.android.crop.CropImageActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent.hasExtra("output_x")) {
            intent.putExtra("max_x", intent.getIntExtra("output_x", 0));
            intent.putExtra("max_y", intent.getIntExtra("output_y", 0));
        }
        super.onCreate(savedInstanceState);
    }
}
