/*
 * Binds advert items into a feed row and wires up their tracking. When a holder is created, the
 * layout is inflated and the thumbnail width is measured from the screen. Each bind then fills the
 * title, the source label and an optional image, and installs a click listener. loadImage sizes
 * the image view from that stored width, so it relies on a holder having been created first.
 */
package com.dratetia.libraries.clforum.ad;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.util.ForumDefaults;
import com.dratetia.libraries.clforum.util.ViewUtils;
import com.dratetia.libraries.clforum.widget.ad.AdSourceHelper;
import com.dratetia.libraries.clui.adapter.ItemBinder;
import com.dratetia.libraries.clui.text.RichTextView;
import com.dratetia.support.clad.AdManager;
import com.dratetia.support.clad.model.Advert;
import com.dratetia.support.clad.net.AdRequester;
import com.dratetia.support.image.ImageLoader;
import com.dratetia.support.image.ImageRequest;
import com.dratetia.support.utils.display.DensityUtils;

/**
 * Binds Advert items into the ad row. It reports an impression on every bind and a click report at
 * most once per bind.
 */
public class FeedAdProvider extends ItemBinder {

    /**
     * Looks up the four child views once for each inflated row, so binds on recycled rows reuse
     * them without searching again.
     */
    static class AdViewHolder extends RecyclerView.ViewHolder {

        public RichTextView titleView;

        public View bottomLine;

        public TextView sourceView;

        public ImageView imageView;

        AdViewHolder(View itemView) {
            super(itemView);
            titleView = (RichTextView) itemView.findViewById(R.id.main_info_title);
            bottomLine = itemView.findViewById(R.id.bottom_line);
            sourceView = (TextView) itemView.findViewById(R.id.main_info_src_tv);
            imageView = (ImageView) itemView.findViewById(R.id.main_right_img);
        }
    }

    @Override
    protected void bind(RecyclerView.ViewHolder viewHolder, Object item) {
        // The casts assume the adapter sends only this binder's holders and Advert items here; any
        // other type throws ClassCastException.
        bindAdView((AdViewHolder) viewHolder, (Advert) item);
    }

    /**
     * Set when a holder is made to the width of the information rows' thumbnails, a third of the
     * screen after 46dp of margins and gaps.
     */
    private float itemWidth;

    @Override
    protected RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createAdViewHolder(inflater, parent);
    }

    protected AdViewHolder createAdViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.clforum_main_info_item_ad, parent, false);
        // Example: on a 1080px screen at density 3, 46dp is 138px, so the width is (1080 - 138) /
        // 3 = 314px.
        itemWidth = (ViewUtils.getScreenWidth(parent.getContext()) - DensityUtils.dp2px(46.0F)) / 3.0f;
        return new AdViewHolder(view);
    }

    protected void bindAdView(AdViewHolder holder, final Advert advert) {
        // The title falls back from the name to the text. If both are empty, the title view is
        // hidden rather than left showing old text.
        String title = advert.getName();
        if (TextUtils.isEmpty(title)) {
            title = advert.getText();
        }
        if (!TextUtils.isEmpty(title)) {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(title);
        } else {
            holder.titleView.setVisibility(View.GONE);
        }

        // Text is set on every bind, using a fixed fallback label when there is no source mark,
        // because recycled holders still hold the previous ad's label.
        String sourceName = AdSourceHelper.getAdSourceMark(advert);
        if (sourceName == null) {
            holder.sourceView.setText("推广");
        } else {
            holder.sourceView.setText(sourceName);
        }

        // Two minimum lines leave room beside the image. The no-image branch hides the image view.
        if (!TextUtils.isEmpty(advert.getImgURL())) {
            holder.titleView.setMinLines(2);
            holder.imageView.setVisibility(View.VISIBLE);
            loadImage(advert.getImgURL(), holder.imageView);
        } else {
            holder.titleView.setMinLines(1);
            holder.imageView.setVisibility(View.GONE);
        }


        // 曝光追踪
        AdRequester.getInstance().reportShow(advert);
        // A new listener is made on every bind, so its clickReported flag starts false for each
        // bind. onAdClick runs on every click, not only the first.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            private boolean clickReported;

            @Override
            public void onClick(View v) {
                if (!clickReported) {
                    clickReported = true;

                    // 点击追踪
                    AdRequester.getInstance().reportClick(advert);
                }
                // 执行广告事件
                AdManager.getInstance().onAdClick(v, advert);
            }
        });
    }

    /**
     * 加载图片
     */
    private void loadImage(final String imgUrl, final ImageView imageView) {
        // Height is two thirds of the width. For example, 314 gives 209.33, which becomes 209
        // after the int cast.
        float itemHeight = itemWidth * 0.6666667f;
        // Changes the view's existing layout params in place and sets them back so that the new
        // size is applied.
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        lp.width = (int) itemWidth;
        lp.height = (int) itemHeight;
        imageView.setLayoutParams(lp);

        ImageRequest request = new ImageRequest.ImageRequestBuilder()
                .url(imgUrl)
                .into(imageView)
                .placeholder(ForumDefaults.placeholderDrawable)
                .build();
        ImageLoader.displayImage(imageView.getContext(), request);
    }
}
