/*
 * Shows the photos attached to a stored feedback record, one item per path, and a tap opens a
 * full-screen preview. It has no add slot or delete, and the list given to the constructor is used
 * as it is and never changed here.
 */
package com.dratetia.module.feedback.photo;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dratetia.module.feedback.R;
import com.dratetia.support.image.ImageLoader;
import com.dratetia.support.image.ImageRequest;

import java.util.List;

/**
 * 记录反馈信息时的图片适配器
 */
public class RecordPhotoAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * May be null, which yields an empty list.
     */
    private List<String> photoPaths;

    /**
     * Created on the first tap and shared by all items.
     */
    private Dialog previewDialog;

    public RecordPhotoAdapter(Context context, List<String> photoPaths){
        this.context = context;
        this.photoPaths = photoPaths;
    }

    @Override
    public int getItemCount() {
        return photoPaths == null ? 0 : photoPaths.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPhotoHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPhoto((RecordPhotoHolder) holder, position);
    }

    public RecordPhotoHolder createPhotoHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(context).inflate(R.layout.clfb_feedback_record_photo_item, parent, false);
        return new RecordPhotoHolder(view);
    }

    public void bindPhoto(RecordPhotoHolder holder, final int position){
        // The position always lies within the list because the item count equals its size.
        final String photoPath = getPhotoPath(position);
        // A null or empty entry hides the photo area instead of loading anything.
        if(!TextUtils.isEmpty(photoPath)){
            holder.photoLayout.setVisibility(View.VISIBLE);

            ImageRequest request = new ImageRequest.ImageRequestBuilder()
                    .url(photoPath)
                    .target(holder.photoView)
                    .build();
            ImageLoader.displayImage(context, request);

            holder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Built once with tap-anywhere dismiss; later taps only load a new image into
                    // it.
                    if(previewDialog == null){
                        previewDialog = new Dialog(context, R.style.clfb_NoBackDialog);
                        previewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        previewDialog.setContentView(R.layout.clfb_dialog_show_photo);
                        LinearLayout reviewLayout = (LinearLayout) previewDialog.findViewById(R.id.fb_feedback_photo_review_ll);
                        reviewLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                previewDialog.dismiss();
                            }
                        });
                    }
                    ImageView reviewView = (ImageView) previewDialog.findViewById(R.id.fb_feedback_photo_review_iv);

                    // The preview uses the same ImageLoader as the thumbnail, without the rounded
                    // corners used in the selection grid.
                    ImageRequest request = new ImageRequest.ImageRequestBuilder()
                            .url(photoPath)
                            .target(reviewView)
                            .build();
                    ImageLoader.displayImage(context, request);

                    previewDialog.show();

                }
            });
        } else{
            holder.photoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Expects a non-null list and a position below getItemCount.
     */
    private String getPhotoPath(int position){
        return photoPaths.get(position);
    }

    /**
     * Holds the container that bindPhoto shows or hides, and the image view that shows the
     * thumbnail and opens the preview.
     */
    static class RecordPhotoHolder extends RecyclerView.ViewHolder {

        LinearLayout photoLayout;
        ImageView photoView;

        RecordPhotoHolder(View itemView) {
            super(itemView);
            photoLayout = (LinearLayout) itemView.findViewById(R.id.fb_feedback_record_photo_ll);
            photoView = (ImageView) itemView.findViewById(R.id.fb_feedback_record_photo_iv);
        }
    }

}
