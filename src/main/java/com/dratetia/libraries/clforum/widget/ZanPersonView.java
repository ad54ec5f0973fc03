/*
 * Shows the users who liked something as a row of square avatars, capped at maxShowCount, next to
 * a count label; the view hides itself when the row is empty. bindPersons builds the row from a
 * list. removePerson and addPersonFirst then edit the row in place, finding views by the uid
 * stored as each view's tag. Avatar size is fixed once in init from the screen width. The nested
 * ZanImageAdapter separately feeds a RecyclerView with thumbnails sized from each image's stored
 * dimensions and reports clicks with the whole image list.
 */
package com.dratetia.libraries.clforum.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.model.ImageModel;
import com.dratetia.libraries.clforum.model.UserInfo;
import com.dratetia.libraries.clforum.util.ForumDefaults;
import com.dratetia.libraries.clforum.util.ImageLoaders;
import com.dratetia.libraries.clforum.util.ImageSize;
import com.dratetia.libraries.clforum.util.ImageUrlHelper;
import com.dratetia.libraries.clforum.util.NumberUtils;
import com.dratetia.libraries.clforum.content.prefs.UserPrefs;
import com.dratetia.libraries.clui.image.roundimg.CustomGifImageView;
import com.dratetia.support.courier.AppCourierClient;
import com.dratetia.support.courier.Courier;
import com.dratetia.support.image.ImageLoader;
import com.dratetia.support.image.ImageRequest;
import com.dratetia.support.utils.display.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示点赞用户列表
 */
public class ZanPersonView extends RelativeLayout {

    private View rootView;
    private LinearLayout personContainer;
    private TextView personNumView;
    /**
     * Cap on avatars in the row. It also sets the divisor for itemWidth and the backfill index in
     * removePerson.
     */
    private int maxShowCount = 4;
    /**
     * Pixel side of each square avatar, computed once in init and not recomputed when the count
     * label changes.
     */
    private int itemWidth;
    AppCourierClient courierClient = Courier.getInstance().createClient(AppCourierClient.class);
    private Context context;

    public ZanPersonView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ZanPersonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {

        rootView = LayoutInflater.from(getContext()).inflate(R.layout.clforum_widget_forum_zan_person, this);
        personContainer = (LinearLayout) findViewById(R.id.person_container);
        personNumView = (TextView) findViewById(R.id.person_num_tv);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        int p = DensityUtils.dip2px(1F);
        setPadding(10 * p, 12 * p, 10 * p, 12 * p);

        // Must run after inflation, since it measures personNumView.
        itemWidth = getContainerPersonWidth();
    }

    /**
     * Empty or null text is ignored, and the previous label stays.
     */
    public void setNumText(String num) {
        if (!TextUtils.isEmpty(num)) {
            personNumView.setText(num);
        }
    }

    /**
     * Rebuilds the row from scratch with the first min(maxShowCount, size) users; e.g. 7 users
     * show 4, and 2 users show 2. Users without an avatar get no view, so the row can hold fewer.
     * An empty or null list hides the whole view.
     */
    public void bindPersons(List<UserInfo> persons, int num) {
        if (persons == null || persons.size() == 0) {
            setVisibility(GONE);
            return;
        }

        personContainer.removeAllViews();
        setVisibility(VISIBLE);

        int maxNum = maxShowCount;
        if (maxShowCount > persons.size()) {
            maxNum = persons.size();
        }
        for (int i = 0; i < maxNum; i++) {
            final UserInfo info = persons.get(i);
            View view = createPersonView(info, itemWidth);
            if (view != null) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (courierClient != null) {
                            courierClient.enterPersonCenter(getContext(), info.getUid());
                        }
                    }
                });
                // The uid tag is how removePerson later finds this user's view.
                view.setTag(info.getUid());
                personContainer.addView(view);
            }
        }
    }


    /**
     * Removes the local user from both the list (mutated in place) and the avatar row. When the
     * list is longer than the row, the user at index maxShowCount - 1 after removal fills the
     * freed slot.
     */
    public void removePerson(List<UserInfo> persons) {
        if (persons == null || persons.size() == 0) {
            return;
        }
        //去掉本地用户
        String uid = UserPrefs.getUserId(getContext());

        //超出显示数量时,用下一个用户补位
        if (persons.size() > maxShowCount) {
            // Worked case: list A,B,C,D,E,F, row A,B,C,D, local user B. Removing B gives
            // A,C,D,E,F, so newAddInfo is E. B's view is at index 1, below maxShowCount - 1, so it
            // is removed and E's view is appended, leaving the row A,C,D,E.
            for (int i = 0; i < persons.size(); i++) {
                UserInfo cacheInfo = persons.get(i);
                if (cacheInfo.getUid().equals(uid)) {
                    persons.remove(i);
                    break;
                }
            }
            // If the local user was not in the list, nothing was removed and this picks the user
            // at index 3; the tag search below then finds no match, so the row stays as it was.
            final UserInfo newAddInfo = persons.get(maxShowCount - 1);

            for (int i = 0; i < personContainer.getChildCount(); i++) {
                View view = personContainer.getChildAt(i);
                if (view.getTag().equals(uid)) {
                    // When the local user holds the last slot, e.g. D in row A,B,C,D, the list
                    // becomes A,B,C,E,F. That same view is retargeted to E with a new tag, a new
                    // click listener and a new avatar.
                    if (i < maxShowCount - 1) {
                        //删除后在末尾新添一个
                        personContainer.removeView(view);
                        view = createPersonView(newAddInfo, itemWidth);
                        if (view != null) {
                            view.setTag(newAddInfo.getUid());
                            personContainer.addView(view);
                        }
                    } else {
                        //最后一张直接修改显示
                        view.setTag(newAddInfo.getUid());
                        view.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (courierClient != null) {
                                    courierClient.enterPersonCenter(getContext(), newAddInfo.getUid());
                                }
                            }
                        });
                        if (view instanceof ImageView) {
                            ImageLoader.displayImage(getContext(), new ImageRequest.ImageRequestBuilder()
                                    .url(newAddInfo.getAvatar()).centerCrop().into((ImageView) view)
                                    .placeholderRes(ForumDefaults.defaultAvatarRes).build());
                        }
                        if (view instanceof PersonHeadImageView) {
                            ((PersonHeadImageView) view).setAvatar(newAddInfo.getAvatar(), newAddInfo.getAuth() == 1);

                        }
                    }

                    break;
                }
            }
        } else {
            //未超出显示数量时直接删除
            for (int i = 0; i < persons.size(); i++) {
                UserInfo cacheInfo = persons.get(i);
                if (cacheInfo.getUid().equals(uid)) {
                    persons.remove(i);
                    break;
                }
            }
            // All users already fit in the row, so the matching view is removed with no
            // replacement.
            for (int i = 0; i < personContainer.getChildCount(); i++) {
                View view = personContainer.getChildAt(i);
                if (view.getTag().equals(uid)) {
                    personContainer.removeView(view);
                    break;
                }
            }
        }

        // Hides the view once the last avatar is gone, the same way bindPersons handles an empty
        // list.
        if (personContainer.getChildCount() == 0) {
            setVisibility(GONE);
        }
    }

    /**
     * Adds a user at the front of the row but appends it to the end of the list. A null list is
     * replaced by a new local one that the caller never sees. When the row is already full, its
     * last avatar is dropped first so the row stays at maxShowCount; e.g. row A,B,C,D plus X
     * becomes X,A,B,C.
     */
    public void addPersonFirst(List<UserInfo> persons, final UserInfo info) {
        if (info == null) {
            return;
        }
        if (persons == null) {
            persons = new ArrayList<>();
        }
        persons.add(info);

        int childCount = personContainer.getChildCount();
        if (childCount >= maxShowCount) {
            //达到最大值,删除最后一个
            personContainer.removeViewAt(childCount - 1);
        }

        View view = createPersonView(info, itemWidth);
        // A user without an avatar adds no view; the list append and any avatar removal above
        // still stand.
        if (view == null) {
            return;
        }

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (courierClient != null) {
                    courierClient.enterPersonCenter(getContext(), info.getUid());
                }
            }
        });
        view.setTag(info.getUid());
        //添加到第一个位置
        personContainer.addView(view, 0);

        // Makes the view reappear if an empty bind or a removal had hidden it.
        if (getVisibility() == GONE) {
            setVisibility(VISIBLE);
        }
    }

    /**
     * 获取容器中每个头像的宽度
     */
    private int getContainerPersonWidth() {

        setVisibility(VISIBLE);

        // The count label's width plus 10dp is reserved, along with 103dp of other fixed space.
        // The rest of the screen width is split into maxShowCount + 1 equal parts.
        int maxNumViewWidth = measureWidth(personNumView) + DensityUtils.dip2px(10F);
        int allWidth = getResources().getDisplayMetrics().widthPixels - DensityUtils.dip2px(103F) - maxNumViewWidth;
        // Example at density 3 on a 1080px screen with a 60px label: 1080 - 309 - 90 = 681, and
        // 681 / 5 = 136px per avatar.
        return allWidth / (maxShowCount + 1);
    }

    /**
     * Returns null for a null user or one with no avatar URL, and callers skip null. Otherwise it
     * builds a square w by w avatar with an 8dp right margin and the auth flag.
     */
    public View createPersonView(UserInfo info, int w) {
        if (info == null || TextUtils.isEmpty(info.getAvatar())) {
            return null;
        }
        PersonHeadImageView view = new PersonHeadImageView(getContext());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, w);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.rightMargin = DensityUtils.dip2px(8F);
        view.setLayoutParams(params);
        view.setAvatar(info.getAvatar(), info.getAuth() == 1);
        return view;
    }

    public int measureWidth(View view) {
        // A spec value of 0 means UNSPECIFIED with size 0, so this yields the view's natural width
        // for its current content.
        view.measure(0, 0);
        return view.getMeasuredWidth();
    }

    /**
     * Binds ImageModel thumbnails to CustomGifImageView rows and reports clicks with the full list
     * and the clicked position.
     */
    public static class ZanImageAdapter extends RecyclerView.Adapter {
        private OnZanImageClickListener listener;
        private int thumbMin = 225;
        private int thumbMax = 900;
        /**
         * setImages replaces this reference with the caller's list, so a later addImages appends
         * into that same list.
         */
        private List<ImageModel> images = new ArrayList<ImageModel>();

        private int screenWidth;
        private int thumbWidth;

        public void setOnImageClickListener(OnZanImageClickListener listener) {
            this.listener = listener;
        }

        public ZanImageAdapter(Context context) {
            screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            screenWidth = screenWidth - DensityUtils.dip2px(20F);
            // thumbMin is used as dp here but as a raw value in ImageSize below. At density 3 on a
            // 1080px screen, 1020px is available and 225dp is 675px, so thumbWidth is 675; a
            // narrower screen caps it at the available width.
            thumbWidth = DensityUtils.dip2px(thumbMin);
            if (thumbWidth > screenWidth) {
                thumbWidth = screenWidth;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.clforum_row_forum_tiebar_zan_img_item, parent, false);
            return new ZanImageHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            final ZanImageHolder holder = (ZanImageHolder) viewHolder;
            ImageModel image = images.get(position);

            int width;
            int height;
            // Images missing either dimension get the screen width and 3/4 of it, and those values
            // are written back to the model, so later binds see them.
            if (image.getWidth() != null && image.getHeight() != null) {
                width = NumberUtils.parseIntSafe(image.getWidth());
                height = NumberUtils.parseIntSafe(image.getHeight());
            } else {
                width = screenWidth;
                height = screenWidth * 3 / 4;

                image.setWidth(String.valueOf(width));
                image.setHeight(String.valueOf(height));
            }

            // The size returned here decides both the view's aspect ratio and the size suffix on
            // the thumbnail URL.
            ImageSize desSize = new ImageSize(thumbMin, thumbMax);
            ImageSize maxSize = new ImageSize(width, height);

            Context context = holder.itemView.getContext();
            ImageSize calcSize = ImageUrlHelper.fitSizeOrDefault(context, desSize, maxSize);

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.image.getLayoutParams();

            // Width is fixed, and height follows calcSize's aspect ratio with integer division;
            // e.g. thumbWidth 675 with calcSize 300 by 400 gives 900.
            layoutParams.width = thumbWidth;
            layoutParams.height = layoutParams.width * calcSize.height / calcSize.width;

            holder.image.setLayoutParams(layoutParams);

            String thumb = ImageUrlHelper.appendSizeSuffix(calcSize, image.getUrl(), 1);
            // The sized thumbnail URL is stored in the model, so the list passed to onItemClick
            // carries it.
            image.setThumb(thumb);
            ImageLoader.displayImage(holder.itemView.getContext(), new ImageRequest.ImageRequestBuilder()
                    .url(thumb).centerCrop().into(holder.image).placeholder(ForumDefaults.placeholderDrawable).build());
            // GIF marking is decided from the original URL, not from the sized thumbnail URL.
            if (ImageLoaders.isGifUrl(image.getUrl())) {
                holder.image.setShowGif(true);
            } else {
                holder.image.setShowGif(false);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is read at click time, so the position stays correct
                    // after items shift without a rebind.
                    listener.onItemClick(images, holder.getAdapterPosition());
                }
            });
        }

        public void setImages(List<ImageModel> images) {
            this.images = images;
            notifyDataSetChanged();
        }

        public void addImages(List<ImageModel> images) {
            this.images.addAll(images);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return images.size();
        }

        class ZanImageHolder extends RecyclerView.ViewHolder {

            public CustomGifImageView image;

            public ZanImageHolder(View itemView) {
                super(itemView);
                image = (CustomGifImageView) itemView.findViewById(R.id.img_iv);
            }
        }

        public interface OnZanImageClickListener {
            void onItemClick(List<ImageModel> images, int position);
        }
    }
}
