/*
 * Holds a forum post draft as a mutable bean: identifiers for the forum and thread, the title and
 * body text, attached images, a voice clip, a chosen tag, exposure fields and an optional
 * DraftExtra bundle. Every setter stores the value or reference it is given without checks or
 * copies, so a list passed in stays shared with the caller. Only the nested DraftExtra implements
 * Parcelable; the outer class and DraftImage do not, so just the extra part can be written to a
 * Parcel. DraftImage records one image's local and uploaded URLs plus a state flag taken from its
 * two constants.
 */
package com.dratetia.libraries.clforum.model.forum;

import android.os.Parcel;
import android.os.Parcelable;

import com.dratetia.libraries.clforum.model.PhotoItem;
import com.dratetia.libraries.clforum.model.news.ForumCarModel;

import java.util.List;

/**
 * 论坛草稿的Model；
 */

public class ForumDraftModel {

    private static final long serialVersionUID = 1L;
    private String fid;
    private String tid;
    /**
     * Primitive int, so a draft that was never given one reads as 0 rather than null.
     */
    private int did;
    private String bname;
    private String title;
    private String content;
    /**
     * Reached through getImgPath and setImgPath rather than accessors named after the field; null
     * until set.
     */
    private List<PhotoItem> imgModel;
    private String uid;
    /**
     * Boxed Long, so it is null until setCtime is called, and unboxing it into a long before then
     * throws NullPointerException.
     */
    private Long ctime;
    private String ac_token;
    private int state;
    private int stype;
    private int quote;
    private int imgSuccess;
    private String imgPathSuccess;
    /**
     * Exposed as isLoading and setLoading; false on a new instance.
     */
    private boolean isLoading;
    private String voicePath;
    /**
     * Per-image records with their own state, kept apart from the PhotoItem list in imgModel;
     * nothing in this class keeps the two lists in step.
     */
    private List<DraftImage> imgs;
    private String at_friend;
    private int voiceSec;
    private String tagId;// 所选标签Id
    private String tagName;// 所选标签名
    private int pub;
    private String authId;
    private DraftExtra draftExtra;
    private String exposureType;// 曝光贴类型
    private String exposureCarno;

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public int getDid() {
        return did;
    }

    public void setDid(int did) {
        this.did = did;
    }

    public String getBname() {
        return bname;
    }

    public void setBname(String bname) {
        this.bname = bname;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns the imgModel list itself, so edits made through the returned reference change this
     * draft.
     */
    public List<PhotoItem> getImgPath() {
        return imgModel;
    }

    public void setImgPath(List<PhotoItem> imgModel) {
        this.imgModel = imgModel;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Long getCtime() {
        return ctime;
    }

    public void setCtime(Long ctime) {
        this.ctime = ctime;
    }

    public String getAc_token() {
        return ac_token;
    }

    public void setAc_token(String ac_token) {
        this.ac_token = ac_token;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getStype() {
        return stype;
    }

    public void setStype(int stype) {
        this.stype = stype;
    }

    public int getQuote() {
        return quote;
    }

    public void setQuote(int quote) {
        this.quote = quote;
    }

    public int getImgSuccess() {
        return imgSuccess;
    }

    public void setImgSuccess(int imgSuccess) {
        this.imgSuccess = imgSuccess;
    }

    public String getImgPathSuccess() {
        return imgPathSuccess;
    }

    public void setImgPathSuccess(String imgPathSuccess) {
        this.imgPathSuccess = imgPathSuccess;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public List<DraftImage> getImgs() {
        return imgs;
    }

    public void setImgs(List<DraftImage> imgs) {
        this.imgs = imgs;
    }

    public String getVoicePath() {
        return voicePath;
    }

    public String getAt_friend() {
        return at_friend;
    }

    public void setAt_friend(String at_friend) {
        this.at_friend = at_friend;
    }

    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }

    public int getVoiceSec() {
        return voiceSec;
    }

    public void setVoiceSec(int voiceSec) {
        this.voiceSec = voiceSec;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public int getPub() {
        return pub;
    }

    public void setPub(int pub) {
        this.pub = pub;
    }

    public String getAuthId() {
        return authId;
    }

    public void setAuthId(String authId) {
        this.authId = authId;
    }
    
    public DraftExtra getDraftExtra() {
        return draftExtra;
    }

    public void setDraftExtra(DraftExtra draftExtra) {
        this.draftExtra = draftExtra;
    }

    public void setExposureType(String exposureType) {
        this.exposureType = exposureType;
    }

    public String getExposureType() {
        return exposureType;
    }

    public String getExposureCarno() {
        return exposureCarno;
    }

    public void setExposureCarno(String exposureCarno) {
        this.exposureCarno = exposureCarno;
    }

    /**
     * Optional extra payload that can travel in a Parcel, for example inside an Intent or Bundle;
     * it carries a feature id, car models, rank texts, two groups of video paths and two ask tag
     * strings.
     */
    public static class DraftExtra implements Parcelable {

        private String featureId;
        private List<ForumCarModel> carModels;
        private List<String> rankTexts;
        private List<String> videoPath;
        private List<String> longVideoPath;
        private String ask_tag;
        private String user_ask_tag;

        public String getFeatureId() {
            return featureId;
        }

        public void setFeatureId(String featureId) {
            this.featureId = featureId;
        }

        public List<ForumCarModel> getCarModels() {
            return carModels;
        }

        public void setCarModels(List<ForumCarModel> carModels) {
            this.carModels = carModels;
        }

        public List<String> getRankTexts() {
            return rankTexts;
        }

        public void setRankTexts(List<String> rankTexts) {
            this.rankTexts = rankTexts;
        }

        public List<String> getVideoPath() {
            return videoPath;
        }

        public List<String> getLongVideoPath() {
            return longVideoPath;
        }

        public void setLongVideoPath(List<String> longVideoPath) {
            this.longVideoPath = longVideoPath;
        }

        public void setVideoPath(List<String> videoPath) {
            this.videoPath = videoPath;
        }

        public String getAsk_tag() {
            return ask_tag;
        }

        public void setAsk_tag(String ask_tag) {
            this.ask_tag = ask_tag;
        }

        public String getUser_ask_tag() {
            return user_ask_tag;
        }

        public void setUser_ask_tag(String user_ask_tag) {
            this.user_ask_tag = user_ask_tag;
        }

        /**
         * Zero declares that the parcel holds no file descriptors, which fits because only strings
         * and string or parcelable lists are written.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the seven fields in a fixed order that the Parcel constructor reads back one for
         * one; adding, removing or reordering a field here without the same change there shifts
         * every later read. A null list is written as a marker and read back as null, so null and
         * empty lists stay distinct.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.featureId);
            dest.writeTypedList(this.carModels);
            dest.writeStringList(this.rankTexts);
            dest.writeStringList(this.videoPath);
            dest.writeStringList(this.longVideoPath);
            dest.writeString(this.ask_tag);
            dest.writeString(this.user_ask_tag);
        }

        /**
         * Lets callers build an empty extra by hand, since declaring the Parcel constructor
         * removes the default one.
         */
        public DraftExtra() {
        }

        /**
         * Reads in the same order writeToParcel wrote: featureId, carModels via
         * ForumCarModel.CREATOR, rankTexts, videoPath, longVideoPath, ask_tag, user_ask_tag. Lists
         * come back as new ArrayList instances, so the rebuilt extra shares no list with the one
         * that was written.
         */
        protected DraftExtra(Parcel in) {
            this.featureId = in.readString();
            this.carModels = in.createTypedArrayList(ForumCarModel.CREATOR);
            this.rankTexts = in.createStringArrayList();
            this.videoPath = in.createStringArrayList();
            this.longVideoPath = in.createStringArrayList();
            this.ask_tag = in.readString();
            this.user_ask_tag = in.readString();
        }

        /**
         * Android looks up this public static field by the name CREATOR when unparceling, so
         * renaming it breaks reading DraftExtra back from a Parcel.
         */
        public static final Parcelable.Creator<DraftExtra> CREATOR = new Parcelable.Creator<DraftExtra>() {
            @Override
            public DraftExtra createFromParcel(Parcel source) {
                return new DraftExtra(source);
            }

            @Override
            public DraftExtra[] newArray(int size) {
                // Returns an array of the requested size with every slot null.
                return new DraftExtra[size];
            }
        };
    }

    /**
     * Plain record for one draft image; unlike DraftExtra it is not Parcelable.
     */
    public static class DraftImage {
        /**
         * These are the only two values the class names for imageState; because an int field
         * starts at 0, a new DraftImage reads as FAIL_STATE until setImageState is called.
         */
        public static final int FAIL_STATE = 0;
        public static final int SUCCESS_STATE = 1;
        private int imageDraftId;
        /**
         * Boxed Integer, unlike imageDraftId, so it is null until set, and unboxing it before then
         * throws NullPointerException.
         */
        private Integer imageId;
        private int imageState;
        private String imageUrl;
        private String imageDescribe;
        private String imageSuccessUrl;

        public Integer getImageId() {
            return imageId;
        }

        public void setImageId(Integer imageId) {
            this.imageId = imageId;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public int getImageState() {
            return imageState;
        }

        public void setImageState(int imageState) {
            this.imageState = imageState;
        }

        public int getImageDraftId() {
            return imageDraftId;
        }

        public void setImageDraftId(int imageDraftId) {
            this.imageDraftId = imageDraftId;
        }

        public String getImageDescribe() {
            return imageDescribe;
        }

        public void setImageDescribe(String imageDescribe) {
            this.imageDescribe = imageDescribe;
        }

        public String getImageSuccessUrl() {
            return imageSuccessUrl;
        }

        public void setImageSuccessUrl(String imageSuccessUrl) {
            this.imageSuccessUrl = imageSuccessUrl;
        }
    }

}
