/*
 * Holds the display data of one thread card: content and title, tag text with two color strings,
 * source name and link, and image URLs with a separate count. It also holds a posts count and pv,
 * the author, a read flag, and CardVideo entries with duration and URL. Fields are public and also
 * exposed through getters and setters, so both paths change the same state. The nested CardFooter,
 * CardBody, CardLabel, CardAction, CardHeader, CardBadge and CardMedia classes are empty.
 */
package com.dratetia.libraries.clforum.model.notice;

import com.dratetia.libraries.clforum.model.UserInfo;

import java.util.List;

public class ThreadCard {

    public String content;
    /**
     * Integer code with no meaning assigned in this class; content_type and show_type are stored
     * exactly as given.
     */
    public int content_type;
    public List<String> imgs;
    /**
     * Stored separately from imgs, so it need not equal imgs.size(); nothing here keeps the two in
     * step.
     */
    public int imgs_count;
    public String info_tid;
    /**
     * Accessed through isRead and setRead, which match the field name without an extra prefix.
     */
    public boolean isRead;
    public int posts;
    /**
     * Kept as a string while posts is an int, so any numeric use of pv needs parsing by the
     * caller.
     */
    public String pv;
    public int show_type;
    public String src_name;
    public String src_url;
    public String tag_color;
    public String tag_font_color;
    public String tag_txt;
    public String tid;
    public String title;
    public UserInfo user;
    /**
     * Null until set; unlike the image list in ReplyMeMsgModel, it has no empty default.
     */
    public List<CardVideo> video;

    public String getSrc_url() {
        return src_url;
    }

    public void setSrc_url(String src_url) {
        this.src_url = src_url;
    }

    public String getSrc_name() {
        return src_name;
    }

    public void setSrc_name(String src_name) {
        this.src_name = src_name;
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

    public String getPv() {
        return pv;
    }

    public void setPv(String pv) {
        this.pv = pv;
    }

    public int getPosts() {
        return posts;
    }

    public void setPosts(int posts) {
        this.posts = posts;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public String getTag_txt() {
        return tag_txt;
    }

    public void setTag_txt(String tag_txt) {
        this.tag_txt = tag_txt;
    }

    public String getTag_color() {
        return tag_color;
    }

    public void setTag_color(String tag_color) {
        this.tag_color = tag_color;
    }

    public String getTag_font_color() {
        return tag_font_color;
    }

    public void setTag_font_color(String tag_font_color) {
        this.tag_font_color = tag_font_color;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public int getContent_type() {
        return content_type;
    }

    public void setContent_type(int content_type) {
        this.content_type = content_type;
    }

    public int getShow_type() {
        return show_type;
    }

    public void setShow_type(int show_type) {
        this.show_type = show_type;
    }

    public List<CardVideo> getVideo() {
        return video;
    }

    public void setVideo(List<CardVideo> video) {
        this.video = video;
    }

    public int getImgs_count() {
        return imgs_count;
    }

    public void setImgs_count(int imgs_count) {
        this.imgs_count = imgs_count;
    }

    public String getInfo_tid() {
        return info_tid;
    }

    public void setInfo_tid(String info_tid) {
        this.info_tid = info_tid;
    }

    public static class CardFooter {}

    public static class CardBody {}

    public static class CardLabel {}

    public static class CardAction {}

    public static class CardHeader {}

    public static class CardBadge {}

    public static class CardMedia {}

    public static class CardVideo {
        /**
         * Held as a string rather than a number and stored without parsing or validation.
         */
        private String duration;
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }
    }
}
