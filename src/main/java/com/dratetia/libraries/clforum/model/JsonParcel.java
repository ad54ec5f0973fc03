/*
 * Gives any model a parcel form made of one string. write stores Gson's JSON of the model, and the
 * Creator made by creator reads that string back into a new object of the given class.
 */
package com.dratetia.libraries.clforum.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.lang.reflect.Array;

/**
 * Parcels a model as its JSON, so that the models that travel in intents (topics, replies,
 * images) need no field-by-field parcel code.
 */
public final class JsonParcel {

    private static final Gson GSON = new Gson();

    private JsonParcel() {
    }

    public static void write(Parcel dest, Object model) {
        dest.writeString(GSON.toJson(model));
    }

    public static <T> Parcelable.Creator<T> creator(final Class<T> type) {
        return new Parcelable.Creator<T>() {
            @Override
            public T createFromParcel(Parcel in) {
                // Reads exactly the one string that write put, so writes and reads must stay
                // paired.
                return GSON.fromJson(in.readString(), type);
            }

            @SuppressWarnings("unchecked")
            @Override
            public T[] newArray(int size) {
                // Array.newInstance makes an array of the real element class, so the unchecked
                // cast holds.
                return (T[]) Array.newInstance(type, size);
            }
        };
    }
}
