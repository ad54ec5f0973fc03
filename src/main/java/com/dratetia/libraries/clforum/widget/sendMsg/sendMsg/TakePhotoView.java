/*
 * Shows a horizontal strip of picked photos with camera and album buttons, and reports every
 * change in the photo count to an OnPhotoChangeListener. Camera and single picks come from
 * PhotoTaker and pass through the handler, which filters duplicates and adds them to the adapter.
 * The album picker (request 103) and the preview screen (request 104) are started from the host,
 * which is a Fragment or an Activity. Their results reach this view only when the host forwards
 * them to handleResult. The listener's first argument is always the photo count after the change.
 */
package com.dratetia.libraries.clforum.widget.sendMsg.sendMsg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dratetia.libraries.clforum.MutilPhotoSelectActivity;
import com.dratetia.libraries.clforum.PhotoReViewActivity;
import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.adapter2.ForumModelListAdapter;
import com.dratetia.libraries.clforum.adapter.AddPhotoAdapter;
import com.dratetia.libraries.clforum.adapter.PhotoAdapter;
import com.dratetia.libraries.clforum.model.PhotoItem;
import com.dratetia.libraries.clforum.model.ad.AdPolicy;
import com.dratetia.libraries.clforum.util.PhotoTaker;
import com.dratetia.libraries.clforum.util.StorageUtils;
import com.dratetia.libraries.clforum.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class TakePhotoView extends LinearLayout implements View.OnClickListener {

    private static final int MSG_TYPE_ADDED = 1;
    private static final int MSG_TYPE_WRONG_TYPE = 2;
    private static final int MSG_TYPE_MODIFIED = 3;
    /**
     * The host is the object used to start the picker and preview screens. Only a Fragment or an
     * Activity works; anything else just prints a stack trace. It starts as the constructing
     * Context and setStartObject can replace it.
     */
    private Object host;
    private PhotoTaker photoPicker;
    private RecyclerView photoList;
    private View cameraButton, cameraRoot, albumButton;
    private ForumModelListAdapter photoAdapter;
    /**
     * This stores the row last opened in the preview screen. It is written on each row click.
     */
    private int clickedIndex;//点击的图片位置挂标记
    private boolean showDescription;
    private OnPhotoChangeListener changeListener;
    /**
     * Picks reach the adapter through this handler, so list changes run on the thread that built
     * the view. This applies even when PhotoTaker reports from elsewhere.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_TYPE_ADDED) {
                // The check compares the picked path with the current URLs as strings. Re-picking
                // the same file shows a toast and does not add a second entry.
                if (getImgUris().contains(msg.obj)) {
                    ToastUtils.showToastNearTop(getContext(), "你选择的图片,已经存在");
                } else {
                    String uri = (String) msg.obj;
                    // A new pick has no description yet. handleResult keeps descriptions only for
                    // URLs that were already in the list.
                    PhotoItem location = new PhotoItem(uri, null);
                    photoAdapter.addItem(location);
                    if (changeListener != null) changeListener.onPhotoAdded(photoAdapter.getSize(), location);
                }
            } else if (msg.what == MSG_TYPE_WRONG_TYPE) {
                ToastUtils.showToastNearTop(getContext(), "你所选的图片格式,暂不支持");
            } else if (msg.what == MSG_TYPE_MODIFIED) {
                if (changeListener != null) {
                    List<PhotoItem> items = (List<PhotoItem>) msg.obj;
                    changeListener.onPhotosReplaced(photoAdapter.getSize(), items);
                }
            }
            return true;
        }
    });

    public TakePhotoView(Context context) {
        this(context, null);
    }

    public TakePhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TakePhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The attribute defaults to false when it is absent. The TypedArray is recycled in
        // finally, so it is freed even if reading throws.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.clforum_PhotoView, 0, 0);
        try {
            showDescription = a.getBoolean(R.styleable.clforum_PhotoView_describeVisiable, false);
        } finally {
            a.recycle();
        }
        setupViews(context);
    }

    private void setupViews(final Context context) {
        // The layout is inflated with no parent, so its layout params must be set by hand before
        // addView.
        cameraRoot = LayoutInflater.from(context).inflate(R.layout.clforum_camara_widget, null);
        cameraRoot.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        cameraButton = cameraRoot.findViewById(R.id.camara_view);
        albumButton = cameraRoot.findViewById(R.id.photo_view);
        photoList = (RecyclerView) cameraRoot.findViewById(R.id.recyclerImgs);
        photoList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        addView(cameraRoot);
        cameraButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);
        photoAdapter = new ForumModelListAdapter();
        // The adapter has two cell types. AdPolicy items draw an add cell that acts like the album
        // button. PhotoItem items draw a photo.
        photoAdapter.register(AdPolicy.class, new AddPhotoAdapter(new AddPhotoAdapter.OnAddClickListener() {
            @Override
            public void onAddClick() {
                albumButton.performClick();
            }
        }));
        photoAdapter.register(PhotoItem.class, new PhotoAdapter(new PhotoAdapter.PhotoActionListener() {
            @Override
            public void onPhotoClick(PhotoItem location, int rowIndex) {
                // The photo cell's own click removes the photo, and the listener gets the new
                // count and the removed row. A click on the rest of the row opens the preview
                // instead.
                photoAdapter.removeItem(location);
                if (getChangeListener() != null)
                    getChangeListener().onPhotoRemoved(photoAdapter.getSize(), rowIndex);
            }

            @Override
            public void onRowClick(int rowIndex) {
                clickedIndex = rowIndex;
                Intent intent = new Intent(context, PhotoReViewActivity.class);
                // The preview gets a fresh snapshot of the URLs and the tapped position. It
                // reports back with result code 102, which handleResult reads.
                intent.putExtra("tag_need_photo_model_list", (ArrayList<String>) getImgUris());
                intent.putExtra("tag_need_photo_current_index", rowIndex);
                if (host instanceof Fragment) {
                    ((Fragment) host).startActivityForResult(intent, 104);
                } else if (host instanceof Activity) {
                    ((Activity) host).startActivityForResult(intent, 104);
                } else {
                    try {
                        throw new Exception("传入参数错误");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }));
        photoList.setAdapter(photoAdapter);
        // The Context is the default host. A caller whose results come back through a Fragment
        // must call setStartObject again.
        setStartObject(context);
    }

    /**
     * Each call builds a new PhotoTaker bound to the new host and re-attaches the pick callback.
     */
    public void setStartObject(Object host) {
        this.host=host;
        photoPicker = new PhotoTaker(host);
        photoPicker.setPickListener(new PhotoTaker.OnPhotoPickedListener() {
            @Override
            public void onPicked(String filePath, Uri uri) {
                // The suffix test is case-sensitive. For example, "a.jpg" is accepted, while
                // "a.JPG" or "a.gif" goes to the unsupported-format toast.
                if (filePath.endsWith(".jpg") || filePath.endsWith(".png") || filePath.endsWith(".jpeg")) {
                    android.os.Message msg = new android.os.Message();
                    msg.obj = filePath;
                    msg.what = MSG_TYPE_ADDED;
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(MSG_TYPE_WRONG_TYPE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The limit is checked first. With 9 photos, both buttons only show the limit toast.
        if (photoAdapter.getSize() >= 9) {
            ToastUtils.showToastNearTop(getContext(), "最多只能上传9张图片");
        } else if (v == cameraButton) {
            photoPicker.takePhoto();
        } else if (v == albumButton) {
            if (StorageUtils.isStorageAvailable(true)) {
                // The current URLs are passed to the album picker so it can show them as already
                // chosen. Its result replaces the whole list under request 103.
                List<String> uris = new ArrayList<>();
                List<PhotoItem> photoItems = photoAdapter.getItems();
                for (PhotoItem photoItem : photoItems) {
                    uris.add(photoItem.getUrl());
                }
                if (host instanceof Fragment) {
                    MutilPhotoSelectActivity.startForResult((Fragment) host,(ArrayList<String>) uris, 103);
                } else if (host instanceof Activity) {
                    MutilPhotoSelectActivity.startForResult((Activity) host,(ArrayList<String>) uris, 103);
                } else {
                    try {
                        throw new Exception("传入参数错误");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                ToastUtils.showToastNearTop(getContext(), "对不起您没有存储设备");
            }
        }
    }

    public void handleResult(int requestCode, int resultCode, Intent data) {
        // PhotoTaker sees every result first, so its own camera and pick requests are handled here
        // before the codes below are checked.
        photoPicker.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 103:
                    // The returned order becomes the new order. For a URL already listed, its
                    // description is copied. For example, if "a" has description "x" and the
                    // picker returns [c, a], the new list is [c with no description, a with "x"].
                    // If no list comes back, the adapter keeps its items and the message carries
                    // an empty list.
                    List<String> normalImgs = data.getStringArrayListExtra("tag_imgs_normal_list");
                    List<PhotoItem> locations = new ArrayList<>();
                    if (normalImgs != null) {
                        List<PhotoItem> items = photoAdapter.getItems();
                        for (String normalImg : normalImgs) {
                            boolean added = false;
                            for (PhotoItem item : items) {
                                if (item.getUrl().equals(normalImg)) {
                                    PhotoItem model = new PhotoItem(normalImg, item.getDescribe());
                                    locations.add(model);
                                    added = true;
                                    break;
                                }
                            }
                            if (!added) {
                                PhotoItem model = new PhotoItem(normalImg, null);
                                locations.add(model);
                            }
                        }
                        photoAdapter.setItems(locations);
                    }
                    android.os.Message msg = new android.os.Message();
                    msg.obj = locations;
                    msg.what = MSG_TYPE_MODIFIED;
                    // The modified message reports the count that the adapter holds when the
                    // handler runs.
                    handler.sendMessage(msg);
                    break;
            }
        } else if (resultCode == 102) {
            List<String> newUris = data.getStringArrayListExtra("tag_need_photo_model_list");
            if (newUris == null) {
                newUris = new ArrayList<>();
            }
            if (newUris != null && newUris.size() != 0) {
                if (newUris.size() != photoAdapter.getSize()) {
                    List<PhotoItem> locations = photoAdapter.getItems();
                    // Walking from the end means each remove(i) shifts only entries already
                    // checked. Each removal reports the count left and the removed position.
                    for (int i = locations.size() - 1; i >= 0; i--) {
                        PhotoItem location = locations.get(i);
                        if (!newUris.contains(location.getUrl())) {
                            photoAdapter.getItems().remove(i);
                            changeListener.onPhotoRemoved(photoAdapter.getSize(), i);
                        }
                    }
                    photoAdapter.notifyDataSetChanged();
                }
            }else{
                // With an empty or missing list, the listener is called with count 0 for each i
                // from the current size down to 0. Then the adapter is emptied.
                for (int i = photoAdapter.getSize(); i >= 0; i--) {
                    changeListener.onPhotoRemoved(0, i);
                }
                photoAdapter.clearItems();
                photoAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * This builds a new list of the photo URLs in adapter order. The pick handler and the preview
     * launch use it.
     */
    public List<String> getImgUris() {
        List<PhotoItem> items = photoAdapter.getItems();
        List<String> uris = new ArrayList<>();
        for (PhotoItem item : items) {
            uris.add(item.getUrl());
        }
        return uris;
    }

    public List<PhotoItem> getItems(){
        return photoAdapter.getItems();
    }

    public OnPhotoChangeListener getChangeListener() {
        return changeListener;
    }

    public void setChangeListener(OnPhotoChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void clearPhotos(){
        // No change listener is called here. This differs from the removals in handleResult.
        photoAdapter.getItems().clear();
        photoAdapter.notifyDataSetChanged();
    }

    /**
     * In all three callbacks the first int is the photo count after the change. In onPhotoRemoved
     * the second int is the position the photo held before removal.
     */
    public interface OnPhotoChangeListener {
        void onPhotoAdded(int index, PhotoItem model);

        void onPhotoRemoved(int index, int location);

        void onPhotosReplaced(int size,List<PhotoItem> items);
    }
}
