/*
 * Supplies each photo row of a RecyclerView list. createViewHolder inflates the row and looks up
 * its image, delete button, description label and container, and bind fills them from a PhotoItem.
 * The image is loaded through ImageLoader from the item's URL converted to a local one, with its
 * top corners rounded. The delete button and the row itself call the PhotoActionListener with the
 * current adapter position, while the description label opens CommonEditActivity for a result. The
 * editable flag decides whether the label is shown at all.
 */
package com.dratetia.libraries.clforum.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratetia.libraries.clforum.CommonEditActivity;
import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.model.PhotoItem;
import com.dratetia.libraries.clforum.util.UrlUtils;
import com.dratetia.libraries.clforum.content.prefs.TopicImagePrefs;
import com.dratetia.libraries.clui.adapter.ItemBinder;
import com.dratetia.support.image.ImageLoader;
import com.dratetia.support.image.ImageRequest;
import com.dratetia.support.util.helper.CollectionUtils;

/**
 * Binds one picked photo with a delete button, a description label and a row click. Positions come
 * from holder.getAdapterPosition().
 */
public class PhotoAdapter extends ItemBinder {

    private PhotoActionListener listener;
    /**
     * Read on every bind; when false the description label is set to GONE, so it takes no space
     * and cannot be tapped.
     */
    private boolean             editable;
    /**
     * Holds the adapter position of the row whose description editor was opened last, and is
     * overwritten on each label tap.
     */
    private int                 editPosition;

    @Override
    protected void bind(RecyclerView.ViewHolder holder, Object data) {
        bindPhoto((PhotoViewHolder) holder, (PhotoItem) data);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return inflateViewHolder(inflater, parent);
    }

    public PhotoAdapter(PhotoActionListener listener) {
        this.listener = listener;
    }

    protected PhotoViewHolder inflateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.clforum_row_take_photo_img_model, parent, false);
        return new PhotoViewHolder(itemView);
    }

    protected void bindPhoto(final PhotoViewHolder holder, final PhotoItem photo) {
        holder.itemView.getContext();

        final String url = photo.getUrl();
        // The delete button reports through onPhotoClick, passing the photo this row was bound to
        // along with its position.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read when the tap happens rather than captured at bind
                // time, so the position stays correct after rows above are inserted or removed.
                listener.onPhotoClick(photo, holder.getAdapterPosition());
            }
        });
        ImageLoader.load(holder.itemView.getContext(), new ImageRequest.ImageRequestBuilder()
                .setUrl(UrlUtils.toLocalUrl(url))
                .setTarget(holder.photoView)
                .setCornerRadius(12)
                .setCornerPosition(ImageRequest.Position.TOP)
                .build().prepare());
        // An empty describe clears the text, so a recycled row never shows another photo's
        // description.
        if (CollectionUtils.isNotEmpty(photo.getDescribe())) {
            holder.describeView.setText(photo.getDescribe());
        } else {
            holder.describeView.setText("");
        }
        holder.describeView.setVisibility(editable ? View.VISIBLE : View.GONE);
        holder.describeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editPosition = holder.getAdapterPosition();
                Intent intent = new Intent(holder.itemView.getContext(), CommonEditActivity.class);
                intent.putExtra("extra_title", "输入描述");
                String des = TopicImagePrefs.getImageDescribe(holder.itemView.getContext());
                // The editor is prefilled with the photo's own description first, otherwise with
                // the description stored in TopicImagePrefs; if both are empty, no content extra
                // is sent.
                if (CollectionUtils.isNotEmpty(photo.getDescribe())) {
                    intent.putExtra("extra_content", photo.getDescribe());
                } else if (CollectionUtils.isNotEmpty(des)) {
                    intent.putExtra("extra_content", des);
                }
                intent.putExtra("extra_hint", "输入描述最多300个字");
                intent.putExtra("extra_max_line", 20);
                intent.putExtra("extra_min_size", 1);
                intent.putExtra("extra_max_size", 300);
                ((Activity) holder.itemView.getContext()).startActivityForResult(intent, 103);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRowClick(holder.getAdapterPosition());
            }
        });
    }

    static class PhotoViewHolder extends RecyclerView.ViewHolder {

        public ImageView photoView;
        public View deleteView;
        public TextView describeView;
        public RelativeLayout imageContainer;

        PhotoViewHolder(View itemView) {
            super(itemView);
            deleteView = itemView.findViewById(R.id.delete_view);
            photoView = (ImageView) itemView.findViewById(R.id.photo_view);
            describeView = (TextView) itemView.findViewById(R.id.tvDescribe);
            imageContainer = (RelativeLayout) itemView.findViewById(R.id.rlImage);
        }
    }


    public interface PhotoActionListener {
        void onRowClick(int position);

        void onPhotoClick(PhotoItem photo, int position);
    }
}
