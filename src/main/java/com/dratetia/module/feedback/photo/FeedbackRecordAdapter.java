/*
 * Binds feedback history records into RecyclerView rows on top of HeaderFooterAdapter, which
 * handles header and footer positions. Type 1 records show a car number and a category path joined
 * by "-" on white. Other records show a user name on light blue with no category. Long content is
 * clamped to five lines with an expand/collapse toggle whose state is kept on the record, so it
 * survives rebinding. The time is converted from seconds, and images fill a nested four-column
 * grid. setItems replaces the data and refreshes every row.
 */
package com.dratetia.module.feedback.photo;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratetia.module.feedback.R;
import com.dratetia.module.feedback.model.FeedbackRecordModel;
import com.dratetia.module.feedback.util.DisplayUtil;
import com.dratetia.support.utils.display.DensityUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FeedbackRecordAdapter extends HeaderFooterAdapter<FeedbackRecordAdapter.RecordViewHolder, FeedbackRecordModel> {

    /**
     * Used for inflating rows, reading colors and measuring screen width.
     */
    private Context context;

    public FeedbackRecordAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void setItems(List items) {
        // The base setItems only stores the list, so the refresh has to happen here.
        super.setItems(items);

        // 数据替换后刷新列表
        notifyDataSetChanged();
    }

    /**
     * Holds one record row; its views are looked up once, when the holder is created.
     */
    static class RecordViewHolder extends RecyclerView.ViewHolder {

        // 内容
        TextView contentView;

        // 车牌号or用户名
        TextView carNoView;

        // 类别信息
        TextView categoryView;
        /**
         * Tapping this toggles whether contentView is clamped to five lines.
         */
        TextView expandView;

        // 时间
        TextView dateView;

        // 图片
        RecyclerView imagesView;

        // 条目背景
        LinearLayout itemLayout;

        RecordViewHolder(View itemView) {
            super(itemView);

            contentView = (TextView) itemView.findViewById(R.id.fb_record_content_tv);
            carNoView = (TextView) itemView.findViewById(R.id.fb_record_car_no_tv);
            categoryView = (TextView) itemView.findViewById(R.id.fb_record_category_tv);
            dateView = (TextView) itemView.findViewById(R.id.fb_record_date_tv);
            imagesView = (RecyclerView) itemView.findViewById(R.id.fb_record_imgs_rv);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.fb_record_item_ll);
            expandView = (TextView) itemView.findViewById(R.id.clfb_content_expandTv);
        }
    }

    @Override
    protected RecordViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createRecordViewHolder(parent, viewType);
    }

    @Override
    protected void onBindItemViewHolder(RecordViewHolder holder, final int position) {
        bindRecord(holder, position);
    }

    protected RecordViewHolder createRecordViewHolder(ViewGroup parent, int viewType) {
        return new RecordViewHolder(LayoutInflater.from(context).inflate(R.layout.clfb_feedback_record_item, parent, false));
    }

    protected void bindRecord(final RecordViewHolder holder, final int position) {
        // position is an adapter position; getItem shifts it back by one when a header is present.
        final FeedbackRecordModel record = getItem(position);

        if (record.getType() == 1) {
            if (!TextUtils.isEmpty(record.getCarNumber())) {
                holder.carNoView.setVisibility(View.VISIBLE);
                holder.carNoView.setText(record.getCarNumber());
            } else {
                holder.carNoView.setVisibility(View.GONE);
            }

            // Each non-empty level is appended after a "-". For example, "A", an empty second
            // level and "C" give "A-C".
            String categoryDesc = record.getCategoryDesc();
            if (!TextUtils.isEmpty(categoryDesc)) {
                holder.categoryView.setVisibility(View.VISIBLE);
                StringBuilder builder = new StringBuilder();
                builder.append(categoryDesc);

                String subCategoryDesc = record.getSubCategoryDesc();
                if (!TextUtils.isEmpty(subCategoryDesc)) {
                    builder.append("-");
                    builder.append(subCategoryDesc);
                }

                String subCategory3Desc = record.getSubCategory3Desc();
                if (!TextUtils.isEmpty(subCategory3Desc)) {
                    builder.append("-");
                    builder.append(subCategory3Desc);
                }

                holder.categoryView.setText(builder.toString());
            } else {
                holder.categoryView.setVisibility(View.GONE);
            }

            // The background is set on every bind because rows are recycled between both record
            // types.
            holder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.clfb_white));
        } else {
            if (!TextUtils.isEmpty(record.getUserName())) {
                holder.carNoView.setVisibility(View.VISIBLE);
                holder.carNoView.setText(record.getUserName());
            } else {
                holder.carNoView.setVisibility(View.GONE);
            }
            holder.categoryView.setVisibility(View.GONE);

            holder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.clfb_bg_light_blue));
        }


        String content = record.getContent();
        if (!TextUtils.isEmpty(content)) {
            holder.contentView.setVisibility(View.VISIBLE);
            holder.contentView.setText(record.getContent());
            // An estimate from character count, not a measured layout, decides whether the toggle
            // appears.
            if (isTextOverflowing(holder.contentView, content)) {
                holder.expandView.setVisibility(View.VISIBLE);
                // Rebinding reads the stored flag, so a recycled row shows the right state for its
                // record.
                if (record.isExpanded()) {
                    // 已经处在拓展状态，把textview展开，把按钮文字转为收起
                    holder.contentView.setMaxLines(Integer.MAX_VALUE);
                    holder.expandView.setText(R.string.clfb_close);
                } else {
                    holder.contentView.setMaxLines(5);
                    holder.expandView.setText(R.string.clfb_expand);
                }
                // Each bind sets a new listener that captures this row's record and position,
                // replacing the previous one.
                holder.expandView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (record.isExpanded()) {
                            record.setExpanded(false);
                            // 收起textview，把按钮文字转为展开
                            holder.contentView.setMaxLines(5);
                            holder.expandView.setText(R.string.clfb_expand);
                            // notifyItemChanged reruns bindRecord for the row, which reapplies the
                            // state just stored on the record.
                            notifyItemChanged(position);

                        } else {
                            record.setExpanded(true);
                            holder.contentView.setMaxLines(Integer.MAX_VALUE);
                            holder.expandView.setText(R.string.clfb_close);
                            notifyItemChanged(position);
                        }
                    }
                });

            } else {
                holder.expandView.setVisibility(View.GONE);
            }
        } else {
            holder.contentView.setVisibility(View.GONE);
            holder.expandView.setVisibility(View.GONE);
        }


        // cTime is treated as seconds. Long.valueOf never returns null, so formatTime's
        // current-time fallback does not apply here.
        holder.dateView.setText(formatTime(Long.valueOf(record.getcTime()), "yyyy-MM-dd  HH:mm"));

        // A null or empty image list hides the nested grid.
        if (record.getImageUrl() == null || record.getImageUrl().isEmpty()) {
            // 没有图片，gridView不响应
            holder.imagesView.setVisibility(View.GONE);
        } else {
            if (!record.getImageUrl().isEmpty()) {
                holder.imagesView.setVisibility(View.VISIBLE);
                // A fresh adapter and layout manager are created on every bind.
                RecordPhotoAdapter imageAdapter = new RecordPhotoAdapter(context, record.getImageUrl());
                holder.imagesView.setLayoutManager(new GridLayoutManager(context, 4));
                holder.imagesView.setAdapter(imageAdapter);
            }
        }
    }

    /**
     * 格式化时间
     *
     * @param time 当时间精确为秒
     * @return 格式到规定时间格式的String
     */
    private String formatTime(Long time, String type) {
        // The pattern given here is always replaced by applyPattern. A null type falls back to the
        // full pattern with seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        if (time == null) {
            time = System.currentTimeMillis();
        } else {
            // Seconds are turned into milliseconds; 1500000000 becomes 1500000000000.
            time = time * 1000L;
        }
        if (type == null) {
            sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
        } else {
            sdf.applyPattern(type);
        }
        return sdf.format(new Date(time));
    }

    /**
     * 判断文字是否大于五行
     */
    private boolean isTextOverflowing(TextView textView, String text) {
        // 屏幕宽度-左右padding
        // 得到一个文字的大小
        int textsize = DisplayUtil.convertTextSize(context, textView.getTextSize());
        // 获取一行能显示多少字
        int lineNum = (DisplayUtil.getScreenWidth(context) - DensityUtils.dip2px(10.0F) * 2) / textsize;
        // 按照最大行数换行
        int lineCount = text.length() / lineNum;
        // Suppose lineNum is 22 characters. 120 characters give 5 full lines plus 10, so the text
        // overflows. 110 give exactly 5 lines, so it fits. lineNum must be positive for these
        // divisions.
        if (lineCount > 5) {
            return true;
        } else if (lineCount == 5) {
            if (text.length() % lineNum > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
