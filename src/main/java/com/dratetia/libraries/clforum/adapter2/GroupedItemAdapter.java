/*
 * Backs a BaseAdapter list with named groups of strings, drawing each group as one
 * ForumGroupItemView. Groups only build up through addGroups. getView binds each group's first
 * string, its entry count and its name.
 */
package com.dratetia.libraries.clforum.adapter2;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dratetia.libraries.clforum.widget.ForumGroupItemView;

import java.util.ArrayList;
import java.util.List;

public class GroupedItemAdapter extends BaseAdapter {

    private Context context;

    /**
     * Each Pair holds the group name in first and its entries in second. The entries list must not
     * be empty, because getView reads element 0.
     */
    private List<Pair<String, List<String>>> groups;

    public GroupedItemAdapter(Context context) {
        this.context = context;
        initGroups();
    }

    private void initGroups() {
        groups = new ArrayList<Pair<String, List<String>>>();
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view is created only when none is recycled; the cast below expects every recycled view
        // to be a ForumGroupItemView.
        if (convertView == null) {
            convertView = new ForumGroupItemView(context);
        }
        ((ForumGroupItemView) convertView).bindBucket(groups.get(position).second.get(0), groups.get(position).second.size(), groups
                .get(position).first);
        return convertView;
    }

    public void addGroups(List<Pair<String, List<String>>> g) {
        if (g == null) {
            return;
        }
        groups.addAll(g);
        notifyDataSetChanged();
    }

}
