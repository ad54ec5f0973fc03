/*
 * A frame that holds a single image view and a three-column image grid, both created and added
 * once when the view is built. show hides the whole frame when the list is null or empty.
 * Otherwise it asks ImageLoaders.bindImageGrid to fill both children from the list. It then sets
 * click handlers that open ForumShowPhotoActivity with a copy of the list, and a grid tap also
 * sends its starting position. Each call to show replaces both handlers, so they always hold the
 * latest list.
 */
package com.dratetia.libraries.clforum.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dratetia.libraries.clforum.ForumShowPhotoActivity;
import com.dratetia.libraries.clforum.model.ImageModel;
import com.dratetia.libraries.clforum.util.ImageLoaders;
import com.dratetia.libraries.clui.image.roundimg.CustomGifImageView;
import com.dratetia.support.courier.AppCourierClient;
import com.dratetia.support.courier.Courier;
import com.dratetia.support.utils.display.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class ShowGridImgView extends FrameLayout {

    AppCourierClient courierClient = Courier.getInstance().createClient(AppCourierClient.class);

    private CustomGifImageView imageView;
    private ImageGridView gridView;

    public ShowGridImgView(Context context) {
        super(context);
        setupViews();
    }

    public ShowGridImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    /**
     * The image view is added first. FrameLayout draws later children on top, so the grid sits
     * above it where they overlap.
     */
    private void setupViews() {
        imageView = createImageView();
        gridView = createGridView();

        addView(imageView);
        addView(gridView);
    }

    public void show(List<ImageModel> list, int min, ImageGridView.OnImageClickListener listener) {
        // Delegates with square thumbnails turned off.
        show(list, min, false);
    }

    public void show(final List<ImageModel> images, int min, boolean squareThumbnail) {
        if (images == null || images.size() == 0) {
            // GONE removes the frame from layout entirely. A later call with a non-empty list
            // makes it visible again.
            setVisibility(GONE);

        } else {
            setVisibility(VISIBLE);

            ImageLoaders.bindImageGrid(imageView, gridView,
                    images, min, squareThumbnail);

            // The list is copied into an ArrayList because putParcelableArrayListExtra requires
            // that type. No index extra is sent, so the viewer uses its own default.
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), ForumShowPhotoActivity.class);
                    intent.putParcelableArrayListExtra("tag_need_photo_model_list", new ArrayList<>(images));
                    v.getContext().startActivity(intent);
                }
            });

            // The tapped cell's position becomes the starting index, so the third cell sends 2.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(view.getContext(), ForumShowPhotoActivity.class);
                    intent.putParcelableArrayListExtra("tag_need_photo_model_list", new ArrayList<>(images));
                    intent.putExtra("tag_need_photo_current_index", position);
                    view.getContext().startActivity(intent);
                }
            });
        }
    }

    /**
     * The view wraps its content, has a 5dp right margin, and crops to fill while keeping its
     * aspect ratio through adjustViewBounds.
     */
    private CustomGifImageView createImageView() {
        CustomGifImageView view = new CustomGifImageView(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = DensityUtils.dip2px(5.0F);
        view.setLayoutParams(params);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setAdjustViewBounds(true);
        return view;
    }

    private ImageGridView createGridView() {
        ImageGridView view = new ImageGridView(getContext());
        view.setFocusable(false);
        view.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        // A fully transparent color (0) removes the pressed highlight. Setting focusable to false
        // keeps the grid from taking focus away from its parent.
        view.setSelector(new ColorDrawable(0));
        view.setNumColumns(3);

        view.setVerticalSpacing(DensityUtils.dip2px(5.0F));
        view.setHorizontalSpacing(DensityUtils.dip2px(5.0F));
        return view;
    }
}
