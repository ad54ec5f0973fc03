/*
 * Lists feedback categories and splits rows by whether a category has subcategories. Leaf rows
 * show a selector icon, marked when their id equals selectedId, and report taps through
 * onCategorySelected. Rows with children show an arrow and report taps through
 * onOpenSubCategories. The listener and selected id are set from outside. setSelectedId does not
 * refresh rows, so a new selection appears only when rows are bound again.
 */
package com.dratetia.module.feedback.photo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratetia.module.feedback.FeedbackIssueCategoriesActivity;
import com.dratetia.module.feedback.R;
import com.dratetia.module.feedback.model.FeedbackTypeModel;

import java.util.List;

public class IssueCategoryAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * The caller's list is held as is, and null counts as empty in getItemCount.
     */
    private List<FeedbackTypeModel> categories;
    /**
     * While this is null, taps on rows do nothing.
     */
    private FeedbackIssueCategoriesActivity.OnCategoryClickListener listener;

    /**
     * Compared with TextUtils.equals, so a null selectedId also matches a category whose id is
     * null.
     */
    private String selectedId;

    public IssueCategoryAdapter(Context context, List<FeedbackTypeModel> categories) {
        this.context = context;
        this.categories = categories;
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        // 事件范围RelativeLayout
        private RelativeLayout itemLayout;
        // 子分类的箭头
        private ImageView arrowView;
        // 类别名字
        private TextView nameView;
        // 可选中分类的图标
        private ImageView selectorView;

        CategoryViewHolder(View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.fb_issue_category_rl);
            arrowView = (ImageView) itemView.findViewById(R.id.fb_issue_subcategory_arrow);
            nameView = (TextView) itemView.findViewById(R.id.fb_issue_category_name);
            selectorView = (ImageView) itemView.findViewById(R.id.fb_issue_category_selector);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCategoryViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createCategoryViewHolder, so the cast holds.
        bindCategory((CategoryViewHolder) holder, position);
    }

    public CategoryViewHolder createCategoryViewHolder(ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(context).inflate(R.layout.clfb_issue_category_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return categories == null ? 0 : categories.size();
    }

    public void bindCategory(CategoryViewHolder holder, int position) {
        final FeedbackTypeModel category = getItem(position);

        holder.nameView.setText(category.getName());

        // 根据是否有子项判断显示的方式
        if (category.getSubCategories() == null || category.getSubCategories().isEmpty()) {
            // 无下一级
            holder.arrowView.setVisibility(View.GONE);
            // Both icons get their visibility in each branch because holders are recycled between
            // leaf and parent rows.
            holder.selectorView.setVisibility(View.VISIBLE);

            // 判断当前类别是否被选中
            if (TextUtils.equals(category.getId(), selectedId)) {
                holder.selectorView.setSelected(true);
            } else {
                holder.selectorView.setSelected(false);
            }

            // 设置点击响应
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read when the tap happens, so a listener set after
                    // binding still receives it.
                    if (listener != null) {
                        listener.onCategorySelected(category);
                    }
                }
            });
        } else {
            // 有下一级
            holder.arrowView.setVisibility(View.VISIBLE);
            holder.selectorView.setVisibility(View.GONE);

            // 设置点击响应
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onOpenSubCategories(category);
                    }
                }
            });
        }
    }

    public void setOnCategoryClickListener(FeedbackIssueCategoriesActivity.OnCategoryClickListener listener) {
        this.listener = listener;
    }

    /**
     * No refresh is triggered here.
     */
    public void setSelectedId(String categoryId) {
        this.selectedId = categoryId;
    }

    public FeedbackTypeModel getItem(int position) {
        // Expects a valid index into a non-null list.
        return categories.get(position);
    }
}
