/*
 * Grid adapter that shows image files from a list of paths as Glide-loaded thumbnails with a
 * placeholder. Each cell's select icon is marked from the static PathRegistry.paths. The adapter
 * keeps no selection of its own: getSelectedPaths hands out that shared list, so callers change
 * the selection by editing it directly. Paths are only ever added through addPaths.
 */
package com.dratetia.module.feedback.photo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.dratetia.module.feedback.R;
import com.dratetia.module.feedback.util.PathRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * 相簿-选择图片的adapter
 */
public class PhotoSelectAdapter extends BaseAdapter {

    private Context context;
    private RequestManager glide;

    private List<String> paths;

    public PhotoSelectAdapter(Context context) {
        this.context = context;
        glide = Glide.with(context);
        initPaths();
    }

    private void initPaths() {
        paths = new ArrayList<>();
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
            // Inflated without a parent, so the row root's layout params are not resolved against
            // the grid.
            convertView = LayoutInflater.from(context).inflate(R.layout.clfb_photo_view_select_row_item, null);
        }

        String path = paths.get(position);

        ImageView imageView = (ImageView) convertView.findViewById(R.id.iv);
        ImageView selectIcon = (ImageView) convertView.findViewById(R.id.select_icon);

        // The placeholder shows until the file loads. A new load into a recycled cell replaces
        // that cell's earlier request.
        glide.load("file:///" + path).placeholder(R.drawable.clfb_photo_bg_icon).into(imageView);

        // The selected state is set on every bind because cells are recycled.
        if (!PathRegistry.paths.contains(path)) {
            selectIcon.setSelected(false);
        } else {
            selectIcon.setSelected(true);
        }

        return convertView;
    }

    public void addPaths(List<String> imagePaths) {
        if (imagePaths != null) {
            paths.addAll(imagePaths);
            notifyDataSetChanged();
        }
    }

    public List<String> getSelectedPaths() {
        // Returns the live shared list, so changes made through it affect every reader of
        // PathRegistry.paths.
        return PathRegistry.paths;
    }
}
