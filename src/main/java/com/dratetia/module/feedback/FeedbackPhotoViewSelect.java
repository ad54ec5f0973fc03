/*
 * Lets the user pick photos from a list of image paths passed in the intent, up to a limit. Chosen
 * photos appear as a strip of thumbnails next to a count badge. The selection lives in the static
 * PathRegistry.paths list. PhotoSelectAdapter reads that list to mark cells, and this activity
 * edits it on each grid tap, so paths already in it show as thumbnails when the screen opens. The
 * complete button returns a copy of that list as "tag_imgs_normal_list" with RESULT_OK and
 * finishes.
 */
package com.dratetia.module.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.dratetia.module.feedback.photo.PhotoSelectAdapter;
import com.dratetia.module.feedback.util.PathRegistry;
import com.dratetia.module.feedback.util.ToastUtils;
import com.dratetia.support.utils.display.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册对应的view选择页面
 */
public class FeedbackPhotoViewSelect extends BaseFeedbackActivity implements View.OnClickListener {

    private GridView gridView;
    private TextView completeButton;
    private HorizontalScrollView scrollView;
    private LinearLayout photoContainer;
    private TextView photoCountView;

    private PhotoSelectAdapter adapter;

    private List<String> imageUrls;

    private RequestManager glide;

    /**
     * Pixel size of 1 dp, scaled to size and space the thumbnails. If dip2px(1) gives 3, a
     * thumbnail is 180 px square with a 30 px right margin.
     */
    private int density;

    private int handleType;
    private int limitSize;

    @Override
    protected int getLayoutId() {
        return R.layout.clfb_activity_photo_sub_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run after super.onCreate, which has already set the layout these lookups depend on.
        bindViews();
    }

    private void bindViews() {
        gridView = (GridView) findViewById(R.id.gridview);
        photoContainer = (LinearLayout) findViewById(R.id.photo_container);
        completeButton = (TextView) findViewById(R.id.complete_btn);
        photoCountView = (TextView) findViewById(R.id.photo_text);
        scrollView = (HorizontalScrollView) findViewById(R.id.scroll_view);

        setupContent();

        completeButton.setOnClickListener(this);
    }

    private void setupContent() {
        getToolbar().setTitle("相簿");

        glide = Glide.with(this);
        density = DensityUtils.dip2px(1.0F);

        // The same list feeds the adapter and the position lookup in the click handler, so a grid
        // position maps straight to an entry here.
        imageUrls = getIntent().getStringArrayListExtra("tag_list_url");
        handleType = getIntent().getIntExtra("mutil_photo_handle_type", 0);
        // The limit defaults to 9 when the caller passes none.
        limitSize = getIntent().getIntExtra("mutil_photo_limit_size", 9);

        adapter = new PhotoSelectAdapter(this);
        adapter.addPaths(imageUrls);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cell's icon is toggled directly rather than by rebinding the adapter.
                ImageView imageView = (ImageView) view.findViewById(R.id.select_icon);
                String path = imageUrls.get(position);
                // Membership is tested on the shared PathRegistry list, the same list the adapter
                // reads when drawing cells.
                if (adapter.getSelectedPaths().contains(path)) {
                    adapter.getSelectedPaths().remove(path);
                    removePhotoView(path);
                    // When the badge is hidden at zero, its text is still set to "0" just below.
                    if (adapter.getSelectedPaths().size() == 0) {
                        photoCountView.setVisibility(View.GONE);
                    }
                    photoCountView.setText(adapter.getSelectedPaths().size() + "");
                    imageView.setSelected(false);
                } else {

                    // At the limit, for example 9 of 9, tapping an unselected photo only shows a
                    // toast. Deselecting still works because that branch is checked first.
                    if (adapter.getSelectedPaths().size() >= limitSize) {
                        ToastUtils.showToast(getBaseContext(), "最多选择" + limitSize + "张图片");
                        return;
                    }

                    adapter.getSelectedPaths().add(path);
                    addPhotoView(path, position);
                    imageView.setSelected(true);

                    photoCountView.setText(adapter.getSelectedPaths().size() + "");
                    if (photoCountView.getVisibility() == View.GONE) {
                        photoCountView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Paths left in PathRegistry from earlier get their thumbnails again when the screen
        // opens.
        if (PathRegistry.paths != null && PathRegistry.paths.size() != 0) {
            int index = 0;
            for (String path : PathRegistry.paths) {
                addPhotoView(path, index);
                index++;
            }

            // The badge counts thumbnails rather than list entries; after the loop they agree
            // because each path added one view.
            if (photoContainer.getChildCount() != 0) {
                photoCountView.setVisibility(View.VISIBLE);
                photoCountView.setText(photoContainer.getChildCount() + "");
            } else {
                photoCountView.setVisibility(View.GONE);
            }

        } else {
            photoCountView.setVisibility(View.GONE);
        }
    }

    private ImageView addPhotoView(String path, int pos) {
        ImageView imageView = (ImageView) getLayoutInflater().inflate(R.layout.clfb_widget_iv_photo, null);
        // Each thumbnail is 60 dp square with a 10 dp gap to its right.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(density * 60, density * 60);
        params.rightMargin = density * 10;
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The path is stored as a tag so removePhotoView can find this view by path.
        imageView.setTag(R.id.clfb_img_url_tag, path);

        imageView.setBackgroundResource(R.drawable.clfb_shape_photo_sub_view_item_bg);

        photoContainer.addView(imageView);
        photoContainer.invalidate();

        glide.load("file:///" + path).into(imageView);
        return imageView;
    }

    /**
     * This also removes the path from PathRegistry. The caller has usually removed it already, so
     * this removes nothing unless the list held the path twice.
     */
    private void removePhotoView(String path) {
        if (path == null) {
            return;
        }

        PathRegistry.paths.remove(path);
        int childCount = photoContainer.getChildCount();
        // Stops at the first matching thumbnail, so the loop never reads past the shortened child
        // list.
        for (int i = 0; i < childCount; i++) {
            View childAt = photoContainer.getChildAt(i);
            if (path.equals(childAt.getTag(R.id.clfb_img_url_tag))) {
                photoContainer.removeView(childAt);
                return;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (completeButton == v) {
            Intent intent = new Intent();
            // A copy is returned, so later edits to the static list do not change the result
            // already handed back.
            intent.putStringArrayListExtra("tag_imgs_normal_list", new ArrayList<String>(PathRegistry.paths));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
