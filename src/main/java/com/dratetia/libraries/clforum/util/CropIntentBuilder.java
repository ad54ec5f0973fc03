/*
 * Builds the Intent that opens CropImageActivity for one image. The constructor sets the source
 * Uri as the Intent data, and the chained setters add output and sizing extras. start then
 * launches it for a result with request code 6709 and a bottom slide animation. getOutput reads
 * the output Uri back from any Intent that carries MediaStore.EXTRA_OUTPUT.
 */
package com.dratetia.libraries.clforum.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.ui.crop.CropImageActivity;

public class CropIntentBuilder {
    /**
     * Each builder holds one Intent, and every setter and each start call change this same
     * instance.
     */
    private Intent intent;

    public CropIntentBuilder(Uri imageUri) {
        intent = new Intent();
        intent.setData(imageUri);
    }

    public CropIntentBuilder setOutput(Uri target) {
        intent.putExtra(MediaStore.EXTRA_OUTPUT, target);
        return this;
    }

    public CropIntentBuilder setOutputSize(int width, int height) {
        intent.putExtra("output_x", width);
        intent.putExtra("output_y", height);
        return this;
    }

    public CropIntentBuilder setAspectRatio(int w, int h) {
        intent.putExtra("aspect_x", w);
        intent.putExtra("aspect_y", h);
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(buildIntent(activity),
                6709);

        activity.overridePendingTransition(R.anim.clforum_activity_slide_in_bottom,
                R.anim.clforum_activity_slide_out_bottom);
    }

    public void start(Fragment fragment) {
        // getActivity() is dereferenced here and again below, so the fragment must be attached
        // when start is called.
        fragment.startActivityForResult(buildIntent(fragment.getActivity()),
                6709);

        fragment.getActivity().overridePendingTransition(R.anim.clforum_activity_slide_in_bottom,
                R.anim.clforum_activity_slide_out_bottom);
    }

    Intent buildIntent(Context context) {
        intent.setClass(context, CropImageActivity.class);
        return intent;
    }

    public static Uri getOutput(Intent intent) {
        return intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }
}
