/*
 * Shows the square product picture with three overlays: an item-count badge, a colored text mark,
 * and an activity image loaded from a URL. Every constructor calls initViews, which inflates the
 * layout and looks up the overlays. Callers such as ChepingouView then set each overlay through
 * the setters. Pictures are requested at 320x320 through ImageUrlBuilder, with a default goods
 * drawable as placeholder. The color setters accept either ints or color strings and fall back to
 * defaults when a string fails to parse.
 */
package com.dratetia.libraries.clwelfare.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dratetia.libraries.clwelfare.R;
import com.dratetia.libraries.clwelfare.utils.ImageSize;
import com.dratetia.support.image.ImageLoader;
import com.dratetia.libraries.clwelfare.utils.image.ImageUrlBuilder;
import com.dratetia.support.common.utils.DipUtils;

public class GoodsView extends RelativeLayout {

    private View itemView;

    private ImageView picView;
    private ImageView activityMarkView;
    private TextView countView;
    private TextView markView;

    public GoodsView(Context context) {
        super(context);
        initViews();
    }

    public GoodsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GoodsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GoodsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    public ImageView getIvItemPic() {
        return picView;
    }

    private void initViews() {
        itemView = LayoutInflater.from(getContext()).inflate(R.layout.clwelfare_widget_goods_view, this, true);
        picView = (ImageView) itemView.findViewById(R.id.clwelfare_chepingou_item_pic);
        countView = (TextView) itemView.findViewById(R.id.clwelfare_chepingou_item_count);
        markView = (TextView) itemView.findViewById(R.id.clwelfare_chepingou_item_mark);
        activityMarkView = (ImageView) itemView.findViewById(R.id.clwelfare_chepingou_item_activity_mark);
    }

    /**
     * Both load methods build the same 320x320 URL; they differ only in passing a Context or a
     * Fragment to ImageLoader.
     */
    public void loadImage(Context context, String url) {
        ImageLoader.load(context, ImageUrlBuilder.build(new ImageSize(320, 320)
                , url, 0), picView, R.drawable.clwelfare_icon_default_goods);
    }

    public void loadImageFromFragment(Fragment fragment, String url) {
        ImageLoader.load(fragment, ImageUrlBuilder.build(new ImageSize(320, 320)
                , url, 0), picView, R.drawable.clwelfare_icon_default_goods);
    }

    /**
     * Null or empty text hides the badge instead of showing an empty one.
     */
    public void setItemCountText(String text) {
        if (!TextUtils.isEmpty(text)) {
            setItemCountVisiable(true);
            countView.setText(text);
        } else {
            setItemCountVisiable(false);
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so a hidden badge or mark still takes its space in the
     * layout.
     */
    public void setItemCountVisiable(boolean visiable) {
        countView.setVisibility(visiable ? VISIBLE : INVISIBLE);
    }

    public void setItemMarkVisiable(boolean visiable) {
        markView.setVisibility(visiable ? VISIBLE : INVISIBLE);
    }

    public void setItemMarkTextColor(int markTextColor) {
        markView.setTextColor(markTextColor);
    }

    /**
     * Color.parseColor throws on null or an unknown format, and any exception leaves white; e.g.
     * "#FF0000" and "red" both give red, while "abc" gives white.
     */
    public void setItemMarkTextColor(String markTextColorString) {
        int markTextColorInt = Color.WHITE;
        try {
            markTextColorInt = Color.parseColor(markTextColorString);
        } catch (Exception e) {
        }
        setItemMarkTextColor(markTextColorInt);
    }

    public void setItemMarkTextBg(int bgColor) {
        // Each call builds a new rounded rectangle with 2 dp corners, filled with bgColor.
        int radius = DipUtils.dipToPx(2f);
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(bgColor);
        gd.setCornerRadius(radius);
        markView.setBackgroundDrawable(gd);
    }

    public void setItemMarkTextBg(String bgColorString) {
        // The default is the clwelfare_pink_front resource color, which is kept when the string
        // fails to parse.
        int bgColor = getContext().getResources().getColor(R.color.clwelfare_pink_front);
        try {
            bgColor = Color.parseColor(bgColorString);
        } catch (Exception e) {
        }
        setItemMarkTextBg(bgColor);
    }

    /**
     * Empty text hides the mark but leaves its previous text in place.
     */
    public void setItemMarkText(String markText) {
        if (!TextUtils.isEmpty(markText)) {
            markView.setText(markText);
            setItemMarkVisiable(true);
        } else {
            setItemMarkVisiable(false);
        }
    }

    /**
     * The image is fetched as a bitmap. The mark becomes visible only when loading succeeds; a
     * failure hides it and sets a flat grey drawable. An empty url hides the mark at once.
     */
    public void setActivityMark(String url) {
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.loadBitmap(getContext(), url, new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    activityMarkView.setVisibility(VISIBLE);
                    activityMarkView.setImageBitmap(resource);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    activityMarkView.setVisibility(GONE);
                    activityMarkView.setImageDrawable(new ColorDrawable(0xffe9e9e9));
                }
            });
        } else {
            activityMarkView.setVisibility(GONE);
        }
    }
}
