/*
 * Runs the splash screen: a preload task starts a child task that fetches an ad entry and shows
 * its image if one comes back, and then the help page or the main screen opens. Tasks report
 * completion to TaskHandler with message 1, which starts the reporting task's children. Once the
 * whole tree is done, it schedules NavigateRunnable for 1.8 s after the handler was created, or 3
 * s after the ad image appeared. Message 2 cancels everything and navigates at once; it comes from
 * the skip button, the skip broadcast, a first launch or the 5-second timeout. The activity also
 * starts locating and reports a changed position.
 */
package cn.branonex.chelunheadline.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.branonex.chelunheadline.MainActivity;
import cn.branonex.chelunheadline.R;
import cn.branonex.chelunheadline.api.CommunityApi;
import cn.branonex.chelunheadline.api.PushApi;
import cn.branonex.chelunheadline.app.AdTracker;
import cn.branonex.chelunheadline.app.EventLogger;
import cn.branonex.chelunheadline.ui.main.AppHelpActivity;
import cn.branonex.chelunheadline.utils.LocationHelper;
import cn.branonex.chelunheadline.utils.PushUtils;
import cn.branonex.chelunheadline.utils.prefs.CommonStatusPrefs;
import cn.branonex.chelunheadline.utils.prefs.LocationPrefs;
import cn.branonex.chelunheadline.utils.prefs.UserPrefs;

import com.amap.api.location.AMapLocation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.dratetia.support.clad.model.MsgResponse;
import com.dratetia.support.clad.model.Advert;
import com.dratetia.support.clad.net.AdRequester;
import com.dratetia.support.clad.net.MsgRequest;
import com.dratetia.support.clad.view.AdImgWrapperView;
import com.dratetia.support.common.utils.DebugLog;
import com.dratetia.support.common.utils.NetworkUtils;
import com.dratetia.support.common.utils.ScreenUtils;
import com.dratetia.support.config.ConfigManager;
import com.dratetia.support.network.ApiFactory;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.Queue;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StartPageActivity extends Activity{

    private ImageView skipImageView;

    private ImageView startImageView;

    private ProgressBar skipProgressBar;

    private TaskHandler messageHandler;

    private RequestManager glideManager;

    AdImgWrapperView adWrapperView;

    /**
     * A task node that can carry child tasks; the children start only after the parent's markDone
     * reaches the handler, so the queues form a tree that runs level by level.
     */
    private abstract class BaseTask implements Runnable {

        /**
         * 是否异步执行
         */
        private boolean async;

        /**
         * 是否已完成
         */
        private boolean done;

        /**
         * 是否已取消
         */
        protected boolean cancelled;

        /**
         * 执行任务的Thread
         */
        protected Thread thread;

        /**
         * 接收任务完成消息的Handler
         */
        protected Handler handler;

        /**
         * 上下文
         */
        protected Context context;

        /**
         * 子任务队列
         */
        private Queue<BaseTask> children = new LinkedList<>();

        /**
         * Keeps the application context rather than the activity.
         */
        public BaseTask(TaskHandler handler) {
            this.handler = handler;
            this.context = StartPageActivity.this.getApplicationContext();
        }

        /**
         * Only sets the flag; run methods must check cancelled themselves, and a subclass can also
         * interrupt its thread.
         */
        public void cancel() {
            cancelled = true;
        }

        public boolean isAsync() {
            return async;
        }

        public boolean isDone() {
            return done;
        }

        /**
         * 标记完成状态并通知handler
         */
        public void markDone(boolean done) {
            // Posts message 1 with this task as obj. Handler.sendMessage may be called from any
            // thread, so background tasks call this directly and the handler processes it on the
            // main thread.
            this.done = done;
            handler.sendMessage(handler.obtainMessage(1, this));
        }

        public Queue<BaseTask> getChildren() {
            return children;
        }

    }

    /**
     * Set when the ad image is first shown; 0 means no ad was shown, which makes TaskHandler use
     * the 1.8 s rule instead of the 3 s ad rule.
     */
    static long adStartTime = 0;

    /**
     * The handler posts this one instance on every navigation path.
     */
    private final NavigateRunnable navigateTask = new NavigateRunnable();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_start_page);
        long time = System.currentTimeMillis();
        DebugLog.log("onCreate = [" + time + "]");

        glideManager = Glide.with(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The call runs only on API 23 and later, and it returns false quietly on devices that
            // lack the vendor flag.
            setStatusBarDarkMode(getWindow(), true);
        }
        // Must exist before loadStartAd, because the tasks keep it and runTasks posts the timeout
        // to it.
        messageHandler = new TaskHandler(this);

        startImageView = (ImageView) findViewById(R.id.start_image);

        skipImageView = (ImageView) findViewById(R.id.imageview_start_skip);

        skipProgressBar = (ProgressBar) findViewById(R.id.progress_skip);

        adWrapperView = (AdImgWrapperView) findViewById(R.id.wrapper_view);

        // Starts the task tree and the 5-second timeout.
        loadStartAd();

        prepare();

        skipImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipImageView.setVisibility(View.GONE);
                skipProgressBar.setVisibility(View.VISIBLE);
                // Message 2 navigates at once, and the progress bar stands in for the skip button
                // while that happens.
                messageHandler.sendEmptyMessage(2);
            }
        });

        // No stored welcome code (-1) is a first launch, so the splash is skipped immediately.
        boolean firstLaunch = (CommonStatusPrefs.getWelcomeAppCode(this) == -1);
        if (firstLaunch) {
            // The message is handled only after onCreate returns; an AdTask that gets an ad before
            // then removes it along with the timeout.
            messageHandler.sendEmptyMessage(2);
        }
        ConfigManager.getInstance().init(this);

        LocationHelper locationHelper = LocationHelper.getInstance(getApplicationContext());
        // These are the saved coordinates, defaulting to "0", and the location callback measures
        // the new fix against them.
        String lat = LocationPrefs.getLocationString(this, "pre_location_lat", "0");
        String lng = LocationPrefs.getLocationString(this, "pre_location_lng", "0");
        locationHelper.addCallback(new LocationCallback(getApplicationContext(), lat, lng));
        locationHelper.startLocating();
    }

    void prepare(){}

    /**
     * A top-level task that finishes at once; its role is to start its child, the AdTask, through
     * message 1.
     */
    private class PreloadTask extends BaseTask {

        public PreloadTask(TaskHandler handler) {
            super(handler);
        }

        @Override
        public void run() {
            markDone(true);
        }

        @Override
        public boolean isAsync() {
            return true;
        }

        @Override
        public void cancel() {
            super.cancel();
            // runTasks sets thread before starting it, so thread is non-null once the task has
            // been launched asynchronously.
            if (thread != null) {
                thread.interrupt();
            }
        }
    }

    private void loadStartAd() {
        PreloadTask preloadTask = new PreloadTask(messageHandler);
        // Only the preload task is in the top-level queue; the ad task is its child and starts
        // when the preload's done message is handled.
        messageHandler.addTask(preloadTask);
        //广告
        AdTask adTask = new AdTask(messageHandler);
        preloadTask.getChildren().offer(adTask);
        // 开始启动。
        messageHandler.runTasks();
    }

    /**
     * Fetches the ad entry on a background thread and shows its image on the main thread. It marks
     * itself done only when the image loads or fails. With no usable ad, or when the fetch throws,
     * it never marks done, so the 5-second timeout navigates.
     */
    private class AdTask extends BaseTask {

        public AdTask(TaskHandler handler) {
            super(handler);
        }

        @Override
        public void run() {
            long start = System.currentTimeMillis();
            try {
                final MsgResponse adResponse = MsgRequest.fetchMsgs("3000");
                final long elapsed = System.currentTimeMillis() - start;

                // A missing entry gives null and takes the else branch; a null response or data
                // map throws into the catch.
                final Advert advert = (Advert) adResponse.getData().get("3000");
                if(advert != null && advert.getStatus() == 0 && !cancelled){
                    // Removes the pending 5-second timeout and any other queued message 2, so from
                    // here navigation waits on markDone; that is why onLoadFailed must mark done
                    // too.
                    messageHandler.removeMessages(2);

                    final String imgUrl = advert.getImgURL();
                    final long startTime = System.currentTimeMillis();
                    // Glide and view calls run on the main thread, so the load is posted to the
                    // main looper from this background thread.
                    new Handler(StartPageActivity.this.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // thumbnail(0.1f) can deliver a low-resolution drawable before the
                            // full one, so onResourceReady may run twice; shown limits reporting,
                            // tracking and markDone to the first call.
                            glideManager.load(imgUrl).priority(Priority.HIGH).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.SOURCE).thumbnail(0.1f).into(new GlideDrawableImageViewTarget(startImageView) {
                                private boolean shown;

                                @Override
                                public void onResourceReady(final GlideDrawable resource, GlideAnimation<? super GlideDrawable> transition) {
                                    if (shown) {
                                        super.onResourceReady(resource, transition);
                                        return;
                                    }
                                    shown = true;
                                    // Starts the 3-second display window that TaskHandler
                                    // measures.
                                    adStartTime = System.currentTimeMillis();
                                    DebugLog.log("startAdTime = [" + adStartTime + "]");
                                    AdRequester.getInstance().reportShow(advert);
                                    adWrapperView.setAdData(advert, 3);

                                    long loadElapsed = System.currentTimeMillis() - startTime;
                                    // Reports fetch time and image load time separately; the else
                                    // and catch branches pass -1 where a value is unknown.
                                    AdTracker.trackAdLoad(getApplicationContext(), "3000", elapsed, advert.getImgURL(), loadElapsed);

                                    super.onResourceReady(resource, transition);
                                    // Runs after the drawable is set, so areAllDone sees the tree
                                    // finished and navigation is scheduled 3 s from adStartTime.
                                    AdTask.this.markDone(true);
                                }

                                @Override
                                public void onLoadFailed(Exception e, Drawable drawable) {
                                    super.onLoadFailed(e, drawable);
                                    AdTask.this.markDone(true);
                                }

                                @Override
                                protected void setResource(GlideDrawable resource) {
                                    view.setImageDrawable(resource);
                                }
                            });
                            startImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Reuses the skip path: skipReceiver turns this broadcast into
                                    // a click on the skip button, which sends message 2.
                                    view.getContext().sendBroadcast(new Intent("cn.branonex.SKIP_ACTION"));
                                    AdRequester.getInstance().reportClick(advert);
                                    // Saves the flag and the ad's open URL to status prefs, where
                                    // they persist after this activity is gone.
                                    CommonStatusPrefs.putBoolean(CommonStatusPrefs.statusPrefName, view.getContext(), "whether_invoke_home_page_picture_url", true);
                                    CommonStatusPrefs.putString(CommonStatusPrefs.statusPrefName, view.getContext(), "home_page_picture_advertisement_url", advert.getOpenURL());
                                }
                            });
                        }
                    });
                }else {
                    AdTracker.trackAdLoad(getApplicationContext(), "3000", elapsed, "", -1);
                }
            }catch (Exception e){
                AdTracker.trackAdLoad(getApplicationContext(), "3000", -1, "", -1);
            }
        }

        @Override
        public boolean isAsync() {
            return true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Lets the ad click's broadcast reach skipReceiver.
        registerReceiver(skipReceiver, new IntentFilter("cn.branonex.SKIP_ACTION"));
    }

    private BroadcastReceiver skipReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs the skip button's listener, so a broadcast behaves exactly like a tap.
            skipImageView.performClick();
        }
    };

    /**
     * Reads a vendor-specific extra flag by reflection and passes it to the window's
     * setExtraFlags. A missing class, field or method throws and the method returns false; true
     * means the call went through.
     */
    public boolean setStatusBarDarkMode(Window window, boolean dark) {
        if (window != null) {
            Class clazz = window.getClass();
            try {
                boolean result = false;
                int darkModeFlag = 0;
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                // Dark passes the flag as both arguments; light passes 0 with the flag as the
                // second argument.
                if (dark) {
                    //状态栏亮色且黑色字体
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    //清除黑色字体
                    extraFlagField.invoke(window, 0, darkModeFlag);
                }
                result = true;
                return result;
            } catch (Exception e) {

            }
        }
        return false;
    }

    /**
     * Drives the task tree on the main thread: message 1 means a task finished, and message 2
     * means stop and navigate now. scheduled makes message 1 schedule navigation at most once.
     */
    private static class TaskHandler extends Handler {

        /**
         * 任务队列
         */
        private Queue<BaseTask> tasks = new LinkedList<>();

        private boolean finished;

        private boolean scheduled;

        /**
         * Held weakly so queued messages do not keep a destroyed activity reachable; every use
         * checks for null and isFinishing.
         */
        private final WeakReference<StartPageActivity> activityRef;

        private boolean noNetwork;

        private boolean connected;

        private boolean slowStart;

        private long startTime;

        private long intervalMs;

        /**
         * Built in onCreate, so startTime marks roughly when the splash began and is the reference
         * for the no-ad 1.8 s rule.
         */
        public TaskHandler(StartPageActivity activity) {
            activityRef = new WeakReference<>(activity);

            int code = ScreenUtils.getVersionCode(activity);
            int startCodeFromLast = CommonStatusPrefs.getWelcomeAppCode(activity);
            connected = UserPrefs.isLoggedIn(activity);
            noNetwork = startCodeFromLast == -1;
            // A stored code of -1 means none was saved; slowStart is true when the installed
            // version code is newer than the stored one.
            slowStart = code > startCodeFromLast;

            //startCodeFromLast 获取到的是上次保存的版本号
            startTime = System.currentTimeMillis();
        }

        /**
         * 向队列添加一个task
         *
         * @param task 新增的task
         */
        public void addTask(BaseTask task) {
            tasks.add(task);
        }

        /**
         * 执行添加的所有任务
         */
        public void runTasks() {
            // 任务的顺序是按照任务队列中的顺序，先入先出
            for (BaseTask task : tasks) {
                // Async tasks get their own Thread, stored on the task so cancel can interrupt it;
                // sync tasks run inline on the caller's thread.
                if (task.isAsync()) {
                    task.thread = new Thread(task);
                    task.thread.start();
                } else {
                    task.run();
                }
            }
            // 超时后强制结束并跳转
            sendEmptyMessageDelayed(2,5000);
        }

        /**
         * 结束所有任务
         */
        public void finishTasks(Queue<BaseTask> queue) {
            // Cancels children before their parent, depth first; cancelling only sets flags or
            // interrupts threads and does not undo work already done.
            for (BaseTask task : queue) {
                if (task.getChildren() != null && task.getChildren().size() > 0) {
                    finishTasks(task.getChildren());
                }
                task.cancel();
            }
        }

        @Override
        public void handleMessage(Message message) {
            // After navigation has run, any further completion or skip message is ignored, so the
            // app navigates only once. A skip may still replace a scheduled navigation.
            if (finished) {
                return;
            }
            switch (message.what) {
                case 1:
                    // Starts the finished task's children the same way runTasks starts the
                    // top-level tasks; a task without children starts nothing.
                    BaseTask target = (BaseTask) message.obj;
                    for (BaseTask task : target.getChildren()) {
                        if (task.isAsync()) {
                            task.thread = new Thread(task);
                            task.thread.start();
                        } else {
                            task.run(); // 同步任务，直接执行
                        }
                    }
                    // Checks the whole tree, not only this message's task: after the preload
                    // finishes, its undone AdTask keeps this false.
                    if (!scheduled && areAllDone(tasks)) {
                        long time = System.currentTimeMillis();
                        DebugLog.log("time2 = [" + time + "]");
                        scheduled = true;
                        long elapsed;
                        // Without an ad, a tree done 600 ms after startTime gives a delay of 1800
                        // - 600 = 1200 ms; with an ad, markDone right after display gives an
                        // elapsed time near 0 and a delay near 3000 ms.
                        if (adStartTime == 0){
                            intervalMs = 1800;
                            elapsed = System.currentTimeMillis() - startTime;
                        }else {
                            intervalMs = 3000; //广告展示特殊处理，展示总时长为3秒
                            elapsed = System.currentTimeMillis() - adStartTime;
                        }
                        DebugLog.log("interval = [" + elapsed + "]");
                        if (elapsed > intervalMs) { //如果已超过展示时长，立即跳转
                            StartPageActivity startPageActivity = activityRef.get();
                            if (startPageActivity != null && !startPageActivity.isFinishing()) {
                                post(startPageActivity.navigateTask);
                            }
                        } else { //否则等待余下的时间后跳转
                            StartPageActivity startPageActivity = activityRef.get();
                            if (startPageActivity != null && !startPageActivity.isFinishing()) {
                                postDelayed(startPageActivity.navigateTask, intervalMs - elapsed);
                            }
                        }
                    }
                    break;
                case 2:
                    // Clears the timeout and any navigation already scheduled by message 1, so
                    // only the post below runs.
                    removeCallbacksAndMessages(null);
                    // An AdTask cancelled before it checks cancelled will not show its ad.
                    finishTasks(tasks);
                    StartPageActivity startPageActivity = activityRef.get();
                    if (startPageActivity != null && !startPageActivity.isFinishing()) {
                        post(startPageActivity.navigateTask);
                    }

                    break;
            }
        }

        /**
         * 检查所有任务是否完成（递归检查）
         *
         * @return 是否所有任务都已完成
         */
        private boolean areAllDone(Queue<BaseTask> tasks) {
            // An empty queue counts as done; a done task with children counts only if its subtree
            // is done, checked recursively, and the first undone task ends the scan.
            boolean completed = true;
            for (BaseTask task : tasks) {
                if (task.isDone()) {
                    if (task.getChildren() != null && task.getChildren().size() > 0) {
                        // 有已完成任务，且该任务有子任务队列，则检查子任务队列
                        completed = areAllDone(task.getChildren());
                        if (!completed) {
                            break;
                        }
                    }
                } else {
                    // 有任一未完成任务，则置为未完成，停止检查。
                    completed = false;
                    break;
                }
            }
            return completed;
        }

    }

    /**
     * Chooses the next screen from the stored welcome code: -1 opens the help page, a stored code
     * lower than the installed version code also opens it, and otherwise the main screen opens.
     * For example, stored 12 with installed 13 opens help, and 13 with 13 opens main.
     */
    private class NavigateRunnable implements Runnable{

        @Override
        public void run() {

            messageHandler.finished = true;

            int code = ScreenUtils.getVersionCode(StartPageActivity.this);
            int startCodeFromLast = CommonStatusPrefs.getWelcomeAppCode(StartPageActivity.this);
            boolean firstLaunch = (startCodeFromLast == -1);
            boolean slowLaunch = (code > startCodeFromLast);
            if (firstLaunch) {
                AppHelpActivity.start(StartPageActivity.this);

            } else if (slowLaunch) {
                openHelpPage();
            } else {
                EventLogger.logEvent(StartPageActivity.this, "101_splash", "进入app");
                // Go into app
                Intent intent = new Intent(StartPageActivity.this, MainActivity.class);
                startActivity(intent);
            }
            // The no-network toast appears after whichever screen was started.
            if (NetworkUtils.isNoNetwork(StartPageActivity.this)){
                Toast.makeText(StartPageActivity.this, "没有可用网络，请确认已连接网络！", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void openHelpPage() {
        AppHelpActivity.start(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the timeout and any pending navigation so nothing opens a screen after the
        // activity is destroyed.
        messageHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The position reports need no answer (Retrofit takes no null callback).
     */
    private static final Callback IGNORE_RESULT = new Callback() {
        @Override
        public void onResponse(Call call, Response response) {
        }

        @Override
        public void onFailure(Call call, Throwable t) {
        }
    };

    /**
     * Compares each fix with the coordinates saved before this launch. The first fix whose
     * distance is unknown or over 100 m is reported, to the community service only for a logged-in
     * user and to the push service always. reported belongs to the instance, and each onCreate
     * creates a fresh one.
     */
    private static class LocationCallback implements LocationHelper.LocationCallback {

        private Context context;
        private String lat;
        private String lng;
        boolean reported = false;

        LocationCallback(Context context, String lat, String lng) {
            this.context = context;
            this.lat = lat;
            this.lng = lng;
        }

        @Override
        public void onLocationSuccess(AMapLocation aMapLocation) {
            double distance = LocationHelper.getInstance(context).getDistance(LocationHelper.CoordType.GCJ, lat, lng);
            if (!reported && (distance == -1 || distance > 100)) {  //距离未知或与上次位置相距超过100米
                reported = true; //每次只上报一次
                if (UserPrefs.isLoggedIn(context)) {
                    ApiFactory.create(CommunityApi.class).updatePosition(aMapLocation.getLatitude(), aMapLocation.getLongitude(), aMapLocation.getProvince(),
                            aMapLocation.getCity(), aMapLocation.getDistrict(), aMapLocation.getAddress()).enqueue(IGNORE_RESULT);
                }
                // Sent whether or not the user is logged in, with the push registration id and the
                // fix's city code.
                ApiFactory.create(PushApi.class).updateLocation(PushUtils.getRegistrationId2(context), "GAODE", aMapLocation.getCityCode()).enqueue(IGNORE_RESULT);
            }
        }

        @Override
        public void onLocationFailed() {
        }

    }
}
