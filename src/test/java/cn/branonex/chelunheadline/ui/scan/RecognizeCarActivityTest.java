/*
 * Checks the car-recognition screen from photo to result. Clicking take-photo must start an
 * ACTION_IMAGE_CAPTURE for result, and the test then writes a small JPEG where that intent's
 * EXTRA_OUTPUT points and delivers RESULT_OK. The activity uploads the file and sends the returned
 * URL to KnowCar/create. Answers come back through background calls, so the main looper is idled
 * in a bounded loop until the recognised car is shown.
 */
package cn.branonex.chelunheadline.ui.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import cn.branonex.chelunheadline.R;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

/**
 * The scan screen takes a photo, uploads it and shows the car that KnowCar/create recognises.
 */
@RunWith(RobolectricTestRunner.class)
public class RecognizeCarActivityTest {

    @BeforeClass
    public static void standIn() {
        // Started once for the class, before any activity is built.
        StandInServer.start();
    }

    @Test
    public void photoIsUploadedAndTheCarShown() throws Exception {
        StandInServer server = StandInServer.get();
        RecognizeCarActivity activity = Robolectric.buildActivity(RecognizeCarActivity.class).setup().get();
        activity.findViewById(R.id.recognize_take_photo).performClick();

        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The screen names the file it expects the camera to write, so the test writes exactly
        // there.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 64x48 one-colour bitmap compressed at quality 90 is enough to give the upload a valid
        // JPEG.
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff3366aa);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Files.write(new File(output.getPath()).toPath(), jpeg.toByteArray());
        // No result data is passed; with EXTRA_OUTPUT the photo is read from the file.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);

        TextView result = (TextView) activity.findViewById(R.id.recognize_result);
        // At most 200 rounds of 50 ms, about 10 seconds. Each round idles the main looper so
        // posted callbacks can update the text, and the loop stops early once the expected name
        // appears.
        for (int i = 0; i < 200 && !result.getText().toString().contains("朗逸"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("大众 朗逸\n相似度 92%", result.getText().toString());
        // The last upload request must carry exactly one file.
        assertTrue(server.last("upload.api.example", "/upload3.php").files.size() == 1);
        String imgUrl = server.last("carowner.api.example", "/KnowCar/create").param("img_url");
        // The recognition request must carry the URL the upload returned, checked by its prefix.
        assertTrue(imgUrl, imgUrl.startsWith("http://picture.images.example/upload/"));
    }
}
