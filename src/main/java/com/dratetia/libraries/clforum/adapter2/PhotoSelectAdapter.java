/*
 * Lists photo paths for a picker grid. Each row loads the local form of its path with disk caching
 * off, and marks its select icon selected when the raw path is in the static
 * SynchronizedStringList.items. Selection state lives in that shared list, not in this adapter, so
 * code that changes it must call notifyDataSetChanged before the icons update.
 */
package com.dratetia.libraries.clforum.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.util.SynchronizedStringList;
import com.dratetia.libraries.clforum.util.UrlUtils;
import com.dratetia.support.image.ImageCacheStrategy;
import com.dratetia.support.image.ImageLoader;
import com.dratetia.support.image.ImageRequest;

import java.util.ArrayList;
import java.util.List;

public class PhotoSelectAdapter extends BaseAdapter {

    private Context context;

    private List<String> paths;

    public PhotoSelectAdapter(Context context) {
        this.context = context;
        initPaths();
    }

    /**
     * init data pools
     */
    private void initPaths() {
        paths = new ArrayList<String>();
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.clforum_photo_view_select_row_item, null);
        }
        String url = paths.get(position);
        ImageView iv = (ImageView) convertView.findViewById(R.id.iv);
        ImageView selectIcon = (ImageView) convertView.findViewById(R.id.select_icon);

        // Only the display URL is converted. The selection check below uses the original path, so
        // entries in SynchronizedStringList must be stored in that unconverted form.
        url = UrlUtils.toLocalUrl(url);

        ImageLoader.displayImage(parent.getContext(), new ImageRequest.ImageRequestBuilder()
                .diskCacheStrategy(ImageCacheStrategy.NONE)
                .url(url)
                .into(iv)
                .placeholderRes(R.drawable.clforum_photo_bg_icon)
                .build());

        if (!SynchronizedStringList.items.contains(paths.get(position))) {
            selectIcon.setSelected(false);
        } else {
            selectIcon.setSelected(true);
        }
        return convertView;
    }

    public void addPaths(List<String> p) {
        if (p == null) {
            return;
        }
        paths.addAll(p);
        notifyDataSetChanged();
    }

    public List<String> getSelectedPaths() {
        // Returns the shared static list itself, not a copy, so changes made through it reach
        // every adapter that reads it.
        return SynchronizedStringList.items;
    }

}
