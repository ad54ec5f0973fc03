/*
 * Supplies the pages of an image atlas pager: one zoomable photo page per topic image, an optional
 * ad page, and a grid page of recommended topics. setData hands the topic to a background
 * DataLoader, which fetches the ad, builds a new item list and posts it to RefreshHandler. On the
 * adapter's thread that handler swaps the list into items and calls notifyDataSetChanged, which
 * makes the base class rebuild every page. getItemType maps each item to a view type,
 * createViewHolder builds the matching holder, and bindViewHolder fills it. Every holder made is
 * kept in holders so isZoomedAt can tell whether a photo page is zoomed.
 */
package com.dratetia.libraries.clforum.information.widget.Altas;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.information.presenter.InformationPresenter;
import com.dratetia.libraries.clforum.model.ad.AdGroup;
import com.dratetia.libraries.clforum.model.ad.AtlasModel;
import com.dratetia.libraries.clui.adapter.ItemList;
import com.dratetia.libraries.clforum.common.AdLoadReporter;
import com.dratetia.libraries.clforum.widget.drawable.SpinnerDrawable;
import com.dratetia.support.clad.AdManager;
import com.dratetia.support.clad.model.Advert;
import com.dratetia.support.clad.model.MsgResponse;
import com.dratetia.support.clad.net.AdRequester;
import com.dratetia.support.clad.net.MsgRequest;
import com.dratetia.support.clad.view.AdImgWrapperView;
import com.dratetia.support.common.utils.DebugLog;
import com.dratetia.support.image.ImageCacheStrategy;
import com.dratetia.support.image.ImageLoader;
import com.dratetia.support.image.ImageRequest;

import java.util.HashSet;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class AtlasPagerAdapter extends ViewHolderPagerAdapter<PagerViewHolder> {

    /**
     * Bound to the constructor's context; used only to load the ad image.
     */
    private RequestManager glide;
    /**
     * The current pages in order: TopicImage objects, possibly an AdGroup, and the
     * recommended-topic List. RefreshHandler replaces it as a whole, and DataLoader only reads it
     * to make its copy.
     */
    private ItemList items;

    /**
     * Every holder createViewHolder has made, attached or not; only isZoomedAt reads it.
     */
    private HashSet<PagerViewHolder> holders;

    private int layoutType;
    /**
     * The topic from the last setData call, read by DataLoader on its thread.
     */
    private AtlasModel.AtlasData topicData;
    /**
     * The image list of the last loaded topic, set by DataLoader and used to decide where the ad
     * page goes.
     */
    private List<AtlasModel.TopicInfo.TopicImage> topicImages;
    /**
     * Receives long presses on photos and clicks on recommended topics.
     */
    private InformationPresenter actionListener;
    /**
     * The ad from the latest fetch, written on the loader thread and read when the ad page is
     * bound.
     */
    private Advert adData;

    /**
     * When true, a long press on a photo is left unhandled.
     */
    private boolean longPressDisabled;
    /**
     * Milliseconds DataLoader spent fetching the ad and building items, reported along with the ad
     * image's load time.
     */
    private long adLoadCost;

    /**
     * Set once the ad image is first displayed; after that, later loads add no ad page.
     */
    private boolean adShown;
    private long adShownTime;

    private RefreshHandler refreshHandler;

    public AtlasPagerAdapter(Context context, int layoutType) {
        this.glide = Glide.with(context);
        this.holders = new HashSet<>();
        this.items = new ItemList();
        this.layoutType = layoutType;
        // A Handler made without a Looper uses the looper of the thread running this constructor,
        // so the adapter has to be created on a looper thread, normally the main one, and the list
        // swaps run there.
        refreshHandler = new RefreshHandler();
    }

    public void setLongPressDisabled(boolean longPressDisabled) {
        this.longPressDisabled = longPressDisabled;
    }

    /**
     * The holder's class, chosen in createViewHolder from getItemType, picks the binder; any other
     * subclass is left unbound.
     */
    @Override
    public void bindViewHolder(PagerViewHolder holder, int position) {
        if (holder instanceof PhotoHolder) {
            bindPhoto((PhotoHolder) holder, position);
        } else if (holder instanceof RecommendPageHolder) {
            bindItem((RecommendPageHolder) holder, position);
        } else if (holder instanceof AdHolder) {
            bindAd((AdHolder) holder, position);
        }
    }

    /**
     * Does nothing while adData is null, so the ad page stays empty; position is not used.
     */
    private void bindAd(final AdHolder holder, final int position) {
        if (adData != null) {
            final String imgUrl = adData.getImgURL();
            // Taken at bind time, so the reported image time covers the wait in the posted
            // runnable as well as the download.
            final long startTime = System.currentTimeMillis();
            // Posting to the main looper starts the Glide request in a later main-thread message
            // instead of inside this bind call.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // High priority, no memory cache so each bind loads again from disk or
                    // network, the original source cached on disk, and a tenth-size thumbnail
                    // shown first.
                    glide.load(imgUrl)
                            .priority(Priority.HIGH)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .thumbnail(0.1f)
                            .into(new ImageViewTarget<GlideDrawable>(holder.adImage) {
                                @Override
                                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> transition) {
                                    // Marks the ad as shown, reports the show, attaches the ad to
                                    // the wrapper, then reports the fetch cost from DataLoader and
                                    // the image time l; bound at 1000 ms and ready at 1350 ms
                                    // gives l = 350.
                                    adShown = true;
                                    adShownTime = System.currentTimeMillis();
                                    DebugLog.debug("startAdTime = [" + adShownTime + "]");
                                    AdRequester.getInstance().reportShow(adData);
                                    holder.adWrapper.setAdData(adData, 0x3);
                                    long endTime = System.currentTimeMillis();
                                    long l = endTime - startTime;
                                    AdLoadReporter.reportAdLoadTime(holder.itemView.getContext(), "3018", adLoadCost, adData.getImgURL(), l);
                                    // The base target passes the drawable on to setResource below.
                                    super.onResourceReady(resource, transition);
                                }

                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);
                                }

                                @Override
                                protected void setResource(GlideDrawable resource) {
                                    holder.adImage.setImageDrawable(resource);
                                }
                            });
                }
            });

            // A click anywhere on the page reports the click first, then passes the page view and
            // ad to AdManager.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdRequester.getInstance().reportClick(adData);
                    AdManager.getInstance().onAdClick(holder.itemView, adData);
                }
            });
        }
    }

    private void bindItem(RecommendPageHolder holder, int position) {
        // The recommendations item is the whole List, which getItemType maps to type 2; when it is
        // null the grid keeps its previous content.
        List<AtlasModel.TopicInfo.RecommendTopic> recommendTopics = (List<AtlasModel.TopicInfo.RecommendTopic>) items.get(holder.position);
        if (recommendTopics != null) {
            holder.position = position;
            holder.adapter.setPictures(recommendTopics);
        }
    }

    private void bindPhoto(PhotoHolder holder, final int position) {
        // Set before the lookup so the item read here, and isZoomedAt, use this page's index.
        holder.position = position;
        // Allows pinch zoom up to eight times.
        holder.photoView.setMaximumScale(8f);
        final AtlasModel.TopicInfo.TopicImage topicImage = (AtlasModel.TopicInfo.TopicImage) items.get(holder.position);
        // Loads with no placeholder, caching the original source, into ProgressImageTarget so the
        // progress bar shows until the image arrives or fails.
        ImageLoader.displayImage(holder.itemView.getContext(), new ImageRequest.ImageRequestBuilder().noPlaceholder().url(topicImage.getUrl()).cacheStrategy(ImageCacheStrategy.SOURCE).target(new ProgressImageTarget(holder.loadingBar, holder.photoView)).build());
        // Replaces the bar's indeterminate drawable with a SpinnerDrawable built for this context.
        holder.loadingBar.setIndeterminateDrawable(new SpinnerDrawable.Builder(holder.itemView.getContext()).build());
        // When enabled, asks the presenter to show this position's detail and consumes the long
        // press; when disabled it returns false so the press counts as unhandled.
        holder.photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!longPressDisabled) {
                    actionListener.showImageDetail(position);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public PagerViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // Each holder gets its own RelativeLayout, and for all three holder types itemView ends up
        // being this layout, because View.inflate with a non-null root returns the root.
        RelativeLayout relativeLayout = new RelativeLayout(parent.getContext());
        PagerViewHolder holder = null;
        // Types come from getItemType: 1 builds a photo page, 3 an ad page, and anything else, in
        // practice 2 for the recommendations list, a grid page.
        if (viewType == 1)
            holder = new PhotoHolder(relativeLayout);
        else if (viewType == 0x3) {
            holder = new AdHolder(relativeLayout);
        } else {
            holder = new RecommendPageHolder(relativeLayout);
        }
        // Kept for isZoomedAt, which has no other way to reach the pooled holders.
        holders.add(holder);
        return holder;
    }

    /**
     * Loading runs on a new thread, one per call. The new items and adData are made there, and
     * the refresh that swaps the items in comes back through refreshHandler.
     */
    public void setData(AtlasModel.AtlasData data, InformationPresenter actionListener) {
        this.actionListener = actionListener;
        // Stored before the thread starts so the loader reads this topic.
        this.topicData = data;
        new Thread(new DataLoader()).start();
    }

    /**
     * Scans every created holder and returns the zoomed flag of the first whose position matches,
     * in HashSet order; returns false when none matches, as before any page is bound.
     */
    public boolean isZoomedAt(int position) {
        for (PagerViewHolder holder : holders) {
            if (holder.position == position) {
                return holder.zoomed;
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        // An absent list counts as zero pages.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemType(int position) {
        // Anything that is neither a List nor an AdGroup is treated as a photo; items [image,
        // image, AdGroup, List] give types 1, 1, 3, 2.
        Object object = items.get(position);
        if (object instanceof List) {
            return 2;
        } else if (object instanceof AdGroup) {
            return 0x3;
        } else {
            return 1;
        }
    }

    /**
     * The photo layout is inflated on its own and added inside the RelativeLayout, which stays the
     * itemView.
     */
    private class PhotoHolder extends PagerViewHolder {
        PhotoView photoView;
        ProgressBar loadingBar;

        public PhotoHolder(RelativeLayout parent) {
            super(parent);
            View rootView = View.inflate(parent.getContext(), R.layout.clforum_row_atlas_img, null);
            photoView = (PhotoView) rootView.findViewById(R.id.photo_view);
            loadingBar = (ProgressBar) rootView.findViewById(R.id.pb);

            photoView.setOnScaleChangeListener(new PhotoViewAttacher.OnScaleChangeListener() {
                @Override
                public void onScaleChange(float scaleFactor, float focusX, float focusY) {
                    // True only above scale 1: pinching to 1.5 sets it, and zooming back to 1.0
                    // clears it.
                    zoomed = photoView.getScale() > 1;
                }
            });
            // Both -1 values are MATCH_PARENT, so the photo layout fills the page.
            rootView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
            parent.addView(rootView);
        }
    }

    private class AdHolder extends PagerViewHolder {
        AdImgWrapperView adWrapper;
        ImageView adImage;

        public AdHolder(RelativeLayout parent) {
            // Inflating into parent attaches the ad layout and returns parent, so itemView is the
            // RelativeLayout and the lookups below search inside it.
            super(View.inflate(parent.getContext(), R.layout.clforum_row_info_ad, parent));
            View rootView = itemView;
            adWrapper = (AdImgWrapperView) rootView.findViewById(R.id.wrapper_view);
            adImage = (ImageView) rootView.findViewById(R.id.adImage);
        }
    }

    private class RecommendPageHolder extends PagerViewHolder {
        RecyclerView recyclerView;
        RecommendAdapter adapter;

        public RecommendPageHolder(RelativeLayout parent) {
            // As with the ad page, the inflated layout is attached to parent and parent becomes
            // itemView.
            super(View.inflate(parent.getContext(), R.layout.clforum_row_info_recommend, parent));
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerImg);
            // Recommended topics are laid out two per row.
            recyclerView.setLayoutManager(new GridLayoutManager(parent.getContext(), 2));
            adapter = new RecommendAdapter();
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Builds the next item list off the main thread and always posts one result to refreshHandler,
     * with or without an ad.
     */
    private class DataLoader implements Runnable {

        @Override
        public void run() {
            // Built on a copy, which the main thread swaps in with its refresh, so the pager never
            // reads a list that this thread is changing.
            ItemList items = new ItemList();
            items.addAll(AtlasPagerAdapter.this.items);
            try {
                long startTime = System.currentTimeMillis();
                // The ad fetch for key "3018" runs synchronously on this thread, and the time
                // until endTime becomes adLoadCost.
                MsgResponse adResponse = MsgRequest.fetchMsgs("3018");
                // With topic images the copy is rebuilt: images in order, then the
                // recommended-topic list as one more item if it is non-empty; without images the
                // previous pages are kept.
                if (topicData != null && topicData.getTopic() != null && topicData.getTopic().getImg() != null) {
                    items.clear();
                    topicImages = topicData.getTopic().getImg();
                    items.addAll(topicImages);
                    if (topicData.getTopic().getMore_topics() != null && !topicData.getTopic().getMore_topics().isEmpty()) {
                        items.add(topicData.getTopic().getMore_topics());
                    }
                }
                long endTime = System.currentTimeMillis();
                adLoadCost = endTime - startTime;
                // A missing entry for the key leaves adData null, so no ad page is added.
                adData = (Advert) adResponse.getData().get("3018");

                // An ad page is added only for a present ad with status 0 that has not been shown
                // yet, and only when the topic has images.
                if (adData != null && adData.getStatus() == 0 && !adShown) {
                    if (topicImages != null && !topicImages.isEmpty()) {
                        // A list longer than the images means its last entry is the
                        // recommendations page, so the ad goes just before it: 5 images plus
                        // recommendations gives size 6 > 5, the AdGroup goes in at index 5 and the
                        // grid moves to 6; with 5 images alone it is appended at index 5.
                        if (items.size() > topicImages.size()) {
                            items.add(topicImages.size(), new AdGroup());
                        } else {
                            items.add(new AdGroup());
                        }
                        // Each branch posts the list, so the pager refreshes whether or not an ad
                        // was added.
                        refreshHandler.obtainMessage(1, items).sendToTarget();
                    } else {
                        refreshHandler.obtainMessage(1, items).sendToTarget();
                    }
                } else {
                    refreshHandler.obtainMessage(1, items).sendToTarget();
                }
            } catch (Exception e) {
                // Any failure in the fetch or ad lookup falls back to the topic pages without an
                // ad, still posted so the pager refreshes.
                e.printStackTrace();
                if (topicData != null && topicData.getTopic() != null && topicData.getTopic().getImg() != null) {
                    items.clear();
                    topicImages = topicData.getTopic().getImg();
                    items.addAll(topicImages);
                    if (topicData.getTopic().getMore_topics() != null && !topicData.getTopic().getMore_topics().isEmpty()) {
                        items.add(topicData.getTopic().getMore_topics());
                    }
                }
                refreshHandler.obtainMessage(1, items).sendToTarget();
            }
        }
    }

    /**
     * Feeds the grid on the recommendations page; setPictures replaces its list and redraws all
     * rows.
     */
    private class RecommendAdapter extends RecyclerView.Adapter {
        private List<AtlasModel.TopicInfo.RecommendTopic> pictures;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.clforum_row_info_recommend_pic, parent, false);
            return new RecommendViewHolder(rootView);
        }

        public void setPictures(List<AtlasModel.TopicInfo.RecommendTopic> pictures) {
            this.pictures = pictures;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RecommendViewHolder recommendViewHolder = (RecommendViewHolder) holder;
            // Reads the row's current adapter position rather than the bound position argument.
            final AtlasModel.TopicInfo.RecommendTopic topic = pictures.get(holder.getAdapterPosition());
            // A null topic leaves the row with its previous picture, title and click listener.
            if (topic != null) {
                ImageLoader.displayImage(holder.itemView.getContext(), new ImageRequest.ImageRequestBuilder().imageView(recommendViewHolder.pictureView).url(topic.getPic()).build());
                recommendViewHolder.titleView.setText(topic.getTitle());
                // A click opens that topic's atlas through the presenter, and is ignored while no
                // presenter is set.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null)
                            actionListener.openAtlas(topic.getTid());
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return pictures != null ? pictures.size() : 0;
        }

        private class RecommendViewHolder extends RecyclerView.ViewHolder {
            ImageView pictureView;
            TextView titleView;

            public RecommendViewHolder(View itemView) {
                super(itemView);
                pictureView = (ImageView) itemView.findViewById(R.id.ivContent);
                titleView = (TextView) itemView.findViewById(R.id.tvTitle);

            }
        }
    }

    /**
     * Shows the progress bar while the image loads and hides it on success or failure; a null bar
     * is tolerated.
     */
    private class ProgressImageTarget extends com.bumptech.glide.request.target.DrawableImageViewTarget {
        private ProgressBar progressBar;

        public ProgressImageTarget(ProgressBar progressBar, ImageView view) {
            super(view);
            this.progressBar = progressBar;
        }

        @Override
        public void onLoadStarted(Drawable placeholder) {
            super.onLoadStarted(placeholder);
            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onResourceReady(Drawable resource, GlideAnimation<? super Drawable> glideAnimation) {
            super.onResourceReady(resource, glideAnimation);
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            super.onLoadFailed(e, errorDrawable);
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps in the items that a loader's message carries and refreshes, after normal dispatch.
     * The message code is not checked.
     */
    private class RefreshHandler extends Handler {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            items = (ItemList) msg.obj;
            notifyDataSetChanged();
        }
    }
}
