/*
 * Shows a RecyclerView list of articles, each row with a title and up to fifteen picture slots
 * spread over five groups. setRows replaces the whole list, notifying a removal and then an
 * insertion. bindRow shows one group per started run of three pictures, loads each picture from
 * the article's domain plus its path, and blanks the leftover slots. Tapping a picture ends the
 * hosting activity with RESULT_OK and returns that picture's domain and path as extras. detach
 * clears the held activity reference.
 */
package cn.branonex.chelunheadline.ui.user.city;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.branonex.baojia.utils.ImageUrlUtils;
import cn.branonex.chelunheadline.R;
import cn.branonex.chelunheadline.model.dratetia.DratetiaArticle;

import com.dratetia.libraries.clui.annotation.ViewId;
import com.dratetia.libraries.clui.adapter.widget.holder.AnnotatedViewHolder;
import com.dratetia.support.image.ImageLoader;
import com.dratetia.support.image.ImageRequest;

import java.util.ArrayList;
import java.util.List;

public class ImageRowAdapter extends RecyclerView.Adapter {

    private Activity activity;
    /**
     * setRows copies the caller's elements into this list, so later changes to the caller's list
     * do not show up in the adapter.
     */
    private List<DratetiaArticle> rows = new ArrayList<>();

    public ImageRowAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setRows(List<DratetiaArticle> rows) {
        // A null argument is ignored and the current rows stay as they are.
        if (rows != null) {
            // The old size is read before clearing because the removal notice needs the count of
            // rows that were there. For example, 4 old rows and 6 new rows notify the removal of
            // positions 0..3, then the insertion of positions 0..5.
            int count = this.rows.size();
            this.rows.clear();
            notifyItemRangeRemoved(0, count);

            this.rows.addAll(rows);
            notifyItemRangeInserted(0, rows.size());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * viewType is ignored, so every row inflates the same layout and uses the same holder type.
     */
    public ImageRowHolder createHolder(ViewGroup parent, int viewType) {
        final LayoutInflater layout = LayoutInflater.from(parent.getContext());
        final View pv = layout.inflate(R.layout.row_default_avatar, parent, false);
        return new ImageRowHolder(pv);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((ImageRowHolder) holder, position);
    }

    public void bindRow(ImageRowHolder holder, int position) {
        final DratetiaArticle post = rows.get(position);
        holder.titleView.setText(post.getTitle());

        // The picture count decides both how many groups are shown and how many slots are filled
        // below.
        List<String> pics = post.getList();
        int size = pics.size();
        // With no pictures, all five groups are hidden and both slot loops are skipped.
        if (size == 0) {
            holder.group1.setVisibility(View.GONE);
            holder.group2.setVisibility(View.GONE);
            holder.group3.setVisibility(View.GONE);
            holder.group4.setVisibility(View.GONE);
            holder.group5.setVisibility(View.GONE);
        } else {
            // The thresholds give one group per started run of three pictures. For example, 7
            // pictures fall in the <= 9 branch, so group1 to group3 are visible and group4 and
            // group5 are gone. Counts above 15 show all five groups, the same as 13 to 15.
            if (size <= 3) {
                holder.group1.setVisibility(View.VISIBLE);
                holder.group2.setVisibility(View.GONE);
                holder.group3.setVisibility(View.GONE);
                holder.group4.setVisibility(View.GONE);
                holder.group5.setVisibility(View.GONE);
            } else if (size <= 6) {
                holder.group1.setVisibility(View.VISIBLE);
                holder.group2.setVisibility(View.VISIBLE);
                holder.group3.setVisibility(View.GONE);
                holder.group4.setVisibility(View.GONE);
                holder.group5.setVisibility(View.GONE);
            } else if (size <= 9) {
                holder.group1.setVisibility(View.VISIBLE);
                holder.group2.setVisibility(View.VISIBLE);
                holder.group3.setVisibility(View.VISIBLE);
                holder.group4.setVisibility(View.GONE);
                holder.group5.setVisibility(View.GONE);
            } else if (size <= 12) {
                holder.group1.setVisibility(View.VISIBLE);
                holder.group2.setVisibility(View.VISIBLE);
                holder.group3.setVisibility(View.VISIBLE);
                holder.group4.setVisibility(View.VISIBLE);
                holder.group5.setVisibility(View.GONE);
            } else if (size <= 15) {
                holder.group1.setVisibility(View.VISIBLE);
                holder.group2.setVisibility(View.VISIBLE);
                holder.group3.setVisibility(View.VISIBLE);
                holder.group4.setVisibility(View.VISIBLE);
                holder.group5.setVisibility(View.VISIBLE);
            } else {
                holder.group1.setVisibility(View.VISIBLE);
                holder.group2.setVisibility(View.VISIBLE);
                holder.group3.setVisibility(View.VISIBLE);
                holder.group4.setVisibility(View.VISIBLE);
                holder.group5.setVisibility(View.VISIBLE);
            }

            final String domain = post.getDomain();
            // Runs over every picture, but getPicture returns null for index 15 and above, so
            // pictures past the fifteenth are skipped.
            for (int i = 0; i < size; i++) {
                final String pic = pics.get(i);

                // The picture path is the article domain followed by the picture path.
                // appendSuffixByIndex(4, ...) then turns it into the URL that is actually loaded.
                String picPath = domain + pic;
                String smallUrl = ImageUrlUtils.appendSuffixByIndex(4, picPath);
                final ImageView picView = holder.getPicture(i);

                if (picView != null) {
                    // Visibility is reset here because the leftover-slot loop may have made this
                    // slot INVISIBLE while the holder showed an article with fewer pictures.
                    picView.setVisibility(View.VISIBLE);
                    ImageLoader.displayImage(activity, new ImageRequest.ImageRequestBuilder()
                            .url(smallUrl)
                            .into(picView)
                            .build());

                    // domain and pic are final locals captured per slot, so each listener returns
                    // the picture that was tapped rather than the row's last one.
                    picView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("domain", domain);
                            intent.putExtra("pic", pic);
                            // The result goes to the caller of the activity, and finish closes the
                            // activity straight after.
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                        }
                    });
                }
            }

            // Slots past the last picture may still hold another article's image and listener.
            for (int i = size; i < 15; i++) {
                // INVISIBLE, unlike GONE, keeps the slot's space in the layout. Clearing the
                // listener stops a blank slot from returning a picture left over from an earlier
                // binding.
                final ImageView unusedView = holder.getPicture(i);
                if (unusedView != null) {
                    unusedView.setVisibility(View.INVISIBLE);
                    unusedView.setOnClickListener(null);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    /**
     * Clears the activity reference so the adapter no longer holds the activity.
     */
    public void detach() {
        this.activity = null;
    }


    public static class ImageRowHolder extends AnnotatedViewHolder {

        @ViewId(resId = R.id.row_title)
        TextView titleView;

        @ViewId(resId = R.id.row_01)
        ImageView picture1;

        @ViewId(resId = R.id.row_02)
        ImageView picture2;

        @ViewId(resId = R.id.row_03)
        ImageView picture3;

        @ViewId(resId = R.id.row_04)
        ImageView picture4;

        @ViewId(resId = R.id.row_05)
        ImageView picture5;

        @ViewId(resId = R.id.row_06)
        ImageView picture6;

        @ViewId(resId = R.id.row_07)
        ImageView picture7;

        @ViewId(resId = R.id.row_08)
        ImageView picture8;

        @ViewId(resId = R.id.row_09)
        ImageView picture9;

        @ViewId(resId = R.id.row_10)
        ImageView picture10;

        @ViewId(resId = R.id.row_11)
        ImageView picture11;

        @ViewId(resId = R.id.row_12)
        ImageView picture12;

        @ViewId(resId = R.id.row_13)
        ImageView picture13;

        @ViewId(resId = R.id.row_14)
        ImageView picture14;

        @ViewId(resId = R.id.row_15)
        ImageView picture15;

        @ViewId(resId = R.id.row_group_1)
        View group1;

        @ViewId(resId = R.id.row_group_2)
        View group2;

        @ViewId(resId = R.id.row_group_3)
        View group3;

        @ViewId(resId = R.id.row_group_4)
        View group4;

        @ViewId(resId = R.id.row_group_5)
        View group5;

        public ImageRowHolder(View itemView) {
            super(itemView);
        }

        /**
         * 获取图片
         */
        ImageView getPicture(int index) {
            // Maps a zero-based index to picture1..picture15. Any index outside 0..14, negative
            // ones included, returns null, and callers check for that.
            ImageView picture = null;

            if (index == 0) {
                picture = picture1;
            } else if (index == 1) {
                picture = picture2;
            } else if (index == 2) {
                picture = picture3;
            } else if (index == 3) {
                picture = picture4;
            } else if (index == 4) {
                picture = picture5;
            } else if (index == 5) {
                picture = picture6;
            } else if (index == 6) {
                picture = picture7;
            } else if (index == 7) {
                picture = picture8;
            } else if (index == 8) {
                picture = picture9;
            } else if (index == 9) {
                picture = picture10;
            } else if (index == 10) {
                picture = picture11;
            } else if (index == 11) {
                picture = picture12;
            } else if (index == 12) {
                picture = picture13;
            } else if (index == 13) {
                picture = picture14;
            } else if (index == 14) {
                picture = picture15;
            }

            return picture;
        }

    }


}
