/*
 * Drives a fixed grid of four photo slots for the feedback form. Slots holding a path show a
 * rounded thumbnail with preview and delete, the slot at index photoCount shows the add button,
 * and the rest stay invisible. Photos arrive from the camera through PhotoTaker's callback, or
 * from the multi-select screen through onActivityResult. Each arrival or deletion only adjusts
 * photoCount and reports to the listener; the shown list changes only through setPhotos. The host
 * must pass an Activity as context, call setRecyclerView before the add slot is tapped, and
 * forward its activity results here.
 */
package com.dratetia.module.feedback.photo;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.dratetia.module.feedback.FeedbackMutilPhotoSelectActivity;
import com.dratetia.module.feedback.FillFeedbackActivity;
import com.dratetia.module.feedback.R;
import com.dratetia.module.feedback.util.PermissionUtils;
import com.dratetia.module.feedback.util.PhotoTaker;
import com.dratetia.support.image.ImageLoader;
import com.dratetia.support.image.ImageRequest;
import com.dratetia.support.common.utils.DebugLog;

import java.util.ArrayList;

/**
 * 处理添加反馈时选择图片的适配器
 */
public class PhotoSelectAdapter2 extends RecyclerView.Adapter {

    /**
     * Must be an Activity, since it is cast for focus lookup, permission requests and starting the
     * picker screen.
     */
    private Context context;

    /**
     * Extra key under which the multi-select screen's result carries the chosen paths for request
     * code 102.
     */
    private static String selectedPhotosExtraKey = "tag_imgs_normal_list";

    /**
     * Glide manager bound to the context; used only to load the full-size preview.
     */
    private RequestManager imageLoader;

    /**
     * Paths to display, supplied by the host; may be null, which binding treats as no photos.
     */
    private ArrayList<String> photoPaths;
    private PhotoTaker photoPicker;

    /**
     * Number of photos counted as present, kept apart from photoPaths. It decides which slot shows
     * the add button, so it must match the list size for the button to sit right after the last
     * photo.
     */
    private int photoCount;

    private FillFeedbackActivity.FeedbackPhotoListener listener;

    /**
     * Created on the first preview and reused for every slot.
     */
    private Dialog previewDialog;

    /**
     * Built on first use and reused for later taps on the add slot.
     */
    private PopupWindow popupWindow;

    /**
     * Anchor for the picker menu; must be set before showPickerMenu runs.
     */
    private RecyclerView recyclerView;

    public PhotoSelectAdapter2(Context context){
        this.context = context;
        imageLoader = Glide.with(context);
        // Camera results reach the callback below only after onActivityResult forwards them to
        // this helper.
        photoPicker = new PhotoTaker(context);
        photoPicker.setCallback(new PhotoTaker.PhotoCallback() {
            @Override
            public void onPhotoReady(String photoPath, Uri photoUri) {
                // A camera photo is counted only while fewer than four are present; at photoCount
                // 4 it is dropped and the listener is not told.
                if(photoCount < 4){
                    photoCount++;
                    if(listener != null){
                        listener.onPhotoAdded(photoPath);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Always four slots whatever the list size; unused ones are hidden or turned into the add
        // button in bindPhotoItem.
        return 4;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPhotoHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPhotoItem((PhotoSelectHolder) holder, position);
    }

    public PhotoSelectHolder createPhotoHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(context).inflate(R.layout.clfb_feedback_photos_item, parent, false);
        return new PhotoSelectHolder(view);
    }

    public void bindPhotoItem(PhotoSelectHolder holder, final int position){
        // A path is read only when the list exists and has an entry at this position, so slots
        // past the end of the list get null.
        final String photoPath = photoPaths != null && !photoPaths.isEmpty()
                && photoPaths.size() > position ? getPhoto(position) : null;

        if(!TextUtils.isEmpty(photoPath)){
            holder.itemLayout.setVisibility(View.VISIBLE);
            holder.photoLayout.setVisibility(View.VISIBLE);
            holder.addLayout.setVisibility(View.GONE);

            ImageRequest request = new ImageRequest.ImageRequestBuilder()
                    .url(photoPath)
                    .roundCorner(20)
                    .target(holder.photoView)
                    .build();
            ImageLoader.displayImage(context, request);

            holder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog and its tap-to-dismiss handler are built once; later clicks only
                    // swap the image.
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
                    // Loads the path captured when this slot was bound, not a fresh read of the
                    // list.
                    imageLoader.load(photoPath).into(reviewView);
                    previewDialog.show();
                }
            });

            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the count drops here; the list is not touched, so the slot keeps its
                    // photo until setPhotos supplies a new list.
                    photoCount--;
                    if(listener != null){
                        listener.onPhotoDeleted(photoPath);
                    }
                }
            });
        } else if(position == photoCount){
            holder.itemLayout.setVisibility(View.VISIBLE);
            holder.addLayout.setVisibility(View.VISIBLE);
            holder.photoLayout.setVisibility(View.GONE);
            holder.addLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The keyboard is closed before the menu appears at the bottom of the screen.
                    hideKeyboard();
                    showPickerMenu();
                }
            });
        } else{
            holder.itemLayout.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * No bounds or null check; callers must make sure position lies within photoPaths.
     */
    public String getPhoto(int position){
        return photoPaths.get(position);
    }

    /**
     * Keeps the caller's list reference and rebinds every slot; photoCount is not updated from it.
     */
    public void setPhotos(ArrayList<String> photoPaths){
        this.photoPaths = photoPaths;
        notifyDataSetChanged();
    }

    public void setListener(FillFeedbackActivity.FeedbackPhotoListener listener) {
        this.listener = listener;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    private void showPickerMenu(){
        if(popupWindow == null){
            View view = View.inflate(context, R.layout.clfb_select_picture_dialog, null);
            TextView takeTV = (TextView) view.findViewById(R.id.take_photo_tv);
            TextView selectTV = (TextView) view.findViewById(R.id.select_picture_tv);
            TextView cancelTV = (TextView) view.findViewById(R.id.cancel_tv);
            takeTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The shot comes back through the host's forwarded onActivityResult and then
                    // the constructor's callback.
                    photoPicker.takePhoto();
                    popupWindow.dismiss();
                }
            });
            selectTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 申请动态的读sD卡的权限
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                            && !hasStoragePermission()){
                        popupWindow.dismiss();
                        requestStoragePermission();
                    } else {
                        // Request code 102 is matched in onActivityResult; the last argument is
                        // the number of free slots, for example 1 when three photos are present.
                        FeedbackMutilPhotoSelectActivity.startForResult((Activity) context, null, 102, 4 - photoCount);
                        popupWindow.dismiss();
                    }
                }
            });
            cancelTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                }
            });
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);
            popupWindow.setAnimationStyle(R.style.clfb_SelectPhotoMenu);
            // A transparent background is set so the outside-touch setting can dismiss the window.
            popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // Shown along the bottom edge of the window that holds the recycler view.
        popupWindow.showAtLocation(recyclerView, Gravity.BOTTOM, 0, 0);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private boolean hasStoragePermission(){
        return PermissionUtils.hasPermissions(context,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void requestStoragePermission(){
        PermissionUtils.requestPermissions((Activity) context, 201,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    private void hideKeyboard(){
        // The keyboard is closed through the focused view's window token; with nothing focused
        // there is nothing to do.
        View currentView = ((Activity) context).getCurrentFocus();
        if(currentView != null){
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Every result goes to the camera helper first, whatever the request code, so camera shots
        // reach its callback.
        photoPicker.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == 102){
                ArrayList<String> photos = data.getStringArrayListExtra(selectedPhotosExtraKey);
                if(photos != null){
                    // More than four paths are cut to the first four, for example six paths become
                    // entries 0 to 3.
                    if(photos.size() > 4){
                        // 图片数量超过4时，直接取前四个数据
                        DebugLog.e("selected photos out of max! cut off!");
                        photos = new ArrayList<String>(photos.subList(0, 4));
                    }
                    // The kept paths are counted and then handed to the listener as one batch.
                    photoCount += photos.size();
                    if(listener != null){
                        listener.onPhotosAdded(photos);
                    }
                }
            }
        }
    }

    /**
     * Views of one slot: itemLayout is the whole slot, addLayout the add button, photoLayout the
     * thumbnail area, deleteView the delete icon.
     */
    static class PhotoSelectHolder extends RecyclerView.ViewHolder {

        private RelativeLayout itemLayout;
        private RelativeLayout addLayout;
        private RelativeLayout photoLayout;
        private ImageView deleteView;
        private ImageView photoView;

        PhotoSelectHolder(View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.fb_feedback_photo_item_rl);
            addLayout = (RelativeLayout) itemView.findViewById(R.id.fb_feedback_photo_item_add_rl);
            photoView = (ImageView) itemView.findViewById(R.id.fb_feedback_photo_view_iv);
            deleteView = (ImageView) itemView.findViewById(R.id.fb_feedback_photo_item_delete);
            photoLayout = (RelativeLayout) itemView.findViewById(R.id.fb_feedback_photo_view_rl);
        }
    }

}
