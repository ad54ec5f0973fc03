/*
 * Base binder for thread-card rows in a RecyclerView list. It works out a thumbnail size from the
 * screen once, loads images into thumbnail views of that fixed size, and supplies the shared view
 * holder. It also provides a click listener that routes clicks by view id. Subclasses bind
 * ThreadCard data to a holder that extends BaseInfoViewHolder, and they read the protected
 * clickListener, displayMode and selectedTid fields that callers set beforehand.
 */
package com.dratetia.libraries.clforum.information.rows;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.model.notice.ThreadCard;
import com.dratetia.libraries.clforum.util.ForumDefaults;
import com.dratetia.libraries.clforum.util.ImageLoaders;
import com.dratetia.libraries.clforum.util.ImageUrlHelper;
import com.dratetia.libraries.clforum.util.ViewUtils;
import com.dratetia.libraries.clforum.widget.DratetiaLinkChecker;
import com.dratetia.libraries.clui.image.roundimg.CustomGifImageView;
import com.dratetia.libraries.clforum.widget.PersonHeadImageView;
import com.dratetia.libraries.clui.adapter.ItemBinder;
import com.dratetia.libraries.clui.text.RichTextView;
import com.dratetia.support.image.ImageLoader;
import com.dratetia.support.image.ImageRequest;
import com.dratetia.support.utils.display.DensityUtils;
import com.dratetia.support.common.utils.ScreenUtils;

public abstract class BaseInfoAdapter<H extends BaseInfoAdapter.BaseInfoViewHolder> extends ItemBinder<ThreadCard, H> {

    private Context context;
    protected ItemClickListener clickListener;
    // 用于判断img增加图片，动态显示的尺寸
    protected float imageWidth;

    protected int displayMode;

    /**
     * 记录当前选中的条目 tid
     */
    protected String selectedTid;

    public BaseInfoAdapter(Context context) {
        this.context = context;
        // Three thumbnails fit across the screen after 46dp of margins is taken off. For example,
        // a 1080px screen at density 3 gives (1080 - 138) / 3 = 314px per image.
        this.imageWidth = (ViewUtils.getScreenWidth(context) - DensityUtils.dp2px(46.0F)) / 3.0f;
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Subclasses compare this tid with each row's tid to decide which row shows the "last read"
     * marker. An empty or null value means no row shows it.
     */
    public void setCurrentTid(String selectedTid) {
        this.selectedTid = selectedTid;
    }

    /**
     * 加载图片
     */
    protected void loadImage(String img, CustomGifImageView imageView) {
        // Height is two thirds of the width, which gives a 3:2 box. With a 314px width this is
        // about 209px after the int cast below.
        float height = 0.6666667F * imageWidth;
        String url = img;
        // Only URLs that the link checker accepts get a width suffix, and that suffix is sized
        // from the full screen width, not the thumbnail width.
        if (DratetiaLinkChecker.isDratetiaUrl(url)) {
            int screenWidth = ScreenUtils.getScreenWidth(context);
            url = ImageUrlHelper.appendWidthSuffix(context, screenWidth, url);
        }
        ImageRequest request;
        // The view's existing layout params are changed in place, so the view must already have
        // params from its layout. Every image then fills the same fixed box whatever its own size.
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = (int) imageWidth;
        layoutParams.height = (int) height;
        imageView.setLayoutParams(layoutParams);

        // GIF mode is set on both branches because a reused view would otherwise keep the previous
        // row's setting.
        if (ImageLoaders.isGifUrl(url)) {
            imageView.setShowGif(true);
        } else {
            imageView.setShowGif(false);
        }
        request = new ImageRequest.ImageRequestBuilder()
                .url(url)
                .into(imageView)
                .placeholder(ForumDefaults.placeholderDrawable)
                .build();
        ImageLoader.displayImage(context, request);
    }

    public static class BaseInfoViewHolder extends RecyclerView.ViewHolder {
        public RichTextView title;
        public TextView sourceText, viewsText, replyText;
        public PersonHeadImageView sourceIcon;
        public View bottomLine;

        BaseInfoViewHolder(final View view) {
            super(view);
            title = (RichTextView) view.findViewById(R.id.main_info_title);
            bottomLine = view.findViewById(R.id.bottom_line);
            sourceText = (TextView) view.findViewById(R.id.main_info_src_tv);
            viewsText = (TextView) view.findViewById(R.id.main_info_views_tv);
            replyText = (TextView) view.findViewById(R.id.main_info_reply_tv);
            sourceIcon = (PersonHeadImageView) view.findViewById(R.id.main_info_src_icon);
        }
    }

    /**
     * Routes clicks by view id: the "last read" marker goes to onLastClick and the video image
     * goes to onVideoClick with a null video view, while other ids are ignored. onItemClick is
     * never reached from here, because the list adapter calls it directly for row taps. All
     * callbacks are empty by default, so subclasses override only the ones they need.
     */
    public static abstract class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.main_info_last) {
                onLastClick(v);
            } else if (id == R.id.main_info_video_img) {
                onVideoClick(null, v);
            }
        }

        public void onVideoClick(View videoView, View view) {
        }

        public void onLastClick(View view) {
        }

        public void onItemClick(View view, int position) {
        }
    }
}
