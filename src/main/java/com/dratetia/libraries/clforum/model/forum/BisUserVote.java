/*
 * Parcels through JsonParcel like the other forum models, so it can travel inside
 * ForumTopicModel's user_vote list; describeContents returns 0 because no file descriptors are
 * written.
 */
package com.dratetia.libraries.clforum.model.forum;

import android.os.Parcel;
import android.os.Parcelable;

import com.dratetia.libraries.clforum.model.JsonParcel;

/**
 * The signed-in user's choices in a topic's vote, as the vote answer sends them.
 */
public class BisUserVote implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcel.write(dest, this);
    }

    public static final Parcelable.Creator<BisUserVote> CREATOR = JsonParcel.creator(BisUserVote.class);
}
