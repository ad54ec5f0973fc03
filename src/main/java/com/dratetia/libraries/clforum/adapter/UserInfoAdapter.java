/*
 * Supplies the user row of a RecyclerView list, filling the avatar, name, level, signature, sex
 * icon and medal image from a UserInfo. createViewHolder also records the intrinsic height of a
 * bundled drawable in logoHeight. bind then uses that value as the medal height and scales the
 * width to the logo's aspect ratio. Tapping a row asks the courier client to open that user's
 * personal center, and an optional UserClickListener is called at the end of each bind.
 */
package com.dratetia.libraries.clforum.adapter;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.model.UserInfo;
import com.dratetia.libraries.clforum.util.ImageLoaders;
import com.dratetia.libraries.clforum.util.NumberUtils;
import com.dratetia.libraries.clforum.widget.PersonHeadImageView;
import com.dratetia.libraries.clui.adapter.ItemBinder;
import com.dratetia.support.courier.AppCourierClient;
import com.dratetia.support.courier.Courier;

public class UserInfoAdapter extends ItemBinder {
    /**
     * Created once per adapter from the Courier singleton; the click handler checks it for null
     * before use.
     */
    AppCourierClient  courier = (Courier.getInstance().createClient(AppCourierClient.class));
    private UserClickListener listener;
    /**
     * Height in pixels taken from the drawable's intrinsic size, set in inflateViewHolder before
     * the holder it creates is bound.
     */
    private int               logoHeight;

    @Override
    protected void bind(RecyclerView.ViewHolder holder, Object data) {
        bindUser((UserViewHolder) holder, (UserInfo) data);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return inflateViewHolder(inflater, parent);
    }

    protected UserViewHolder inflateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.clforum_row_user_info, parent, false);
        logoHeight = parent.getContext().getResources().getDrawable(R.drawable.clforum_woman).getIntrinsicHeight();
        return new UserViewHolder(itemView);
    }

    protected void bindUser(final UserViewHolder holder, final UserInfo user) {
        // An auth value of 1 becomes the boolean flag passed both to the avatar here and to the
        // medal loader below.
        holder.avatarView.setAvatar(user.getAvatar(), user.getAuth() == 1);

        holder.nameView.setText(NumberUtils.nullToEmpty(user.getBeizName()));

        ImageLoaders.setLevelText(holder.levelView, user.getLevel());

        // Both branches set visibility because holders are recycled, so a row without a signature
        // must hide a label that an earlier user made visible.
        if (TextUtils.isEmpty(user.getSign())) {
            holder.signView.setVisibility(View.GONE);
        } else {
            holder.signView.setVisibility(View.VISIBLE);
            holder.signView.setText(user.getSign());

        }

        if (user.isWoman()) {
            holder.sexView.setVisibility(View.VISIBLE);
            holder.sexView.setImageResource(R.drawable.clforum_woman);
        } else if (user.isMan()) {
            holder.sexView.setVisibility(View.VISIBLE);
            holder.sexView.setImageResource(R.drawable.clforum_man);
        } else {
            // Resource id 0 clears the image, so a recycled row keeps no icon from an earlier
            // user.
            holder.sexView.setVisibility(View.GONE);
            holder.sexView.setImageResource(0);
        }
        int width = NumberUtils.parseIntSafe(user.getSmall_logo_w());
        // Height is held as a float so the ratio below is computed in floating point; with width
        // 60, height 20 and logoHeight 30, the medal becomes 60 / 20 × 30 = 90 pixels wide and 30
        // high.
        float height = NumberUtils.parseIntSafe(user.getSmall_logo_h());
        // If either dimension parses to 0, the layout params are left as they were and no zero
        // divisor is used.
        if ((width != 0) && (height != 0f)) {
            int currentWidth = (int) ((float) width / height * (float) logoHeight);
            ViewGroup.LayoutParams params = holder.medalView.getLayoutParams();
            params.width = currentWidth;
            params.height = logoHeight;
            holder.medalView.setLayoutParams(params);
        }
        Drawable drawable = holder.itemView.getContext().getResources().getDrawable(R.drawable.clforum_woman);
        ImageLoaders.loadScaledImage(holder.medalView, user.getAuth() == 1, user.getSmall_logo(), drawable.getIntrinsicHeight(), null);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != UserInfoAdapter.this.courier) {
                    UserInfoAdapter.this.courier.enterPersonCenter(holder.itemView.getContext(), user.getUid());
                }
            }
        });
        // Runs after every view is set, so a listener can override any of the state assigned
        // above.
        if (this.listener != null) this.listener.onUserBind(user, holder);
    }

    public void setUserClickListener(UserClickListener listener) {
        this.listener = listener;
    }

    public static class UserViewHolder extends RecyclerView.ViewHolder {

        public PersonHeadImageView avatarView;
        public TextView            nameView;
        public TextView            levelView;
        public ImageView           sexView;
        public TextView            signView;
        public ImageView           medalView;

        public View                bottomLine;

        UserViewHolder(View itemView) {
            super(itemView);
            avatarView = ((PersonHeadImageView) itemView.findViewById(R.id.uimg));
            nameView = ((TextView) itemView.findViewById(R.id.uname));
            levelView = ((TextView) itemView.findViewById(R.id.ulevel));
            sexView = ((ImageView) itemView.findViewById(R.id.usex));
            signView = ((TextView) itemView.findViewById(R.id.usign));
            medalView = ((ImageView) itemView.findViewById(R.id.che_icon));
            bottomLine = itemView.findViewById(R.id.bottom_line);
        }
    }

    /**
     * A class with an empty default body, so a subclass overrides onUserBind only if it needs it.
     */
    public static class UserClickListener {
        public void onUserBind(UserInfo user, UserViewHolder holder) {

        }
    }
}
