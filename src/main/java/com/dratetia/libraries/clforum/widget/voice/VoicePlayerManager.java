/*
 * Coordinates voice clip playback for list rows. It binds each Media to a VoicePlayable, fetches
 * remote clips through DownloadManager, and drives playback and its countdown through the courier
 * client. A click goes through play, which stops any clip in progress, then plays a local path at
 * once or downloads the file first. The courier's begin, process, end and error states feed
 * preparePlayback, a per-second countdown tick and stopPlayback. Views are registered per media
 * hash and checked with isViewCurrent before each view update, so recycled rows bound to other
 * media are left alone. State 0 is set after stopping or failing, 1 while loading, 2 once the file
 * is available and 4 while playing.
 */
package com.dratetia.libraries.clforum.widget.voice;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.dratetia.libraries.clforum.ForumDraftHelper;
import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.model.Media;
import com.dratetia.libraries.clforum.util.NumberUtils;
import com.dratetia.libraries.clforum.util.ToastUtils;
import com.dratetia.libraries.clforum.content.prefs.SettingPrefs;
import com.dratetia.libraries.clui.tips.toast.TipsToast;
import com.dratetia.support.courier.AppCourierClient;
import com.dratetia.support.courier.Courier;
import com.dratetia.support.courier.CourierData;
import com.dratetia.support.courier.module.CourierModule;
import com.dratetia.support.download.DownloadManager;
import com.dratetia.support.download.TaskControlException;
import com.dratetia.support.download.entity.DownloadInfo;
import com.dratetia.support.download.listener.DownloadListener;
import com.dratetia.support.common.utils.DebugLog;

import java.io.File;

/**
 * 处理语音播放相关<br/>
 */
public class VoicePlayerManager {

    /**
     * Shared instance, created lazily by getInstance without synchronization.
     */
    private static VoicePlayerManager instance;

    /**
     * Returns the shared instance. The first call keeps only the application context of its
     * argument, or of the courier client's context when the argument is null; later calls ignore
     * their argument.
     */
    public static VoicePlayerManager getInstance(Context context) {
        if (instance == null) {
            // 尽可能的使用ApplicationContext，防止出现泄露
            if (context == null) {
                context = ForumDraftHelper.getCourierClient().getContext();
            }
            instance = new VoicePlayerManager(context.getApplicationContext());
        }
        return instance;
    }

    // 句柄
    private Handler handler = new Handler();

    /**
     * Registrations for non-strong views: media hash code mapped to the buildKey string of the
     * view that owns it. Each media hash has at most one such owner.
     */
    private SparseArray<String> viewKeys = new SparseArray<String>();
    /**
     * Registrations for strong-ref views: media hash code mapped to the view object, which
     * isViewCurrent compares by identity.
     */
    private SparseArray<VoicePlayable> viewsById = new SparseArray<VoicePlayable>();
    /**
     * View that receives playback updates; set by play, and also by ForumVoiceView.bind when a
     * rebound row shows the playing media.
     */
    public VoicePlayable currentView;
    public Media currentMedia;// 当前加载音频的数据
    /**
     * Countdown in whole seconds: seeded by preparePlayback, decremented by each process tick and
     * zeroed by stop and stopPlayback.
     */
    public int remainingSeconds;// 剩余的语音播放时间
    AppCourierClient courierClient;

    private Context context;

    /**
     * The handler field uses the no-argument Handler constructor during construction, so it binds
     * to the looper of the thread making the first getInstance call, and every posted view update
     * runs there.
     */
    private VoicePlayerManager(Context context) {
        this.context = context;
        courierClient = Courier.getInstance().createClient(AppCourierClient.class);
    }

    /**
     * Stops playback through the courier client and restores the current media to its full length
     * and state 0. Its view is reset only if it is still registered for that media. currentMedia
     * and currentView keep their values.
     */
    public void stop() {
        remainingSeconds = 0;

        if (courierClient != null) {
            courierClient.voiceStopPlay();
        }

        if (currentMedia != null) {
            currentMedia.setTempTime(currentMedia.getSound_time());
            if (currentView != null && isViewCurrent(currentMedia, currentView)) {
                currentView.stopAnimation();
                currentView.showPlayIcon();
                currentView.setVoiceTime(NumberUtils.toCeilKilo(currentMedia.getSound_time()));
            }
            currentMedia.setState(0);
        }
        DebugLog.log("clear");
    }

    /**
     * 为 VoiceView提供数据 并设定其点击事件<br/>
     * 如果Media为空,则隐藏View
     *
     * @param maxWidth view的最大宽度
     * @param media    音频数据
     * @param vp       目标view
     */
    public void bindView(int maxWidth, Media media, VoicePlayable vp) {
        bindViewWithListener(maxWidth, media, vp, null);
    }

    /**
     * Registers vp as the owner of media, binds the data and installs a click handler; a null
     * media only hides vp. unregisterView runs first so a recycled view stops owning the media it
     * showed before.
     */
    public void bindViewWithListener(final int maxWidth, final Media media, final VoicePlayable vp, final OnVoiceClickListener ocl) {
        if (media != null) {
            unregisterView(media, vp);
            // The strong-ref flag picks the map that holds the registration. It is read again on
            // each click and in isViewCurrent.
            if (vp.isStrongRef()) {
                viewsById.put(media.hashCode(), vp);
            } else {
                String key = buildKey(media, vp);
                viewKeys.put(media.hashCode(), key);
            }
            vp.setViewVisibility(View.VISIBLE);
            vp.bind(maxWidth, media, this);
            vp.setClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The optional listener runs before registration and playback.
                    if (ocl != null) {
                        ocl.onClick2();
                    }

                    // Registering again on click makes this view the owner again, even if another
                    // view has since been bound to the same media.
                    if (vp.isStrongRef()) {
                        viewsById.put(media.hashCode(), vp);
                    } else {
                        String key = buildKey(media, vp);
                        viewKeys.put(media.hashCode(), key);
                    }
                    play(media, vp);

                    // The earpiece or speaker mode tip shows on the first click only; the
                    // preference flag is then cleared.
                    if (SettingPrefs.isChangeVoiceFirst(context)) {
                        TipsToast tipsDialog = new TipsToast(v.getContext());
                        if (SettingPrefs.isOpenVoiceMode(context)) {
                            tipsDialog.show("听筒模式", R.drawable.clforum_voice_ear_mode_cion);
                        } else {
                            tipsDialog.show("扬声器模式", R.drawable.clforum_voice_speaker_mode_cion);
                        }
                        SettingPrefs.setChangeVoiceFirst(context, false);
                    }
                }
            });

        } else {
            vp.setViewVisibility(View.GONE);
        }
    }


    /**
     * view是否当前
     */
    public boolean isViewCurrent(Media media, VoicePlayable voiceView) {
        // True only for non-null media whose registration points at voiceView, by identity for
        // strong-ref views and by key string otherwise. voiceView must be non-null whenever media
        // is.
        boolean result = false;

        if (media != null) {
            if (voiceView.isStrongRef()) {
                VoicePlayable targetView = viewsById.get(media.hashCode());
                result = targetView != null && targetView == voiceView;
            } else {
                String targetView = viewKeys.get(media.hashCode());
                String key = buildKey(media, voiceView);
                result = targetView != null && targetView.equals(key);
            }
        }
        return result;
    }

    /**
     * Incremented once per new play request and passed to voiceStartPlay with the file path.
     */
    public int playId;//播放id

    /**
     * Toggles playback for media. Tapping a playing clip stops it. Otherwise any clip in progress
     * is stopped and reset, media becomes current, and the clip plays from a local path or is
     * downloaded first. Null arguments are ignored.
     */
    public void play(final Media media, final VoicePlayable voiceView) {
        if (media == null || voiceView == null) {
            return;
        }
        //如果是播放状态点击 中断播放
        if (media.getState() == 4) {
            //清除 当前信息
            media.setState(0);
            media.setTempTime(media.getSound_time());
            // currentMedia and currentView still point at this clip after it is stopped by a tap.
            resetView(media, voiceView);
            if (this.courierClient != null) {
                this.courierClient.voiceStopPlay();
            }
        } else {
            // The previous clip is reset only when the courier reports that it is playing. A
            // previous clip that is still downloading keeps its state, and its completion callback
            // skips playback because it is no longer currentMedia.
            if (isVoicePlaying()) {
                if (currentMedia != null) {
                    currentMedia.setState(0);
                    currentMedia.setTempTime(currentMedia.getSound_time());
                }
                resetView(currentMedia, currentView);
                if (this.courierClient != null) {
                    this.courierClient.voiceStopPlay();
                }
            }
            currentMedia = media;
            currentView = voiceView;
            playId++;

            // Any URL that does not start with "http" is opened as a local file path without
            // downloading.
            if (!media.getUrl().startsWith("http") && !media.getUrl().startsWith("https")) {
                media.setState(2);
                if (isViewCurrent(media, voiceView)) {
                    voiceView.showPlayIcon();
                }
                // media was just assigned to currentMedia, so this branch always runs here; the
                // check matters in onLoadingComplete.
                if (media == currentMedia) {
                    currentMedia.setState(4);
                    if (isViewCurrent(currentMedia, currentView)) {
                        currentView.startAnimation();
                    }

                    File file = new File(media.getUrl());
                    startPlayback(currentView, currentMedia, file);
                }
            } else {
                // The download callbacks set the media state directly and post only the view
                // updates to the handler.
                DownloadManager.getInstance().startWithListener(media.getUrl(), new DownloadListener() {
                    @Override
                    public void onLoadingStarted(DownloadInfo info) {
                        media.setState(1);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isViewCurrent(media, voiceView)) {
                                    voiceView.showLoading();
                                }
                            }
                        });
                    }

                    @Override
                    public void onLoadingFailed(DownloadInfo info, TaskControlException e) {
                        media.setState(0);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isViewCurrent(media, voiceView)) {
                                    voiceView.showPlayIcon();
                                }
                            }
                        });
                        // Error codes 12 and 14 get their own messages; every other code gets the
                        // generic read-failure toast.
                        if (e.getErrorCode() == 12) {
                            ToastUtils.showToastNearTop(context, "网络异常");
                        } else if (e.getErrorCode() == 14) {
                            ToastUtils.showToastNearTop(context, "下载失败,请重试");
                        } else {
                            ToastUtils.showToastNearTop(context, "读取语音失败");
                        }
                    }

                    @Override
                    public void onLoadingComplete(DownloadInfo info, final File loadedFile) {
                        Log.i("=======================", "onLoadingComplete");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                media.setState(2);
                                if (isViewCurrent(media, voiceView)) {
                                    voiceView.showPlayIcon();
                                }
                                // Playback starts only if no other clip was requested while this
                                // one downloaded. Otherwise the media stays in state 2 with its
                                // play icon.
                                if (media == currentMedia) {
                                    currentMedia.setState(4);
                                    if (isViewCurrent(currentMedia, currentView)) {
                                        currentView.startAnimation();
                                    }

                                    File file = loadedFile;
                                    VoicePlayerManager.this.startPlayback(VoicePlayerManager.this.currentView, VoicePlayerManager.this.currentMedia, file);
                                }
                            }
                        });

                    }

                    @Override
                    public void onLoadingCancelled(DownloadInfo info) {
                        media.setState(0);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isViewCurrent(media, voiceView)) {
                                    voiceView.showPlayIcon();
                                }

                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * 开始播放
     */
    private void startPlayback(final VoicePlayable voiceView, final Media media, File file) {
        // started stays true when there is no courier client, so in that case nothing plays and no
        // error toast appears.
        boolean started = true;
        if (this.courierClient != null) {
            started = this.courierClient.voiceStartPlay(
                    this.playId,
                    file.getAbsolutePath(),
                    new CourierModule() {
                        @Override
                        public void onInit(CourierData model) {
                            // The courier payload must carry a non-null state value. Only begin,
                            // process, end and error are handled; other values are ignored.
                            Object o = model.get("state");
                            if (o.equals("begin")) {
                                preparePlayback(voiceView, media);
                            } else if (o.equals("process")) {
                                handler.post(
                                        new Runnable() {
                                            public void run() {
                                                // Ticks never take the countdown below 1; a 3 second
                                                // clip counts 3, 2, 1 and then stays at 1 until end
                                                // or error resets it.
                                                if (remainingSeconds > 1) {
                                                    remainingSeconds--;
                                                }
                                                //判断当前DataBean 对应的视图是否还存在
                                                if (currentMedia != null) {
                                                    if (isViewCurrent(currentMedia, currentView)) {
                                                        currentView.setVoiceTime(remainingSeconds);
                                                        Log.i("------------------", "isCurrentView");
                                                    } else {
                                                        Log.i("------------------", "view not exist");
                                                    }
                                                    Log.i("------------------", "time");
                                                    // Stored as seconds times 1000 so that
                                                    // ForumVoiceView.bind, which converts tempTime with
                                                    // toCeilKilo, shows the same remaining time after a
                                                    // row is rebound.
                                                    currentMedia.setTempTime(remainingSeconds * 1000 + "");
                                                }
                                            }
                                        }
                                );
                            } else if (o.equals("error")) {
                                // End and error both clear playback the same way.
                                stopPlayback();
                            } else if (o.equals("end")) {
                                stopPlayback();
                            }
                        }
                    }
            );
        }
        // A false return from voiceStartPlay shows an error toast and resets the clip through
        // stopPlayback.
        if (!started) {
            ToastUtils.showToastNearTop(context, "播放错误");
            stopPlayback();
        }
    }

    /**
     * False whenever there is no courier client.
     */
    public boolean isVoicePlaying() {
        return this.courierClient != null && this.courierClient.isVoicePlaying();
    }

    /**
     * 语音停止
     */
    private void stopPlayback() {
        // The countdown is zeroed at once. Stopping the courier and resetting media and view
        // happen on the handler thread, and unlike stop the play icon is not shown again here.
        this.remainingSeconds = 0;
        this.handler.post(new Runnable() {
            public void run() {
                if (courierClient != null) {
                    courierClient.voiceStopPlay();
                }
                if (currentMedia != null) {
                    currentMedia.setTempTime(currentMedia.getSound_time());
                    if (isViewCurrent(currentMedia, currentView)) {
                        currentView.stopAnimation();
                        currentView.setVoiceTime(NumberUtils.toCeilKilo(currentMedia.getSound_time()));
                    } else {
                        Log.i("------------------", "不存在了======");
                    }
                    currentMedia.setState(0);
                }
            }
        });
    }

    /**
     * 准备播放 时间 状态<br/>
     *
     * @param voiceView view
     * @param media     mediaBean
     */
    private void preparePlayback(final VoicePlayable voiceView, final Media media) {
        // Marks media as playing and seeds the countdown from its full sound time with the same
        // toCeilKilo conversion used for display; only the animation start is posted.
        if (media != null) {
            media.setState(4);
            this.remainingSeconds = NumberUtils.toCeilKilo(media.getSound_time());
        }
        if (voiceView != null) {
            this.handler.post(new Runnable() {
                public void run() {
                    if (isViewCurrent(media, voiceView)) {
                        voiceView.startAnimation();
                    }
                }
            });
        }
    }

    /**
     * 重置view样式
     */
    private void resetView(Media media, VoicePlayable view) {
        // Restores the full-length label, the play icon and the static frame. media must be
        // non-null whenever view is.
        if (view != null) {
            view.setVoiceTime(NumberUtils.toCeilKilo(media.getSound_time()));
            view.showPlayIcon();
            view.stopAnimation();
        }

    }

    /**
     * 用来标识key
     */
    private String buildKey(Media media, VoicePlayable vp) {
        // Joins media hash and view id, so hash 12345 and id "7" give "12345-7"; a view without an
        // explicit id contributes its own hash code.
        return media.hashCode() + "-" + vp.getViewId();
    }

    /**
     * 移除该view对其他media的登记
     */
    private void unregisterView(Media media, VoicePlayable vp) {
        // Walks both maps from the end so removeAt does not shift entries still to be visited.
        // Entries for this media are kept, because the caller overwrites them.
        int hash = media.hashCode();
        for (int i = viewsById.size() - 1; i >= 0; i--) {
            if (viewsById.keyAt(i) != hash && viewsById.valueAt(i) == vp) {
                viewsById.removeAt(i);
            }
        }
        for (int i = viewKeys.size() - 1; i >= 0; i--) {
            int k = viewKeys.keyAt(i);
            // Rebuilds the stored key format so that a weak registration of this view under
            // another media hash is recognised.
            if (k != hash && (k + "-" + vp.getViewId()).equals(viewKeys.valueAt(i))) {
                viewKeys.removeAt(i);
            }
        }
    }


    /**
     * 语音条状态变化回调 主要为了点击事件
     */
    public interface OnVoiceClickListener {
        /**
         * Called on each click of a bound view, before the view is registered and played.
         */
        void onClick2();
    }
}
