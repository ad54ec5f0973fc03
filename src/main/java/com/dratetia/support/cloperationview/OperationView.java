/*
 * Displays an icon as a view that starts hidden. Given an icon id from XML or setIconId, it waits
 * 500 ms, fetches the icon and acts only on a code 1 response of type "1". It then sizes itself to
 * defaultWidth, takes its height from the aspect ratio encoded in the URL, and loads the bitmap
 * with Glide. Once the bitmap is ready it becomes visible and clickable. Taps go to the listener
 * if one is set, otherwise to a class named by the provider attribute, which is instantiated and
 * called through reflection. pause cancels the request and resume fetches again, while detaching
 * cancels both the request and any pending delayed load.
 */
package com.dratetia.support.cloperationview;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dratetia.support.network.ApiFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class OperationView extends ImageView {
    private Context context;
    /**
     * From the default_width attribute, falling back to 50dp in pixels.
     */
    private int defaultWidth;

    /**
     * Class name from XML; it needs a public no-arg constructor and a handleClick(Context, String,
     * String) declared in the class itself.
     */
    private String provider;
    private OperationClickListener clickListener;
    /**
     * Set by pause; resume acts only while it is true.
     */
    private boolean paused;
    private Call<IconResponse> adCall;
    private Handler handler;

    private String iconId;
    /**
     * Set from the last matching response; while null, taps do nothing.
     */
    private String link;

    public OperationView(Context context) {
        this(context, null);
    }

    public OperationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OperationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Hidden until a bitmap arrives, so no space is taken when there is nothing to show.
        setVisibility(GONE);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable
                .ClOperationView_AdView, defStyleAttr, 0);
        defaultWidth = a.getDimensionPixelSize(R.styleable
                        .ClOperationView_AdView_cloperationview_default_width,
                com.dratetia.support.utils.display.DensityUtils.dpToPx(50.0F));

        provider = a.getString(R.styleable.ClOperationView_AdView_cloperationview_provider);
        iconId = a.getString(R.styleable.ClOperationView_AdView_cloperationview_icon_id);

        // Must be created before setIconId below, because scheduleLoad posts to it.
        handler = new Handler(Looper.getMainLooper());

        if (!TextUtils.isEmpty(iconId)) {
            setIconId(iconId);
        }

        a.recycle();
    }

    public void setIconId(String iconId) {
        this.iconId = iconId;
        // Loads only while not visible, so a new id set after the icon is shown is stored but not
        // loaded. Each call made while hidden posts another delayed fetch.
        if (!TextUtils.isEmpty(iconId) && getVisibility() != VISIBLE) {
            // this will setVisible.
            scheduleLoad();
        }
    }

    private void scheduleLoad() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadIcon();
            }
        }, 500);
    }

    private void loadIcon() {
        // Each load replaces adCall, so pause and detach cancel only the latest request.
        adCall = ApiFactory.create(EntranceIconService.class).fetchIcon(iconId);
        adCall.enqueue(new Callback<IconResponse>() {
            @Override
            public void onResponse(Call<IconResponse> call, Response<IconResponse> response) {
                IconResponse iconResponse = response.body();
                if (iconResponse != null && iconResponse.getCode() == 1 && iconResponse.getData
                        () != null &&
                        TextUtils.equals(iconResponse.getData().getType(), "1")) {
                    link = iconResponse.getData().getLink();
                    loadImage(iconResponse.getData().getUrl());
                }
            }

            @Override
            public void onFailure(Call<IconResponse> call, Throwable t) {

            }
        });
    }

    private void loadImage(String imageUrl) {
        ImageSize size = ImageSizeParser.parse(imageUrl);
        // Example: defaultWidth 150 px and "..._200_100.png" give height 150*100/200 = 75. With no
        // size found, 0f/0 is NaN and the cast yields 0.
        int height = (int) ((float) defaultWidth * size.height / size.width);

        // The view must already have layout params, meaning it has been added to a parent, when
        // the response arrives.
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = defaultWidth;
        // Height 0 means no usable size, so the existing height is kept.
        if (height != 0) {
            lp.height = height;
        }
        setLayoutParams(lp);

        if (context != null) {
            // Using the application context ties the Glide request to the application lifecycle
            // rather than the hosting activity.
            Glide.with(context.getApplicationContext())
                    .load(imageUrl)
                    .asBitmap()
                    .into(imageTarget);
        }
    }

    /**
     * A single reused target, so a newer load into it replaces an earlier one.
     */
    private SimpleTarget<Bitmap> imageTarget = new SimpleTarget<Bitmap>() {
        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            super.onLoadFailed(e, errorDrawable);
            // A failed image hides the view again.
            setVisibility(GONE);
        }

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            setImageBitmap(resource);
            setVisibility(VISIBLE);
            // Replaced on every successful load; the link is read at tap time, so it follows the
            // latest response.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener takes priority; the provider is used only when no listener is
                    // set.
                    if (link != null) {
                        if (clickListener != null) {
                            clickListener.handleClick(context, link, iconId);
                        } else if (provider != null) {
                            try {
                                Class<?> clazz = Class.forName(provider);
                                // A new provider instance is created on every tap.
                                Object obj = clazz.getConstructor().newInstance();
                                // getDeclaredMethod sees only methods declared in that class, not
                                // inherited ones. Because accessibility is not changed, a
                                // non-public method fails in invoke with IllegalAccessException.
                                Method m = clazz.getDeclaredMethod("handleClick", Context.class,
                                        String.class, String.class);
                                m.invoke(obj, context, link, iconId);
                            } catch (ClassNotFoundException e) {
                                // Each reflection failure is printed and swallowed, so the tap has
                                // no effect.
                                e.printStackTrace();
                            } catch (NoSuchMethodException e) {
                                e.printStackTrace();
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (InstantiationException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
            });
        }
    };

    /**
     * 设置点击的回调. 如果设置了回调就不会通过反射调用设置的provider中的方法.
     * 如果 clickListener 为空, 则回调会落到 provider 中去.
     *
     * @param clickListener 点击响应回调{@link OperationClickListener}
     */
    public void setProvider(OperationClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (adCall != null) {
            adCall.cancel();
        }
        // Removes a pending delayed load so that loadIcon does not run after detachment.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 若之前调用过 pause, 重新加载图标
     */
    public void resume() {
        if (paused) {
            // Reloads only if the view is still not visible, because setIconId checks visibility.
            setIconId(iconId);
            paused = false;
        }
    }

    /**
     * 取消正在进行的请求, 下次 resume 时重新加载
     */
    public void pause() {
        if (adCall != null) {
            adCall.cancel();
        }
        // A delayed load already posted before pause is not removed and can still fetch.
        paused = true;
    }
}
