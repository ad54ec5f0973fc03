/*
 * Full-screen swipeable viewer for a list of forum images passed in the intent, with a page
 * counter, a scrolling description and a share button. Each page is built in code. GIF urls show a
 * downloaded file through GifDrawable or start a DownloadManager download; other urls load a
 * thumbnail and then the full image into a zoomable PhotoView. A global download listener,
 * registered in initData and removed in onDestroy, finds the page for a finished GIF by its view
 * tags and swaps the animation in. currentIndex is shared by the pager listener, updateInfo and
 * the share button, so all three follow the visible page.
 */
package com.dratetia.libraries.clforum;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.dratetia.libraries.clforum.base.BaseForumActivity;
import com.dratetia.libraries.clforum.extra.glide.StringModelLoader;
import com.dratetia.libraries.clforum.model.ImageModel;
import com.dratetia.libraries.clforum.share.ShareHandler;
import com.dratetia.libraries.clforum.share.SharePresenter;
import com.dratetia.libraries.clforum.share.ShareScene;
import com.dratetia.libraries.clforum.share.ShareType;
import com.dratetia.libraries.clforum.share.strategy.DownloadShareStrategy;
import com.dratetia.libraries.clforum.widget.drawable.SpinnerDrawable;
import com.dratetia.support.download.DownloadManager;
import com.dratetia.support.download.entity.DownloadInfo;
import com.dratetia.support.download.listener.DownloadListener;
import com.dratetia.support.download.listener.DownloadListenerAdapter;
import com.dratetia.support.image.ImageCacheStrategy;
import com.dratetia.support.image.ImageLoader;
import com.dratetia.support.image.ImageRequest;
import com.dratetia.support.common.utils.DebugLog;
import com.dratetia.support.utils.display.DensityUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ForumShowPhotoActivity extends BaseForumActivity implements View.OnClickListener {

    private View functionView;
    /**
     * Models from the intent. When this is null or empty, no pager adapter is installed.
     */
    private ArrayList<ImageModel> imageList;
    /**
     * Index of the visible page; readIntent puts it in range and the pager listener updates it on
     * every page change.
     */
    private int currentIndex;
    private TextView countView;
    private ImageView shareIcon;
    private View loadingView;
    private SharePresenter shareDialog;
    private TextView descriptionView;
    private RequestManager glideManager;
    private ViewPager pager;
    /**
     * Intent extra that changes the chrome: 3 hides sharing, and also hides the counter unless
     * there are two or more images.
     */
    private int handleType;
    private ImageModel currentModel;

    private DownloadListener downloadCallback = new DownloadCallback();

    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The presenter is created on the first click and reused; only its item provider
            // changes per click.
            if (shareDialog == null) {
                shareDialog = new SharePresenter(ForumShowPhotoActivity.this, ShareScene.SHARE_TYPE_IMAGE);
                shareDialog.setActionListener(new ShareHandler.ShareActionListener() {
                    @Override
                    public void onSuccess(ShareType shareType) {
                        // TYPE_CHEYOU gets an icon success tip, and its other outcomes leave the
                        // tips dialog alone.
                        if (shareType == ShareType.TYPE_CHEYOU) {
                            tipsDialog.showWithIcon("分享成功", R.drawable.clforum_widget_tips_dialog_success_icon);
                        } else {
                            tipsDialog.showSuccess("分享成功");
                        }
                    }

                    @Override
                    public void onFailure(ShareType shareType) {
                        if (shareType != ShareType.TYPE_CHEYOU) {
                            tipsDialog.showFailure("分享失败");
                        }
                    }

                    @Override
                    public void onCancel(ShareType shareType) {
                        if (shareType != ShareType.TYPE_CHEYOU) {
                            tipsDialog.cancel();
                        }
                    }

                    @Override
                    public void onStart(ShareType shareType) {
                        if (shareType != ShareType.TYPE_CHEYOU) {
                            tipsDialog.showLoading("准备分享..");
                        }
                    }
                });
            }
            // Reads the url at click time, so the share always targets the page currently shown.
            String url = imageList.get(currentIndex).getUrl();
            shareDialog.setItemProvider(new DownloadShareStrategy(url));
            shareDialog.show();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.clforum_activity_forum_photo_view;
    }

    @Override
    protected void initData() {
        countView = (TextView) findViewById(R.id.text_count);
        shareIcon = (ImageView) findViewById(R.id.share_icon);
        loadingView = findViewById(R.id.clforum_loading_view);
        functionView = findViewById(R.id.function_view);

        shareIcon.setOnClickListener(shareClickListener);
        descriptionView = (TextView) findViewById(R.id.img_describe_tv);
        descriptionView.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Back does not dismiss the tips dialog; it changes only through the share callbacks.
        tipsDialog.setCancelable(false);


        // Must follow the view lookups above, because readIntent changes the visibility of
        // shareIcon and countView.
        readIntent();
        glideManager = Glide.with(this);
        // Clears Glide's memory cache before any page is built.
        Glide.get(this).clearMemory();
        setupPager();
        updateInfo();
        descriptionView.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Registered globally, so this listener also hears downloads of other urls; findPosition
        // filters those out.
        DownloadManager.getInstance().registerGlobalListener(downloadCallback);
    }

    private void readIntent() {
        imageList = getIntent().getParcelableArrayListExtra("tag_need_photo_model_list");
        currentIndex = getIntent().getIntExtra("tag_need_photo_current_index", 0);
        handleType = getIntent().getIntExtra("tag_need_handle_type", 0);
        // Falls back to the first image when the list is missing or the index is past its end,
        // e.g. index 5 with 3 images becomes 0.
        if (imageList == null || currentIndex >= imageList.size()) {
            currentIndex = 0;
        }
        // Type 3 hides the share icon and shows the counter only when there are two or more
        // images.
        if (handleType == 3) {
            shareIcon.setVisibility(View.GONE);
            if (imageList == null || imageList.size() == 0) {
                countView.setVisibility(View.GONE);
            } else {
                countView.setVisibility(imageList.size() == 1 ? View.GONE : View.VISIBLE);
            }
        }
    }

    private void setupPager() {
        // With no images the pager is never looked up or given an adapter.
        if (imageList == null || imageList.size() == 0) {
            return;
        }
        pager = (ViewPager) findViewById(R.id.photo_view_pager);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentIndex in step with swipes so the counter, description and share
                // target follow the page.
                currentIndex = position;
                updateInfo();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        PhotoPagerAdapter adapter = new PhotoPagerAdapter();
        pager.setAdapter(adapter);
        pager.setCurrentItem(currentIndex);
    }


    @Override
    public void onClick(View v) {
    }

    private void updateInfo() {
        if (imageList == null || imageList.size() == 0) {
            return;
        }
        // The counter is one-based: currentIndex 2 with 5 images shows "3/5".
        int index = currentIndex % imageList.size();
        countView.setText(index + 1 + "/" + imageList.size());
        currentModel = imageList.get(index);
        String description = imageList.get(currentIndex).getDescription();
        if (TextUtils.isEmpty(description)) {
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(description);
            // Resets the scroll so a new description starts at its top line instead of the
            // previous page's offset.
            descriptionView.scrollTo(0, 0);
        }
    }

    @Override
    protected void onDestroy() {
        loadingView.setVisibility(View.GONE);
        // The listener is removed before super so later download completions no longer reach this
        // activity's views.
        DownloadManager.getInstance().unregisterGlobalListener(downloadCallback);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }


    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Never zero here, since setupPager installs this adapter only for a non-empty list.
            return imageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page's root view itself, so the view is its own key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the root added by createPage; a page that comes back into range is rebuilt
            // from scratch.
            container.removeView((View) object);
        }


        public View createPage(ViewGroup container, int position) {
            // Page layout: a full-size image view with a 55dp spinner centred on top, both inside
            // one FrameLayout.
            FrameLayout root = new FrameLayout(container.getContext());
            ImageModel model = imageList.get(position);
            String url = model.getUrl();
            DebugLog.debug(url);
            ProgressBar progressBar = new ProgressBar(container.getContext());
            progressBar.setIndeterminateDrawable(new SpinnerDrawable.Builder(container.getContext()).build());
            int size = DensityUtils.dip2px(55.0F);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
            lp.gravity = Gravity.CENTER;
            progressBar.setLayoutParams(lp);
            ImageView photoView;
            // GIF detection is by url suffix only and ignores case, so a url ending in ".GIF" also
            // counts.
            if (url.toLowerCase().endsWith(".gif")) {
                GifImageView gifImageView = new GifImageView(container.getContext());
                File gifFile = DownloadManager.getInstance().getCompletedFile(url);
                // A finished download is shown at once and the spinner hidden. An IOException is
                // only logged, leaving the view blank with no spinner.
                if (gifFile != null && gifFile.exists() && gifFile.isFile()) {
                    try {
                        DebugLog.debug("local gif");
                        progressBar.setVisibility(View.GONE);
                        gifImageView.setImageDrawable(new GifDrawable(gifFile));
                    } catch (IOException e) {
                        DebugLog.debug(e);
                    }
                } else {
                    // Otherwise the thumbnail fills in while the download runs. The spinner stays
                    // until DownloadCallback handles the completion.
                    loadThumb(container.getContext(), model, gifImageView);
                    DownloadManager.getInstance().startUrl(url);
                }
                gifImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ForumShowPhotoActivity.this.finish();
                    }
                });
                photoView = gifImageView;
            } else {
                PhotoView photoView1 = new PhotoView(container.getContext());
                // Allows zooming up to eight times the fitted size.
                photoView1.setMaximumScale(8.0F);
                photoView1.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                    @Override
                    public void onViewTap(View view, float x, float y) {
                        ForumShowPhotoActivity.this.finish();
                    }
                });
                // The thumbnail and the full image both load into the same view. ProgressTarget
                // hides the spinner when the full load succeeds or fails.
                loadThumb(container.getContext(), model, photoView1);
                ImageLoader.displayImage(container.getContext(), new ImageRequest.ImageRequestBuilder()
                        .asDrawable()
                        .url(url).diskCacheStrategy(ImageCacheStrategy.SOURCE)
                        .into(new ProgressTarget(progressBar, photoView1))
                        .build());
                photoView = photoView1;
            }
            FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            lp2.gravity = Gravity.CENTER;
            photoView.setLayoutParams(lp2);
            // These position tags let DownloadCallback find this page later, e.g. page 2 gets
            // "tag_fl2", "tag_iv2" and "tag_pb2".
            photoView.setTag("tag_iv" + position);
            progressBar.setTag("tag_pb" + position);
            // Image first and spinner second, so the spinner is drawn above the image.
            root.addView(photoView);
            root.addView(progressBar);
            root.setTag("tag_fl" + position);
            container.addView(root);
            return root;
        }

        private void loadThumb(Context context, ImageModel model, ImageView view) {
            // With no model or no thumbnail url, the view stays empty until the main load
            // delivers.
            if (model == null || TextUtils.isEmpty(model.getThumb())){
                return;
            }
            String thumb = model.getThumb();
            // DiskCacheStrategy.ALL makes Glide cache both the source and the resized result on
            // disk.
            glideManager.using(new StringModelLoader()).load(thumb).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(view);
        }
    }

    private class ProgressTarget extends com.bumptech.glide.request.target.DrawableImageViewTarget {

        private ProgressBar progressBar;

        public ProgressTarget(ProgressBar progressBar, ImageView imageView) {
            super(imageView);
            this.progressBar = progressBar;
        }

        @Override
        public void onResourceReady(Drawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super Drawable> transition) {
            // super sets the drawable first; only then is the spinner hidden.
            super.onResourceReady(resource, transition);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            // A failed load also hides the spinner, leaving whatever the target set.
            super.onLoadFailed(e, errorDrawable);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }

    }


    // Shows a downloaded GIF on the page that holds its url.
    private class DownloadCallback extends DownloadListenerAdapter {

        @Override
        public void onCompleted(DownloadInfo info, File file) {
            // Maps the url back to a page; -1 means the download belongs to no image in this
            // viewer.
            int position = findPosition(info.getUrl());
            if (position == -1) {
                return;
            }
            FrameLayout frameLayout = (FrameLayout) pager.findViewWithTag("tag_fl" + position);
            // Only pages the ViewPager currently holds can be found. A page created later picks
            // the file up through getCompletedFile in createPage.
            if (frameLayout == null) {
                return;
            }
            ImageView imageView = (ImageView) frameLayout.findViewWithTag("tag_iv" + position);
            ProgressBar progressBar = (ProgressBar) frameLayout.findViewWithTag("tag_pb" + position);
            try {
                DebugLog.debug("net gif");
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (file != null && imageView != null) {
                    // The GifDrawable is built from the file passed in and replaces the thumbnail.
                    imageView.setImageDrawable(new GifDrawable(file));
                }
            } catch (IOException e) {
                DebugLog.debug(e);
            }
        }

        private int findPosition(String url) {
            // Returns the first matching index, so a url listed twice is updated only on its first
            // page.
            for (int i = 0; i < imageList.size(); i++) {
                if (TextUtils.equals(imageList.get(i).getUrl(), url)) {
                    return i;
                }
            }
            return -1;
        }
    }
}
