/*
 * Builds an avatar in code: a round image filling the layout, plus a badge image pinned to the
 * bottom-right corner, which stays hidden until setImage is asked to show it. The three-argument
 * constructor reads the frame flag and an optional maximum width and height from XML before
 * creating the children. The one-argument constructor skips attributes, so it gets no frame and no
 * maximum size. On every measure, the badge is resized to a fraction of the width given by the
 * parent.
 */
package com.dratetia.libraries.clui.image.user;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dratetia.libraries.clui.R;
import com.dratetia.libraries.clui.image.roundimg.RoundedImageView;
import com.dratetia.support.common.utils.DipUtils;

/**
 * 用户头像自定义View
 * <p>
 * 在头像上增加一个[V]认证标记和一个[白色描边]。
 * 在头像的右下角放置一个ImageView，用于显示V。
 * 使用可以通过 app:showFrame 来选择是否显示白色描边。
 * </p>
 * 需要显示V认证标记时，调用{@link #setImage(int, boolean)}。
 */
public class PersonImageView extends RelativeLayout {

    /**
     * Equals 50dp in pixels. A wider view gets a badge 2/7 of its width, and a narrower or equal
     * one gets 1/3.
     */
    private int sizeLimit; // 不同的头像框限制大小

    protected RoundedImageView avatar;

    protected ImageView vipBadge;
    protected boolean showFrame;

    public PersonImageView(Context context) {
        super(context);
        setupViews(0, 0);
    }

    public PersonImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PersonImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ClPersonHeadImageView, defStyleAttr, 0);
        showFrame = typedArray.getBoolean(R.styleable.ClPersonHeadImageView_showFrame, false);
        float maxwidth = typedArray.getDimension(R.styleable.ClPersonHeadImageView_maxwidth, 0);
        float maxheight = typedArray.getDimension(R.styleable.ClPersonHeadImageView_maxheight, 0);
        typedArray.recycle();

        setupViews(maxwidth, maxheight);
    }

    private void setupViews(float maxwidth, float maxheight) {
        sizeLimit = DipUtils.dipToPx(50);// 不同的头像框限制大小
        avatar = new RoundedImageView(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        avatar.setLayoutParams(layoutParams);
        avatar.setAdjustViewBounds(true);
        avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        avatar.setOval(true);
        // The white 1dp border is applied only when the flag is already set at construction time.
        if (showFrame) {
            avatar.setBorderColor(0xFFFFFFFF);
            avatar.setBorderWidth(DipUtils.dipToPxFloat(1));
        }
        // A dimension of 0, the value used when the attribute is absent, leaves that side without
        // a maximum.
        if (maxwidth > 0){
            avatar.setMaxWidth((int) maxwidth);
        }
        if (maxheight > 0){
            avatar.setMaxHeight((int) maxheight);
        }
        addView(avatar);

        vipBadge = new ImageView(getContext());
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels, not converted from dp.
        layoutParams.leftMargin = 20;
        layoutParams.topMargin = 20;
        layoutParams.addRule(ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams.addRule(ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        vipBadge.setScaleType(ImageView.ScaleType.FIT_XY);
        vipBadge.setLayoutParams(layoutParams);
        vipBadge.setImageResource(R.drawable.clui_user_head_v_icon);
        addView(vipBadge);
        vipBadge.setVisibility(GONE);
    }

    /**
     * 设置为椭圆
     */
    public void setOval(boolean isOval) {
        avatar.setOval(isOval);
    }

    /**
     * 是否显示白色描边
     */
    public void setShowFrame(boolean showFrame) {
        this.showFrame = showFrame;
    }

    public void setImage(int res, boolean isShowV) {
        avatar.setImageResource(res);

        if (isShowV) {
            vipBadge.setVisibility(VISIBLE);
        } else {
            vipBadge.setVisibility(GONE);
        }
    }

    /**
     * Turns off the oval shape and rounds the corners to the given radius. mutateBackground(true)
     * makes the rounding cover the view background as well.
     */
    public void setCorner(float radius) {
        avatar.mutateBackground(true);
        avatar.setCornerRadius(radius);
        avatar.setOval(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the width spec is used. At density 2 the limit is 100px, so a 140px width gives a
        // 140*2/7 = 40px badge and a 90px width gives 90/3 = 30px. The new size is set before
        // super.onMeasure so the children are measured with it.
        int parentSize = MeasureSpec.getSize(widthMeasureSpec);
        ViewGroup.LayoutParams cngLp = vipBadge.getLayoutParams();
        if (parentSize > sizeLimit) {
            cngLp.width = parentSize * 2 / 7;
            cngLp.height = parentSize * 2 / 7;
        } else {
            cngLp.width = parentSize / 3;
            cngLp.height = parentSize / 3;
        }
        vipBadge.setLayoutParams(cngLp);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
