/*
 * Builds a module of up to four commodity tryout items in two columns that split the screen width
 * two fifths to three fifths, with a one-pixel divider between them. The first item fills the
 * large left cell. The next three fill the right column: one long cell, then two normal cells side
 * by side. setData hides the module when given nothing. Otherwise it binds each column, estimates
 * the pixel height each needs by measuring its texts and scaling its images, and gives both
 * columns the taller of the two heights. setGlideRequestManager must be called before setData
 * receives any items, because every bind loads its images through glideManager.
 */
package cn.branonex.baojia.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.branonex.baojia.R;
import cn.branonex.baojia.analytics.EventLogger;
import cn.branonex.baojia.model.ImageSize;
import cn.branonex.baojia.model.CommodityItem;
import cn.branonex.baojia.utils.CommandLauncher;
import cn.branonex.baojia.utils.ImageUrlUtils;

import com.bumptech.glide.RequestManager;
import com.dratetia.support.common.utils.ScreenUtils;
import com.dratetia.support.utils.display.DensityUtils;

import java.util.List;

/**
 * 可配置商品试用
 */

public class ViewModuleCommodityTryout extends LinearLayout{
    /**
     * Root of the inflated layout; setData hides it for null or empty data and shows it again
     * otherwise.
     */
    private View mainView;
    /**
     * Receives the left column, the divider and the right column, in that order, from initViews.
     */
    private LinearLayout mainLayout;
    private View leftView;
    private View largeItem;
    private TextView largePhase;
    private TextView largeName;
    private ImageView largePic;

    private View rightView;
    private View longItem;
    private TextView longName;
    private TextView longDescribe;
    private ImageView longPic;
    private View normal1Item;
    private TextView normal1Name;
    private ImageView normal1Pic;
    private View normal2Item;
    private TextView normal2Name;
    private ImageView normal2Pic;
    /**
     * Screen width in pixels. The column widths are derived from it by integer division, so a
     * remainder is dropped: with 1081, each fifth is 216, left is 432, right is 648, and one pixel
     * is unused.
     */
    private int totalWidth;
    private int leftWidth;
    private int rightWidth;

    /**
     * Measures texts at their natural size before layout, so the bind methods can add up column
     * heights themselves.
     */
    private int unspecifiedMeasureSpec;
    RequestManager glideManager;

    /**
     * Light gray fill shown in each picture while Glide loads it.
     */
    private ColorDrawable placeholder = new ColorDrawable(0xFFE9E9E9);

    /**
     * Every constructor runs initViews, so the columns exist whether the widget is created in code
     * or inflated from XML.
     */
    public ViewModuleCommodityTryout(Context context) {
        super(context);
        initViews(context);
    }

    public ViewModuleCommodityTryout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ViewModuleCommodityTryout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(21)
    public ViewModuleCommodityTryout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        totalWidth = ScreenUtils.getScreenWidth(context);
        leftWidth = totalWidth / 5 * 2;
        rightWidth = totalWidth / 5 * 3;

        unspecifiedMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        LayoutInflater.from(getContext()).inflate(R.layout.bj_widget_commodity_tryout, this, true);
        mainView = findViewById(R.id.bj_commodity_tryout_mainview);
        mainLayout = (LinearLayout) mainView.findViewById(R.id.bj_commodity_main_layout);
        // Inflated against this view but not attached to it, then added to mainLayout with
        // explicit params, so the column width comes from the screen split rather than from the
        // row layout.
        leftView = LayoutInflater.from(getContext()).inflate(R.layout.bj_row_widget_commodity_tryout_left, this, false);
        largeItem = leftView.findViewById(R.id.bj_commodity_tryout_large);
        largePhase = (TextView) leftView.findViewById(R.id.bj_commodity_tryout_large_phase);
        largeName = (TextView) leftView.findViewById(R.id.bj_commodity_tryout_large_name);
        largePic = (ImageView) leftView.findViewById(R.id.bj_commodity_tryout_large_pic);

        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(leftWidth, LayoutParams.MATCH_PARENT);
        mainLayout.addView(leftView, leftParams);

        View dividerView = new View(getContext());
        dividerView.setBackgroundColor(getResources().getColor(R.color.bj_divider));
        // A one-pixel-wide divider that fills the height of mainLayout.
        LinearLayout.LayoutParams dividerViewParams = new LinearLayout.LayoutParams(1, LayoutParams.MATCH_PARENT);
        mainLayout.addView(dividerView, dividerViewParams);

        rightView = LayoutInflater.from(getContext()).inflate(R.layout.bj_row_widget_commodity_tryout_right, this, false);
        longItem = rightView.findViewById(R.id.bj_commodity_tryout_long);
        longName = (TextView) rightView.findViewById(R.id.bj_commodity_tryout_long_name);
        longDescribe = (TextView) rightView.findViewById(R.id.bj_commodity_tryout_long_describe);
        longPic = (ImageView) rightView.findViewById(R.id.bj_commodity_tryout_long_pic);
        normal1Item = rightView.findViewById(R.id.bj_commodity_tryout_normal1);
        normal1Name = (TextView) rightView.findViewById(R.id.bj_commodity_tryout_normal1_name);
        normal1Pic = (ImageView) rightView.findViewById(R.id.bj_commodity_tryout_normal1_pic);
        normal2Item = rightView.findViewById(R.id.bj_commodity_tryout_normal2);
        normal2Name = (TextView) rightView.findViewById(R.id.bj_commodity_tryout_normal2_name);
        normal2Pic = (ImageView) rightView.findViewById(R.id.bj_commodity_tryout_normal2_pic);
        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(rightWidth, LayoutParams.MATCH_PARENT);
        mainLayout.addView(rightView, rightParams);
    }

    /**
     * Only the first four items are used. With a single item, bindRightItems(null) clears the
     * right column and returns -1, so the left column's height decides the shared height.
     */
    public void setData(List<CommodityItem> data) {
        if (data == null || data.isEmpty()) {
            mainView.setVisibility(View.GONE);
        } else {
            mainView.setVisibility(View.VISIBLE);
            int leftViewHeight = 0;
            int rightViewHeight = 0;

            if (data.size() > 0) {
                leftViewHeight = bindLeftItem(data.get(0));
                if (data.size() > 1) {
                    rightViewHeight = bindRightItems(data.subList(1, data.size()));
                }else{
                    rightViewHeight = bindRightItems(null);
                }
            }
            // Picks the taller column so both line up. For example, left 300 and right 420 give
            // 420. The 100 pixels apply only when neither height is positive.
            int measureHeight = (leftViewHeight > 0 || rightViewHeight > 0) ? (leftViewHeight > rightViewHeight ? leftViewHeight : rightViewHeight) : 100;
            // Re-applies each column's fixed width together with the shared height. The last cast
            // requires mainLayout's parent to be a LinearLayout.
            LinearLayout.LayoutParams rightLayoutParams = (LinearLayout.LayoutParams) rightView.getLayoutParams();
            rightLayoutParams.width = rightWidth;
            rightLayoutParams.height = measureHeight;
            rightView.setLayoutParams(rightLayoutParams);

            LinearLayout.LayoutParams leftLayoutParams = (LinearLayout.LayoutParams) leftView.getLayoutParams();
            leftLayoutParams.width = leftWidth;
            leftLayoutParams.height = measureHeight;
            leftView.setLayoutParams(leftLayoutParams);

            LinearLayout.LayoutParams mainLayoutParams = (LinearLayout.LayoutParams) mainLayout.getLayoutParams();
            mainLayoutParams.width = totalWidth;
            mainLayoutParams.height = measureHeight;
            mainLayout.setLayoutParams(mainLayoutParams);
            invalidate();
        }
    }

    /**
     * Sizes the large picture and returns an estimate of the left column's height. With leftWidth
     * 432 and 10dp equal to 30px, picWidth is (432 - 30) / 6 * 5 = 335, and a 3:2 icon gives an
     * imageHeight of 223. The returned height is 223, plus both label heights, plus 22dp. A null
     * item clears the cell and counts no image.
     */
    private int bindLeftItem(final CommodityItem item) {
        int imageHeight = 0;
        if (item != null) {
            ImageSize sizeLeft = iconSize(item.icon);
            int picWidth = (leftWidth - DensityUtils.dpToPx(10f)) / 6 * 5;
            // Keeps the aspect ratio encoded in the icon URL, or 3:2 when the URL carries no
            // size.
            imageHeight = picWidth * sizeLeft.height / sizeLeft.width;
            LinearLayout.LayoutParams largePicParams = (LinearLayout.LayoutParams) largePic.getLayoutParams();
            largePicParams.width = picWidth;
            largePicParams.height = imageHeight;
            largePic.setLayoutParams(largePicParams);
            // Falls back to this color when parsing fails. The catch takes every exception, so an
            // unparsable or absent title_color keeps the default.
            int phaseColor = getContext().getResources().getColor(R.color.bj_front_black);
            try {
                phaseColor = Color.parseColor(item.title_color);
            }catch (Exception e){
            }
            // The phase label shows item.name, and the name label shows item.title.
            largePhase.setText(item.name);
            largePhase.setTextColor(phaseColor);
            largeName.setText(item.title);
            glideManager.load(item.icon).placeholder(placeholder).into(largePic);
            // Clicking logs the item's name under a fixed event key, then launches the item's cmd.
            largeItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventLogger.logEventWithValue(getContext(), "612_xinchehd", item.name);
                    CommandLauncher.launch(getContext(), item.cmd);
                }
            });
        } else {
            largeName.setText("");
            largePhase.setText("");
            largePic.setImageBitmap(null);
            largeItem.setOnClickListener(null);
        }
        // Measured without a width limit, so these heights assume the text does not wrap.
        largePhase.measure(unspecifiedMeasureSpec, unspecifiedMeasureSpec);
        largeName.measure(unspecifiedMeasureSpec, unspecifiedMeasureSpec);
        return imageHeight + largeName.getMeasuredHeight() + largePhase.getMeasuredHeight() + DensityUtils.dpToPx(22f);
    }

    /**
     * Binds items 0, 1 and 2 to the long, first normal and second normal cells, ignoring any
     * further items, and returns an estimate of the column's height. A null or empty list clears
     * all three cells and returns -1.
     */
    private int bindRightItems(final List<CommodityItem> items) {
        int measureHeight;
        if (items == null || items.size() == 0) {
            longName.setText("");
            longDescribe.setText("");
            longPic.setImageBitmap(null);
            longItem.setOnClickListener(null);
            normal1Name.setText("");
            normal1Pic.setImageBitmap(null);
            normal1Item.setOnClickListener(null);
            normal2Name.setText("");
            normal2Pic.setImageBitmap(null);
            normal2Item.setOnClickListener(null);
            measureHeight = -1;
        } else {
            int longNameColor = getContext().getResources().getColor(R.color.bj_front_black);
            try {
                longNameColor = Color.parseColor(items.get(0).title_color);
            }catch (Exception e){
            }
            longName.setTextColor(longNameColor);
            longName.setText(items.get(0).name);
            longDescribe.setText(items.get(0).title);
            longName.measure(unspecifiedMeasureSpec, unspecifiedMeasureSpec);
            longDescribe.measure(unspecifiedMeasureSpec, unspecifiedMeasureSpec);
            // The long picture gets two thirds of the width left beside the wider of its two
            // texts. With rightWidth 648, a text width of 200 and 16dp equal to 48px, that is (648
            // - 200 - 48) / 3 * 2 = 266 wide, and 177 high for a 3:2 icon.
            int width = longName.getMeasuredWidth() > longDescribe.getMeasuredWidth() ? longName.getMeasuredWidth() : longDescribe.getMeasuredWidth();
            ImageSize sizeLong = iconSize(items.get(0).icon);
            int picWidth2 = (rightWidth - width - DensityUtils.dpToPx(16f)) / 3 * 2;
            int picHeight2 = picWidth2 * sizeLong.height / sizeLong.width;
            LinearLayout.LayoutParams longPicParams = (LinearLayout.LayoutParams) longPic.getLayoutParams();
            longPicParams.width = picWidth2;
            longPicParams.height = picHeight2;
            longPic.setLayoutParams(longPicParams);
            glideManager.load(items.get(0).icon).placeholder(placeholder).into(longPic);
            longItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventLogger.logEventWithValue(getContext(), "612_xinchehd", items.get(0).name);
                    CommandLauncher.launch(getContext(), items.get(0).cmd);
                }
            });

            int picHeightNormal1;
            if (items.size() > 1) {
                ImageSize sizeNormal1 = iconSize(items.get(1).icon);
                // Each normal picture takes two thirds of half the column, less 10dp. With
                // rightWidth 648 and 10dp equal to 30px, that is (324 - 30) / 3 * 2 = 196 wide,
                // and 130 high for a 3:2 icon.
                int picWidthNormal1 = (rightWidth / 2 - DensityUtils.dpToPx(10f)) / 3 * 2;
                picHeightNormal1 = picWidthNormal1 * sizeNormal1.height / sizeNormal1.width;
                LinearLayout.LayoutParams normal1PicParams = (LinearLayout.LayoutParams) normal1Pic.getLayoutParams();
                normal1PicParams.width = picWidthNormal1;
                normal1PicParams.height = picHeightNormal1;
                normal1Pic.setLayoutParams(normal1PicParams);

                int normal1NameColor = getContext().getResources().getColor(R.color.bj_front_black);
                try {
                    normal1NameColor = Color.parseColor(items.get(1).title_color);
                }catch (Exception e){
                }
                normal1Name.setTextColor(normal1NameColor);
                normal1Name.setText(items.get(1).name);
                glideManager.load(items.get(1).icon).placeholder(placeholder).into(normal1Pic);
                normal1Item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventLogger.logEventWithValue(getContext(), "612_xinchehd", items.get(1).name);
                        CommandLauncher.launch(getContext(), items.get(1).cmd);
                    }
                });
            } else {
                // With no second item, both normal cells are cleared and their picture heights
                // count as zero.
                normal1Name.setText("");
                normal1Pic.setImageBitmap(null);
                normal1Item.setOnClickListener(null);
                normal2Name.setText("");
                normal2Pic.setImageBitmap(null);
                normal2Item.setOnClickListener(null);
                picHeightNormal1 = 0;
            }

            // Stays 0 when there is no third item, so only the name height of the second normal
            // cell counts.
            int picHeightNormal2 = 0;
            if (items.size() > 2) {
                ImageSize sizeNormal2 = iconSize(items.get(2).icon);
                int picWidthNormal2 = (rightWidth / 2 - DensityUtils.dpToPx(10f)) / 3 * 2;
                picHeightNormal2 = picWidthNormal2 * sizeNormal2.height / sizeNormal2.width;
                LinearLayout.LayoutParams normal2PicParams = (LinearLayout.LayoutParams) normal2Pic.getLayoutParams();
                normal2PicParams.width = picWidthNormal2;
                normal2PicParams.height = picHeightNormal2;
                normal2Pic.setLayoutParams(normal2PicParams);

                int normal2TextColor = getContext().getResources().getColor(R.color.bj_front_black);
                try {
                    normal2TextColor = Color.parseColor(items.get(2).title_color);
                }catch (Exception e){
                }
                normal2Name.setTextColor(normal2TextColor);
                normal2Name.setText(items.get(2).name);
                glideManager.load(items.get(2).icon).placeholder(placeholder).into(normal2Pic);
                normal2Item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventLogger.logEvent(getContext(), items.get(2).title);
                        CommandLauncher.launch(getContext(), items.get(2).cmd);
                    }
                });
            } else {
                normal2Name.setText("");
                normal2Pic.setImageBitmap(null);
                normal2Item.setOnClickListener(null);
            }

            // Re-measured after every text has been set or cleared, so the height sum reflects the
            // current contents of all four labels.
            longName.measure(unspecifiedMeasureSpec, unspecifiedMeasureSpec);
            longDescribe.measure(unspecifiedMeasureSpec, unspecifiedMeasureSpec);
            normal1Name.measure(unspecifiedMeasureSpec, unspecifiedMeasureSpec);
            normal2Name.measure(unspecifiedMeasureSpec, unspecifiedMeasureSpec);

            int firstArea = longName.getMeasuredHeight() + longDescribe.getMeasuredHeight();
            // The normal cells sit side by side, so the taller of the two (name height plus
            // picture height) sets this area's height.
            int secondArea = normal1Name.getMeasuredHeight() + picHeightNormal1 > normal2Name.getMeasuredHeight() + picHeightNormal2 ? normal1Name.getMeasuredHeight() + picHeightNormal1 : normal2Name.getMeasuredHeight() + picHeightNormal2;

            // Adds the normal row, 12dp, the taller of the long cell's two texts and its picture,
            // and 26dp. For example, a normal row of 170, texts totalling 120, and a picture of
            // 177 give 170 + 36 + 177 + 78 = 461 at 3px per dp.
            measureHeight = secondArea + DensityUtils.dpToPx(12f) + (firstArea > picHeight2 ? firstArea : picHeight2) + DensityUtils.dpToPx(26f);
            // With only the long item present, 200 raw pixels, not dp, are added on top.
            if (items.size() < 2) {
                measureHeight += 200;
            }
        }
        return measureHeight;
    }

    /**
     * Must be set before setData is called with items, since every image load goes through this
     * manager.
     */
    public void setGlideRequestManager(RequestManager manager) {
        glideManager = manager;
    }

    /**
     * The size encoded in an icon URL. 无尺寸时退回 3:2
     */
    private static ImageSize iconSize(String icon) {
        ImageSize size = ImageUrlUtils.parseSizeFromUrl(icon);
        // Only a zero width triggers the fallback, so the later divisions by width do not divide
        // by zero. A parsed width with a zero height passes through and gives a zero-height
        // picture.
        if (size.width == 0) {
            size.width = 3;
            size.height = 2;
        }
        return size;
    }
}
