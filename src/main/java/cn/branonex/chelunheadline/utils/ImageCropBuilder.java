/*
 * Collects a crop request (source Uri, output Uri, output size, aspect ratio) as extras on one
 * Intent. It launches that Intent for a result with request code 6709 and a slide-from-bottom
 * transition. buildIntent points the Intent at the forum module's crop activity only when the
 * Courier client exists, and getOutput reads the output Uri back from the result.
 */
package cn.branonex.chelunheadline.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import cn.branonex.chelunheadline.R;

import com.dratetia.support.courier.ClForumCourierClient;
import com.dratetia.support.courier.Courier;

public class ImageCropBuilder {

    /**
     * Created for each builder instance; a null client leaves the Intent without a target class in
     * buildIntent.
     */
    ClForumCourierClient courierClient = Courier.getInstance().createClient(ClForumCourierClient.class);

    /**
     * Every setter writes into this one Intent and returns this, so calls chain, and a later call
     * overwrites an earlier value for the same key.
     */
    private Intent intent = new Intent();

    public ImageCropBuilder(Uri source) {
        intent.setData(source);
    }

    /**
     * 输出图片的路径
     */
    public ImageCropBuilder setOutput(Uri output) {
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return this;
    }

    /**
     * 输出图片的大小
     */
    public ImageCropBuilder setOutputSize(int outX, int outY) {
        intent.putExtra("output_x", outX);
        intent.putExtra("output_y", outY);
        return this;
    }

    /**
     * 图片的输出比例
     */
    public ImageCropBuilder setAspectRatio(int ratioX, int ratioY) {
        intent.putExtra("aspect_x", ratioX);
        intent.putExtra("aspect_y", ratioY);
        return this;
    }

    /**
     * 启动Activity
     */
    public void start(Activity activity) {
        activity.startActivityForResult(buildIntent(activity), 6709);
        activity.overridePendingTransition(R.anim.activity_slide_in_bottom, R.anim.activity_slide_out_bottom);
    }

    /**
     * 启动Fragment
     */
    public void start(Fragment fragment) {
        // The fragment must be attached, since both the launch Intent's context and the transition
        // come from getActivity().
        fragment.startActivityForResult(buildIntent(fragment.getActivity()), 6709);
        fragment.getActivity().overridePendingTransition(R.anim.activity_slide_in_bottom, R.anim.activity_slide_out_bottom);
    }

    /**
     * The stored intent, for the forum module's crop screen when the module is there.
     */
    Intent buildIntent(Context context) {
        if (courierClient != null) intent.setClassName(context, "com.dratetia.libraries.clforum.ui.crop.CropImageActivity");
        return intent;
    }

    /**
     * 获取裁剪图片的路径
     */
    public static Uri getOutput(Intent data) {
        // Reads the EXTRA_OUTPUT key, the one setOutput writes, from the result Intent; data must
        // not be null.
        return data.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }
}
