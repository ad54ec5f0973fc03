/*
 * Shows one product card: a square picture (GoodsView) with count, tag and activity marks, a title
 * that may be prefixed by a "今日" mark, and prices laid out either with or without a coupon. Every
 * constructor calls initViews, which inflates the layout and looks up the children once. bindData
 * then fills them from a GoodsEntity and can be called again on the same view, since each branch
 * sets both the shown and the hidden state. The picture is sized to half of the screen width minus
 * 8 dp and is loaded through the Fragment when one is given, else through the Context.
 */
package com.dratetia.libraries.clwelfare.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratetia.libraries.clui.text.span.MarkSpan;
import com.dratetia.libraries.clwelfare.R;
import com.dratetia.libraries.clwelfare.model.ActivityModel;
import com.dratetia.libraries.clwelfare.model.GoodsEntity;
import com.dratetia.libraries.clwelfare.utils.activity.ActivityHelper;
import com.dratetia.support.common.utils.DeviceUtils;
import com.dratetia.support.common.utils.DipUtils;

public class ChepingouView extends RelativeLayout {

    private View itemView;
    private GoodsView goodsView;

    private TextView titleView;
    private TextView currentPriceView;
    private TextView originalPriceView;
    private TextView tagView;
    private TextView couponPriceView;
    private TextView couponOriginalPriceView;

    private View couponView;
    private View noCouponView;

    /**
     * Read once at construction; bindData uses it to size the picture.
     */
    private int screenWidth;

    public ChepingouView(Context context) {
        super(context);
        initViews(context);
    }

    public ChepingouView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ChepingouView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public ChepingouView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    public GoodsView getViewGoods() {
        return goodsView;
    }

    private void initViews(Context context) {
        // Inflated with attachToRoot true, so the returned itemView is this view itself and the
        // layout's root becomes its child.
        itemView = LayoutInflater.from(getContext()).inflate(R.layout.clwelfare_widget_chepingou_item, this, true);
        goodsView = (GoodsView) itemView.findViewById(R.id.clwelfare_chepingou_item_goods_pic);
        couponView = itemView.findViewById(R.id.clwelfare_chepingou_item_coupon_view);
        noCouponView = itemView.findViewById(R.id.clwelfare_chepingou_item_no_coupon_view);
        tagView = (TextView) itemView.findViewById(R.id.clwelfare_chepingou_item_tag);
        titleView = (TextView) itemView.findViewById(R.id.clwelfare_chepingou_item_title);
        currentPriceView = (TextView) itemView.findViewById(R.id.clwelfare_chepingou_item_current_price);
        couponPriceView = (TextView) itemView.findViewById(R.id.clwelfare_chepingou_item_coupon_current_price);
        originalPriceView = (TextView) itemView.findViewById(R.id.clwelfare_chepingou_item_original_price);
        couponOriginalPriceView = (TextView) itemView.findViewById(R.id.clwelfare_chepingou_item_coupon_original_price);
        screenWidth = DeviceUtils.getScreenWidth(context);
    }

    public void bindData(Fragment fragment, GoodsEntity goodsEntity) {

        // An ispost value of exactly 1 shows the "包邮" tag; any other value clears the text and
        // hides the tag with GONE.
        if (goodsEntity.getIspost() == 1) {
            tagView.setText("包邮");
            tagView.setVisibility(View.VISIBLE);
        } else {
            tagView.setText("");
            tagView.setVisibility(View.GONE);
        }

        int mTodayColor = getContext().getResources().getColor(R.color.clwelfare_text_mark_today);
        int mDefaultCurrentPriceColor = getContext().getResources().getColor(R.color.clwelfare_red_price);
        // Items marked today get a "今日" span before the title, built from the today color and the
        // red price color.
        if (goodsEntity.getIs_today()) {
            setTitleWithTag(titleView, goodsEntity.getFinalTitle(), "今日", mTodayColor, mDefaultCurrentPriceColor);
        } else {
            titleView.setText(goodsEntity.getFinalTitle());
        }

        // A null or empty coupon_price selects the no-coupon block; otherwise the coupon block
        // shows the "券后价…元" line built from getPureCprice. currentPriceView is set in both
        // branches.
        if (TextUtils.isEmpty(goodsEntity.coupon_price)) {
            couponView.setVisibility(View.GONE);
            noCouponView.setVisibility(View.VISIBLE);
            currentPriceView.setText(goodsEntity.getCprice());
            originalPriceView.setText(goodsEntity.getOprice());
            // setFlags replaces all paint flags, so only strike-through and anti-alias stay on.
            originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        } else {
            noCouponView.setVisibility(View.GONE);
            couponView.setVisibility(View.VISIBLE);
            currentPriceView.setText(goodsEntity.getCprice());
            couponPriceView.setText(String.format("券后价%s元", goodsEntity.getPureCprice()));
            couponOriginalPriceView.setText(goodsEntity.getOprice());
            couponOriginalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        }

        // Two columns with 8 dp between them: e.g. a 1080 px screen at 3x density gives (1080 -
        // 24) / 2 = 528 px for each side.
        int length = (screenWidth - DipUtils.dipToPx(8f)) / 2;
        // The cast requires GoodsView's parent in the layout to be a LinearLayout, otherwise it
        // throws ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) goodsView.getLayoutParams();
        layoutParams.width = length;
        layoutParams.height = length;
        goodsView.setLayoutParams(layoutParams);

        if (null == fragment) {
            goodsView.loadImage(getContext(), goodsEntity.getPicture());
        } else {
            goodsView.loadImageFromFragment(fragment, goodsEntity.getPicture());
        }

        // A count of 0 or less hides the count badge; e.g. 5 shows "共5款".
        if (goodsEntity.getCount() > 0) {
            goodsView.setItemCountVisiable(true);
            goodsView.setItemCountText(String.format("共%d款", goodsEntity.getCount()));
        } else {
            goodsView.setItemCountVisiable(false);
        }

        // The tag's colors pass through GoodsView's string setters, which fall back to white text
        // and the pink front background when a string fails to parse.
        if (goodsEntity.getTag() != null) {
            goodsView.setItemMarkVisiable(true);
            goodsView.setItemMarkTextColor(goodsEntity.getTag().getFcolor());
            goodsView.setItemMarkTextBg(goodsEntity.getTag().getBcolor());
            goodsView.setItemMarkText(goodsEntity.getTag().getTitle());
        } else {
            goodsView.setItemMarkVisiable(false);
        }

        // The activity mark comes from ActivityHelper's current activity, the same source for
        // every card; when there is none, the mark is hidden.
        ActivityModel.ActivityEntity activityEntity = ActivityHelper.getCurrentActivity();
        if (activityEntity != null) {
            goodsView.setActivityMark(activityEntity.getGoods_tag());
        } else {
            goodsView.setActivityMark(null);
        }
    }

    /**
     * Inserts tag before title and covers only the tag's characters with a MarkSpan whose font
     * size is 80% of 13 dp and whose corner radii are 3 dp; e.g. the tag "今日" spans [0, 2).
     */
    private void setTitleWithTag(TextView view, String title, String tag, int tagColor, int markBgColor) {
        float radius = DipUtils.dipToPxFloat(3f);
        float markFontSize = DipUtils.dipToPxFloat(13f);
        SpannableStringBuilder markBuilder = new SpannableStringBuilder(title);
        markBuilder.insert(0, tag);
        MarkSpan markSpan = new MarkSpan(tag, tagColor, markBgColor, markFontSize * 0.8f, radius, radius);
        markBuilder.setSpan(markSpan, 0, tag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(markBuilder, TextView.BufferType.SPANNABLE);
    }
}
