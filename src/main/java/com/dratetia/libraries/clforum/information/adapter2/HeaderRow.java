/*
 * Turns an InfoListResponse into an ad banner row. bindBanner sizes the banner, builds the page
 * ids and installs a BannerPagerAdapter once, then feeds it the info items on every bind. The
 * pager adapter maps each position either to a built info view or to an ad zone id, with info
 * pages first. The host forwards lifecycle calls through onPause, onResume and onDestroy, and
 * these reach the banner of the last created row. Tapping an info picture opens its link through
 * the courier client.
 */
package com.dratetia.libraries.clforum.information.adapter2;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.model.notice.InfoListResponse;
import com.dratetia.libraries.clforum.util.ForumDefaults;
import com.dratetia.support.image.ImageLoader;
import com.dratetia.support.image.ImageRequest;
import com.dratetia.support.clad.adapter.AdPagerAdapter;
import com.dratetia.support.clad.view.AdBannerView;
import com.dratetia.support.courier.AppCourierClient;
import com.dratetia.support.courier.Courier;
import com.dratetia.libraries.clui.adapter.ItemBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds an InfoListResponse as one banner row: one page per info item, followed by two ad pages
 * with the fixed ids "3002" and "3003".
 */
public class HeaderRow extends ItemBinder {

    /**
     * Created in the constructor; linkListener still checks it for null before opening a link.
     */
    AppCourierClient courierClient;

    private BannerHolder currentHolder;

    public HeaderRow() {
        courierClient = Courier.getInstance().createClient(AppCourierClient.class);
    }

    @Override
    protected void bind(RecyclerView.ViewHolder holder, Object model) {
        // Unchecked casts, so a holder or model of another type throws ClassCastException.
        bindBanner((BannerHolder) holder, (InfoListResponse) model);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createHolder(inflater, parent);
    }

    protected BannerHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
        View contentView = inflater.inflate(R.layout.clforum_row_information_operation_model, parent, false);
        // currentHolder is a different BannerHolder over the same view than the one returned, so
        // the pause, resume and destroy calls below reach that view's banner only through this
        // second holder. Only the last created row is tracked.
        currentHolder = new BannerHolder(contentView);
        return new BannerHolder(contentView);
    }

    protected void bindBanner(BannerHolder holder, InfoListResponse model) {
        // data may be null; both the id loop and updateData handle that.
        List<InfoListResponse.InfoTextItem> data = model.getList();
        DisplayMetrics metrics = holder.itemView.getContext().getResources().getDisplayMetrics();
        // The banner height is half the screen width, a 2:1 aspect ratio. For example, 1080 px
        // wide gives 540 px high.
        float imgHeight = 1f * metrics.widthPixels / 2;
        // Inflating with the parent gives the banner layout params, so this value is set.
        ViewGroup.LayoutParams layoutParms = holder.banner.getLayoutParams();
        // The float is truncated, so a width of 1081 px gives 540.5 and then a height of 540.
        layoutParms.height = (int) imgHeight;
        holder.banner.setLayoutParams(layoutParms);

        // Info pages get ids "-1", "-2" and so on, one per item, in list order. The two ad ids
        // always come last, so n items give n + 2 ids.
        ArrayList<String> idList = new ArrayList<>();
        if (data != null && !data.isEmpty()) {
            for (int i = 0; i < data.size(); i++) {
                // i = 0 gives "-1" and i = 2 gives "-3". These negative ids stay apart from the
                // positive ad ids.
                idList.add(String.valueOf(-i - 1));
            }
        }
        idList.add("3002");
        idList.add("3003");
        // Converts to the String[] form that both the banner and the pager adapter take.
        String[] ids = idList.toArray(new String[0]);
        // 如果已经设置过ids和adapter，则只更新数据
        AdPagerAdapter adapter = holder.banner.getDataAdapter();
        // The ids and adapter are set only on the first bind. A later bind with a different item
        // count keeps the old ids and only refreshes the data.
        if (adapter == null) {
            adapter = new BannerPagerAdapter(holder.itemView.getContext(), ids);
            holder.banner.setIds(ids);
            holder.banner.setDataAdapter(adapter);
        }
        ((BannerPagerAdapter) adapter).updateData(data);
    }

    public void onPause() {
        // This does nothing until a holder has been created.
        if (currentHolder != null) currentHolder.banner.onStop();
    }

    public void onResume() {
        // Mirrors onPause: both act on the same tracked banner and do nothing when none exists.
        if (currentHolder != null) currentHolder.banner.onStart();
    }

    public void onDestroy() {
        // Ends the tracked banner; currentHolder keeps pointing at it afterwards.
        if (currentHolder != null) currentHolder.banner.onDestroy();
    }

    static class BannerHolder extends RecyclerView.ViewHolder {
        AdBannerView banner;

        BannerHolder(View itemView) {
            super(itemView);
            // The inflated layout must contain ad_banner_view, otherwise banner is null and
            // bindBanner fails.
            banner = (AdBannerView) itemView.findViewById(R.id.ad_banner_view);
        }
    }

    /**
     * Page layout: positions 0..n-1 are info items (type 2), and n and n+1 are the ads "3002" and
     * "3003" (type 1).
     */
    private class BannerPagerAdapter extends AdPagerAdapter {

        /**
         * Set in the constructor and never reassigned; updateData clears and refills it in place.
         */
        private List<InfoListResponse.InfoTextItem> infoItems;

        private Context context;

        BannerPagerAdapter(Context context, String... ids) {
            // The ids go to AdPagerAdapter. The item list starts empty, so getCount reports 2
            // until data arrives.
            super(ids);

            this.infoItems = new ArrayList<>();
            this.context = context;
        }

        public void updateData(List<InfoListResponse.InfoTextItem> data) {
            // Null data leaves the list cleared without notifying the pager.
            infoItems.clear();
            if (data != null) {
                infoItems.addAll(data);
                // Only non-null data notifies the pager, so the pager learns of new pages only
                // here.
                notifyDataSetChanged();
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Any position at or after the item count, or any position when the list is empty, is
            // an ad page (type 1).
            return infoItems != null && infoItems.size() > 0
                    && position != infoItems.size()
                    && position != infoItems.size() + 1 ? 2 : 1;
        }

        @Override
        public String getZoneId(int position) {
            // With no items, position 0 maps to "3002" and every other position to "3003".
            // Otherwise the result matches the ids built in bindBanner: position 2 gives "-3".
            return infoItems != null && infoItems.size() > 0
                    ? position == infoItems.size() ? "3002"
                    : position == infoItems.size() + 1 ? "3003"
                    : String.valueOf(-position - 1)
                    : position == 0 ? "3002" : "3003";
        }

        @Override
        public int getCount() {
            // The count is items plus the two ads. infoItems is never null here, so an empty list
            // gives 2.
            return infoItems != null ? infoItems.size() + 2 : 1;
        }

        @Override
        public View createView(int position) {
            // Returns null for ad pages. Only info positions get a view built here.
            RelativeLayout rlParent = null;
            // The position < size test also keeps infoItems.get from going out of range.
            if (getItemViewType(position) == 2 && infoItems != null && infoItems.size() > 0 && position < infoItems.size()) {
                InfoListResponse.InfoTextItem item = infoItems.get(position);

                ImageView imageView = new ImageView(context);
                // The image fills its page and is cropped to the 2:1 banner by CENTER_CROP.
                imageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The placeholder shows until the picture loads.
                ImageLoader.displayImage(context,
                        new ImageRequest.ImageRequestBuilder().url(item.getPic()).into(imageView).placeholder(ForumDefaults.placeholderDrawable).build());
                // Each page gets its own listener holding that item's link.
                imageView.setOnClickListener(linkListener(item.getLink()));

                TextView textView = new TextView(context);
                RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, com.dratetia.support.utils.display.DensityUtils.dip2px(30));
                textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                textView.setTextColor(Color.WHITE);
                textView.setGravity(Gravity.CENTER);
                textView.setLayoutParams(textParams);
                textView.setPadding(com.dratetia.support.utils.display.DensityUtils.dip2px(8), 0, com.dratetia.support.utils.display.DensityUtils.dip2px(8), 0);
                textView.setBackgroundColor(context.getResources().getColor(R.color.clforum_tran_black));
                // The value is in sp, the unit setTextSize(float) uses by default.
                textView.setTextSize(14);
                // A null item text, or text that is blank after trimming, hides the
                // caption strip.
                if (item.getText() == null || TextUtils.isEmpty(item.getText().trim())) {
                    textView.setVisibility(View.GONE);
                } else {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(item.getText());
                }

                rlParent = new RelativeLayout(context);
                LinearLayout.LayoutParams rlParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                rlParent.setLayoutParams(rlParams);
                // The image is added before the caption, so the caption draws on top of it.
                rlParent.addView(imageView);
                rlParent.addView(textView);
            }

            return rlParent;
        }

        @Override
        public int getHeaderCount() {
            // Equals the number of info pages, which always come before the two ad pages.
            return infoItems.size();
        }
    }

    /**
     * The link is captured when the page is built, so a later updateData does not change where an
     * existing page's tap leads.
     */
    private View.OnClickListener linkListener(final String link) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (courierClient != null) {
                    courierClient.openUrl(v.getContext(), link, "");
                }
            }
        };
    }
}
