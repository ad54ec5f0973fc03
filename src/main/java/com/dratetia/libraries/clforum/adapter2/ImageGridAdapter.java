/*
 * Supplies square image cells for a grid. Each cell is a CustomGifImageView sized itemWidth by
 * itemWidth, with a grey background and placeholder while ImageLoader fetches a thumbnail URL that
 * ImageUrlHelper builds for that width. GIF URLs switch the view into GIF mode. The requested
 * thumbnail URL is then written back into the ImageModel through setThumb, so later readers of the
 * models see it.
 */
package com.dratetia.libraries.clforum.adapter2;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.model.ImageModel;
import com.dratetia.libraries.clforum.util.ImageLoaders;
import com.dratetia.libraries.clforum.util.ImageUrlHelper;
import com.dratetia.libraries.clui.image.roundimg.CustomGifImageView;
import com.dratetia.support.image.ImageCacheStrategy;
import com.dratetia.support.image.ImageLoader;
import com.dratetia.support.image.ImageRequest;
import com.dratetia.support.utils.display.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * gallery image grid adapter
 *
 */
public class ImageGridAdapter extends BaseAdapter {

    private Context context;

    private List<ImageModel> images = new ArrayList<>();

    private int maxItemWidth;
    /**
     * Side length in pixels for every cell. getView may lower it to maxItemWidth, and the lowered
     * value stays in the field for all later calls.
     */
    private int itemWidth;

    public ImageGridAdapter(Context context, int itemWidth, boolean fromSetting) {
        this.context = context;
        this.itemWidth = itemWidth;
        // With fromSetting true the cap is 0, so the caller's width is used unchanged. Otherwise
        // 80dp is converted to pixels for the current screen density.
        this.maxItemWidth = fromSetting ? 0 : DensityUtils.dip2px(80.0F); // 最大width的值，为0时不限制
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.clforum_row_gif_image_item, null);
            holder.image = (CustomGifImageView) convertView.findViewById(R.id.img_iv);
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();
        holder.image.setBackgroundColor(0xffe9e9e9);
        // Example: with itemWidth 300 px and a cap of 240 px, both conditions hold and every cell
        // from here on is 240 px. A cap of 0 never clamps.
        if (itemWidth > maxItemWidth && maxItemWidth > 0) {
            itemWidth = maxItemWidth;
        }
        holder.image.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemWidth));
        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);

        final String key = images.get(position).getUrl();
        if (ImageLoaders.isGifUrl(key)) {
            holder.image.setShowGif(true);
        } else {
            holder.image.setShowGif(false);
        }

        String url = ImageUrlHelper.avatarUrl(context, key, itemWidth);
        ImageLoader.displayImage(context, new ImageRequest.ImageRequestBuilder()
                .url(url)
                .into(holder.image)
                .diskCacheStrategy(ImageCacheStrategy.ALL)
                .placeholder(new ColorDrawable(0xffe9e9e9))
                .build());
        // This runs on every bind, so the model keeps the URL built from the width at its most
        // recent display.
        images.get(position).setThumb(url);
        return convertView;
    }

    public void setImages(List<ImageModel> images) {
        this.images.clear();
        this.images.addAll(images);
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        public CustomGifImageView image;
    }
}
