/*
 * Holds a reply as Gson reads it and carries it between screens as its JSON through JsonParcel.
 * Most fields stay as the server sends them. The setters cover what the device changes after
 * loading, such as likes and the good-answer flag, and, for a reply added locally, its id, text,
 * type and pictures. nativeAdd is a plain field, so it goes into the parcel JSON and survives the
 * trip.
 */
package com.dratetia.libraries.clforum.model.forum;

import android.os.Parcel;
import android.os.Parcelable;

import com.dratetia.libraries.clforum.model.ImageModel;
import com.dratetia.libraries.clforum.model.JsonParcel;
import com.dratetia.libraries.clforum.model.Media;

import java.util.List;

/**
 * A reply (post) of a topic as the forum host sends it: floor ("oid"), the quoted reply, the
 * answer flags, pictures ("img", and their count "imgs") and voice. nativeAdd marks a reply that
 * this device has just added to the list.
 */
public class ReplyToMeModel implements Parcelable {
    private String pid;
    private String tid;
    private String uid;
    /**
     * oid is the floor number as a string; quote_pid and quote_uid name the quoted reply and its
     * author.
     */
    private String oid;
    private String quote_pid;
    private String quote_uid;
    private String city_name;
    private String content;
    private String type;
    private String ctime;
    private String admires;
    private String at_friend;
    /**
     * imgs is the picture count as a string, separate from the img list; setImg does not change
     * it, so the two are not kept in step here.
     */
    private String imgs;
    /**
     * The like flag is an int paired with the admires count string; both have setters, so a like
     * can be shown without reloading.
     */
    private int admired;
    private int good_answer;
    private int official_answer;
    private int public_answer;
    private List<ImageModel> img;
    private Media media;
    /**
     * Not sent by the server: it stays false for parsed replies unless setNativeAdd marks one.
     */
    private boolean nativeAdd;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getTid() {
        return tid;
    }

    public String getUid() {
        return uid;
    }

    public String getOid() {
        return oid;
    }

    public String getQuote_pid() {
        return quote_pid;
    }

    public String getQuote_uid() {
        return quote_uid;
    }

    public String getCity_name() {
        return city_name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCtime() {
        return ctime;
    }

    public String getAdmires() {
        return admires;
    }

    public void setAdmires(String admires) {
        this.admires = admires;
    }

    public String getAt_friend() {
        return at_friend;
    }

    public String getImgs() {
        return imgs;
    }

    public int getAdmired() {
        return admired;
    }

    public void setAdmired(int admired) {
        this.admired = admired;
    }

    public int getGood_answer() {
        return good_answer;
    }

    public void setGood_answer(int good_answer) {
        this.good_answer = good_answer;
    }

    public int getOfficial_answer() {
        return official_answer;
    }

    public int getPublic_answer() {
        return public_answer;
    }

    public List<ImageModel> getImg() {
        return img;
    }

    public void setImg(List<ImageModel> img) {
        this.img = img;
    }

    public Media getMedia() {
        return media;
    }

    public boolean isNativeAdd() {
        return nativeAdd;
    }

    public void setNativeAdd(boolean nativeAdd) {
        this.nativeAdd = nativeAdd;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the whole reply as one JSON string, nativeAdd and pictures included, for CREATOR
        // to read back.
        JsonParcel.write(dest, this);
    }

    public static final Parcelable.Creator<ReplyToMeModel> CREATOR = JsonParcel.creator(ReplyToMeModel.class);
}
