/*
 * Renders the header row that lists the users who admired a topic, and keeps a handle on its
 * person view so the view can be changed after binding. Creating a holder stores that view,
 * bindHeader fills it from the topic detail and sets the click that opens the admire list, and the
 * two show methods then edit the same view in place with a count the caller supplies. All update
 * paths check zanView for null first, so they do nothing until a header row has been created.
 */
package com.dratetia.libraries.clforum.information.provider;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.TopicZanListActivity;
import com.dratetia.libraries.clforum.model.UserInfo;
import com.dratetia.libraries.clforum.model.topic.TopicDetailModel;
import com.dratetia.libraries.clforum.model.forum.ForumTopicModel;
import com.dratetia.libraries.clforum.util.NumberUtils;
import com.dratetia.libraries.clforum.content.prefs.UserPrefs;
import com.dratetia.libraries.clforum.widget.ZanPersonView;
import com.dratetia.libraries.clui.adapter.ItemBinder;
import com.dratetia.libraries.clui.adapter.widget.holder.AnnotatedViewHolder;

import java.util.List;

/**
 * zanView lives on the adapter, not on the holder, so only the last created header is updated by
 * bindZanUsers and the show methods.
 */
public class AdmireUsersProvider extends ItemBinder {

    private ZanPersonView zanView;

    @Override
    protected void bind(RecyclerView.ViewHolder holder, Object data) {
        // Both casts require the adapter to send only a ZanHeaderViewHolder and TopicDetailData to
        // this binder; any other type throws ClassCastException here.
        bindHeader((ZanHeaderViewHolder) holder, (TopicDetailModel.TopicDetailData) data);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createViewHolder6(inflater, parent);
    }

    protected ZanHeaderViewHolder createViewHolder6(LayoutInflater inflater, ViewGroup parent) {
        final View layout = inflater.inflate(R.layout.clforum_information_content_head_view, parent, false);
        return new ZanHeaderViewHolder(layout);
    }

    protected void bindHeader(ZanHeaderViewHolder holder, TopicDetailModel.TopicDetailData data) {
        final ForumTopicModel topic = data.getTopic();
        // The list may be null or empty; bindZanUsers then hides the whole view instead of showing
        // a count of zero.
        List<UserInfo> users = data.getAdmire_users();
        // bindZanUsers reads topic.getAdmires() when users is non-empty and the topic is present,
        // and falls back to the list size otherwise.
        this.bindZanUsers(users, topic);
        // A new listener replaces the previous one on every bind and captures this bind's topic,
        // so a tap always uses the most recently bound data.
        zanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topic != null) {
                    Intent intent = new Intent(v.getContext(), TopicZanListActivity.class);
                    // The topic's tid is passed under the "tag_forum_id" key; a null topic makes
                    // the click do nothing.
                    intent.putExtra("tag_forum_id", topic.getTid());
                    v.getContext().startActivity(intent);
                }
            }
        });
    }

    class ZanHeaderViewHolder extends AnnotatedViewHolder {

        ZanHeaderViewHolder(View view) {
            super(view);
            // Setting the provider's field from the holder's constructor means that creating a
            // holder is what enables bindZanUsers and the show methods.
            zanView = (ZanPersonView) view.findViewById(R.id.zan_main_layout);
        }
    }

    public void bindZanUsers(List<UserInfo> users, ForumTopicModel topic) {
        if (zanView != null) {
            if (users != null && users.size() != 0) {
                zanView.setVisibility(View.VISIBLE);
                // The count text comes from the topic's admire total when a topic is present, not
                // from the list size, so the two can differ.
                zanView.bindPersons(users, users.size());
                // Worked example: with 3 users and a topic whose admires value is "12", the
                // avatars show 3 people and the text reads 12 followed by the suffix; with a null
                // topic, the same list gives 3.
                zanView.setNumText((topic != null ? NumberUtils.parseIntSafe(topic.getAdmires()) : users.size()) + "人赞过");
            } else {
                zanView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * This adds the current user from UserPrefs to the shown list; the caller supplies the count.
     */
    public void showZanUsers(Context context, int count, List<UserInfo> zanUsers) {
        if (zanView != null) {
            // This method does not check for duplicates, so it is up to the caller to decide when
            // the stored user should be added to the front.
            zanView.addPersonFirst(zanUsers, UserPrefs.getUserInfo(context));
            zanView.setNumText(count + "人赞过");
        }
    }

    /**
     * Neither show method changes visibility, unlike bindZanUsers, so a header that was hidden by
     * an empty list stays hidden after these calls.
     */
    public void showZanWithCount(int count, List<UserInfo> zanUsers) {
        if (zanView != null) {
            zanView.removePerson(zanUsers);
            zanView.setNumText(count + "人赞过");
        }
    }

}
