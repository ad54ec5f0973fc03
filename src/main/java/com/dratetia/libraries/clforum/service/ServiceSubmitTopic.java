/*
 * Sends queued forum drafts to the server one at a time from a started service. A start command
 * posts a "next" message to the handler, which takes the first draft in state 1, moves it to state
 * 2 and then posts an upload message. Each pass of that message uploads one pending image, the
 * voice clip, the short video or the long video. When none remain, it creates the topic or reply
 * with the uploaded URLs. Each upload ends in a Retrofit callback that either reposts the upload
 * message or reports through showNotification, which on success or failure posts "next" again, so
 * drafts are worked through in turn until none is left and the service stops itself. The uploading
 * flag and the static isSubmitting flag are the shared state that marks a draft chain as in
 * flight.
 */
package com.dratetia.libraries.clforum.service;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.ForumDraftHelper;
import com.dratetia.libraries.clforum.analytics.EventTracker;
import com.dratetia.libraries.clforum.api2.ForumApi;
import com.dratetia.libraries.clforum.api2.PhotoUploadApi;
import com.dratetia.libraries.clforum.api2.FileUploadApi;
import com.dratetia.libraries.clforum.api2.VideoUploadApi;
import com.dratetia.libraries.clforum.content.prefs.CommonStatusPrefs;
import com.dratetia.libraries.clforum.content.prefs.LocationPrefs;
import com.dratetia.libraries.clforum.util.ImageCompressor;
import com.dratetia.libraries.clforum.util.GsonProvider;
import com.dratetia.libraries.clforum.util.ImageLoaders;
import com.dratetia.libraries.clforum.util.LocationPrefsHelper;
import com.dratetia.libraries.clforum.model.UserInfo;
import com.dratetia.libraries.clforum.model.dratetia.UploadResponse;
import com.dratetia.libraries.clforum.model.dratetia.PhotoUploadResponse;
import com.dratetia.libraries.clforum.model.dratetia.ReplyDetailResponse;
import com.dratetia.libraries.clforum.model.dratetia.TopicDetailResponse;
import com.dratetia.libraries.clforum.model.forum.ForumDraftModel;
import com.dratetia.libraries.clforum.model.forum.ReplyToMeModel;
import com.dratetia.libraries.clforum.model.PhotoItem;
import com.dratetia.libraries.clforum.model.news.ForumCarModel;
import com.dratetia.support.network.ApiFactory;
import com.dratetia.support.util.helper.CollectionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Offers no binding; results reach other components only through local broadcasts and a status
 * notification that always uses id 0.
 */
public class ServiceSubmitTopic extends Service {

    private LocalBroadcastManager broadcastManager;
    /**
     * True from the moment a draft is taken until its upload or submit finishes or fails.
     * onStartCommand checks it so that a second start while a draft is in flight does not post
     * another "next" message and run two chains at once.
     */
    private boolean uploading;

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    private ForumApi forumApi; // 发表
    private FileUploadApi fileUploadApi; // 文件上传
    private VideoUploadApi videoUploadApi;
    private PhotoUploadApi photoUploadApi;

    /**
     * Public and static so other classes can read it. It is set true when a draft is taken, and
     * false when the queue is empty or the service is destroyed.
     */
    public static boolean isSubmitting = false; // 服务正在运行

    /**
     * Handler message codes: take the next draft, signal the question screen, cancel the status
     * notification, and continue the current draft's upload chain.
     */
    private final int msgNext = 0x1;
    private final int msgTypeQuestion = 0x2;
    private final int msgCancel = 0x3;
    private final int msgUpload = 0x4; // 继续上传

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(getBaseContext());
        uploading = false;

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The builder is created once and reused. Each showNotification call changes its ticker
        // and text and reposts it under id 0, so a newer status replaces the older one.
        notificationBuilder = buildNotification("", "");

        forumApi = ApiFactory.createApi(ForumApi.class);
        fileUploadApi = ApiFactory.createApi(FileUploadApi.class);
        videoUploadApi = ApiFactory.createApi(VideoUploadApi.class);
        photoUploadApi = ApiFactory.createApi(PhotoUploadApi.class);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only starts a chain when none is running. A running chain already picks up newly queued
        // drafts, because each finished draft posts "next".
        if (!uploading) {
            handler.sendEmptyMessage(msgNext);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Created without a Looper argument, so it uses the looper of the thread that constructs the
     * service. Every step, and every repost from the network callbacks, runs in order through this
     * one queue.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == msgNext) { // 取下一个草稿
                uploading = true;
                // Only drafts in state 1 are picked. The chosen draft moves to state 2 at once so
                // a later "next" does not pick it again. A failed draft moves to 8, which also
                // keeps it out of this query.
                ForumDraftModel draft = ForumDraftHelper.getDraftStore().findFirstDraftByState(1);
                if (draft != null) {
                    // Shows the in-progress text; showNotification skips this for stype 6.
                    showNotification(3, 0, null, draft.getStype());
                    isSubmitting = true;
                    draft.setLoading(true);
                    ForumDraftHelper.getDraftStore().updateDraftState(draft.getDid(), 2);
                    /* upload img */
                    Message msgUpload = new Message();
                    msgUpload.what = ServiceSubmitTopic.this.msgUpload;
                    msgUpload.obj = draft;
                    ServiceSubmitTopic.this.handler.sendMessage(msgUpload);
                } else {
                    // The queue is empty: both flags are reset, listeners get
                    // "receiver_upload_result", and the service stops.
                    uploading = false;
                    isSubmitting = false;
                    Intent intent = new Intent("receiver_upload_result");
                    broadcastManager.sendBroadcast(intent);
                    stopSelf();
                }
            } else if (msg.what == msgTypeQuestion) { // 发送问答界面
                broadcastManager.sendBroadcast(new Intent("receiver_type_question"));
            } else if (msg.what == msgCancel) {
                notificationManager.cancel(0);
            } else if (msg.what == msgUpload) {
                ForumDraftModel draft = (ForumDraftModel) msg.obj;
                // Images go first, one per pass. Each uploaded or skipped image reposts this
                // message, so the image loop ends only when findPendingImage returns null.
                ForumDraftModel.DraftImage draftImage = ForumDraftHelper.getDraftStore().findPendingImage(draft.getDid());
                // 上传草稿图片
                if (draftImage != null) {
                    try {
                        uploadImage(draft, draftImage);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // If reading the image throws, the draft is reported with type 2, which
                        // moves it to state 8 and posts "next".
                        uploading = false;
                        showNotification(2, draft.getDid(), "图片上传失败", draft.getStype());
                    }
                    return true;
                }
                // 上传草稿语音
                if (draft.getVoicePath() != null && draft.getVoiceSec() != 0 && (draft.getState() & 0x10) != 16) {
                    uploadVoice(draft, draft.getVoiceSec(), draft.getVoicePath());
                    return true;
                }
                // 上传Video
                if (draft.getDraftExtra() != null && draft.getDraftExtra().getVideoPath() != null
                        && !draft.getDraftExtra().getVideoPath().isEmpty()
                        && (draft.getState() & 0x20) != 32) {
                    uploadVideo(draft, draft.getDraftExtra().getVideoPath().get(0), 32);
                    return true;
                }
                // 上传Long Video
                if (draft.getDraftExtra() != null && draft.getDraftExtra().getLongVideoPath() != null
                        && !draft.getDraftExtra().getLongVideoPath().isEmpty()
                        && (draft.getState() & 0x40) != 64) {
                    uploadVideo(draft, draft.getDraftExtra().getLongVideoPath().get(0), 64);
                    return true;
                }
                // 提交 话题或者回复
                ArrayList<PhotoItem> itemList = ForumDraftHelper.getDraftStore().findSuccessImages(draft.getDid());
                dispatchUpload(itemList, draft);
            }
            return true;
        }
    });

    private void uploadImage(final ForumDraftModel model, final ForumDraftModel.DraftImage draftImage) throws IOException {
        final String filePath = draftImage.getImageUrl();
        File imgFile = new File(filePath);
        // Built up front so that both the skipped-file path and the success callback continue the
        // same draft.
        final Message msgUpload;
        msgUpload = new Message();
        msgUpload.what = this.msgUpload;
        msgUpload.obj = model;
        // A missing image file is removed from the draft instead of failing it, and the chain goes
        // on with the next image or step.
        if (!imgFile.exists()) {
            ForumDraftHelper.getDraftStore().deleteImage(draftImage.getImageId());
            handler.sendMessage(msgUpload);
            return;
        }

        // Maps the draft's type (d_type) to the upload type sent to the server: 1 becomes 2, and
        // every other value becomes 3.
        int uploadType = model.getStype();
        if (uploadType == 1) {
            uploadType = 2;
        } else {
            uploadType = 3;
        }

        InputStream inputStream;
        // GIF files are sent byte for byte without going through ImageCompressor. Other images are
        // compressed first, and a null stream from the compressor is reported like a missing file.
        if (ImageLoaders.isGifUrl(draftImage.getImageUrl())) {
            try {
                inputStream = new FileInputStream(draftImage.getImageUrl());
            } catch (FileNotFoundException e) {
                showNotification(2, model.getDid(), "gif文件未找到", model.getStype());
                return;
            }
        } else {
            inputStream = ImageCompressor.compressImage(getBaseContext(), draftImage.getImageUrl());
            if (inputStream == null) {
                showNotification(2, model.getDid(), "图片文件未找到", model.getStype());
                return;
            }
        }
        // Reads the whole stream into one buffer sized by available(). The whole body is held in
        // memory before upload; an empty file gives an empty buffer, which no read fills.
        byte[] imageBuf = new byte[inputStream.available()];
        while (imageBuf.length > 0 && inputStream.read(imageBuf) != -1) ;

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"),
                imageBuf);
        // Posted as multipart field "temp" with the original file name; the callback reads the
        // returned URL under that same key.
        MultipartBody.Part body = MultipartBody.Part.createFormData("temp", imgFile.getName(), requestBody);
        int finalUploadType = uploadType;
        photoUploadApi.uploadPhoto(finalUploadType, body).enqueue(new Callback<PhotoUploadResponse>() {
            @Override
            public void onResponse(Call<PhotoUploadResponse> call, Response<PhotoUploadResponse> response) {
                PhotoUploadResponse photoUploadResponse = response.body();
                // Photo upload treats code 0 as success, while topic and reply creation expect 1.
                // Any other code is reported with type 4 using the server's message, which moves
                // the draft to state 8.
                if (photoUploadResponse.getCode() == 0) {
                    Map<String, String> stringStringMap = photoUploadResponse.getData();
                    if (stringStringMap != null && stringStringMap.size() != 0) {
                        String url = stringStringMap.get("temp");
                        // Marks the image as uploaded (1) and stores its server URL, which is read
                        // back later under the form field name "temp". If the data map is empty
                        // the draft fails, since the image cannot be marked uploaded.
                        ForumDraftHelper.getDraftStore().updateImageSuccess(draftImage.getImageId(), url, 1/*已经上传*/);
                    } else {
                        uploading = false;
                        showNotification(4, model.getDid(), "图片上传失败", model.getStype());
                        return;
                    }
                    handler.sendMessage(msgUpload);
                } else {
                    uploading = false;
                    showNotification(4, model.getDid(), photoUploadResponse.getMsg(), model.getStype());
                }
            }

            @Override
            public void onFailure(Call<PhotoUploadResponse> call, Throwable t) {
                // Network failure is reported with type 2: the draft moves to state 8 and the
                // notification sends the user to the drafts box.
                uploading = false;
                showNotification(2, model.getDid(), "图片上传失败", model.getStype());
            }
        });
    }

    /**
     * Maps stype to the request: 1 creates a topic with type 1, 3 creates a topic with type 2, and
     * 2 posts a reply. Stype 6 sends nothing and moves on to the next draft; any other value sends
     * nothing, so uploading stays true.
     */
    private void dispatchUpload(ArrayList<PhotoItem> itemList, ForumDraftModel model) {
        if (model.getStype() == 1) { // 发新帖
            submitTopic(model, itemList, 1);
        } else if (model.getStype() == 2) { // 发回复
            submitReply(model, itemList);
        } else if (model.getStype() == 3) {
            submitTopic(model, itemList, 2);
        } else if (model.getStype() == 6) {
            handler.sendEmptyMessage(msgNext);
        }
    }

    /**
     * Builds the optional form fields, then calls createTopic with the type given by
     * dispatchUpload (1 or 2). After a successful voice or video upload, the draft's voice and
     * video paths hold the URLs the server returned, because uploadVoice and uploadVideo overwrite
     * them. Those URLs are what get sent here.
     */
    public void submitTopic(final ForumDraftModel model, ArrayList<PhotoItem> list, int type) {
        Map<String, String> paramsMap = new HashMap<>();
        if (!TextUtils.isEmpty(model.getVoicePath())) {
            paramsMap.put("sound", model.getVoicePath());
        }
        if (list != null && list.size() != 0) {
            // Images are indexed from 0 in the order findSuccessImages returns them, and each gets
            // a description at the same index, or an empty string when it has none. For example,
            // two images give img[0], img[1], description[0] and description[1].
            for (int i = 0; i < list.size(); i++) {
                paramsMap.put("img[" + i + "]", list.get(i).getUrl());

                String desc = list.get(i).getDescribe();
                if (CollectionUtils.isEmpty(desc)) {
                    desc = "";
                }
                paramsMap.put("description[" + i + "]", desc);
            }
        }

        // 位置参数
        if (CommonStatusPrefs.getBoolean4(this, "location_has_enable") || model.getPub() == 1) {
            LocationPrefsHelper.putLocationParams(this, paramsMap);
        } else {
            String cityCodeForNet = LocationPrefs.getString5(this, "pre_location_city_code", null);
            if (!TextUtils.isEmpty(cityCodeForNet)) {
                paramsMap.put("gd_citycode", cityCodeForNet);
            }
        }
        if (model.getPub() == 1) {
            paramsMap.put("pub", "" + model.getPub());
        }
        // @某人
        if (!TextUtils.isEmpty(model.getAt_friend())) {
            paramsMap.put("at_friend", model.getAt_friend());
        }
        // 问答标签字段
        ForumDraftModel.DraftExtra draftExtra = model.getDraftExtra();
        if (draftExtra != null) {
            if (!TextUtils.isEmpty(draftExtra.getAsk_tag())) {
                paramsMap.put("ask_tag", draftExtra.getAsk_tag());
            }
            if (!TextUtils.isEmpty(draftExtra.getUser_ask_tag())) {
                paramsMap.put("user_ask_tag", draftExtra.getUser_ask_tag());
            }
            // 投票
            List<ForumCarModel> carModels = draftExtra.getCarModels();
            // Car ids are joined with commas and no trailing comma: ids 5, 7 and 9 give "5,7,9",
            // and a single id gives "5".
            if (carModels != null && !carModels.isEmpty()) {
                paramsMap.put("vote_type", "1");
                StringBuilder carIds = new StringBuilder();
                Iterator<ForumCarModel> iterator = carModels.iterator();
                while (iterator.hasNext()) {
                    ForumCarModel next = iterator.next();
                    if (iterator.hasNext()) {
                        carIds.append(String.format("%s,", next.getCar_id()));
                    } else {
                        carIds.append(String.valueOf(next.getCar_id()));
                    }
                }
                paramsMap.put("yc_car_style_ids", carIds.toString());
            }
            // 用户自定义投票
            List<String> rankTexts = draftExtra.getRankTexts();
            // Runs after the car vote block. If both lists are present, vote_type ends as "0"
            // because put replaces the earlier "1", while the car ids are still sent.
            if (rankTexts != null && !rankTexts.isEmpty()) {
                paramsMap.put("vote_type", "0");
                String json = GsonProvider.getExcludeGson().toJson(rankTexts);
                paramsMap.put("optionText", json);
            }
            if (!TextUtils.isEmpty(draftExtra.getFeatureId())) {
                paramsMap.put("feature_id", draftExtra.getFeatureId());
            }
            // 视频
            if (draftExtra.getVideoPath() != null && !draftExtra.getVideoPath().isEmpty()) {
                // Only the first path of each video list is sent, matching the single file
                // uploaded for each kind.
                paramsMap.put("short_video", draftExtra.getVideoPath().get(0));
            }
            // LongVideo
            if (draftExtra.getLongVideoPath() != null && !draftExtra.getLongVideoPath().isEmpty()) {
                paramsMap.put("long_video", draftExtra.getLongVideoPath().get(0));
            }
        }
        forumApi.createTopic(model.getTitle(), model.getContent(), model.getFid(), model.getTagId(), type, model.getExposureType(), model.getExposureCarno(), paramsMap).enqueue(new Callback<TopicDetailResponse>() {
            @Override
            public void onResponse(Call<TopicDetailResponse> call, Response<TopicDetailResponse> response) {
                TopicDetailResponse responseBody = response.body();
                model.setLoading(false);
                // Code 1 means success. The new topic is broadcast, the draft is deleted, and the
                // type-1 notification posts "next". uploading is reset after that, but the queued
                // "next" is handled later on the looper and sets it true again.
                if (responseBody.getCode() == 1) {
                    Intent intent = new Intent("action_send_topic_end");
                    intent.putExtra("topics_model", responseBody.getData().getTopic());
                    intent.putExtra("topics_user_model", responseBody.getData().getEx_info().getUser());
                    intent.putExtra("topics_extral_draft_extra", model.getDraftExtra());
                    broadcastManager.sendBroadcast(intent);
                    ForumDraftHelper.getDraftStore().deleteDraft(model.getDid());
                    showNotification(1, model.getDid(), null, model.getStype());
                } else {
                    showNotification(4, model.getDid(), responseBody.getMsg(), model.getStype());
                }
                uploading = false;
            }

            @Override
            public void onFailure(Call<TopicDetailResponse> call, Throwable t) {
                showNotification(2, model.getDid(), "网络不给力", model.getStype());
                uploading = false;
            }
        });
    }

    /**
     * Replies send only image URLs, with no descriptions, location or vote fields. The voice path
     * and @ friend go as direct arguments to createPost.
     */
    private void submitReply(final ForumDraftModel model, ArrayList<PhotoItem> list) {
        Map<String, String> paramsMap = new HashMap<>();
        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                paramsMap.put("img[" + i + "]", list.get(i).getUrl());
            }
        }
        /* 发表回复 */
        forumApi.createPost(model.getTid(), model.getContent(), model.getQuote(), paramsMap, model.getAt_friend(), model.getVoicePath()).enqueue(new Callback<ReplyDetailResponse>() {
            @Override
            public void onResponse(Call<ReplyDetailResponse> call, Response<ReplyDetailResponse> response) {
                model.setLoading(false);
                ReplyDetailResponse responseBody = response.body();
                if (responseBody.getCode() == 1) {
                    if (responseBody.getData() != null) {
                        Intent intent = new Intent("action_send_reply_end");
                        // Only the first returned post is used; its quote_pid selects the quoted
                        // post from the quote map.
                        ReplyToMeModel replyToMeModel = responseBody.getData().getPost().get(0);

                        intent.putExtra("topics_model", replyToMeModel);

                        Bundle bundle = new Bundle();
                        Map<String, UserInfo> userInfoMap = responseBody.getData().getUser();
                        if (userInfoMap != null && userInfoMap.size() != 0) {
                            // Each user entry is copied into a Bundle under its map key. The extra
                            // is left out when the map is null or empty.
                            Set<String> stringSet = userInfoMap.keySet();
                            for (String key : stringSet) {
                                bundle.putSerializable(key, userInfoMap.get(key));
                            }
                            intent.putExtra("reply_user_model", bundle);
                        }

                        intent.putExtra("reply_topic_model", responseBody.getData().getTopic());
                        Map<String, ReplyToMeModel> quoteMap = responseBody.getData().getQuote();
                        if (quoteMap != null) {
                            intent.putExtra("reply_quote_model", quoteMap.get(replyToMeModel.getQuote_pid()));
                        }
                        // The draft is deleted before the broadcast and the success notification,
                        // which posts "next".
                        ForumDraftHelper.getDraftStore().deleteDraft(model.getDid());
                        broadcastManager.sendBroadcast(intent);
                        showNotification(1, model.getDid(), null, model.getStype());
                    }
                } else {
                    // Rejected replies are also logged as an analytics event carrying the server's
                    // message.
                    EventTracker.logEvent(ServiceSubmitTopic.this, "101_cln_reply_fail", responseBody.getMsg());
                    showNotification(4, model.getDid(), responseBody.getMsg(), model.getStype());
                }
                uploading = false;
            }

            @Override
            public void onFailure(Call<ReplyDetailResponse> call, Throwable t) {
                showNotification(2, model.getDid(), "网络不给力", model.getStype());
                uploading = false;
            }
        });
    }

    /**
     * Sends the clip as multipart field "file" together with its length in seconds. A missing file
     * is reported with type 4, so the draft moves to state 8 and the chain goes on with the next
     * draft.
     */
    private void uploadVoice(final ForumDraftModel model, long sec, final String filePath) {
        File voiceFile = new File(filePath);
        if (!voiceFile.exists()) {
            showNotification(4, model.getDid(), "音频文件没有找到", model.getStype());
            return;
        }

        try {
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"),
                    voiceFile);
            MultipartBody.Part body = MultipartBody.Part.createFormData("file", voiceFile.getName(), requestBody);
            fileUploadApi.uploadFile(body, sec).enqueue(new Callback<UploadResponse>() {
                @Override
                public void onResponse(Call<UploadResponse> call, Response<UploadResponse> response) {
                    UploadResponse uploadResponse = response.body();
                    // On code 0, the returned URL replaces the local voice path and bit 0x10 is
                    // set. Both are saved to the draft store before the chain continues, so the
                    // next pass skips the voice and submitTopic sends the URL as "sound".
                    if (uploadResponse.getCode() == 0) {
                        String voiceUrl = uploadResponse.getData().getFile();
                        /* 修改上传状态 */
                        model.setVoicePath(voiceUrl);
                        model.setState(model.getState() | 0x10);
                        ForumDraftHelper.getDraftStore().updateDraftStateAndVoice(model.getDid(), model.getState(), voiceUrl);
                        /* upload next */
                        Message msgUpload = Message.obtain(handler, ServiceSubmitTopic.this.msgUpload, model);
                        ServiceSubmitTopic.this.handler.sendMessage(msgUpload);
                    } else {
                        uploading = false;
                        showNotification(4, model.getDid(), uploadResponse.getMsg(), model.getStype());
                    }
                }

                @Override
                public void onFailure(Call<UploadResponse> call, Throwable t) {
                    uploading = false;
                    showNotification(2, model.getDid(), "网络不给力", model.getStype());
                }
            });
        } catch (Exception e) {
            // Any exception while building or queuing the request is reported with type 4.
            showNotification(4, model.getDid(), "未知错误导致失败", model.getStype());
        }
    }

    /**
     * type is both the state bit to set and the choice of which path list to replace: 32 for the
     * short video, 64 for the long one. For example, a draft in state 49 becomes 49 | 64 = 113
     * after its long video uploads.
     */
    private void uploadVideo(final ForumDraftModel model, final String path, final int type) {
        File videoFile = new File(path);
        if (!videoFile.exists()) {
            showNotification(4, model.getDid(), "视频文件没有找到", model.getStype());
            return;
        }

        try {
            RequestBody requestBody = RequestBody.create(MediaType.parse("video/mp4"), videoFile);
            MultipartBody.Part file = MultipartBody.Part.createFormData("file", videoFile.getName(), requestBody);
            videoUploadApi.uploadVideo(file).enqueue(new Callback<UploadResponse>() {
                @Override
                public void onResponse(Call<UploadResponse> call, Response<UploadResponse> response) {
                    UploadResponse uploadResponse = response.body();
                    if (uploadResponse.getCode() == 0) {
                        String videoUrl = uploadResponse.getData().getFile();
                        List<String> videoList = new ArrayList<String>();
                        videoList.add(videoUrl);
                        if (type == 64) {
                            model.getDraftExtra().setLongVideoPath(videoList);
                        } else if (type == 32) {
                            model.getDraftExtra().setVideoPath(videoList);
                        }
                        model.setState(model.getState() | type);
                        ForumDraftHelper.getDraftStore().updateDraftExtra(model.getDid(), model.getState(), model.getDraftExtra());

                        // The upload step runs again, so a remaining video is uploaded before the
                        // topic or reply is sent.
                        ServiceSubmitTopic.this.handler.sendMessage(Message.obtain(handler, ServiceSubmitTopic.this.msgUpload, model));
                    } else {
                        uploading = false;
                        showNotification(4, model.getDid(), uploadResponse.getMsg(), model.getStype());
                    }
                }

                @Override
                public void onFailure(Call<UploadResponse> call, Throwable t) {
                    uploading = false;
                    showNotification(2, model.getDid(), "网络不给力", model.getStype());
                }
            });
        } catch (Exception e) {
            showNotification(4, model.getDid(), "未知错误导致失败", model.getStype());
        }
    }

    /**
     * type 1 is success, 2 is a network or local failure kept in the drafts box, 3 is in progress,
     * and 4 is a server rejection. Types 1, 2 and 4 each post "next", so every finished draft
     * leads on to the next one, and types 2 and 4 also post the question-screen message.
     */
    private void showNotification(int type, int did, String errMsg, int sType) {
        if (type == 1) { // 发表或回复成功
            if (sType == 2) {
                this.notificationBuilder.setTicker("回复成功");
                this.notificationBuilder.setContentText("回复成功");
            } else {
                this.notificationBuilder.setTicker("发表成功");
                this.notificationBuilder.setContentText("发表成功");
            }

            Intent intent = new Intent();
            // The tap intent is an empty Intent wrapped once with FLAG_ONE_SHOT, using request
            // code 1.
            PendingIntent resultIntent = PendingIntent.getActivity(getApplicationContext(), 1, intent, PendingIntent.FLAG_ONE_SHOT);
            this.notificationBuilder.setContentIntent(resultIntent);

            notificationManager.notify(0, this.notificationBuilder.build());
            broadcastManager.sendBroadcast(new Intent("receiver_type_question"));

            handler.sendEmptyMessage(msgNext); // 取下个 草稿
            // The success notification is removed 2000 ms later by the cancel message.
            handler.sendEmptyMessageDelayed(msgCancel, 2000);
        } else if (type == 4) { // 服务端返回失败
            if (sType == 2) {
                this.notificationBuilder.setTicker("回复失败 " + errMsg);
            } else {
                this.notificationBuilder.setTicker("发表失败 " + errMsg);
            }
            this.notificationBuilder.setContentText(errMsg);
            notificationManager.notify(0, this.notificationBuilder.build());
            handler.sendEmptyMessage(msgNext);
            handler.sendEmptyMessage(msgTypeQuestion);

            // State 8 marks the draft as failed. Because it differs from 1, the queued "next"
            // message will not pick this draft again.
            ForumDraftHelper.getDraftStore().updateDraftState(did, 8); /*修改上传状态*/
            Intent intent = new Intent("receiver_single_upload_fail");

            broadcastManager.sendBroadcast(intent);
        } else if (type == 2) { // 上传失败,留在草稿箱
            if (sType == 2) {
                this.notificationBuilder.setTicker("回复失败 " + errMsg);
            } else {
                this.notificationBuilder.setTicker("发表失败 " + errMsg);
            }
            // Unlike type 4, the content text points the user to the drafts box instead of showing
            // the server's message.
            this.notificationBuilder.setContentText("去草稿箱继续提交");
            notificationManager.notify(0, this.notificationBuilder.build());
            ForumDraftHelper.getDraftStore().updateDraftState(did, 8);
            Intent intent = new Intent("receiver_single_upload_fail");
            broadcastManager.sendBroadcast(intent);
            handler.sendEmptyMessage(msgNext);
            handler.sendEmptyMessage(msgTypeQuestion);
        } else if (type == 3) { // 正在提交
            // Drafts of stype 6 get no in-progress notification; dispatchUpload also sends no
            // request for them.
            if (sType != 6) {
                if (sType == 2) {
                    this.notificationBuilder.setTicker("正在回复..");
                    this.notificationBuilder.setContentText("正在回复..");
                } else {
                    this.notificationBuilder.setTicker("正在发表..");
                    this.notificationBuilder.setContentText("正在发表..");
                }
                notificationManager.notify(0, this.notificationBuilder.build());
            }
        }
    }

    /**
     * The first argument becomes the ticker and the second the content text. onCreate passes empty
     * strings, and showNotification overwrites both before every post. Auto-cancel removes the
     * notification when it is tapped.
     */
    public NotificationCompat.Builder buildNotification(String content, String ticker) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getBaseContext())
                .setWhen(System.currentTimeMillis())
                .setContentText(ticker)
                .setContentTitle("出行助手")
                .setSmallIcon(R.drawable.clforum_umeng_push_notification_default_small_icon)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.clforum_ic_launcher))
                .setAutoCancel(true)
                .setTicker(content)
                .setDefaults(4);
        return mBuilder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static flag so other code no longer sees a submission in progress.
        isSubmitting = false;
    }
}
