/*
 * Carries one reply-to-me entry: six strings including a creation time, a quoted and an answering
 * ReplyToMeModel, a ForumTopicModel, an image list and a Media value. It implements Parcelable so
 * Android can pass it between components. writeToParcel and the private Parcel constructor must
 * keep the same field order. CREATOR is the hook the platform uses to rebuild instances.
 */
package com.dratetia.libraries.clforum.model.dratetia;

import android.os.Parcel;
import android.os.Parcelable;

import com.dratetia.libraries.clforum.model.ImageModel;
import com.dratetia.libraries.clforum.model.Media;
import com.dratetia.libraries.clforum.model.forum.ForumTopicModel;
import com.dratetia.libraries.clforum.model.forum.ReplyToMeModel;

import java.util.ArrayList;
import java.util.List;

public class ReplyMeMsgModel implements Parcelable {

    private String rid;
    private String uid;
    private String tid;
    private String quote_pid;
    private String pid;
    private String ctime;
    private ReplyToMeModel quote;
    private ForumTopicModel topic;
    private ReplyToMeModel post;
    /**
     * Starts as an empty ArrayList, so getImgs returns non-null unless setImgs was given null.
     */
    private List<ImageModel> imgs = new ArrayList<>();

    private Media media;

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getQuote_pid() {
        return quote_pid;
    }

    public void setQuote_pid(String quote_pid) {
        this.quote_pid = quote_pid;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public ForumTopicModel getTopic() {
        return topic;
    }

    public void setTopic(ForumTopicModel topic) {
        this.topic = topic;
    }

    public ReplyToMeModel getQuote() {
        return quote;
    }

    public void setQuote(ReplyToMeModel quote) {
        this.quote = quote;
    }

    public ReplyToMeModel getPost() {
        return post;
    }

    public void setPost(ReplyToMeModel post) {
        this.post = post;
    }

    public List<ImageModel> getImgs() {
        return imgs;
    }

    public void setImgs(List<ImageModel> imgs) {
        this.imgs = imgs;
    }

    public Media getMedia() {
        return media;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.rid);
        dest.writeString(this.uid);
        dest.writeString(this.tid);
        dest.writeString(this.quote_pid);
        dest.writeString(this.pid);
        dest.writeString(this.ctime);
        dest.writeParcelable(this.quote, flags);
        dest.writeParcelable(this.topic, flags);
        dest.writeParcelable(this.post, flags);
    }

    /**
     * Public no-argument constructor; every field except imgs starts null.
     */
    public ReplyMeMsgModel() {
    }

    /**
     * Reads values back in exactly the order writeToParcel wrote them; a mismatch would put
     * strings into the wrong fields or break the nested reads. Each nested read uses the class
     * loader of its declared type so the stored class name can be resolved.
     */
    private ReplyMeMsgModel(Parcel in) {
        this.rid = in.readString();
        this.uid = in.readString();
        this.tid = in.readString();
        this.quote_pid = in.readString();
        this.pid = in.readString();
        this.ctime = in.readString();
        this.quote = in.readParcelable(ReplyToMeModel.class.getClassLoader());
        this.topic = in.readParcelable(ForumTopicModel.class.getClassLoader());
        this.post = in.readParcelable(ReplyToMeModel.class.getClassLoader());
    }

    /**
     * Platform hook that rebuilds instances from a Parcel and allocates typed arrays of them.
     */
    public static final Parcelable.Creator<ReplyMeMsgModel> CREATOR = new Parcelable.Creator<ReplyMeMsgModel>() {
        @Override
        public ReplyMeMsgModel createFromParcel(Parcel source) {
            return new ReplyMeMsgModel(source);
        }

        @Override
        public ReplyMeMsgModel[] newArray(int size) {
            return new ReplyMeMsgModel[size];
        }
    };
}
