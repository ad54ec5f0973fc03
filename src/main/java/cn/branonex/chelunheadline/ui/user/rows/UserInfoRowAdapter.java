/*
 * Binds the UserInfo header row of the user menu: an avatar, a name, a gender icon and a login
 * hint. The avatar is drawn with a flag that is true when auth equals 1. Login state is read from
 * UserPrefs on every bind. A logged-out user sees the fixed not-logged-in name and the hint. A
 * logged-in user sees the profile name and a gender icon. Clicking the row calls
 * LoginHelper.requireLogin: a true return opens the profile screen, and otherwise the click is
 * logged as a not-logged-in entry.
 */
package cn.branonex.chelunheadline.ui.user.rows;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.branonex.chelunheadline.R;
import cn.branonex.chelunheadline.app.EventLogger;
import cn.branonex.chelunheadline.model.UserInfo;
import cn.branonex.chelunheadline.ui.user.ProfileActivity;
import cn.branonex.chelunheadline.utils.LoginHelper;
import cn.branonex.chelunheadline.utils.NumberUtils;
import cn.branonex.chelunheadline.utils.prefs.UserPrefs;
import cn.branonex.chelunheadline.widget.PersonHeadImageView;

import com.dratetia.libraries.clui.annotation.ViewId;
import com.dratetia.libraries.clui.adapter.ItemBinder;
import com.dratetia.libraries.clui.adapter.widget.holder.AnnotatedViewHolder;

public class UserInfoRowAdapter extends ItemBinder {

    @Override
    protected void bind(RecyclerView.ViewHolder holder, Object item) {
        bindUser((UserInfoViewHolder) holder, (UserInfo) item);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createUserInfoViewHolder(inflater, parent);
    }

    protected UserInfoViewHolder createUserInfoViewHolder(LayoutInflater inflater, ViewGroup parent) {
        final View pv = inflater.inflate(R.layout.row_user_info, parent, false);
        return new UserInfoViewHolder(pv);
    }

    protected void bindUser(final UserInfoViewHolder holder, UserInfo post) {

        // The avatar is set in both login states, before the login check.
        holder.avatar.showAvatar(post.getAvatar(), post.getAuth() == 1);

        if (UserPrefs.isLoggedIn(holder.itemView.getContext())) {

            holder.loginHint.setVisibility(View.GONE);

            holder.nameView.setText(NumberUtils.nullToEmpty(post.getBeizName()));

            // isWoman is tested first, so if both flags were true the female icon would win. With
            // neither flag set, the icon is hidden and its image cleared.
            if (post.isWoman()) {
                holder.genderIcon.setVisibility(View.VISIBLE);
                holder.genderIcon.setImageResource(R.drawable.ic_user_female);
            } else if (post.isMan()) {
                holder.genderIcon.setVisibility(View.VISIBLE);
                holder.genderIcon.setImageResource(R.drawable.ic_user_male);
            } else {
                holder.genderIcon.setVisibility(View.GONE);
                holder.genderIcon.setImageResource(0);
            }

        } else {
            // The logged-out branch does not touch the gender icon, so it keeps whatever the
            // holder last showed.
            holder.loginHint.setVisibility(View.VISIBLE);
            holder.nameView.setText("未登录");
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener passed in only calls the base success. The profile screen opens
                // only when requireLogin returns true, not from that callback.
                if (LoginHelper.getInstance().requireLogin(view.getContext(), new LoginHelper.LoginListener() {
                    @Override
                    public void success() {
                        super.success();
                    }
                })) {
                    EventLogger.logEvent(holder.itemView.getContext(), "101_i", "编辑");
                    ProfileActivity.start(view.getContext());
                }else{
                    EventLogger.logEvent(holder.itemView.getContext(), "101_i", "未登录入口点击");
                }
            }
        });
    }

    static class UserInfoViewHolder extends AnnotatedViewHolder {

        @ViewId(resId = R.id.uimg)
        public PersonHeadImageView avatar;
        @ViewId(resId = R.id.uname)
        public TextView nameView;
        @ViewId(resId = R.id.usex)
        public ImageView genderIcon;
        @ViewId(resId = R.id.tvLogin)
        public TextView loginHint;

        UserInfoViewHolder(View itemView) {
            super(itemView);
        }
    }


}
