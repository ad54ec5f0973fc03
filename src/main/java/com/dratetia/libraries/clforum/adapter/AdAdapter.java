/*
 * Turns ReplyToMeModel slots in a RecyclerView into ad rows. createHolder inflates an AdCustomView
 * row at the size given to the constructor. bindAd requests ads for the item's pid on the first
 * bind and reads a cached Advert on later binds. bindAdContent then fills the name, avatar, source
 * mark, text and thumbnail, and the row is hidden when no advert arrives. The holder list is the
 * shared state that lets the host pass pause, resume and destroy to each ad view, and destroy also
 * empties it.
 */
package com.dratetia.libraries.clforum.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.model.forum.ReplyToMeModel;
import com.dratetia.libraries.clforum.util.ForumDefaults;
import com.dratetia.libraries.clforum.util.ImageSize;
import com.dratetia.libraries.clforum.util.ImageUrlHelper;
import com.dratetia.libraries.clforum.util.NumberUtils;
import com.dratetia.libraries.clforum.widget.PersonHeadImageView;
import com.dratetia.libraries.clforum.widget.ad.AdSourceHelper;
import com.dratetia.libraries.clui.image.roundimg.CustomGifImageView;
import com.dratetia.libraries.clui.adapter.ItemBinder;
import com.dratetia.libraries.clui.adapter.widget.holder.AnnotatedViewHolder;
import com.dratetia.support.clad.model.Advert;
import com.dratetia.support.clad.net.AdRequester;
import com.dratetia.support.clad.view.AdCustomView;
import com.dratetia.support.clad.view.AdImgWrapperView;
import com.dratetia.support.config.ConfigManager;
import com.dratetia.support.image.ImageLoader;
import com.dratetia.support.image.ImageRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds reply-list slots to ad views. Every call to createHolder returns a new holder, and all
 * created holders are tracked so pause, resume and destroy reach each ad view.
 */
public class AdAdapter extends ItemBinder {
    /**
     * Gets one entry per createHolder call and loses entries only in destroy, so holders that
     * RecyclerView no longer shows stay listed and still receive pause, resume and destroy.
     */
    private final List<AdHolder> adHolders = new ArrayList<AdHolder>();
    /**
     * Set only by the constructor and passed to setFixHeights for each new holder, so every ad row
     * of one adapter gets the same fixed size.
     */
    private int adWidth;
    private int adHeight;

    @Override
    protected RecyclerView.ViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
        // Delegates to the protected createHolder, so a subclass can change how ad rows are built
        // without touching the ItemBinder hook.
        return createHolder(layoutInflater, parent);
    }

    @Override
    protected void bind(RecyclerView.ViewHolder holder, Object item) {
        // The holder must come from createHolder and the item must be a ReplyToMeModel; anything
        // else fails with ClassCastException.
        bindAd((AdHolder) holder, (ReplyToMeModel) item);
    }

    public AdAdapter(int adWidth, int adHeight) {
        this.adWidth = adWidth;
        this.adHeight = adHeight;
    }

    // 每次创建新的广告条目
    protected AdHolder createHolder(LayoutInflater layoutInflater, ViewGroup parent) {
        // A new holder is created on every call. The size and listener setup below runs for each
        // holder and uses the current adWidth/adHeight values.
        View view = layoutInflater.inflate(R.layout.clforum_reply_row_ad_item, parent, false);
        AdHolder adHolder = new AdHolder(view);
        // Registered before returning, so pause, resume and destroy reach this view even if it is
        // never bound.
        adHolders.add(adHolder);
        // The layout root must be an AdCustomView; the same cast already ran in the AdHolder
        // constructor on the line above, so any other root fails there first.
        AdCustomView adView = (AdCustomView) adHolder.itemView;
        adView.setFixHeights(adWidth, adHeight);
        // Ads for this view are requested from bindAd through loadAds, and the listener below
        // answers false to every refresh query.
        adView.setNeedAttachWindowReqAd(false);
        adView.setRefreshListener(new AdCustomView.RefreshListener() {
            @Override
            public boolean shouldRefresh() {
                return false;
            }
        });
        return adHolder;
    }

    protected void bindAd(final AdHolder holder, ReplyToMeModel item) {
        // The pid is set on the view on every bind, in both branches, before any request or cache
        // lookup.
        holder.adView.setIds(item.getPid());
        // 首次绑定时加载广告，之后从缓存中读取
        if (item.isNativeAdd()) {
            holder.adView.loadAds(item.getPid(), true, 0);
            holder.adView.setCustomViewListener(new AdCustomView.CustomViewListener() {
                @Override
                public void onViewReady(AdCustomView view) {
                }

                @Override
                public void onAdsLoaded(List<Advert> data) {
                    if (data != null && data.size() > 0) {
                        bindAdContent(holder, data.get(0));
                    } else {
                        // With no advert the whole row is hidden; bindAdContent makes it visible
                        // again, which a recycled holder needs.
                        holder.rowLayout.setVisibility(View.GONE);
                    }
                }
            });
            // Clearing the flag on the model sends every later bind of the same item to the cache
            // branch. An item bound with isNativeAdd true calls loadAds once; when it is bound
            // again after scrolling, its pid is looked up with getAdFromCache instead.
            item.setNativeAdd(false);
        } else {
            Advert data = AdRequester.getInstance().getAdFromCache(item.getPid());
            if (data != null) {
                bindAdContent(holder, data);
            } else {
                holder.rowLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 广告条目数据绑定
     */
    private void bindAdContent(final AdHolder holder, final Advert advert) {
        String userName;
        // Display name order: the supplier's extra title first, then a config value looked up with
        // the clforum_online_ad_helper_name string as its key, then the default name resource when
        // that value is empty.
        if (advert.getSupplierAdvert() != null && !TextUtils.isEmpty(advert.getSupplierAdvert().getExtraTitle())) {
            userName = advert.getSupplierAdvert().getExtraTitle();
        } else {
            userName = ConfigManager.getInstance().getString(holder.itemView.getContext().getString(R.string.clforum_online_ad_helper_name));
        }
        holder.unameView.setText(NumberUtils.defaultIfEmpty(userName, holder.itemView.getContext().getString(R.string.clforum_ad_helper_default_name)));
        // Without a supplier logo the avatar falls back to the bundled default user image, so a
        // recycled row never keeps the previous ad's avatar.
        if (advert.getSupplierAdvert() != null && !TextUtils.isEmpty(advert.getSupplierAdvert().getExtraLogo())) {
            holder.headImage.setAvatar(advert.getSupplierAdvert().getExtraLogo(), false);
        } else {
            holder.headImage.setImage(R.drawable.clforum_cl_user_default_image, false);
        }
        //设置可见
        holder.rowLayout.setVisibility(View.VISIBLE);
        // Both views are forced visible because the same holder may have had rowLayout hidden by
        // an empty load or a cache miss in bindAd.
        holder.adView.setVisibility(View.VISIBLE);

        //设置adView点击事件
        holder.adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click reports the Advert captured when this content was bound and then
                // caches it; each bind installs a new listener, so a recycled row reports its
                // current ad.
                holder.adView.reportAdClick(advert);
                holder.adView.cacheAd(advert);
            }
        });

        //平台来源标记
        holder.leftText.setText(NumberUtils.defaultIfEmpty(AdSourceHelper.getAdSourceMark(advert), "广告"));

        holder.imgWrapper.setAdData(advert, 2);
        // nullToEmpty turns a missing ad name into an empty string.
        holder.contentView.setText(NumberUtils.nullToEmpty(advert.getName()));

        if (!TextUtils.isEmpty(advert.getImgURL())) {
            holder.singleImage.setVisibility(View.VISIBLE);
            // The view's layout size is set to the thumbnail size derived from the ad's reported
            // image width and height before loading, so the placeholder already takes the final
            // size.
            ImageSize imageSize = ImageUrlHelper.thumbSizeOf(holder.itemView.getContext(), new ImageSize(advert.getImgWidth(), advert.getImgHeight()));
            ViewGroup.LayoutParams params = holder.singleImage.getLayoutParams();
            params.width = imageSize.width;
            params.height = imageSize.height;
            holder.singleImage.setLayoutParams(params);
            ImageRequest singleImgRequest = new ImageRequest.ImageRequestBuilder()
                    .url(advert.getImgURL())
                    .into(holder.singleImage)
                    .placeholder(ForumDefaults.placeholderDrawable)
                    .build();
            ImageLoader.displayImage(holder.singleImage.getContext(), singleImgRequest);
        } else {
            // Hidden when there is no image URL, so a recycled holder does not show the previous
            // ad's picture.
            holder.singleImage.setVisibility(View.GONE);
        }
    }

    /**
     * pause, resume and destroy are forwarded to every created ad view. They do nothing until
     * a holder has been created.
     */
    public void pause() {
        // Forwards onStop to each tracked ad view, including views RecyclerView is not currently
        // showing.
        for (AdHolder h : adHolders) {
            h.adView.onStop();
        }
    }

    public void resume() {
        for (AdHolder h : adHolders) {
            h.adView.onStart();
        }
    }

    public void destroy() {
        for (AdHolder h : adHolders) {
            h.adView.onDestroy();
        }
        // Cleared after the loop so later pause or resume calls do not reach destroyed views;
        // holders created after this are tracked again.
        adHolders.clear();
    }

    static class AdHolder extends AnnotatedViewHolder {
        private AdCustomView adView;
        private View rowLayout;
        private PersonHeadImageView headImage;
        private TextView unameView;
        private TextView contentView;
        private AdImgWrapperView imgWrapper;
        private CustomGifImageView singleImage;
        private TextView leftText;


        AdHolder(View itemView) {
            super(itemView);
            // adView and itemView are the same object; rowLayout is a child inside it, so hiding
            // rowLayout leaves the AdCustomView itself in place.
            adView = (AdCustomView) itemView;
            rowLayout = itemView.findViewById(R.id.row_tem);
            headImage = (PersonHeadImageView) itemView.findViewById(R.id.reply_ad_head);
            unameView = (TextView) itemView.findViewById(R.id.topic_ad_uname);
            contentView = (TextView) itemView.findViewById(R.id.reply_ad_content);
            imgWrapper = (AdImgWrapperView) itemView.findViewById(R.id.wrapper_view);
            singleImage = (CustomGifImageView) itemView.findViewById(R.id.single_iv);
            leftText = (TextView) itemView.findViewById(R.id.left_one_tv);
        }
    }
}
