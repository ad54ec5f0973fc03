/*
 * Lists third-party media reviews in a RecyclerView with an optional header first and an optional
 * footer last, using view types 0 for the header, 1 for the footer and 2 for reviews. Each review
 * row shows the reviewer, car, purchase city and price, advantage and disadvantage with coloured
 * tags, score, post time and avatar. Tapping a row opens the review's detail screen by its item id
 * and logs a click event. Review positions shift by one when a header exists, and the review list
 * is held by reference.
 */
package cn.branonex.baojia.ui.adapter.praise;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.branonex.baojia.R;
import cn.branonex.baojia.analytics.EventLogger;
import cn.branonex.baojia.model.praise.CarPraise;
import cn.branonex.baojia.ui.BaojiaContainerActivity;
import cn.branonex.baojia.ui.carpraise.CarPraiseThirdPartyHolder;

import com.dratetia.support.image.ImageLoader;
import com.dratetia.support.image.ImageRequest;

import java.util.List;

public class ThirdPartyPraiseAdapter extends RecyclerView.Adapter {

    private Context context;
    private boolean hasHeader;
    private boolean hasFooter;
    private View headerView;
    private View footerView;
    private List<CarPraise> reviews;

    private ThirdPartyFooterViewHolder footerHolder;

    public ThirdPartyPraiseAdapter(Context context, List<CarPraise> reviews) {
        this.context = context;
        this.reviews = reviews;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                // A new holder is made for the header on each call, each wrapping the same header
                // view, while the footer holder is cached and reused.
                return new ThirdPartyHeaderViewHolder(headerView);
            case 1:
                if (this.footerHolder == null) {
                    this.footerHolder = new ThirdPartyFooterViewHolder(footerView);
                }

                return this.footerHolder;
        }


        View view = LayoutInflater.from(this.context)
                .inflate(R.layout.bj_row_car_praise_three_party, parent, false);
        return new CarPraiseThirdPartyHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                break;
            case 1:
                break;
            default:
                if (viewHolder instanceof CarPraiseThirdPartyHolder) {
                    CarPraiseThirdPartyHolder holder = (CarPraiseThirdPartyHolder) viewHolder;
                    // The header slot is subtracted only when the header view is non-null,
                    // matching getItemCount.
                    int index = (this.hasHeader
                            && this.headerView != null) ? position - 1 : position;
                    final CarPraise review = this.reviews.get(index);
                    holder.nick.setText(review.nick_name);
                    holder.carType.setText(review.car_full_name);
                    holder.from.setText(review.car_purchase_city);
                    holder.price.setText(review.car_purchase_price);
                    // Each text gets a leading space and then a labelled tag: green for
                    // advantages, red for disadvantages.
                    holder.advantage.setText(" " + review.advantage);
                    holder.advantage.addTag("优点", 0xff3cc144, -1);
                    holder.disadvantage.setText(" " + review.disadvantage);
                    holder.disadvantage.addTag("缺点", 0xfff82d2d, -1);
                    // The score goes on a second line below the label; a score of 4.5 shows the
                    // label, then 4.5 underneath.
                    holder.score.setText(String.format("评分\n%s", review.score));
                    holder.postTime.setText(review.create_time);
                    ImageLoader.displayImage(
                            this.context,
                            new ImageRequest.ImageRequestBuilder()
                                    .url(review.avatar)
                                    .into(holder.avatar)
                                    .build()
                    );

                    // The listener captures this bind's review, so a recycled row gets a new
                    // listener on each bind and opens the review it currently shows.
                    holder.itemView
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    BaojiaContainerActivity.enterThirdPartyPraiseDetail(
                                            v.getContext(),
                                            review.item_id
                                    );

                                    EventLogger.logEventWithValue(
                                            ThirdPartyPraiseAdapter.this.context,
                                            "612_koubeilist_mt",
                                            "汽车媒体口碑列表点击"
                                    );
                                }
                            });
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // With a header, a footer and 3 reviews the count is 5: position 0 is the header, 1 to 3
        // are reviews 0 to 2, and 4 is the footer.
        int count = this.reviews.size();
        if (this.hasHeader && this.headerView != null) {
            ++count;
        }
        if (this.hasFooter && this.footerView != null) {
            ++count;
        }

        return count;
    }

    @Override
    public final int getItemViewType(int position) {
        if (this.hasHeader && position == 0) {
            return 0;
        } else if (this.hasFooter && position == getItemCount() - 1) {
            return 1;
        }

        return 2;
    }

    public void addHeader(View headerView) {
        // Only the first call takes effect. The insert at 0 plus the full-range change rebinds
        // every review with its shifted index.
        if (!this.hasHeader) {
            this.hasHeader = true;
            this.headerView = headerView;

            notifyItemInserted(0);
            notifyItemRangeChanged(0, getItemCount());
        }
    }

    public void addFooter(View footerView) {
        if (!this.hasFooter) {
            this.hasFooter = true;
            this.footerView = footerView;

            // Once the flag is set, the footer counts as the last position, so that index is
            // announced as inserted.
            notifyItemInserted(getItemCount() - 1);
        }
    }

    /**
     * Wraps an external view; onBindViewHolder binds nothing for header or footer types.
     */
    public static class ThirdPartyHeaderViewHolder
            extends RecyclerView.ViewHolder {

        public ThirdPartyHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ThirdPartyFooterViewHolder extends
            RecyclerView.ViewHolder {

        public ThirdPartyFooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
