/*
 * Shows a two-column tag picker: the left list holds tag groups, and the right list holds the
 * sub-tags of whichever group is marked selected. The user can check up to six sub-tags.
 * Construction inflates the layout, wires both adapters, then starts an asynchronous fetch of the
 * groups. On a usable response, sub-tags whose ids appear in the comma-separated string given to
 * setSelect are pre-checked, the first group is marked, and the callback receives the initial
 * selection. Both adapters and removeSubTag share selectedTags and the select flags stored on the
 * model objects, so setSelect and setCallback must be called before the response arrives.
 */
package com.dratetia.libraries.clforum.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.api2.ForumApi;
import com.dratetia.libraries.clforum.model.tag.TagListModel;
import com.dratetia.libraries.clforum.model.tag.TagListModel.SubTag;
import com.dratetia.libraries.clforum.model.tag.TagListModel.TagGroup;
import com.dratetia.libraries.clforum.util.ToastUtils;
import com.dratetia.support.network.ApiFactory;
import com.dratetia.support.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class TagSecondarySortView extends FrameLayout {

    private RecyclerView firstRecycler;
    private RecyclerView secondRecycler;
    private SubTagAdapter secondAdapter;
    private FirstTagAdapter firstAdapter;
    private List<TagGroup> tagGroups;
    private Callback callback;
    /**
     * Comma-separated sub-tag ids such as "3,7". They are read only once, when the tag list
     * arrives, so a later setSelect call marks nothing.
     */
    private String selectedIds;
    private Context context;
    private ForumApi api;
    /**
     * Checked sub-tags in the order they were added. getSelect and onSelectedChanged hand out this
     * same list object, so holders of it see every later add and remove.
     */
    private List<SubTag> selectedTags = new ArrayList<>();

    public TagSecondarySortView(Context context) {
        this(context, null);
    }

    public TagSecondarySortView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagSecondarySortView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        // The layout and adapters must exist before loadTags runs, because the response path
        // notifies firstAdapter and reads both recyclers' adapters.
        initViews();
        loadTags();
    }

    private void initViews() {
        View root = View.inflate(context, R.layout.clforum_widget_secondary_sort, this);
        firstRecycler = (RecyclerView) root.findViewById(R.id.recyclerFirstSort);
        secondRecycler = (RecyclerView) root.findViewById(R.id.recyclerSecondSort);
        firstRecycler.setLayoutManager(new LinearLayoutManager(context));
        secondRecycler.setLayoutManager(new LinearLayoutManager(context));
        firstAdapter = new FirstTagAdapter();
        secondAdapter = new SubTagAdapter();
        firstRecycler.setAdapter(firstAdapter);
        secondRecycler.setAdapter(secondAdapter);

        // An empty list makes the left adapter report zero rows until the groups arrive, so
        // binding never indexes into missing data.
        tagGroups = new ArrayList<>();
    }

    public void setSelect(String ids) {
        this.selectedIds = ids;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public List<SubTag> getSelect() {
        return selectedTags;
    }

    private void loadTags() {
        // The request is queued asynchronously. The view shows empty lists until onResponse
        // accepts a result, and nothing is retried.
        api = ApiFactory.create(ForumApi.class);
        Call<TagListModel> task = api.getTags();
        task.enqueue(new retrofit2.Callback<TagListModel>() {
            @Override
            public void onResponse(Call<TagListModel> call, Response<TagListModel> response) {
                TagListModel data = response.body();
                // response.body() is null on a non-2xx response, so that case is skipped.
                // Only code 1 with a non-empty group list is applied, and a failed request leaves
                // both lists empty.
                if (data != null && data.getCode() == 1 && data.getData() != null && !data.getData().isEmpty()) {
                    onTagsLoaded(data.getData());
                }
            }

            @Override
            public void onFailure(Call<TagListModel> call, Throwable t) {

            }
        });
    }

    /**
     * The loaded list replaces tagGroups outright. Every sub-tag of every group is tested against
     * the ids, so selectedTags ends up in group order, not id order. For example, with ids "7,3",
     * where group A holds 3 and group B holds 7, selectedTags becomes [3, 7].
     */
    private void onTagsLoaded(List<TagGroup> list) {
        if (!list.isEmpty()) {
            this.tagGroups = list;
            // 标记之前选择的子标签
            if (StringUtils.isNotEmpty(selectedIds)) {
                // String.split drops trailing empty pieces, so "3,7," gives ["3","7"]. Ids are
                // compared as exact strings, so " 7" with a space matches nothing.
                String[] ids = selectedIds.split(",");
                for (TagGroup group : tagGroups) {
                    List<SubTag> subTags = group.getSub_tags();
                    for (SubTag subTag : subTags) {
                        for (String id : ids) {
                            if (TextUtils.equals(subTag.getId(), id)) {
                                subTag.setSubTagSelect(true);
                                selectedTags.add(subTag);
                                // Leaving the id loop after the first match means a repeated id
                                // such as "3,3" adds a given sub-tag only once.
                                break;
                            }
                        }
                    }
                }
            }

            // Marking group 0 makes the first left row bind as selected. That bind is what pushes
            // its sub-tags into the right list.
            tagGroups.get(0).setTagSelect(true);
            callback.onSelectedChanged(selectedTags);

            // Only the left adapter is notified here. The right list gets its data indirectly,
            // through the left adapter's bind of the selected row.
            firstAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Drops the tag from selectedTags and clears its isSubTagSelect flag, so the right list shows
     * it as unchecked.
     */
    public void removeSubTag(SubTag subTag) {
        selectedTags.remove(subTag);
        subTag.setSubTagSelect(false);
        // Notifying the left adapter rebinds the selected group row, which calls setData with its
        // sub-tags and so also refreshes the check icons in the right list.
        firstAdapter.notifyDataSetChanged();
    }

    private class FirstTagAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.clforum_row_secondary_sort_first, parent, false);
            return new TagViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final TagViewHolder h = (TagViewHolder) holder;
            // The listener captures this row's group. On click, the flag is cleared on every group
            // and then set on this one, so exactly one group stays marked. The right list switches
            // to that group's sub-tags immediately, and the full notify redraws the icons on the
            // left.
            final TagGroup tagGroup = tagGroups.get(position);
            h.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (TagGroup group : tagGroups) {
                        group.setTagSelect(false);
                    }
                    tagGroup.setTagSelect(true);
                    secondAdapter.setData(tagGroup.getSub_tags());
                    notifyDataSetChanged();
                }
            });
            h.titleView.setText(tagGroup.getTag_name());

            // A selected row passes its sub-tags to the right adapter on every rebind, not only
            // when it is clicked.
            if (tagGroup.isTagSelect()) {
                secondAdapter.setData(tagGroup.getSub_tags());
                h.selectIcon.setVisibility(View.VISIBLE);
                h.titleView.setSelected(true);
            } else {
                h.titleView.setSelected(false);
                h.selectIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return tagGroups.size();
        }

        private class TagViewHolder extends RecyclerView.ViewHolder {
            private final TextView titleView;
            private final View selectIcon;

            public TagViewHolder(View view) {
                super(view);
                titleView = (TextView) view.findViewById(R.id.tvSort);
                selectIcon = view.findViewById(R.id.viewSelect);
            }
        }
    }

    private class SubTagAdapter extends RecyclerView.Adapter {

        /**
         * Holds the group's own list rather than a copy, so flags toggled here are still set when
         * the group is shown again.
         */
        private List<SubTag> subTags;

        public SubTagAdapter() {
            subTags = new ArrayList<>();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.clforum_row_secondary_sort_second, parent, false);
            return new SubTagViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final SubTagViewHolder h = (SubTagViewHolder) holder;
            final SubTag tag = subTags.get(position);
            h.titleView.setText(tag.getName());
            h.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is flipped first and rolled back if the limit is reached. With six
                    // tags already checked, a seventh tap sets it true, finds size 6 >= 6, resets
                    // it to false, shows a toast and returns without calling back.
                    tag.setSubTagSelect(!tag.isSubTagSelect());
                    // This stays 0 when a tag is checked. When a tag is unchecked, it becomes that
                    // tag's index before removal. For example, unchecking the second of three
                    // checked tags reports 1.
                    int position = 0;
                    if (tag.isSubTagSelect()) {
                        if (selectedTags.size() >= 6) {
                            tag.setSubTagSelect(false);
                            ToastUtils.showToastDefault("标签上限为6个");
                            return;
                        } else {
                            selectedTags.add(tag);
                        }
                    } else {
                        position = selectedTags.indexOf(tag);
                        selectedTags.remove(tag);
                    }
                    // The row's icon and text state are updated in place here instead of through a
                    // notify, so other rows are not rebound.
                    callback.onSubTagToggled(tag, tag.isSubTagSelect(), position);
                    h.selectIcon.setVisibility(tag.isSubTagSelect() ? View.VISIBLE : View.GONE);
                    h.titleView.setSelected(tag.isSubTagSelect());
                }
            });
            h.selectIcon.setVisibility(tag.isSubTagSelect() ? View.VISIBLE : View.GONE);
            h.titleView.setSelected(tag.isSubTagSelect());
        }

        /**
         * Swaps the list reference without copying and redraws every row of the right list.
         */
        public void setData(List<SubTag> subTags) {
            this.subTags = subTags;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return subTags.size();
        }

        private class SubTagViewHolder extends RecyclerView.ViewHolder {
            private final ImageView selectIcon;
            private final TextView titleView;

            public SubTagViewHolder(View view) {
                super(view);
                selectIcon = (ImageView) view.findViewById(R.id.viewSelect);
                titleView = (TextView) view.findViewById(R.id.tvSort);
            }
        }
    }

    /**
     * onSubTagToggled fires for each accepted tap in the right list. onSelectedChanged fires once
     * after loading, with the pre-selected tags.
     */
    public interface Callback {
        void onSubTagToggled(SubTag tag, boolean isSelected, int tagPosition);

        void onSelectedChanged(List<SubTag> subTags);
    }
}
