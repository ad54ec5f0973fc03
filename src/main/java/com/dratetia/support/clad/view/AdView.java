/*
 * Base frame for ad slots. It holds the slot ids, asks AdRequester for ads, and reacts to
 * AdLoadEvent posts on the main thread through EventBus, reading results back from the requester's
 * cache. Lifecycle calls (attach, onStart, onStop, onDestroy) move the state field. An
 * AdOnScreenDetector reports visibility, which starts or stops a 200 ms repeating timer task and
 * gates impression reports. Subclasses fill in hooks such as onAdListChanged, onAdDataUpdated,
 * getCurrentAd, onSingleAd, onMultipleAds and the timer task. Attach-time and forced loads do
 * nothing until setIds supplies ids.
 */
package com.dratetia.support.clad.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.dratetia.support.clad.AdManager;
import com.dratetia.support.clad.event.AdLoadEvent;
import com.dratetia.support.clad.util.AdTextUtils;
import com.dratetia.support.clad.util.AdTimer;
import com.dratetia.support.clad.model.Advert;
import com.dratetia.support.clad.net.AdRequester;
import com.dratetia.support.common.utils.DebugLog;

import java.util.List;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdView extends FrameLayout implements AdOnScreenDetector.OnScreenListener, AdConstants {


    /**
     * Height-to-width ratio applied in onMeasure; 0 leaves normal measuring.
     */
    protected float scale;

    // -1: 已销毁, 1: 已启动, 2: 已停止
    int state;

    boolean attachReqSent;  // attach时是否已请求广告
    /**
     * Set when the last matching list load failed; onStop uses it to decide on a reload.
     */
    boolean needReloadOnResume;

    /**
     * Ids of the latest mode 1 request; onEvent matches mode 1 replies against it.
     */
    String pendingRequestId;
    // 0: 回调 onAdListChanged, 1: 回调 onAdDataUpdated
    int loadMode;
    /**
     * Time in milliseconds of the last matching mode 0 reply; 0 means none yet.
     */
    long lastLoadTime;


    /**
     * Raw slot ids are used for cache lookups, while joinedIds is the comma-joined request key.
     */
    String[] ids;
    String joinedIds;
    boolean needReqOnAttach = true;

    /**
     * startShowing cancels the previous task before scheduling another, so at most one display
     * task runs at a time.
     */
    AdTimer timer = new AdTimer();
    AdTimerTask timerTask;

    String logTag = getClass().getSimpleName() + ": ";
    AdStatusListener statusListener;

    /**
     * Written only by setFixHeights, and only when no detector exists.
     */
    int topFixHeight;
    int bottomFixHeight;
    AdOnScreenDetector onScreenDetector;

    public AdView(Context context) {
        super(context);
        init();
    }

    public AdView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    private void init() {
        // Creates the detector, which registers itself for scroll changes, and makes this view its
        // listener.
        onScreenDetector = getAdOnScreenImpl();
        onScreenDetector.setListener(this);
        onScreenDetector.topFixHeight = topFixHeight;
        onScreenDetector.bottomFixHeight = bottomFixHeight;
        // Undone in onDestroy; until then the bus holds a reference to this view.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A destroyed view (-1) stays destroyed; any other state counts as started once the view
        // is attached.
        if (state != -1) {
            state = 1;
        }
        // attachReqSent limits this to one request per view, so reattaching does not reload.
        if (needReqOnAttach) {
            requestAdsOnAttach();
        }
        getAdOnScreenImpl().checkOnScreen();

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Layout can move the view without a scroll event, so a visible view that is off screen
        // gets its stored position cleared and is checked again.
        if (!getAdOnScreenImpl().isOnScreen && getVisibility() == View.VISIBLE) {
            getAdOnScreenImpl().reset();
            getAdOnScreenImpl().checkOnScreen();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Hiding clears the detector's position and state, so a later show re-evaluates from
        // scratch.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            getAdOnScreenImpl().reset();
            getAdOnScreenImpl().checkOnScreen();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the position before stopping lets a later attach re-evaluate visibility.
        getAdOnScreenImpl().reset();
        stopShowing();
    }

    public AdOnScreenDetector getAdOnScreenImpl() {
        // Creates the detector lazily; init calls this first, so later calls return the same
        // instance.
        if (onScreenDetector == null) {
            onScreenDetector = new AdOnScreenDetector(this);
        }
        return onScreenDetector;
    }

    void requestAdsOnAttach() {
        if (!TextUtils.isEmpty(joinedIds) && !attachReqSent) {
            loadAds(joinedIds, true, 0);
            attachReqSent = true;
        }
    }

    /**
     * Uses mode 1, so the reply goes to onAdDataUpdated instead of onAdListChanged.
     */
    public void forceRefresh() {
        if (!TextUtils.isEmpty(joinedIds)) {
            pendingRequestId = joinedIds;
            loadAds(joinedIds, true, 1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AdLoadEvent event) {
        // Ignored after onDestroy. Mode 0 needs the event ids to equal joinedIds exactly; for
        // example, ids {"3","4"} match only an event for "3,4".
        if (state >= 0) {
            if (loadMode == 0 && joinedIds != null && joinedIds.equals(event.requestIds)) {
                // A failed load leaves needReloadOnResume set, and a later successful one clears
                // it.
                needReloadOnResume = !event.success;
                lastLoadTime = System.currentTimeMillis();
                List<Advert> models = AdRequester.getInstance().getAdsFromCache(ids);
                if (models != null && models.size() > 0) {
                    if (statusListener != null) {
                        statusListener.onAdsReady();
                    }
                } else {
                    if (statusListener != null) {
                        statusListener.onAdsEmpty();
                    }
                }
                // The hook runs even with a null or empty list, so subclasses can hide themselves.
                onAdListChanged(models);
            } else if (loadMode == 1 && event.requestIds != null && event.requestIds.equals(pendingRequestId)) {
                onAdDataUpdated();
            }
        }
    }

    public void loadAds(String joinedIds, boolean checkExpire, int loadMode) {
        if (!TextUtils.isEmpty(joinedIds)) {
            this.loadMode = loadMode;
            boolean checkExpire1 = checkExpire;
            // With exactly one cached ad in mode 1, expiry is always checked, whatever the caller
            // passed.
            if (getAdCount() == 1 && this.loadMode == 1) {
                checkExpire1 = true;
            }
            AdRequester.getInstance().sendMsgAsync(joinedIds, checkExpire1);
        }
    }

    public Advert getCurrentAd() {
        // Subclasses override this to give the ad being shown; the base has none.
        return null;
    }

    public Advert getAdById(String id) {
        return AdRequester.getInstance().getAdFromCache(id);
    }

    public void cacheAd(Advert advert) {
        // Reports the click to AdRequester; reportAdClick tracks it separately through AdManager.
        AdRequester.getInstance().reportClick(advert);
    }

    public void trackAdEvent(View v, Advert advert) {
        AdManager.getInstance().onAdClick(v, advert);
    }

    public void reportAdClick(Advert advert) {
        trackAdEvent(this, advert);
    }

    public void reportImpression(Advert advert) {
        // Only a started view (state 1) that is visible and on screen reports; otherwise the
        // impression is dropped.
        if (state == 1 && getVisibility() == VISIBLE && getAdOnScreenImpl().isOnScreen) {
            AdRequester.getInstance().reportShow(advert);
        }
    }

    /**
     * A single id is kept as given. With several, ids whose parseId is negative are dropped and
     * the rest are joined with commas; for example, {"5","7"} gives "5,7". The ids field keeps
     * every entry for cache reads.
     */
    public void setIds(String... ids) {
        this.ids = ids;
        if (ids != null) {
            if (ids.length == 1) {
                joinedIds = ids[0];
            } else {
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < ids.length; i++) {
                    if (AdTextUtils.parseId(ids[i]) >= 0) {
                        buffer.append(ids[i]);
                        if (i != ids.length - 1) {
                            buffer.append(',');
                        }
                    }
                }
                joinedIds = buffer.toString();
            }
        }
    }

    public void setScale(float scale) {
        // Non-positive values are ignored, so once set, the scale can only be changed to another
        // positive value.
        if (scale > 0) {
            this.scale = scale;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // After normal measuring, the height is forced to width times scale and the children are
        // measured again with exact specs. For example, width 1080 and scale 0.5 give height 540.
        if (scale > 0) {
            int width = getMeasuredWidth();
            if (width > 0) {
                int newHeight = (int) (width * scale);
                setMeasuredDimension(width, newHeight);
                int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                int heightSpec = MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY);
                measureChildren(widthSpec, heightSpec);
            }

        }
    }

    protected void onAdDataUpdated() {
    }

    public void startShowing() {
        // When called from onAdVisible, this nested check does nothing because the position is
        // already stored. Nothing below runs unless the view is on screen and the state allows
        // loading.
        getAdOnScreenImpl().checkOnScreen();
        if (getAdOnScreenImpl().isOnScreen && canLoad()) {
            if (getAdCount() > 0) {
                // Cancelling first keeps a single task ticking; the first run comes at once, then
                // one every 200 ms.
                if (timerTask != null && !timerTask.isCancelled()) {
                    timerTask.cancel();
                }
                timerTask = createTimerTask();
                timer.scheduleAtFixedRate(timerTask, 0L, 200L);
            }

            reportImpression(getCurrentAd());
            // Zero or one ad both take the single-ad hook.
            if (getAdCount() > 1) {
                onMultipleAds();
            } else {
                onSingleAd();
            }
        }
    }

    public void stopShowing() {
        if (timerTask != null && !timerTask.isCancelled()) {
            timerTask.cancel();
        }
        // Ends in the single-ad hook whether or not a task was running.
        onSingleAd();
    }

    public void onMultipleAds() {

    }

    public void onSingleAd() {

    }

    public int getAdCount() {
        // Reads the cache each time; a null list counts as zero.
        List<Advert> data = AdRequester.getInstance().getAdsFromCache(ids);
        return data != null ? data.size() : 0;
    }

    @Override
    public void onAdVisible() {
        startShowing();
    }

    @Override
    public void onAdHidden() {
        stopShowing();
    }

    public void setFixHeights(int top, int bottom) {
        // Writes straight into the detector once it exists; since init always creates one, the
        // local fields only matter before that.
        if (onScreenDetector != null) {
            onScreenDetector.topFixHeight = top;
            onScreenDetector.bottomFixHeight = bottom;
        } else {
            topFixHeight = top;
            bottomFixHeight = bottom;
        }
    }

    public void onStart() {
        DebugLog.log("method = onStart");
        // A destroyed view ignores this. Otherwise it sends the attach-time request if that is
        // still pending, and it restarts showing only when coming back from stopped (2).
        if (state != -1) {
            if (needReqOnAttach) {
                requestAdsOnAttach();
            }
            if (state == 2) {
                state = 1;
                startShowing();
            }
            state = 1;
        }
    }

    public void onStop() {
        if (state == -1) {
            stopShowing();
        } else {
            state = 2;
            stopShowing();
            // A reload is scheduled only when the last list load is older than the configured
            // cl_msg_empty_pull_time, the cache is empty and that load failed; it runs 200 ms
            // later in mode 0.
            boolean needAutoRefresh = lastLoadTime > 0 && System.currentTimeMillis() - lastLoadTime > AdManager.getInstance()
                    .getConfigLong("cl_msg_empty_pull_time");
            if (needAutoRefresh && hasNoAds() && needReloadOnResume) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadAds(joinedIds, true, 0);
                    }
                }, 200);
            }

        }
    }

    private boolean hasNoAds() {
        List<Advert> models = AdRequester.getInstance().getAdsFromCache(ids);
        if (models == null || models.size() == 0) {
            return true;
        }
        return false;
    }

    boolean canLoad() {
        // State 0 is the initial value, before any attach or onStart.
        return state == 1 || state == 0;
    }

    public void onDestroy() {
        // Marks the view destroyed, which blocks event handling and onStart. It then cancels the
        // timer, drops cached ads for these ids, and detaches the detector and the event bus
        // subscription.
        state = -1;
        if (timer != null) {
            timer.cancel();
        }
        if (ids != null) {
            for (String id : ids) {
                AdRequester.getInstance().removeCache(id);
            }
        }
        getViewTreeObserver().removeOnScrollChangedListener(onScreenDetector);
        EventBus.getDefault().unregister(this);
    }

    public void setNeedAttachWindowReqAd(boolean needReqOnAttach) {
        this.needReqOnAttach = needReqOnAttach;
    }

    public void onAdListChanged(List<Advert> source) {

    }

    public interface AdStatusListener {
        void onAdsReady();

        void onAdsEmpty();
    }

    public void setAdStatuListener(AdStatusListener statusListener) {
        this.statusListener = statusListener;
    }


    /**
     * cancelled holds the result of TimerTask.cancel, which is true only if the task still had
     * runs pending; a task that was never scheduled reports false.
     */
    abstract class AdTimerTask extends TimerTask {
        boolean cancelled;

        @Override
        public boolean cancel() {
            cancelled = super.cancel();
            return cancelled;
        }

        public boolean isCancelled() {
            return cancelled;
        }
    }

    /**
     * Each tick adds the 200 ms timer period to the current ad's show time until isTimeEnough
     * holds. When the view is active, it calls onRefreshing and, if the ad needs a request, loads
     * in mode 1 for the ad's zone plus the uncached ids.
     */
    class DefaultAdTimerTask extends AdTimerTask {
        @Override
        public void run() {
            Advert adModel = getCurrentAd();
            if (null != adModel) {
                int zoneid = adModel.getZoneid();
                if (!adModel.isTimeEnough()) {
                    adModel.addShowTime(200);
                }
                if (isActive()) {
                    onRefreshing();
                    if (adModel.isNeedReqAd()) {
                        pendingRequestId = buildRequestIds(String.valueOf(zoneid));
                        loadAds(pendingRequestId, true, 1);
                    }
                }
            }
        }
    }

    String buildRequestIds(String newId) {
        // Starts with each configured id that has no cached ad and a positive parseId, each
        // followed by a comma, then appends newId. For example, ids {"101","102"} with only 101
        // cached and newId "101" give "102,101". ids must already be set.
        String camIds = "";
        for (int i = 0; i < ids.length; i++) {
            Advert adModel = getAdById(ids[i]);
            int adInstance = AdTextUtils.parseId(ids[i]);
            if (adModel == null && adInstance > 0) {
                camIds += ids[i] + ",";
            }
        }
        return camIds + newId;
    }

    public AdTimerTask createTimerTask() {
        return new DefaultAdTimerTask();
    }

    public boolean isActive() {
        // The base is always active, so the default task requests whenever the ad needs it;
        // subclasses can gate this together with onRefreshing.
        return true;
    }

    public void onRefreshing() {

    }

}
