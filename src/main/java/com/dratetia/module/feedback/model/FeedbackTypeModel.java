/*
 * A feedback category has an id, a name and an optional list of child categories of the same type,
 * and it travels between Android components as a Parcelable. writeToParcel writes the id, then the
 * name, then the child list, and CREATOR reads them back in that same order, so the two must
 * always change together. The child list goes through CREATOR recursively, so a tree of any depth
 * round-trips. A null child list comes back as null.
 */
package com.dratetia.module.feedback.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 反馈类别，可带下一级类别
 */
public class FeedbackTypeModel implements Parcelable {

    private String id;
    private String name;
    private ArrayList<FeedbackTypeModel> subCategories;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<FeedbackTypeModel> getSubCategories() {
        return subCategories;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeTypedList(subCategories);
    }

    public static final Creator<FeedbackTypeModel> CREATOR = new Creator<FeedbackTypeModel>() {
        @Override
        public FeedbackTypeModel createFromParcel(Parcel source) {
            FeedbackTypeModel model = new FeedbackTypeModel();
            model.id = source.readString();
            model.name = source.readString();
            model.subCategories = source.createTypedArrayList(CREATOR);
            return model;
        }

        @Override
        public FeedbackTypeModel[] newArray(int size) {
            return new FeedbackTypeModel[size];
        }
    };
}
