/*
 * Collects a category path, text, contact and photos, then submits in two stages. uploadPhotos
 * sends the photos one at a time, each success callback starting the next upload, and the last
 * step calls sendFeedback with the collected URLs. The adapter changes photos only through
 * FeedbackPhotoListener and gets the list back through setPhotos. The category path arrives from
 * FeedbackIssueCategoriesActivity in onActivityResult. Any failure stops the chain with an error
 * shown, and the next tap on submit starts again from the first photo.
 */
package com.dratetia.module.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dratetia.module.feedback.api.FeedbackApi;
import com.dratetia.module.feedback.api.PhotoUploadApi;
import com.dratetia.module.feedback.model.FeedbackTypeModel;
import com.dratetia.module.feedback.model.SubmitResultModel;
import com.dratetia.module.feedback.model.UploadResultModel;
import com.dratetia.module.feedback.photo.PhotoSelectAdapter2;
import com.dratetia.module.feedback.util.ImageCompressor;
import com.dratetia.module.feedback.util.ToastUtils;
import com.dratetia.support.network.ApiFactory;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 填写反馈：问题类别、内容、联系方式与至多 4 张图片（拍照或相册）；图片逐张上传后提交，成功后打开反馈记录
 */
public class FillFeedbackActivity extends BaseFeedbackActivity {

    /**
     * Implemented here and handed to PhotoSelectAdapter2, which reports each change; every method
     * edits photos and then passes the whole list back to the adapter.
     */
    public interface FeedbackPhotoListener {
        void onPhotoAdded(String photoPath);

        void onPhotosAdded(ArrayList<String> photoPaths);

        void onPhotoDeleted(String photoPath);
    }

    /**
     * Every other request code is treated as a photo result and passed on to the adapter.
     */
    private static final int REQUEST_CATEGORY = 101;
    /**
     * Prefix placed before the temp name that each upload returns, giving the URL that is
     * submitted.
     */
    private static final String PICTURE_HOST = "http://picture.images.example/";

    private TextView categoryView;
    private EditText contentView;
    private EditText contactView;
    private PhotoSelectAdapter2 photoAdapter;
    private MenuItem recordsItem;

    /**
     * Local file paths in display and upload order; deleting a photo removes the first equal path.
     */
    private final ArrayList<String> photos = new ArrayList<>();
    // 选中的类别，从第一级到末级
    private ArrayList<FeedbackTypeModel> categories = new ArrayList<>();

    /**
     * @param imgStr     已有的图片地址，随反馈一并提交，可为 null
     * @param targetName 反馈针对的对象，放入额外信息，可为 null
     * @param postData   各页面的额外信息（其中的 carNumber 作为车牌号提交），可为 null
     */
    public static void start(Context context, String imgStr, String targetName, HashMap<String, String> postData) {
        Intent intent = new Intent(context, FillFeedbackActivity.class);
        intent.putExtra("imgStr", imgStr);
        intent.putExtra("targetName", targetName);
        intent.putExtra("postData", postData);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.clfb_activity_fill_feedback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.clfb_feedback));
        recordsItem = FeedbackActivity.addRecordsItem(this, toolbar);

        categoryView = (TextView) findViewById(R.id.fb_fill_category_tv);
        contentView = (EditText) findViewById(R.id.fb_fill_content_et);
        contactView = (EditText) findViewById(R.id.fb_fill_contact_et);
        findViewById(R.id.fb_fill_category_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last element is the leaf, so the picker can mark it; the id is null before
                // any choice.
                String selectedId = categories.isEmpty() ? null : categories.get(categories.size() - 1).getId();
                FeedbackIssueCategoriesActivity.startForResult(FillFeedbackActivity.this, selectedId, REQUEST_CATEGORY);
            }
        });

        RecyclerView photosView = (RecyclerView) findViewById(R.id.fb_fill_photos_rv);
        photosView.setLayoutManager(new GridLayoutManager(this, 4));
        photoAdapter = new PhotoSelectAdapter2(this);
        photoAdapter.setRecyclerView(photosView);
        photoAdapter.setListener(new FeedbackPhotoListener() {
            @Override
            public void onPhotoAdded(String photoPath) {
                photos.add(photoPath);
                photoAdapter.setPhotos(photos);
            }

            @Override
            public void onPhotosAdded(ArrayList<String> photoPaths) {
                photos.addAll(photoPaths);
                photoAdapter.setPhotos(photos);
            }

            @Override
            public void onPhotoDeleted(String photoPath) {
                photos.remove(photoPath);
                photoAdapter.setPhotos(photos);
            }
        });
        photoAdapter.setPhotos(photos);
        photosView.setAdapter(photoAdapter);

        findViewById(R.id.fb_fill_submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked again on every resume, so the badge clears after the records screen has been
        // read.
        FeedbackActivity.checkUnread(recordsItem);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CATEGORY) {
            // 拍照与相册的结果
            photoAdapter.onActivityResult(requestCode, resultCode, data);
        } else if (resultCode == Activity.RESULT_OK) {
            // The path from the first level to the leaf; the names are joined with dashes, so A,
            // B, C shows as A-B-C. A canceled pick keeps the earlier choice.
            categories = data.getParcelableArrayListExtra("category");
            List<String> names = new ArrayList<>();
            for (FeedbackTypeModel category : categories) {
                names.add(category.getName());
            }
            categoryView.setText(TextUtils.join("-", names));
        }
    }

    private void submit() {
        String content = contentView.getText().toString().trim();
        // Text that is empty after trimming stops here, with no request sent.
        if (TextUtils.isEmpty(content)) {
            tipToast.showError(getString(R.string.clfb_content_empty));
            return;
        }
        tipToast.showLoading(getString(R.string.clfb_submitting));
        // Starts the chain at photo 0 with an empty URL list; with no photos it goes straight to
        // sendFeedback.
        uploadPhotos(0, new ArrayList<String>(), content);
    }

    /**
     * 逐张压缩并上传图片，全部上传后提交反馈
     */
    private void uploadPhotos(final int index, final ArrayList<String> imageUrls, final String content) {
        // Reached after the last upload, or at once when photos is empty; the URLs are in the same
        // order as photos.
        if (index >= photos.size()) {
            sendFeedback(content, imageUrls);
            return;
        }
        byte[] photo = ImageCompressor.compressImage(this, photos.get(index));
        // A photo that cannot be compressed stops the whole submission, and the loading toast
        // turns into an error.
        if (photo == null) {
            tipToast.showError(getString(R.string.clfb_photo_failed));
            return;
        }
        ApiFactory.create(PhotoUploadApi.class).uploadPhoto(1, RequestBody.create(MediaType.parse("image/jpeg"), photo))
                .enqueue(new Callback<UploadResultModel>() {
                    @Override
                    public void onResponse(Call<UploadResultModel> call, Response<UploadResultModel> response) {
                        if (isFinishedOrDestroyed()) {
                            return;
                        }
                        UploadResultModel result = response.body();
                        // This service marks success with code 0, unlike the feedback calls' 1,
                        // and must return a non-empty temp name; the next photo starts only from
                        // here.
                        if (result != null && result.getCode() == 0 && !TextUtils.isEmpty(result.getTemp())) {
                            imageUrls.add(PICTURE_HOST + result.getTemp());
                            uploadPhotos(index + 1, imageUrls, content);
                        } else {
                            // Stops the chain and drops the URLs gathered so far, so a new submit
                            // uploads every photo again.
                            tipToast.showError(getString(R.string.clfb_photo_failed));
                        }
                    }

                    @Override
                    public void onFailure(Call<UploadResultModel> call, Throwable t) {
                        if (!isFinishedOrDestroyed()) {
                            tipToast.showNetworkError();
                        }
                    }
                });
    }

    @SuppressWarnings("unchecked")
    private void sendFeedback(String content, ArrayList<String> imageUrls) {
        // An image URL passed to start goes first: with imgStr p and two uploads, the list is p
        // followed by the two uploaded URLs.
        String imgStr = getIntent().getStringExtra("imgStr");
        if (!TextUtils.isEmpty(imgStr)) {
            imageUrls.add(0, imgStr);
        }
        HashMap<String, String> postData = (HashMap<String, String>) getIntent().getSerializableExtra("postData");
        // Copied so that adding targetName never changes the map held in the intent.
        HashMap<String, String> extraInfo = postData == null ? new HashMap<String, String>() : new HashMap<>(postData);
        String targetName = getIntent().getStringExtra("targetName");
        if (!TextUtils.isEmpty(targetName)) {
            extraInfo.put("targetName", targetName);
        }
        // carNumber is read from the extra map for its own field and also stays inside the JSON;
        // an empty map sends null instead of JSON, and categoryId fills up to three levels, with
        // null where the path is shorter.
        ApiFactory.create(FeedbackApi.class).submitFeedback(extraInfo.get("carNumber"), categoryId(0), categoryId(1), categoryId(2),
                content, contactView.getText().toString().trim(), TextUtils.join(",", imageUrls),
                extraInfo.isEmpty() ? null : new Gson().toJson(extraInfo))
                .enqueue(new Callback<SubmitResultModel>() {
                    @Override
                    public void onResponse(Call<SubmitResultModel> call, Response<SubmitResultModel> response) {
                        if (isFinishedOrDestroyed()) {
                            return;
                        }
                        SubmitResultModel result = response.body();
                        // On code 1 the loading toast closes, the records screen opens and this
                        // screen finishes, so Back from the records skips the filled form.
                        if (result != null && result.getCode() == 1) {
                            tipToast.dismiss();
                            ToastUtils.showToast(FillFeedbackActivity.this, getString(R.string.clfb_submit_success));
                            startActivity(new Intent(FillFeedbackActivity.this, FeedbackRecordsActivity.class));
                            finish();
                        } else {
                            tipToast.showError(result == null ? getString(R.string.clfb_submit_failed) : result.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Call<SubmitResultModel> call, Throwable t) {
                        if (!isFinishedOrDestroyed()) {
                            tipToast.showNetworkError();
                        }
                    }
                });
    }

    private String categoryId(int level) {
        // Levels count from 0, so a two-level path gives ids for 0 and 1 and null for 2.
        return level < categories.size() ? categories.get(level).getId() : null;
    }
}
