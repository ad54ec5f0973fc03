/*
 * Runs a background queue that submits saved forum drafts one at a time as topics or replies. A
 * handler loop takes the next draft in state 1 and marks it state 2. It then repeatedly posts a
 * submit step that uploads pending images, then voice, then short and long video, with each upload
 * reposting the step; once nothing is left, it sends the topic or reply request. Outcomes are
 * reported through one reused notification with id 0, local broadcasts and draft state changes,
 * and each success or failure report queues the next draft. When no draft in state 1 remains, the
 * service broadcasts and stops itself.
 */
package com.dratetia.libraries.clforum.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.dratetia.libraries.clforum.DraftStore;
import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.api.FileUploadApi;
import com.dratetia.libraries.clforum.api.ForumApi;
import com.dratetia.libraries.clforum.model.ImageItem;
import com.dratetia.libraries.clforum.model.UserInfo;
import com.dratetia.libraries.clforum.model.dratetia.FileUploadResult;
import com.dratetia.libraries.clforum.model.dratetia.ImageUploadResult;
import com.dratetia.libraries.clforum.model.dratetia.ReplyResult;
import com.dratetia.libraries.clforum.model.dratetia.TopicResult;
import com.dratetia.libraries.clforum.model.forum.ForumDraftModel;
import com.dratetia.libraries.clforum.model.forum.ReplyToMeModel;
import com.dratetia.libraries.clforum.utils.account.AccountPrefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;

public class ServiceSubmitTopic extends Service {

    /**
     * Static, so other code can read it without binding; set true when a draft is taken and false
     * when the queue empties or the service is destroyed.
     */
    public static boolean isSubmitting = false;

    /**
     * True while a draft is being processed, so that onStartCommand does not start a second loop;
     * upload failures and request completion reset it.
     */
    private boolean busy;
    private LocalBroadcastManager broadcastManager;
    private NotificationManager notificationManager;
    /**
     * Created once in onCreate and reused for every notification; updateProgress and notifyFailure
     * overwrite its texts before each notify under id 0.
     */
    private android.support.v4.app.ag.d notificationBuilder;


    /**
     * The four message codes below are read by the handler: next draft, broadcast the question
     * receiver, cancel notification id 0, and run one submit step for the draft in msg.obj.
     */
    private final int msgNextDraft = 1;
    private final int msgTypeQuestion = 2;
    private final int msgCancelNotification = 3;
    private final int msgSubmitDraft = 4;


    // Called after a submission was rejected with code 6007.
    public void onSubmitAborted() {
    }

    /**
     * In the shown code only onCreate calls this, with an empty ticker and content; the returned
     * builder is later changed in place rather than rebuilt.
     */
    public android.support.v4.app.ag.d createNotificationBuilder(String ticker, String content) {
        return new android.support.v4.app.ag.d(
                getBaseContext())
                .a(System.currentTimeMillis())
                .b(content)
                .a("论坛助手")
                .a(R.drawable.clforum_umeng_push_notification_default_small_icon)
                .a(BitmapFactory.decodeResource(getResources(), R.drawable.clforum_ic_launcher))
                .b(true)
                .c(ticker)
                .b(4);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(getBaseContext());
        busy = false;
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Empty texts here because each report sets its own ticker and content before notifying.
        notificationBuilder = createNotificationBuilder("", "");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated start requests while a draft is in flight only return; the running loop picks
        // up newly queued drafts through its next-draft message.
        if (busy == false) {
            handler.sendEmptyMessage(msgNextDraft);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Created as a field, so it binds to the Looper of the thread building the service (the main
     * thread for a Service); all steps and reposts therefore run one after another on that thread.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == msgNextDraft) {
                busy = true;
                // State 1 marks a draft waiting to be sent; null means the queue is empty.
                ForumDraftModel draft = DraftStore.getInstance().getDraftByState(1);

                if (draft != null) {
                    // Type 3 only shows the in-progress notification, so the draft id 0 passed
                    // here is never read.
                    updateProgress(3, 0, null, draft.getStype());
                    isSubmitting = true;
                    draft.setLoading(true);
                    // Moving the draft to state 2 keeps the next getDraftByState(1) call from
                    // returning it again.
                    DraftStore.getInstance().updateDraftState(draft.getDid(), 2);
                    // The submit step is posted rather than called, so it and every later repost
                    // of the same message go through the same handler path.
                    Message msg = new Message();
                    msg.what = msgSubmitDraft;
                    msg.obj = draft;
                    handler.sendMessage(msg);
                } else {
                    // Queue empty: clears both flags, tells listeners uploading is over, and stops
                    // the service.
                    busy = false;
                    isSubmitting = false;
                    Intent notifyIntent = new Intent("receiver_upload_result");
                    broadcastManager.sendBroadcast(notifyIntent);
                    stopSelf();
                }
            } else if (message.what == msgTypeQuestion) {
                broadcastManager.sendBroadcast(new Intent("receiver_type_question"));
            } else if (message.what == msgCancelNotification) {
                notificationManager.cancel(0);
            } else if (message.what == msgSubmitDraft) {
                // One step of a draft: at most one upload is started per step, and a successful
                // upload reposts this message, so the chain ends only in dispatchSubmit or a
                // failure report.
                final ForumDraftModel draft = (ForumDraftModel) message.obj;
                ForumDraftModel.DraftImage draftImage = DraftStore.getInstance().getPendingImage(draft.getDid());

                // Images go first; each step uploads one pending image, so a draft with three
                // images takes three steps before voice is considered.
                if (draftImage != null) { // 图片未上传
                    uploadDraftImage(draft, draftImage);
                } else if (draft.getVoicePath() != null
                        && draft.getVoiceSec() != 0
                        && (draft.getState() & 0x10) != 16) { // 语音文件未上传
                    // Bit 0x10 of the draft state marks the voice as uploaded; for example state 2
                    // becomes 18 after upload, and 18 & 0x10 is 16, so this branch is skipped next
                    // time.
                    uploadVoice(draft, draft.getVoiceSec(), draft.getVoicePath());
                } else if (draft.getDraftExtra() != null // 视频文件未上传
                        && draft.getDraftExtra().getVideoPath() != null
                        && !draft.getDraftExtra().getVideoPath().isEmpty()
                        && (draft.getState() & 0x20) != 32) {
                    // Only the first path in the list is uploaded; bit 0x20 (32) marks it done and
                    // is also passed on as the type.
                    uploadVideo(draft, draft.getDraftExtra().getVideoPath().get(0), 32);
                } else if (draft.getDraftExtra() != null // 长视频
                        && draft.getDraftExtra().getLongVideoPath() != null
                        && !draft.getDraftExtra().getLongVideoPath().isEmpty()
                        && (draft.getState() & 0x40) != 64) {
                    // Same as above for the long video, using bit 0x40 (64).
                    uploadVideo(draft, draft.getDraftExtra().getLongVideoPath().get(0), 64);
                } else {
                    // All uploads done: the draft's image list is handed to the topic or reply
                    // request.
                    ArrayList<ImageItem> list = DraftStore.getInstance().getDraftImages(draft.getDid());
                    dispatchSubmit(list, draft);
                }
            }
            return true;
        }
    });

    /**
     * Uploads one image and then reposts the submit step; a missing or unreadable file ends the
     * draft through updateProgress instead.
     */
    private void uploadDraftImage(final ForumDraftModel draft, ForumDraftModel.DraftImage draftImage) { // 发送图片

        File file = new File(draftImage.getImageUrl());
        final Message msg2 = new Message();
        msg2.what = msgSubmitDraft;
        msg2.obj = draft;

        // A file gone from disk is dropped from the draft, and the step runs again without it.
        if (!file.exists()) { // 删除
            DraftStore.getInstance().deleteImage(draftImage.getImageId());
            handler.sendMessage(msg2);
        } else {
            // Draft type 1 uploads with type 2, any other draft type with type 3.
            int type = DraftStore.getInstance().getDraftType(draft.getDid()) == 1 ? 2 : 3;
            InputStream imageStream;
            // GIFs are streamed from the raw file; other images are opened through
            // ImageStreamUtils, which returns null when it cannot open them.
            if (ImageTypeUtils.isGif(draftImage.getImageUrl())) {
                try {
                    imageStream = new FileInputStream(draftImage.getImageUrl());
                } catch (FileNotFoundException e) {
                    // Type 2 marks the draft state 8 and queues the next draft, so returning here
                    // does not stall the queue.
                    updateProgress(2, draft.getDid(), "gif文件未找到", draft.getStype());
                    return;
                }
            } else {
                imageStream = ImageStreamUtils.openStream(getBaseContext(), draftImage.getImageUrl());
                if (imageStream == null) {
                    updateProgress(2, draft.getDid(), "图片文件未找到", draft.getStype());
                    return;
                }
            }

            // The upload is sent under the field name "temp", and the server URL is read back from
            // the same key.
            FileUploadApi.uploadImage(imageStream, new com.a.a.a.m<ImageUploadResult>() {
                @Override
                public void a(ImageUploadResult response) {
                    // The upload API reports success as code 0, while the topic and reply requests
                    // use code 1.
                    if (response.getCode() == 0) { // 上传图片成功
                        Map<String, String> data = response.getData();
                        // A success response with empty data fails the draft, since the image
                        // cannot be marked uploaded.
                        if (data != null && data.size() != 0) {
                            String picUrl = data.get("temp");
                            // Stores the server URL with state 1 for this image id before msg2
                            // reposts the step.
                            DraftStore.getInstance().updateImage(draftImage.getImageId().intValue(), picUrl, 1);
                        } else {
                            busy = false;
                            updateProgress(4, draft.getDid(), "图片上传失败", draft.getStype());
                            return;
                        }

                        handler.sendMessage(msg2);
                    } else {
                        busy = false;
                        updateProgress(4, draft.getDid(), response.getMsg(), draft.getStype());
                    }
                }

                @Override
                public void a(com.a.a.u error) {
                    // A network error uses type 2, which leaves the draft in the drafts box with a
                    // prompt to resubmit.
                    busy = false;
                    updateProgress(2, draft.getDid(), "图片上传失败", draft.getStype());
                }
            }, "temp", type);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only driven through start requests.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears the static flag so readers do not see a stale true after the service ends.
        isSubmitting = false;
    }

    /**
     * Maps the draft stype to a request: 1 sends a topic with type 1, 2 sends a reply, 3 sends a
     * topic with type 2, and 6 sends nothing and skips to the next draft.
     */
    private void dispatchSubmit(ArrayList<ImageItem> list, ForumDraftModel draft) {
        if (draft.getStype() == 1) {
            sendTopic(draft, list, 1);
        } else if (draft.getStype() == 2) {
            sendReply(draft, list);
        } else if (draft.getStype() == 3) {
            sendTopic(draft, list, 2);
        } else if (draft.getStype() == 6) {
            // Sends nothing and moves on to the next draft.
            handler.sendEmptyMessage(msgNextDraft);
        }
    }

    /**
     * The third argument is passed straight to ForumApi.sendTopic as the topic type: 1 for stype 1
     * and 2 for stype 3.
     */
    public void sendTopic(final ForumDraftModel draft, ArrayList<ImageItem> list, final int tipic_type_question) {

        String token = AccountPrefs.getToken(getBaseContext());
        ForumApi.sendTopic(getBaseContext(), token, draft.getDraftExtra(),
                draft.getFid(), draft.getTitle(), draft.getContent(), list,
                tipic_type_question, draft.getTagId(), draft.getVoicePath(), draft.getPub(), draft.getAt_friend(),
                draft.getExposureType(), draft.getExposureCarno(), new com.b.a.a.b.c() {

                    @Override
                    public void onSuccess(Object o) {
                        handleTopicResult((TopicResult) o);
                    }

                    public void handleTopicResult(TopicResult model) {
                        // Clears the loading flag set when the draft was taken, whatever the
                        // result code.
                        draft.setLoading(false);

                        // On success the created topic, its user and the draft extras are
                        // broadcast before the draft is deleted and the success notification
                        // queues the next draft.
                        if (model.getCode() == 1) {
                            Intent intent = new Intent("action_send_topic_end");
                            intent.putExtra("topics_model", model.getData().getTopic());
                            intent.putExtra("topics_user_model", model.getData().getEx_info().getUser());
                            intent.putExtra("topics_extral_draft_extra", draft.getDraftExtra());
                            broadcastManager.sendBroadcast(intent);

                            DraftStore.getInstance().deleteDraft(draft.getDid());
                            // 通知
                            updateProgress(1, draft.getDid(), null, draft.getStype());
                        } else if (model.getCode() == 6007) {
                            // Code 6007 deletes the draft, unlike other rejections, which keep it
                            // in state 8; notifyFailure therefore does not touch the draft state.
                            DraftStore.getInstance().deleteDraft(draft.getDid());
                            notifyFailure(draft.getStype(), model.getMsg(), draft.getDid());
                            onSubmitAborted();
                        } else {
                            updateProgress(4, draft.getDid(), model.getMsg(), draft.getStype());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable error) {
                        // Transport failures keep the draft in state 8 for a later retry.
                        updateProgress(2, draft.getDid(), "网络不给力", draft.getStype());
                    }

                    @Override
                    public void onFinish() {
                        // Runs after either onSuccess or onFailure, so busy ends false once the
                        // request completes; a following next-draft message sets it true again.
                        busy = false;
                    }

                });
    }

    /**
     * Sends the reply with the draft's quote and voice path; the result is handled like a topic,
     * but its success broadcast carries the post, users, topic and quoted post.
     */
    private void sendReply(final ForumDraftModel draft, ArrayList<ImageItem> list) {
        ForumApi.sendReply(getBaseContext(), AccountPrefs.getToken(getBaseContext()), draft.getTid(), draft.getContent(), draft.getQuote(),
                list, draft.getVoicePath(), draft.getAt_friend(), new com.b.a.a.b.c() {

                    @Override
                    public void onSuccess(Object o) {
                        handleReplyResult((ReplyResult) o);
                    }

                    public void handleReplyResult(ReplyResult model) {
                        draft.setLoading(false);

                        if (model.getCode() == 1) { // 成功
                            // With code 1 but null data, nothing is broadcast, the draft is not
                            // deleted and no further message is posted.
                            if (model.getData() != null) {
                                Intent intent = new Intent("action_send_reply_end");
                                // Takes the first post in the response as the new reply; an empty
                                // list would throw here.
                                ReplyToMeModel replyToMeTopicModel = model.getData().getPost().get(0);
                                intent.putExtra("topics_model", replyToMeTopicModel);


                                Bundle bundle = new Bundle();
                                Map<String, UserInfo> userInfoModels = model.getData().getUser();
                                if (userInfoModels != null && userInfoModels.size() != 0) {
                                    Set<String> keys = userInfoModels.keySet();
                                    // Each user is stored in the bundle under its map key, and the
                                    // bundle is attached only when the map has entries.
                                    for (String key : keys) {
                                        UserInfo userInfo = userInfoModels.get(key);
                                        bundle.putParcelable(key, userInfo);
                                    }
                                    intent.putExtra("reply_user_model", bundle);
                                }

                                intent.putExtra("reply_topic_model", model.getData().getTopic());
                                Map<String, ReplyToMeModel> quoteMap = model.getData().getQuote();
                                if (quoteMap != null) {
                                    // Finds the quoted post by the new reply's quote_pid; the
                                    // extra is null when the map has no such key.
                                    ReplyToMeModel replyToMeTopicReferModel = quoteMap.get(replyToMeTopicModel.getQuote_pid());
                                    intent.putExtra("reply_quote_model", replyToMeTopicReferModel);
                                }

                                // The draft is deleted before the broadcast and success
                                // notification, so listeners reloading drafts no longer see it.
                                DraftStore.getInstance().deleteDraft(draft.getDid());

                                broadcastManager.sendBroadcast(intent);

                                updateProgress(1, draft.getDid(), null, draft.getStype());
                            }
                        } else {
                            updateProgress(4, draft.getDid(), model.getMsg(), draft.getStype());

                            try {
                                GsonHelper.getGson().toJson(model);
                            } catch (Throwable t) {
                                String msg = "code : " + model.getCode()
                                        + "  msg : " + model.getMsg()
                                        + " data :" + (model.getData() == null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable error) {
                        updateProgress(2, draft.getDid(), "网络不给力", draft.getStype());
                    }

                    @Override
                    public void onFinish() {
                        busy = false;
                    }
                });
    }

    /**
     * Uploads the voice file with its length in seconds; on success the server path replaces the
     * local path in the draft and the step runs again.
     */
    private void uploadVoice(final ForumDraftModel draft, long sec,
                             String strPath) { // 发送音频
        File file = new File(strPath);
        // A missing file fails the draft with type 4, which marks it state 8 and moves on.
        if (!file.exists()) {
            updateProgress(4, draft.getDid(), "音频文件没有找到", draft.getStype());
        } else {
            try {
                ForumApi.uploadVoice(sec, file, new com.b.a.a.b.c() {

                    @Override
                    public void onSuccess(Object o) {
                        handleVoiceResult((FileUploadResult) o);
                    }

                    public void handleVoiceResult(FileUploadResult model) {
                        if (model.getCode() == 0) {
                            String path = model.getData().getFile();
                            draft.setVoicePath(path);
                            // OR-ing 0x10 again in the next call leaves the same value, so memory
                            // and the store agree.
                            draft.setState(draft.getState() | 0x10);
                            DraftStore.getInstance().updateVoice(draft.getDid(), draft.getState() | 0x10, path);
                            // The reposted step now finds bit 0x10 set and goes on to video or the
                            // request.
                            handler.sendMessage(Message.obtain(handler, msgSubmitDraft,
                                    draft));
                        } else {
                            busy = false;
                            updateProgress(4, draft.getDid(), model.getMsg(), draft.getStype());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable error) {
                        // A network failure resets busy itself, since this callback's onFinish
                        // only calls the parent.
                        busy = false;
                        updateProgress(2, draft.getDid(), "网络不给力", draft.getStype());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
            } catch (final FileNotFoundException e) {
                e.printStackTrace();
                updateProgress(4, draft.getDid(), "音频文件没有找到", draft.getStype());
            } catch (final Exception e) {
                // Any other exception thrown while starting the upload fails the draft with type
                // 4.
                updateProgress(4, draft.getDid(), "未知错误导致失败", draft.getStype());
            }

        }
    }

    /**
     * type is the state bit for the video being uploaded: 32 for the short video, 64 for the long
     * one.
     */
    private void uploadVideo(final ForumDraftModel draft, String strPath, final int type) {

        File file = new File(strPath);
        if (!file.exists()) {
            updateProgress(4, draft.getDid(), "视频文件没有找到", draft.getStype());
        } else {
            try {
                FileUploadApi.uploadVideo(strPath, new com.a.a.a.m<FileUploadResult>() {

                    @Override
                    public void a(FileUploadResult response) {
                        if (response.getCode() == 0) {
                            // The local path list is replaced by a one-item list holding the
                            // server path.
                            String path = response.getData().getFile();
                            List<String> videoPathList = new ArrayList<>();
                            videoPathList.add(path);

                            if (type == 64) {
                                draft.getDraftExtra().setLongVideoPath(videoPathList);
                            } else if (type == 32) {
                                draft.getDraftExtra().setVideoPath(videoPathList);
                            }
                            // Setting the bit stops the submit step from uploading this video
                            // again; for example 2 | 32 is 34.
                            draft.setState(draft.getState() | type);
                            DraftStore.getInstance().updateDraftExtra(draft.getDid(), draft.getState() | type, draft.getDraftExtra());

                            // After a video upload the submit step runs again, so any remaining
                            // video is uploaded before the topic or reply is sent.
                            handler.sendMessage(Message.obtain(handler, msgSubmitDraft, draft));
                        } else {
                            busy = false;
                            updateProgress(4, draft.getDid(), response.getMsg(), draft.getStype());
                        }
                    }

                    @Override
                    public void a(com.a.a.u error) {
                        busy = false;
                        updateProgress(2, draft.getDid(), "网络不给力", draft.getStype());

                    }
                });
            } catch (final FileNotFoundException e) {
                e.printStackTrace();
                updateProgress(4, draft.getDid(), "视频文件没有找到", draft.getStype());
            } catch (final Exception e) {
                updateProgress(4, draft.getDid(), "未知错误导致失败", draft.getStype());
            }

        }
    }

    /**
     * type selects the report: 1 success, 2 failure kept for resubmitting, 3 in progress, 4
     * failure with the server message; pointType is the draft stype, where 2 means a reply and 6
     * means no notification.
     */
    private void updateProgress(int type, int draftId, String errorMsg, int pointType) {

        if (type == 1) {

            if (pointType == 2) {
                notificationBuilder.c("回复成功");
                notificationBuilder.b("回复成功");
            } else {
                notificationBuilder.c("发表成功");
                notificationBuilder.b("发表成功");
            }
            Intent notifyIntent = new Intent();
            // Request code 1 with FLAG_ONE_SHOT, so the pending intent can be sent only once.
            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0x01,
                    notifyIntent, PendingIntent.FLAG_ONE_SHOT);
            notificationBuilder.a(contentIntent);
            notificationManager.notify(0, notificationBuilder.a());

            // Broadcasts the question receiver directly, while the failure reports post
            // msgTypeQuestion for the handler to broadcast.
            broadcastManager.sendBroadcast(new Intent("receiver_type_question"));

            // Queues the next draft and removes the success notification 2000 ms later.
            handler.sendEmptyMessage(msgNextDraft);
            handler.sendEmptyMessageDelayed(msgCancelNotification, 2000);
        } else if (type == 2) { // 发帖失败会存草稿箱
            if (pointType == 2) {
                notificationBuilder.c("回复失败 " + errorMsg);
            } else {
                notificationBuilder.c("发表失败 " + errorMsg);
            }
            // The failure reason is put only in the ticker; the content text points the user to
            // the drafts box.
            notificationBuilder.b("去草稿箱继续提交");

            notificationManager.notify(0, notificationBuilder.a());
            // State 8 marks a failed draft; getDraftByState(1) no longer returns it, so the loop
            // does not retry it.
            DraftStore.getInstance().updateDraftState(draftId, 8);
            Intent intent = new Intent("receiver_single_upload_fail");
            broadcastManager.sendBroadcast(intent);

            handler.sendEmptyMessage(msgNextDraft);
            handler.sendEmptyMessage(msgTypeQuestion);
        } else if (type == 3) {
            // stype 6 drafts show no in-progress notification because dispatchSubmit sends nothing
            // for them.
            if (pointType != 6) {
                if (pointType == 2) {
                    notificationBuilder.c("正在回复..");
                    notificationBuilder.b("正在回复..");
                } else {
                    notificationBuilder.c("正在发表..");
                    notificationBuilder.b("正在发表..");
                }

                notificationManager.notify(0, notificationBuilder.a());
            }
        } else if (type == 4) {
            if (pointType == 2) {
                notificationBuilder.c("回复失败 " + errorMsg);
            } else {
                notificationBuilder.c("发表失败 " + errorMsg);
            }

            // Unlike type 2, the error message itself becomes the content text.
            notificationBuilder.b(errorMsg);
            notificationManager.notify(0, notificationBuilder.a());

            handler.sendEmptyMessage(msgNextDraft);
            handler.sendEmptyMessage(msgTypeQuestion);
            // The state is written after the next-draft message is posted; that message runs later
            // on the handler's thread.
            DraftStore.getInstance().updateDraftState(draftId, 8);

            Intent intent = new Intent("receiver_single_upload_fail");
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Reports a failure like type 4 but leaves the draft state unchanged; its only shown caller
     * has already deleted the draft.
     */
    void notifyFailure(int draftType, String errorMsg, int draftId) {

        if (draftType == 2) {
            notificationBuilder.c("回复失败 " + errorMsg);
        } else {
            notificationBuilder.c("发表失败 " + errorMsg);
        }
        Intent notifyIntent = new Intent();
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0x01,
                notifyIntent, PendingIntent.FLAG_ONE_SHOT);
        notificationBuilder.a(contentIntent);

        notificationBuilder.b(errorMsg);
        notificationManager.notify(0, notificationBuilder.a());

        // Queues the next draft so the loop continues after the abort.
        handler.sendEmptyMessage(msgNextDraft);
        handler.sendEmptyMessage(msgTypeQuestion);

        Intent intent = new Intent("receiver_single_upload_fail");
        broadcastManager.sendBroadcast(intent);
    }

}
