/*
 * Adapter for album groups, each a pair of a group name and its image paths. Every row is a
 * GroupItemView given the group's first path as a cover, its path count and its name. Groups are
 * only ever added through addGroups.
 */
package com.dratetia.module.feedback.photo;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dratetia.module.feedback.widget.GroupItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 相簿分组的adapter
 */
public class FeedbackGroupAdapter extends BaseAdapter {

    private Context context;
    private List<Pair<String, List<String>>> groups;

    public FeedbackGroupAdapter(Context context) {
        this.context = context;
        initGroups();
    }

    private void initGroups() {
        groups = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int i) {
        return groups.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Recycled views are reused as GroupItemView. second.get(0) requires each group to hold at
        // least one path, because an empty list throws.
        if (view == null) {
            view = new GroupItemView(context);
        }
        ((GroupItemView) view).setGroup(groups.get(position).second.get(0),
                groups.get(position).second.size(),
                groups.get(position).first);

        return view;
    }

    public void addGroups(List<Pair<String, List<String>>> groups) {
        // A null list is ignored. Groups are appended, not replaced, so adding the same list twice
        // shows it twice.
        if (groups != null) {
            this.groups.addAll(groups);
            notifyDataSetChanged();
        }
    }
}
