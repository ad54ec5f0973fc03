/*
 * Carries a picked car's id between screens as a Parcelable whose contents are written and rebuilt
 * through JsonParcel rather than field by field.
 */
package com.dratetia.libraries.clforum.model.news;

import android.os.Parcel;
import android.os.Parcelable;

import com.dratetia.libraries.clforum.model.JsonParcel;

/**
 * A car picked for a post (a draft's extra); its id is sent with the post.
 */
public class ForumCarModel implements Parcelable {
    private String car_id;

    public String getCar_id() {
        return car_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcel.write(dest, this);
    }

    /**
     * Built by JsonParcel.creator for this class, so it must read back exactly what writeToParcel
     * wrote through JsonParcel.write.
     */
    public static final Parcelable.Creator<ForumCarModel> CREATOR = JsonParcel.creator(ForumCarModel.class);
}
