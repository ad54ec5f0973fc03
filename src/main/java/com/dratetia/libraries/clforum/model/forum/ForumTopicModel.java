/*
 * Holds a topic as Gson reads it and carries it between screens as its JSON through JsonParcel;
 * the nested Vote and VoteOptions parcel the same way. Its only logic is isActivityType and
 * isAskType, which parse type and test one bit each. Setters exist only for values the device
 * changes after loading (likes, favorite, good answer and the vote), and these edits survive a
 * later trip through a parcel.
 */
package com.dratetia.libraries.clforum.model.forum;

import android.os.Parcel;
import android.os.Parcelable;

import com.dratetia.libraries.clforum.model.ImageModel;
import com.dratetia.libraries.clforum.model.JsonParcel;
import com.dratetia.libraries.clforum.model.Media;
import com.dratetia.libraries.clforum.model.PromoItem;
import com.dratetia.libraries.clforum.model.TopicVideo;
import com.dratetia.libraries.clforum.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A forum topic as the forum host sends it. "type" is a bit mask (0x100 question, 0x800
 * activity, ...); counters come as strings; "recommend" holds the promotions shown under it.
 */
public class ForumTopicModel implements Parcelable {
    private String tid;
    private String fid;
    private String uid;
    private String title;
    private String content;
    private String type;
    /**
     * Time and counters come as strings, so arithmetic on them needs parsing first; setAdmires
     * likewise takes the new count back as a string.
     */
    private String ctime;
    private String posts;
    private String admires;
    private String ask_tags;
    private String at_friend;
    private String auth_id;
    private String city_name;
    private String item_list_id;
    private int is_admire;
    private int is_favorited;
    private int good_answer;
    private int is_manager;
    private int is_son_manager;
    private int son_manager_power;
    private int topic_status;
    private int is_new;
    /**
     * Gson leaves any missing list or object null, not empty, so img, the videos, media, exposure
     * and vote need null checks before use.
     */
    private List<ImageModel> img;
    private List<TopicVideo> short_video;
    private List<TopicVideo> long_video;
    private Media media;
    private Exposure exposure;
    private Vote vote;
    /**
     * Declared as ArrayList, the type the setters take, so a whole option or choice list can be
     * replaced through them.
     */
    private ArrayList<VoteOptions> vote_options;
    private ArrayList<BisUserVote> user_vote;
    private List<Map<String, String>> highlight;
    /**
     * Parsed with the topic and parcelled with it as part of the same JSON.
     */
    private List<PromoItem> recommend;

    /**
     * Parses type as an int and masks bit 0x800. A type of 0x900 (2304) has both 0x800 and 0x100
     * set, so it counts as both an activity and a question.
     */
    public boolean isActivityType() {
        return (NumberUtils.parseIntSafe(type) & 0x800) == 0x800;
    }

    /**
     * Same test on bit 0x100: a type of 256 gives true, and 2048 gives false.
     */
    public boolean isAskType() {
        return (NumberUtils.parseIntSafe(type) & 0x100) == 0x100;
    }

    public String getTid() {
        return tid;
    }

    public String getFid() {
        return fid;
    }

    public String getUid() {
        return uid;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getType() {
        return type;
    }

    public String getCtime() {
        return ctime;
    }

    public String getPosts() {
        return posts;
    }

    public String getAdmires() {
        return admires;
    }

    public void setAdmires(String admires) {
        this.admires = admires;
    }

    public String getAsk_tags() {
        return ask_tags;
    }

    public String getAt_friend() {
        return at_friend;
    }

    public String getAuth_id() {
        return auth_id;
    }

    public String getCity_name() {
        return city_name;
    }

    public String getItem_list_id() {
        return item_list_id;
    }

    public int getIs_admire() {
        return is_admire;
    }

    public void setIs_admire(int is_admire) {
        this.is_admire = is_admire;
    }

    public void setIs_favorited(int is_favorited) {
        this.is_favorited = is_favorited;
    }

    public int getGood_answer() {
        return good_answer;
    }

    public void setGood_answer(int good_answer) {
        this.good_answer = good_answer;
    }

    public int getIs_manager() {
        return is_manager;
    }

    public int getIs_son_manager() {
        return is_son_manager;
    }

    public int getSon_manager_power() {
        return son_manager_power;
    }

    public int getTopic_status() {
        return topic_status;
    }

    public int getIs_new() {
        return is_new;
    }

    public List<ImageModel> getImg() {
        return img;
    }

    public List<TopicVideo> getShort_video() {
        return short_video;
    }

    public List<TopicVideo> getLong_video() {
        return long_video;
    }

    public Media getMedia() {
        return media;
    }

    public Exposure getExposure() {
        return exposure;
    }

    public Vote getVote() {
        return vote;
    }

    public void setVote(Vote vote) {
        this.vote = vote;
    }

    public ArrayList<VoteOptions> getVote_options() {
        return vote_options;
    }

    public void setVote_options(ArrayList<VoteOptions> vote_options) {
        this.vote_options = vote_options;
    }

    public ArrayList<BisUserVote> getUser_vote() {
        return user_vote;
    }

    public void setUser_vote(ArrayList<BisUserVote> user_vote) {
        this.user_vote = user_vote;
    }

    /** Words of the text that link somewhere: "name" and "link". */
    public List<Map<String, String>> getHighlight() {
        return highlight;
    }

    public List<PromoItem> getRecommend() {
        return recommend;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the whole topic as one JSON string, nested lists and votes included; Media's
        // transient fields are dropped on the way.
        JsonParcel.write(dest, this);
    }

    /**
     * Rebuilds the topic from that string, so renaming a field here changes both the server key
     * and the parcel key.
     */
    public static final Parcelable.Creator<ForumTopicModel> CREATOR = JsonParcel.creator(ForumTopicModel.class);

    /** An exposure topic's plate number and description. */
    public static class Exposure {
        private String carno;
        private String des;

        public String getCarno() {
            return carno;
        }

        public String getDes() {
            return des;
        }
    }

    /** A topic's vote (vote_type 1: single choice). */
    public static class Vote implements Parcelable {
        private int vote_type;

        public int getVote_type() {
            return vote_type;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            JsonParcel.write(dest, this);
        }

        public static final Parcelable.Creator<Vote> CREATOR = JsonParcel.creator(Vote.class);
    }

    /** One option of a topic's vote: its id, text and number of votes. */
    public static class VoteOptions implements Parcelable {
        private String oid;
        private String content;
        private int num;

        public String getOid() {
            return oid;
        }

        public String getContent() {
            return content;
        }

        public int getNum() {
            return num;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            JsonParcel.write(dest, this);
        }

        public static final Parcelable.Creator<VoteOptions> CREATOR = JsonParcel.creator(VoteOptions.class);
    }
}
