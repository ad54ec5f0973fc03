package com.dratetia.support.courier;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.dratetia.support.courier.module.CourierModule;
import com.dratetia.support.courier.annotation.CourierInject;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * The module contract for "app". Courier.createClient proxies these calls to the class registered
 * under "app".
 */
@CourierInject("app")
public interface AppCourierClient {

    /**
     * 直接打开内部url页面
     *
     * @param context
     * @param url
     * @param from    用于存放数据采集的相关字段，字段格式:key1=value1&key2=value2&...
     */
    void openUrl(Context context, String url, String from);

    Context getContext();

    /**
     * 获取acToken
     *
     * @return
     */
    String getACToken();

    /**
     * 获取推送token
     *
     * @return
     */
    String getDeviceToken();

    /**
     * 判断是否是测试环境(debug为true,release为false)
     * <p>
     * return 环境类型
     */
    boolean isTestEvn();

    /**
     * 判断是否是预发布环境
     * <p>
     * return 环境类型
     */
    boolean isPrePublishEvn();

    /**
     * 获取当前城市缩写
     * <p>
     * return String 城市缩写
     */
    String getCity();

    /**
     * 获取当前城市编码
     * <p>
     * return String 城市编码
     */
    String getCityCode();

    /**
     * 车轮统计数据采集的接口 type 0 - 根据id记录 1 - 根据id和标签记录 2 - 减1 3 - 加1 4 - 乘以 5 - 除以 6 - 减去 7 - 增
     * 加 8 - 字符串赋值 8 - 捕获异常
     */
    void setStatistic(int type, String id, String tag);

    /**
     * 同步统计数据
     */
    void clearStatistic();

    /**
     * 判断用户是否已经登录
     */
    boolean isLogin(Context context);

    /**
     * 获取用户绑定的手机号
     *
     * @return
     */
    String getLoginUserPhone(Context context);

    /**
     * 城市列表
     *
     * @param context
     * @param hasAll  是否包含全国. true
     */
    void enterCityListActivity(Context context, boolean hasAll);

    /**
     * 跳转至车轮开屏登录页
     *
     * @param context 上下文对象为必须参数
     * @param phone   手机号码为可选参数，可不传或传入"true"，如不传则进入输入手机号页面，如传入手机号即进入输入验证页面
     */
    void doLogin(Context context, String phone, boolean clear);

    /**
     * 带回调的登录
     *
     * @param context
     * @param phone
     */
    void doLogin(Context context, String phone, boolean clear, CourierModule module);


    /**
     * 根据uid获取备注名
     *
     * @param uid
     * @return
     */
    String getBeiZhuByUid(String uid);

    /**
     * 跳转到选择车辆红
     */
    void enterAddNewCarActivity(Activity activity, int requestCode);

    /**
     * 选择车辆页回调
     */
    void selectCarsCallBack(List<Map<String, String>> carInfo);

    /**
     * @return null是没有选择车辆.<br>
     * [carId = 1111,brandId = 1111,modelId = 1111,brandName = 测试,<br>
     * modelName = 测试,imgUrl = ...,carNumber = ...]
     */
    Map<String, Map<String, String>> getBisCarInfo();

    /**
     * Opens a general browser page with the given url.
     */
    void enterCommonBrowserActivity(Context context, String url);

    /**
     * Same as the two-argument form, with an extra size value.
     */
    void enterCommonBrowserActivity(Context context, String url, int size);

    /**
     * 进入位置地图页面
     *
     * @param context
     * @param caseId       定位id
     * @param address      具体地址
     * @param locationType 1-提问页面页选, 2-回答页面页选的时候，3-帖子详情，4-回答详情,5-轨迹监测
     */
    void enterLocationActivity(Context context, String type, String caseId, String address,
                               int locationType, String poi, int flag);

    /**
     * 跳到展示消息地图页面(只展示)
     *
     * @param lat     纬度
     * @param lng     经度
     * @param content 标题
     */
    void enterShowMsgLocActivity(Context context, String lat, String lng, String content);

    /**
     * 跳转单贴子页面
     */
    void enterSingleTopicActivity(Context context, String videoUrl, String topicId, boolean isShowComments);

    /**
     * Opens the personal center page for uid.
     */
    void enterPersonCenter(Context context, String uid);

    /**
     * 根据论坛id进入论坛主页
     *
     * @param context android上下文
     * @param tag     论坛id
     */
    void enterForumMainAreaActivity(Context context, String tag);

    /**
     * 根据论坛id进入论坛详情页
     */
    void enterForumInviteActivity(Context context, String tag);

    /**
     * Returns the Bangxuanche fragment from the app module.
     */
    Fragment getBangxuancheFragment();

    /**
     * Returns the app's forum page that the welfare share-order screen shows beside its own list.
     */
    Fragment getForumFragment();

    /**
     * Reads an image setting of the app for the given context.
     */
    boolean getImgConfig(Context context);

    /**
     * 跳转编辑的那个排行榜页面
     *
     * @param context 上下文
     * @param list    被修改的排行列表
     */
    void enterEditRankTextActivity(Context context, List<String> list);

    /**
     * 跳转至违章缴款书,0.1
     *
     * @param context   上下文对象
     * @param cityCode  城市缩写(缩写如北京：bj，则传入参数为bj)
     * @param carnumber 车牌号码(如北京车牌为"京B12345"则传入参数为京B12345;上海车牌上海"沪A12345",则传入参数为"沪A12345");
     */
    void enterViolationPayFillDataActivity(Context context, String cityCode, String carnumber);

    /**
     * 进入发贴页面
     *
     * @param isEnterroute true表示直接进入界面，否则只是加入到发贴队列
     */
    void sendForumTopic(Context context, String topicType, String topicObjectId, int city, int isEnterroute);

    /**
     * 进入论坛发贴界面
     *
     * @param context  上下文
     * @param bundles  界面所需要的参数键值对 key = {city chatParks location} value分别为{城市 论坛id  地理位置}
     */
    void enterForumSendTopicActivity(Context context, List<Map<String, String>> bundles);

    /**
     * The topic screen's composer (its reply, and the moderator menu's edit): the topic (as JSON) and the picture limit.
     */
    void enterForumSendTopicActivity(android.support.v4.app.Fragment fragment, String topicJson, int maxUploadCount);

    /**
     * 根据论坛id进入论坛主页
     *
     * @param context
     * @param tag
     * @param from    采集的来源
     */
    void enterForumSingleActivity(Context context, String tag, String from);

    /**
     * 进入全屏播放页
     *
     * @param context
     * @param url     不包含index
     */
    void enterFullScreenVideoPlayerActivity(Context context, String url);

    /**
     * Full-screen player with an optional title bar and content text.
     */
    void enterFullScreenVideoPlayerActivity(Context context, String url, boolean showtitle, String content);

    /**
     * 录音状态（一次只能有一个录音事件）
     *
     * @return 是否在录音
     */
    boolean isVoiceRecording();

    /**
     * 播放状态（一次只能有一个播放事件）
     *
     * @return 是否在播放
     */
    boolean isVoicePlaying();

    /**
     * 开始录音
     *
     * @param duration 时长
     * @param id       voiceID = id + .amr
     * @return true 表示录音开始 false表示无法开始录音，此时处于录音或播放状态
     */
    boolean voiceStartRecord(int duration, String id, CourierModule module);

    /**
     * 停止录音
     */
    void voiceStopRecord();

    /**
     * 开始播放录音
     *
     * @param modulr  CourierModule
     * @param voiceId voiceId就是整个录音的id
     * @return
     */
    boolean voiceStartPlay(int type, String voiceId, CourierModule modulr);

    /**
     * 停止播放录音
     */
    void voiceStopPlay();

    /**
     * Creates a file to record into.
     */
    File genericRecordFile();

    /**
     * 录音采样的分贝
     */
    int getRecordLevel();

    /**
     * 调用单独封装好的的拍照中心
     *
     * @param type
     * @param lang
     * @param carno
     * @param takePhotoType 拍照类型 participate 参与 share 分享
     */
    void enterCameraActivityForResult(Object type, String lang, int carno, boolean ifCar, int takePhotoType);

    /**
     * 车牌, 行驶证
     *
     * @return 车牌, 行驶证
     */
    Map<String, String> getLicenseImg();

    /**
     * 改变tab的digit
     */
    public void setTabBadge(String tag, int number);

    /**
     * Switches the main screen to the tab named by tag.
     */
    void changeMainTab(String tag);
}
