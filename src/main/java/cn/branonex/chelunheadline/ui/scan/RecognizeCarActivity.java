/*
 * Recognises a car from a photo in a chain of steps. The button starts PhotoTaker; its finish
 * callback shows the picture and calls upload; a successful upload calls recognize; a successful
 * recognition writes the result. Upload compresses the picture through ImageUtils and posts it as
 * a multipart body, and a reply with code 0 gives a temp name that is joined onto the image host
 * to form the URL. Every failure ends in a tipsView error, and the loading tip is dismissed only
 * on a hit.
 */
package cn.branonex.chelunheadline.ui.scan;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.branonex.chelunheadline.R;
import cn.branonex.chelunheadline.api.KnowCarApi;
import cn.branonex.chelunheadline.api.PhotoUploadApi;
import cn.branonex.chelunheadline.base.BaseActivity;
import cn.branonex.chelunheadline.utils.ImageUtils;
import cn.branonex.chelunheadline.utils.PhotoTaker;

import com.dratetia.support.network.ApiFactory;
import com.google.gson.JsonObject;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 拍照识车: takes a photo of a car, uploads it (upload3.php) and has it recognised
 * (KnowCar/create with the uploaded image's URL), then shows the car.
 */
public class RecognizeCarActivity extends BaseActivity {

    private PhotoTaker photoTaker;
    private ImageView photoView;
    private TextView resultView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, RecognizeCarActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recognize_car;
    }

    @Override
    protected void initViews() {
        setTitle("拍照识车");
        photoView = (ImageView) findViewById(R.id.recognize_photo);
        resultView = (TextView) findViewById(R.id.recognize_result);
        // The activity itself is the click listener; onClick tells this button apart by its id.
        findViewById(R.id.recognize_take_photo).setOnClickListener(this);

        // PhotoTaker is built with this activity, so its result arrives in onActivityResult below,
        // which hands it back.
        photoTaker = new PhotoTaker(this);
        photoTaker.setFinishCallback(new PhotoTaker.FinishCallback() {
            @Override
            public void onFinish(String fullpath, Uri output) {
                photoView.setImageBitmap(BitmapFactory.decodeFile(fullpath));
                upload(new File(fullpath));
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.recognize_take_photo) {
            photoTaker.takePhoto();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to PhotoTaker, whose finish callback is what starts the upload.
        photoTaker.onActivityResult(requestCode, resultCode, data);
    }

    private void upload(File photo) {
        File file = ImageUtils.compressToFile(this, photo);
        // A null from compressToFile means the photo could not be read; in that case the loading
        // tip is never shown.
        if (file == null) {
            tipsView.showError("图片读取失败");
            return;
        }
        tipsView.showLoading("正在识别…");
        ApiFactory.create(PhotoUploadApi.class).uploadPhoto(1, RequestBody.create(MediaType.parse("multipart/form-data"), file)).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject result = response.body();
                // The upload service signals success with code 0, while the recognition service
                // below uses code 1.
                if (result != null && result.get("code").getAsInt() == 0) {
                    recognize("http://picture.images.example/" + result.getAsJsonObject("data").get("temp").getAsString());
                } else {
                    tipsView.showError("图片上传失败");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                tipsView.showNetworkError();
            }
        });
    }

    private void recognize(String imgUrl) {
        ApiFactory.create(KnowCarApi.class).createKnowCar(imgUrl).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject result = response.body();
                // A hit needs code 1 and data that is an object; any other reply, such as a data
                // array, is reported as unrecognised.
                if (result != null && result.get("code").getAsInt() == 1 && result.get("data").isJsonObject()) {
                    tipsView.dismiss();
                    JsonObject car = result.getAsJsonObject("data");
                    // The probability is a fraction scaled to a rounded percent: 0.876 gives
                    // Math.round(87.6), shown as 88%.
                    resultView.setText(car.get("brand_name").getAsString() + " " + car.get("series_name").getAsString()
                            + "\n相似度 " + Math.round(car.get("probability").getAsDouble() * 100) + "%");
                } else {
                    tipsView.showError("未能识别出车型");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                tipsView.showNetworkError();
            }
        });
    }
}
