/*
 * Answers the app-level calls that other modules make through Courier, where this class is
 * exported under the name app. It reads environment, location, push and user data from
 * AppInitializer, LocationPrefs, PushUtils and UserPrefs. It starts the login, browser, forum
 * composer and car-price screens, and relays voice playback and recording to VoiceRecorder.
 * Results that arrive later go back through the CourierModule passed in, as CourierData whose
 * state key carries the outcome. Forum screens are reached by creating a ClForumCourierClient from
 * Courier.
 */
package cn.branonex.chelunheadline.courier;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import cn.branonex.baojia.ui.BaojiaContainerActivity;
import cn.branonex.chelunheadline.app.AppInitializer;
import cn.branonex.chelunheadline.ui.CommonBrowserActivity;
import cn.branonex.chelunheadline.ui.login.LoginActivity;
import cn.branonex.chelunheadline.ui.login.PassiveLoginActivity;
import cn.branonex.chelunheadline.utils.LoginHelper;
import cn.branonex.chelunheadline.utils.PushUtils;
import cn.branonex.chelunheadline.utils.prefs.LocationPrefs;
import cn.branonex.chelunheadline.utils.prefs.UserPrefs;
import cn.branonex.common.voice.VoiceRecorder;
import cn.branonex.common.voice.listener.VoicePlayListener;
import cn.branonex.common.voice.listener.VoiceRecordListener;

import com.dratetia.support.courier.ClForumCourierClient;
import com.dratetia.support.courier.Courier;
import com.dratetia.libraries.clforum.ForumConstants;
import com.dratetia.libraries.clforum.SendTopicDialogActivity;
import com.dratetia.libraries.clforum.model.forum.ForumTopicModel;
import com.dratetia.support.courier.CourierData;
import com.dratetia.support.courier.annotation.CourierExported;
import com.dratetia.support.courier.module.CourierModule;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@CourierExported("app")
public class AppCourierServer {

    public void onApplication(String message) {

    }

    public void onAppStart() {

    }

    public void onAppExit() {

    }

    public boolean handleScheme(Context context, Uri uri) {

        return false;
    }

    public boolean isTestEvn() {

        // True only when AppInitializer.buildType is 2; isPrePublishEvn below checks for 0, so
        // both are false for any other value.
        return AppInitializer.buildType == 2;
    }

    public boolean isPrePublishEvn() {

        return AppInitializer.buildType == 0;
    }

    public String getCity() {

        // Reads the pref key pre_location_city through the app context, with an empty string
        // passed as the default.
        return LocationPrefs.getLocationString(getContext(), "pre_location_city", "");
    }

    public String getCityCode() {

        return LocationPrefs.getPreLocationCityCode();
    }

    public String getDeviceToken() {

        // The device token is the push registration id that PushUtils gives for the app context.
        return PushUtils.getRegistrationId2(AppInitializer.getAppContext());
    }

    /**
     * getCity, getDeviceToken and getACToken all read through this application context rather than
     * a caller's.
     */
    public Context getContext() { return AppInitializer.getAppContext(); }

    public String getACToken() {

        return UserPrefs.getAcToken(AppInitializer.getAppContext());
    }

    public void doLogin(Context context, String from, boolean needResult) {

        doLogin(context, from, needResult, null);
    }

    /**
     * Picks one of four login routes. needResult true with a module asks LoginHelper for a passive
     * login tagged with from; true without a module only starts PassiveLoginActivity with from.
     * false with a module uses requireLogin, which gets no from; false without one starts
     * LoginActivity. With a module, the outcome comes back as state success or cancel.
     */
    public void doLogin(Context context, String from, boolean needResult, final CourierModule courierModule) {
        if (needResult) {
            if (courierModule != null) {
                LoginHelper.getInstance().requireLoginPassive(context, from, new LoginHelper.LoginListener() {
                    @Override
                    public void success() {
                        courierModule.onInit(new CourierData.Builder().put("state", "success").build());
                    }

                    @Override
                    public void cancel() {
                        courierModule.onInit(new CourierData.Builder().put("state", "cancel").build());
                    }
                });
            } else {
                PassiveLoginActivity.start(context, from);
            }
        } else {
            if (courierModule != null) {
                LoginHelper.getInstance().requireLogin(context, new LoginHelper.LoginListener() {
                    @Override
                    public void success() {
                        courierModule.onInit(new CourierData.Builder().put("state", "success").build());
                    }

                    @Override
                    public void cancel() {
                        courierModule.onInit(new CourierData.Builder().put("state", "cancel").build());
                    }
                });
            } else {
                LoginActivity.start(context);
            }
        }
    }

    public void openUrl(Context context, String url, String title) {

        CommonBrowserActivity.open(context, url);
    }

    public String getLoginUserPhone(Context context) {

        return UserPrefs.loadUserInfo(context).getPhone();
    }

    public void setTabBadge(String homeTab, int count) {

    }

    public Fragment getBangxuancheFragment() {

        return null;
    }

    /**
     * The app has no forum page of its own to give: the share-order screen keeps its one tab.
     */
    public Fragment getForumFragment() {
        return null;
    }

    /**
     * The forum's composer for a new topic (the car-price compare list's vote): the maps name no
     * forum, and the composer holds no vote cars.
     */
    public void enterForumSendTopicActivity(Context context, List<Map<String, String>> imgs) {
        openTopicComposer(context, null, null);
    }

    /**
     * The topic screen's reply: the forum's composer for the topic handed over, answering the
     * screen's fragment.
     */
    public void enterForumSendTopicActivity(Fragment fragment, String topicJson, int maxUploadCount) {
        // Gson maps topicJson onto ForumTopicModel, and its fid and tid pick the topic answered;
        // the result comes back to the fragment under ForumConstants.REQUEST_INPUT_TEXT.
        ForumTopicModel topic = new Gson().fromJson(topicJson, ForumTopicModel.class);
        SendTopicDialogActivity.startFromFragment(fragment, topic.getFid(), topic.getTid(), null, null, "回复楼主", 0, ForumConstants.REQUEST_INPUT_TEXT);
    }

    /** The forum's composer for a new topic (send type 1) of a forum, its draft kept by the forum's id. */
    private static void openTopicComposer(Context context, String forumId, String forumName) {
        // forumId fills both the forum id and topics extras, and forumName both the name and tips
        // extras, so a single value feeds each pair.
        Intent intent = new Intent(context, SendTopicDialogActivity.class)
                .putExtra("tag_forum_id", forumId).putExtra("tag_send_dialog_topics", forumId)
                .putExtra("tag_send_dialog_forum_name", forumName).putExtra("tag_send_dialog_tips_msg", forumName)
                .putExtra("tag_send_dialog_send_topic_type", 1);
        // Starting an activity from a context that is not an Activity, such as the application
        // context, needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The cars picked for the forum's car vote (enterAddNewCarActivity): the picker's result.
     */
    public void selectCarsCallBack(List<Map<String, String>> cars) {
        BaojiaContainerActivity.setPickedCars(cars);
    }

    /**
     * The forum's car vote: the car-price module's compared cars to pick from; the picked ones
     * come back to the activity as the result of requestCode ("cars", through selectCarsCallBack).
     */
    public void enterAddNewCarActivity(Activity activity, int requestCode) {
        BaojiaContainerActivity.startVoteCars(activity, null, requestCode);
    }

    public void enterCameraActivityForResult(Object context, String title, int position, boolean modify, int requestCode) {

    }

    public void clearStatistic() {

    }

    public void setStatistic(int type, String key, String value) {

    }

    public void enterCityListActivity(Context context, boolean isClose) {

    }

    public void enterViolationPayFillDataActivity(Context context, String url, String cardType) {

    }

    public Map<String, Map<String, String>> getBisCarInfo() {

        return null;
    }

    public Map<String, String> getLicenseImg() {

        return null;
    }

    public void changeMainTab(String homeTab) {

    }

    public boolean isLogin(Context context) {

        return UserPrefs.isLoggedIn(context);
    }

    public boolean getImgConfig(Context context) {

        return false;
    }

    public void enterLocationActivity(Context context, String latitude, String longitude, String address, int zoomlevel, String type, int isClose) {

    }

    public void enterShowMsgLocActivity(Context context, String latitude, String longitude, String address) {

    }


    public void enterCommonBrowserActivity(Context context, String url) {

        // Opens the same browser screen as openUrl.
        CommonBrowserActivity.open(context, url);
    }

    public void enterCommonBrowserActivity(Context context, String url, int mPowerMode) {

    }

    /**
     * A new topic in the forum clubId (the welfare share order: "8632", "福利晒单"): the forum's
     * composer, titled with the name given.
     */
    public void sendForumTopic(Context context, String clubId, String lockImage, int isLlockTie, int type) {
        // lockImage reaches the composer as forum name and tips text, and clubId as the forum id
        // and topics value.
        openTopicComposer(context, clubId, lockImage);
    }

    public void enterPersonCenter(Context context, String clubId) {

    }

    /**
     * The forum module's topic screen of the topic id.
     */
    public void enterForumSingleActivity(Context context, String clubId, String source) {
        // Courier creates the forum module's client on each call; when it gives null the call does
        // nothing.
        ClForumCourierClient forum = Courier.getInstance().createClient(ClForumCourierClient.class);
        if (forum != null) {
            forum.enterForumSingleActivity(context, clubId, source);
        }
    }

    public void enterForumMainAreaActivity(Context context, String clubid) {

    }

    public void enterEditRankTextActivity(Context context, List<String> forum_data) {

    }

    public String getBeiZhuByUid(String uid) {

        return null;
    }

    public void voiceStopPlay() {

        VoiceRecorder.getInstance().stopPlay();
    }

    public boolean voiceStartPlay(int index, String url, final CourierModule callback) {

        // Each playback event is sent to callback as CourierData with state begin, process, end or
        // error, without the play index, end time or error code. The boolean that VoiceRecorder
        // returns is passed back as is.
        return VoiceRecorder.getInstance().startPlay(index, url, new VoicePlayListener() {
            @Override
            public void OnPlayBeginEvent(int playIndex) {
                callback.onInit(new CourierData.Builder().put("state", "begin").build());
            }

            @Override
            public void OnPlayProcessEvent(int playIndex) {
                callback.onInit(new CourierData.Builder().put("state", "process").build());
            }

            @Override
            public void OnPlayEndEvent(int playIndex, int time) {
                callback.onInit(new CourierData.Builder().put("state", "end").build());
            }

            @Override
            public void OnPlayErrEvent(int playIndex, int error) {
                callback.onInit(new CourierData.Builder().put("state", "error").build());
            }
        });
    }

    public boolean isVoicePlaying() {

        return VoiceRecorder.getInstance().isPlaying();
    }

    public boolean isVoiceRecording() {

        return VoiceRecorder.getInstance().isRecording();
    }

    public void voiceStopRecord() {

        VoiceRecorder.getInstance().stopRecord();
    }

    public boolean voiceStartRecord(int index, String url, final CourierModule callback) {

        // Recording reports state the same way as playback, except that the end event sends a map
        // under state instead of a string.
        return VoiceRecorder.getInstance().startRecord(index, url, new VoiceRecordListener() {
            @Override
            public void OnRecordBeginEvent(int recordIndex) {
                callback.onInit(new CourierData.Builder().put("state", "begin").build());
            }

            @Override
            public void OnRecordProcessEvent(int recordIndex) {
                callback.onInit(new CourierData.Builder().put("state", "process").build());
            }

            @Override
            public void OnRecordEndEvent(int recordIndex, int time) {
                // The end state is a map whose one key end holds the recorded time as
                // VoiceRecorder reports it, e.g. {end: 12} for a time of 12.
                Map<String, Integer> end = new HashMap<>();
                end.put("end", time);
                callback.onInit(new CourierData.Builder().put("state", end).build());
            }

            @Override
            public void OnRecordErrEvent(int recordIndex, int error) {
                callback.onInit(new CourierData.Builder().put("state", "error").build());
            }
        });
    }

    public File genericRecordFile() {

        // Both the file and the level come straight from the VoiceRecorder singleton shared with
        // the voice calls above.
        return VoiceRecorder.getInstance().genericRecordFile();
    }

    public int getRecordLevel() {

        return VoiceRecorder.getInstance().getRecordLevel();
    }

    public void enterForumInviteActivity(Context context, String id) {

    }

    public void enterFullScreenVideoPlayerActivity(Context context, String title, boolean videoUrl, String link) {

    }

    public void enterFullScreenVideoPlayerActivity(Context context, String videoUrl) {

    }

    public void enterSingleTopicActivity(Context context, String id, String topicId, boolean source) {
        // Forwards topicId into the clubId slot of enterForumSingleActivity with no source, so it
        // goes through the same forum client call.
        enterForumSingleActivity(context, topicId, null);
    }

}
