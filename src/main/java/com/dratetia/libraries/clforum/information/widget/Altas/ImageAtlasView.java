/*
 * Full-screen image gallery built on a ViewPager of atlas pages. For each gesture,
 * dispatchTouchEvent decides where touches go: horizontal swipes, pinches and multi-finger touches
 * go to the pager; vertical swipes on an unzoomed page go to the DismissTouchHandler; and a zoomed
 * page gets normal child dispatch. The dismiss handler reports drag progress, which fades the
 * background and is also passed to the presenter, and a completed dismiss finishes the hosting
 * Activity. bindData must be called to connect the InformationPresenter, which is then told the
 * current page, single taps and caption messages.
 */
package com.dratetia.libraries.clforum.information.widget.Altas;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.information.presenter.InformationPresenter;
import com.dratetia.libraries.clforum.information.mvp.view.MessageCallback;
import com.dratetia.libraries.clforum.model.ad.AtlasModel;

/**
 * 图集View
 */
public class ImageAtlasView extends RelativeLayout implements ViewPager.OnPageChangeListener, View.OnClickListener, MessageCallback, AtlasCallback, DismissTouchHandler.DismissListener {

    private ViewGroup rootLayout;
    private View backgroundView;
    private MultiTouchViewPager viewPager;

    private AtlasPagerAdapter pagerAdapter;

    private ScaleGestureDetector scaleDetector;
    private SwipeDetector swipeDetector;
    private DismissTouchHandler dismissHandler;
    private GestureDetectorCompat gestureDetector;

    /**
     * The direction the swipe detector picked for the current gesture. It stays null until a
     * direction is detected and is reset on each ACTION_DOWN.
     */
    private SwipeDetector.SwipeDirection swipeDirection;

    private int sendHeight;
    /**
     * Set once a gesture involves scaling or more than one pointer, so a later vertical movement
     * in the same gesture can't start a dismiss.
     */
    private boolean multiTouch;
    private boolean tapPending;
    private InformationPresenter pageListener;
    private Context context;

    public ImageAtlasView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public ImageAtlasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public ImageAtlasView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    public void setSendHeight(int sendHeight) {
        this.sendHeight = sendHeight;
    }

    public void initViews() {
        inflate(getContext(), R.layout.clforum_widget_information_altas, this);
        setupViews();
    }

    private void setupViews() {
        backgroundView = findViewById(R.id.backgroundView);
        rootLayout = (ViewGroup) findViewById(R.id.rlRoot);

        // The handler receives the dismissView and this view as its callback. It is also
        // rootLayout's touch listener, and dispatchTouchEvent feeds it directly as well.
        dismissHandler = new DismissTouchHandler(findViewById(R.id.dismissView), this, this);
        rootLayout.setOnTouchListener(dismissHandler);

        viewPager = (MultiTouchViewPager) findViewById(R.id.viewPager);
        pagerAdapter = new AtlasPagerAdapter(context, sendHeight);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener());
        gestureDetector = new GestureDetectorCompat(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Taps while the pager is moving are ignored. Returning false leaves the event
                // unconsumed.
                if (viewPager.isIdle()) {
                    onSingleTap(e, tapPending);
                }

                return false;
            }
        });

        swipeDetector = new SwipeDetector(context) {
            @Override
            public void onSwipe(SwipeDirection direction) {
                swipeDirection = direction;
            }
        };
    }

    /**
     * The presenter gets this view and is told page 0 is showing before the adapter receives the
     * data, so its state starts at the first image.
     */
    public void bindData(InformationPresenter presenter, AtlasModel.AtlasData data) {
        pageListener = presenter;
        if (pageListener != null) {
            pageListener.setView(this);
            pageListener.showImage(0);
        }
        pagerAdapter.setData(data, pageListener);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = true;
        // Long press is re-enabled at the start of every event, and only a vertical dismiss drag
        // turns it off again for that event.
        pagerAdapter.setLongPressDisabled(false);

        handleTouch(event);

        // Scaling or more than one pointer sends the event to the pager, but only while no swipe
        // direction has been fixed. Once a direction is known, the gesture stays on its swipe
        // path.
        if (swipeDirection == null &&
                (scaleDetector.isInProgress() || event.getPointerCount() > 1)) {
            multiTouch = true;
            handled = viewPager.dispatchTouchEvent(event);

        } else {
            // On a zoomed page the swipe detector is skipped and super dispatch lets the page's
            // own views handle the touch.
            if (!pagerAdapter.isZoomedAt(viewPager.getCurrentItem())) {
                swipeDetector.handleTouch(event);
                // Until the swipe detector picks a direction, move events are reported as handled
                // without reaching the pager or the dismiss handler.
                if (swipeDirection != null) {

                    switch (swipeDirection) {
                        case UP:
                        case DOWN:

                            // A vertical drag starts a dismiss only if the gesture was never
                            // multi-touch and the pager is idle.
                            if (!multiTouch && viewPager.isIdle()) {
                                pagerAdapter.setLongPressDisabled(true);
                                handled = dismissHandler.onTouch(rootLayout, event);
                            }

                            break;

                        case LEFT:
                        case RIGHT:
                            handled = viewPager.dispatchTouchEvent(event);
                            break;
                    }

                }

            } else {
                handled = super.dispatchTouchEvent(event);
            }
        }

        return handled;
    }

    private void handleTouch(MotionEvent event) {
        if ((event.getAction() == MotionEvent.ACTION_UP)) {
            onTouchUp(event);
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            onTouchDown(event);
        }

        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
    }

    /**
     * Each new gesture clears the direction and multi-touch flags. ACTION_DOWN goes to both the
     * pager and the dismiss handler, so whichever takes over later has seen the gesture start.
     */
    private void onTouchDown(MotionEvent event) {
        swipeDirection = null;
        multiTouch = false;

        viewPager.dispatchTouchEvent(event);
        dismissHandler.onTouch(rootLayout, event);

        tapPending = shouldInterceptTap(event);
    }

    /**
     * ACTION_UP also goes to both, so each can end its own drag state whichever one was receiving
     * the moves.
     */
    private void onTouchUp(MotionEvent event) {
        dismissHandler.onTouch(rootLayout, event);
        viewPager.dispatchTouchEvent(event);

        tapPending = shouldInterceptTap(event);
    }

    private boolean shouldInterceptTap(MotionEvent event) {
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the presenter in step with the index of the visible page.
        if (pageListener != null) {
            pageListener.showImage(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @Override
    public void onClick(View v) {

    }

    private void onSingleTap(MotionEvent e, boolean tapPending) {
        if (!tapPending && pageListener != null) {
            pageListener.showContent();
        }
    }


    @Override
    public void onSwipeDismiss() {
        ((Activity) context).finish();
    }

    @Override
    public void onDrag(float alpha, int maxAlpha) {
        // Maps the drag offset to a background opacity that falls by one unit for every 4 *
        // maxAlpha of movement. For example, an offset of 510 with maxAlpha 255 gives 1 - 510 /
        // 1020 = 0.5. That value is below 0.8, so the progress sent to the presenter is 0.
        alpha = 1.0f - 1.0f / maxAlpha / 4f * Math.abs(alpha);
        backgroundView.setAlpha(alpha);
        float scrollProgress = alpha == 1 ? 1 : alpha < 0.8 ? 0 : alpha / 10;
        if (pageListener != null) {
            pageListener.setScrollProgress(scrollProgress);
        }
    }

    @Override
    public void onMessage(String message) {
        //可以获取message展示图片描述
        pageListener.showTitle(message);
    }
}
