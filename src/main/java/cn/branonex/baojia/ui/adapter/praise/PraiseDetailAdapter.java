/*
 * Lists praise details as rows of aspect name and text in a RecyclerView, optionally preceded by
 * four header views and followed by a footer. The headers occupy positions 0 to 3 with view types
 * 3 to 6, the footer takes type 1 at the last position, and detail rows take type 2. When headers
 * are present, each detail position is shifted by four to find its index in the details list,
 * which is held by reference.
 */
package cn.branonex.baojia.ui.adapter.praise;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.branonex.baojia.R;
import cn.branonex.baojia.model.praise.PraiseDetail;

import com.dratetia.libraries.clui.text.RichTextView;

import java.util.List;

public class PraiseDetailAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Set once by addHeaders; the counts and the index shift also require the first header to be
     * non-null, while getItemViewType checks the flag alone.
     */
    private boolean hasHeaders;
    private boolean hasFooter;
    private View footerView;
    private List<PraiseDetail> details;

    /**
     * Cached after it is first created, so the single footer view is wrapped only once.
     */
    private DetailFooterViewHolder footerHolder;

    private View firstHeader;
    private View secondHeader;
    private View thirdHeader;
    private View fourthHeader;

    public PraiseDetailAdapter(Context context, List<PraiseDetail> details) {
        this.context = context;
        this.details = details;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 0 and 2 break out of the switch and fall through to inflating a detail row. Each
        // header type gets a new holder around the same view on every call.
        switch (viewType) {
            case 0:
                break;
            case 1:
                if (this.footerHolder == null) {
                    this.footerHolder = new DetailFooterViewHolder(footerView);
                }

                return this.footerHolder;
            case 2:

                break;
            case 3:
                return new DetailHeaderViewHolder(firstHeader);
            case 4:
                return new DetailHeaderViewHolder(secondHeader);
            case 5:
                return new DetailHeaderViewHolder(thirdHeader);
            case 6:
                return new DetailHeaderViewHolder(fourthHeader);
        }

        View view = LayoutInflater.from(this.context)
                .inflate(R.layout.bj_row_car_praise_detail, parent, false);

        return new DetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                break;
            case 1:
                break;
            default:
                if (viewHolder instanceof DetailViewHolder) {
                    DetailViewHolder holder = (DetailViewHolder) viewHolder;
                    // With headers, 3 details and a footer, the count is 8: positions 0 to 3 are
                    // headers, 4 to 6 map to details 0 to 2, and 7 is the footer.
                    int index = (this.hasHeaders
                            && this.firstHeader != null) ? position - 4 : position;
                    PraiseDetail detail = this.details.get(index);
                    holder.aspectView.setText(detail.name);
                    holder.appraisementView.setText(detail.detail);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        int count = this.details.size();
        if (this.hasHeaders && this.firstHeader != null) {
            count += 4;
        }
        if (this.hasFooter && this.footerView != null) {
            ++count;
        }

        return count;
    }

    @Override
    public final int getItemViewType(int position) {
        // Each header position has its own type, so RecyclerView never recycles one header's
        // holder to show a different header view.
        if (this.hasHeaders) {
            if (position == 0) {
                return 3;
            } else if (position == 1) {
                return 4;
            } else if (position == 2) {
                return 5;
            } else if (position == 3) {
                return 6;
            }
        }

        // Checked only after the header positions, so the footer type applies to the last position
        // when that position is not a header.
        if (this.hasFooter && position == getItemCount() - 1) {
            return 1;
        }

        return 2;
    }


    public void addHeaders(View firstHeader,
                           View secondHeader,
                           View thirdHeader,
                           View fourthHeader) {
        // Only the first call stores the four views; later calls do nothing.
        if (!this.hasHeaders) {
            this.hasHeaders = true;
            this.firstHeader = firstHeader;
            this.secondHeader = secondHeader;
            this.thirdHeader = thirdHeader;
            this.fourthHeader = fourthHeader;

            // Each insert is followed by a change notice from that position to the end, so later
            // rows rebind with the shifted index.
            notifyItemInserted(0);
            notifyItemRangeChanged(0, getItemCount());
            notifyItemInserted(1);
            notifyItemRangeChanged(1, getItemCount());
            notifyItemInserted(2);
            notifyItemRangeChanged(2, getItemCount());
            notifyItemInserted(3);
            notifyItemRangeChanged(3, getItemCount());
        }
    }

    public static class DetailHeaderViewHolder
            extends RecyclerView.ViewHolder {

        public DetailHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class DetailFooterViewHolder extends
            RecyclerView.ViewHolder {

        public DetailFooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the aspect label and the rich-text appraisement of one detail row; the private fields
     * are read by the enclosing adapter's bind code.
     */
    public static class DetailViewHolder
            extends RecyclerView.ViewHolder {

        private TextView aspectView;
        private RichTextView appraisementView;

        public DetailViewHolder(View itemView) {
            super(itemView);
            this.aspectView = (TextView) itemView
                    .findViewById(R.id.bj_row_car_praise_detail_aspecte);
            this.appraisementView = (RichTextView) itemView
                    .findViewById(R.id.bj_row_car_praise_detail_appraisement);
        }
    }
}
