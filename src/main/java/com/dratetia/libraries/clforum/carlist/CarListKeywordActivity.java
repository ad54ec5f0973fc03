/*
 * Shows a picker where sub-tags chosen in a TagSecondarySortView appear as removable chips in a
 * FlowLayout, with an empty-state text when no chip is shown. start launches it for a result with
 * an optional keyword, which initData reads before building the views so the sort view can
 * preselect it. The sort view's callbacks drive the chips: onSelectedChanged adds a chip for each
 * tag in the reported list, and onSubTagToggled adds or removes a single chip. Leaving through the
 * toolbar navigation or back returns the comma-joined ids of the sort view's current selection
 * under "tag" with RESULT_OK.
 */
package com.dratetia.libraries.clforum.carlist;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratetia.libraries.clforum.BaseActivity;
import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.model.carlist.CarListTagModel;
import com.dratetia.libraries.clforum.widget.TagSecondarySortView;
import com.dratetia.libraries.clui.flow.FlowLayout;
import com.dratetia.support.utils.display.DensityUtils;
import com.dratetia.support.utils.view.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class CarListKeywordActivity extends BaseActivity {

    private FlowLayout flowLayout;
    private TextView emptyView;
    private TagSecondarySortView sortView;
    private String keyword;

    /**
     * Holds a copy of the last list reported by onSelectedChanged; the chips built in that
     * callback capture tags from this list.
     */
    private List<CarListTagModel.SubTag> selectedTags;

    /**
     * A null keyword adds a null extra, which initKeyword ignores, so nothing is preselected.
     */
    public static void start(Activity activity, String keyword, int requestCode) {
        Intent intent = new Intent(activity, CarListKeywordActivity.class);
        intent.putExtra("keyword", keyword);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.clforum_activity_car_list_keyword;
    }

    @Override
    protected void initData() {
        // Created before initViews because the sort view callbacks write into it.
        selectedTags = new ArrayList<>();
        // Must run before initViews, which passes the keyword to sortView.setSelect.
        initKeyword();
        initToolbar();
        initViews();
    }

    private void initKeyword() {
        if (this.getIntent().getStringExtra("keyword") != null) {
            keyword = this.getIntent().getStringExtra("keyword");
        }
    }

    private void initViews() {
        flowLayout = (FlowLayout) findViewById(R.id.flKey);
        emptyView = (TextView) findViewById(R.id.tvEmpty);

        sortView = (TagSecondarySortView) findViewById(R.id.tagSecondayView);
        // TextUtils.isEmpty covers both null and "", so only a real keyword preselects.
        if (!TextUtils.isEmpty(keyword)) {
            sortView.setSelect(keyword);
        }
        sortView.setCallback(new TagSecondarySortView.Callback() {
            @Override
            public void onSelectedChanged(final List<CarListTagModel.SubTag> selectedTags) {

                // Cleared and refilled rather than reassigned, so the field keeps its own elements
                // independent of the list object the sort view passed in.
                CarListKeywordActivity.this.selectedTags.clear();
                CarListKeywordActivity.this.selectedTags.addAll(selectedTags);

                // An empty list leaves the current visibility of the chip area and empty text
                // unchanged.
                if (!selectedTags.isEmpty()) {
                    flowLayout.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }

                for (final CarListTagModel.SubTag tag : CarListKeywordActivity.this.selectedTags) {
                    final View itemView = View.inflate(CarListKeywordActivity.this, R.layout.clforum_row_car_list_tag, null);

                    TextView tvContent = (TextView) itemView.findViewById(R.id.tvContent);
                    ImageView ivDelete = (ImageView) itemView.findViewById(R.id.ivDelete);
                    // Enlarges the tappable area of the small delete icon by the given dp amounts,
                    // converted to pixels.
                    ViewUtils.expandTouchArea(ivDelete, DensityUtils.dpToPx(5.0F), DensityUtils.dpToPx(5.0F),
                            DensityUtils.dpToPx(10.0F), DensityUtils.dpToPx(10.0F));

                    ivDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Deleting a chip removes its view, clears the tag's selected flag,
                            // removes it from the sort view's selection, then recomputes the empty
                            // state from the remaining chip count.
                            flowLayout.removeView(itemView);
                            tag.setSubTagSelect(false);
                            sortView.removeSubTag(tag);
                            updateEmptyView();
                        }
                    });
                    tvContent.setText(tag.getName());

                    flowLayout.addView(itemView);
                }
            }

            @Override
            public void onSubTagToggled(final CarListTagModel.SubTag subItem, boolean isCheck, int index) {
                if (isCheck) {
                    flowLayout.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);

                    final View itemView = View.inflate(CarListKeywordActivity.this, R.layout.clforum_row_car_list_tag, null);

                    TextView tvContent = (TextView) itemView.findViewById(R.id.tvContent);
                    ImageView ivDelete = (ImageView) itemView.findViewById(R.id.ivDelete);
                    ViewUtils.expandTouchArea(ivDelete, DensityUtils.dpToPx(5.0F), DensityUtils.dpToPx(5.0F),
                            DensityUtils.dpToPx(10.0F), DensityUtils.dpToPx(10.0F));

                    ivDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            flowLayout.removeView(itemView);
                            subItem.setSubTagSelect(false);
                            sortView.removeSubTag(subItem);
                            updateEmptyView();
                        }
                    });
                    tvContent.setText(subItem.getName());
                    flowLayout.addView(itemView);
                } else {
                    // Unlike the delete icon, this path only removes the view; the sort view
                    // already reported the change.
                    flowLayout.removeViewAt(index);

                    updateEmptyView();
                }
            }
        });
    }

    /**
     * Visibility follows the chip count: with 0 chips the flow layout is GONE and the empty text
     * VISIBLE, with 1 or more it is the reverse.
     */
    private void updateEmptyView() {
        flowLayout.setVisibility(flowLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(flowLayout.getChildCount() > 0 ? View.GONE : View.VISIBLE);
    }

    private void initToolbar() {
        getToolbar().setTitle("关键词");
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The launching intent is reused as the result, with the selection added under
                // "tag".
                Intent intent = getIntent();
                intent.putExtra("tag", buildKeywordString());
                setResult(RESULT_OK, intent);
                CarListKeywordActivity.this.finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Sets the same result as the toolbar path, before super.onBackPressed finishes the
        // activity.
        Intent intent = getIntent();
        intent.putExtra("tag", buildKeywordString());
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    /**
     * Reads the selection from the sort view, not from selectedTags, so chips toggled one at a
     * time are included. Ids 3, 7 and 9 give "3,7,9"; an empty selection gives "".
     */
    private String buildKeywordString() {
        List<CarListTagModel.SubTag> selected = sortView.getSelect();
        StringBuilder builder = new StringBuilder();

        if (!selected.isEmpty()) {
            for (int i = 0; i < selected.size(); i++) {
                CarListTagModel.SubTag tag = selected.get(i);
                if (i == selected.size() - 1) {
                    builder.append(tag.getId());
                } else {
                    builder.append(tag.getId() + ",");
                }
            }
        }
        return builder.toString();
    }

    @Override
    public void onClick(View v) {

    }
}
