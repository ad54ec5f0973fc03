/*
 * Binds a list of user praise comments in a RecyclerView, with an optional header before them and
 * an optional footer after them. Positions use view type 0 for the header, 1 for the footer and 2
 * for comments, and comment positions shift by one when a header is present. The header and footer
 * views come from outside and are each wrapped in one cached holder. Comment rows are inflated and
 * filled with the nickname, car name, text, date, coloured rating tags, avatar and a brand logo
 * sized from its URL. The comment list is held by reference, so its owner changes it and then
 * notifies.
 */
package cn.branonex.baojia.ui.adapter.praise;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import cn.branonex.baojia.R;
import cn.branonex.baojia.model.ImageSize;
import cn.branonex.baojia.model.praise.CarPraiseItem;
import cn.branonex.baojia.model.praise.PraiseComment;
import cn.branonex.baojia.ui.carpraise.CarPraiseOwnerHolder;
import cn.branonex.baojia.utils.ExpandTextViewUtils;
import cn.branonex.baojia.utils.ImageUrlUtils;
import cn.branonex.baojia.utils.TimeFormatUtils;

import com.dratetia.support.image.ImageLoader;
import com.dratetia.support.image.ImageRequest;
import com.dratetia.support.utils.display.DensityUtils;

import java.util.List;

public class PraiseCommentAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * A flag alone is not enough here: the counts and the index shift also require the matching
     * view to be non-null.
     */
    private boolean hasHeader;
    private boolean hasFooter;
    private View headerView;
    private View footerView;
    private List<PraiseComment> comments;

    /**
     * Created on the first request and returned for every later request of its type, so each
     * external view is wrapped only once.
     */
    private CommentHeaderViewHolder headerHolder;
    private CommentFooterViewHolder footerHolder;

    public PraiseCommentAdapter(Context context, List<PraiseComment> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types come from getItemViewType; any type other than 0 or 1 gets a freshly inflated
        // comment row.
        switch (viewType) {
            case 0:
                if (this.headerHolder == null) {
                    this.headerHolder = new CommentHeaderViewHolder(headerView);
                }

                return this.headerHolder;
            case 1:
                if (this.footerHolder == null) {
                    this.footerHolder = new CommentFooterViewHolder(footerView);
                }

                return this.footerHolder;
            default:
                View view = LayoutInflater.from(this.context)
                        .inflate(R.layout.bj_row_car_praise_owner, parent, false);
                return new CarPraiseOwnerHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                break;
            case 1:
                break;
            default:
                if (viewHolder instanceof CarPraiseOwnerHolder) {
                    final CarPraiseOwnerHolder holder = (CarPraiseOwnerHolder) viewHolder;
                    // The header slot is subtracted, so position 1 maps to comment 0 when a header
                    // exists.
                    int index = (this.hasHeader && this.headerView != null) ? position - 1 : position;
                    PraiseComment comment = this.comments.get(index);
                    holder.nick.setText(comment.nick);
                    holder.carTypeName.setText(comment.car_full_name);
                    holder.content.setText(comment.rate_comment);
                    // Line count is known only after layout, so the check waits for the first
                    // global layout. The handled flag limits it to one run per listener, and the
                    // listener removes itself after that run.
                    holder.content
                            .getViewTreeObserver()
                            .addOnGlobalLayoutListener(
                                    new ViewTreeObserver.OnGlobalLayoutListener() {
                                        boolean handled = false;

                                        @Override
                                        public void onGlobalLayout() {
                                            if (!handled) {
                                                // More than four lines shows the expand button and
                                                // wires it to toggle the text. Four or fewer hides
                                                // it, which also clears a button left visible by a
                                                // recycled row.
                                                if (holder.content
                                                        .getLineCount() > 4) {
                                                    holder.contentExpandButton
                                                            .setVisibility(View.VISIBLE);
                                                    holder.contentExpandButton
                                                            .setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(
                                                                        View v) {
                                                                    ExpandTextViewUtils
                                                                            .toggle(holder.content,
                                                                                    holder.contentExpandButton);
                                                                }
                                                            });
                                                } else {
                                                    holder.contentExpandButton
                                                            .setVisibility(View.GONE);
                                                }

                                                handled = true;
                                                holder.content.getViewTreeObserver()
                                                        .removeGlobalOnLayoutListener(this);
                                            }
                                        }
                                    });

                    // Formatted with the pattern yyyy-MM-dd, so only the day is shown, not the
                    // time of day.
                    holder.postTime.setText(TimeFormatUtils.formatTimestamp(
                                    comment.getCreate_time(),
                                    "yyyy-MM-dd")
                    );

                    // Builds HTML with one font tag per rate: an isGood() of -1 gives red, any
                    // other value green. Each tag is followed by a space, and trim removes the
                    // last one. An empty rate list yields empty text.
                    String str = "";
                    for (CarPraiseItem rate : comment.rate_list) {
                        if (rate.isGood() == -1) {
                            str += "<font color = '#f82d2d'>" + rate.name + "</font> ";
                        } else {
                            str += "<font color = '#3cc144'>" + rate.name + "</font> ";
                        }
                    }

                    holder.category.setText(Html.fromHtml(str.trim()));

                    ImageLoader.displayImage(
                            this.context,
                            new ImageRequest.ImageRequestBuilder()
                                    .url(comment.avatar)
                                    .into(holder.avatar)
                                    .build()
                    );

                    // The logo is scaled to 16dp high, keeping the aspect ratio taken from its
                    // URL. For example, a 60x30 logo at 32px high comes out 64px wide. A URL
                    // without a size gives a square logo.
                    if (!TextUtils.isEmpty(comment.car_brand_logo)) {
                        ImageSize logoSize = ImageUrlUtils
                                .parseSizeFromUrl(comment.car_brand_logo);

                        int height = DensityUtils.dipToPx(16f);
                        int width = height;
                        // Integer arithmetic truncates the width, so a 50x30 logo at 32px high
                        // comes out 1600 / 30 = 53px wide.
                        if (logoSize.width != 0 && logoSize.height != 0) {
                            width = logoSize.width * height / logoSize.height;
                        }

                        LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) holder.carBrandLogo
                                .getLayoutParams();
                        logoParams.width = width;
                        logoParams.height = height;

                        holder.carBrandLogo.setLayoutParams(logoParams);

                        ImageLoader.displayImage(
                                this.context,
                                new ImageRequest.ImageRequestBuilder()
                                        .url(comment.car_brand_logo)
                                        .into(holder.carBrandLogo).build()
                        );
                    }
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The count is the comments plus one for a header and one for a footer, each added only
        // when its flag is set and its view is non-null.
        int count = this.comments.size();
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
        // The header and footer types check only the flags; the footer is the last position, found
        // through getItemCount.
        if (this.hasHeader && position == 0) {
            return 0;
        } else if (this.hasFooter && position == getItemCount() - 1) {
            return 1;
        }
        return 2;
    }

    public void addHeader(View headerView) {
        // Only the first call has any effect. The insert at 0 shifts every comment down by one,
        // and the range change rebinds all rows with their new header-adjusted indexes.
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
            // With the flag set, the footer is now counted as the last position, so getItemCount()
            // - 1 is the index announced as inserted.
            notifyItemInserted(getItemCount() - 1);
        }
    }

    /**
     * True exactly when there are no comments: base and getItemCount count the same header and
     * footer, so the count falls below base only when the comment list is empty. With a header
     * only and no comments, the count is 1 and base is 2.
     */
    public boolean hasFreeSlot() {
        int base = 1;
        if (this.hasHeader && this.headerView != null) {
            ++base;
        }
        if (this.hasFooter && this.footerView != null) {
            ++base;
        }

        return getItemCount() < base;
    }

    /**
     * Wraps an externally supplied view; onBindViewHolder binds nothing for this type.
     */
    public static class CommentHeaderViewHolder
            extends RecyclerView.ViewHolder {

        public CommentHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class CommentFooterViewHolder extends
            RecyclerView.ViewHolder {

        public CommentFooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
