/*
 * Wraps the received-replies payload and exposes its post list and paging position through the
 * BaseListResponse getters. Both getters return null when no data object was set.
 */
package com.dratetia.libraries.clforum.model;

import com.dratetia.libraries.clforum.model.forum.ReplyToMeModel;

import java.util.List;
import java.util.Map;

/**
 * 收到的回复
 */

public class ReplyToMeResponse extends BaseListResponse {
    private ReplyToMeData data;


    public ReplyToMeData getData() {
        return data;
    }

    public void setData(ReplyToMeData data) {
        this.data = data;
    }

    @Override
    public List<?> getListData() {
        return data != null ? data.getPost() : null;
    }

    @Override
    public String getPos() {
        return data != null ? data.getPos() : null;
    }

    public static class ReplyToMeData {

        /**
         * getListData returns this reply list; the quote and user maps travel alongside it and are
         * not touched by either list getter.
         */
        private List<ReplyToMeModel> post;

        private Map<String, ReplyToMeModel> quote;

        private Map<String, UserInfo> user;

        private String pos;

        public List<ReplyToMeModel> getPost() {
            return post;
        }

        public void setPost(List<ReplyToMeModel> post) {
            this.post = post;
        }

        public Map<String, UserInfo> getUser() {
            return user;
        }

        public void setUser(Map<String, UserInfo> user) {
            this.user = user;
        }

        public String getPos() {
            return pos;
        }

        public void setPos(String pos) {
            this.pos = pos;
        }

        public Map<String, ReplyToMeModel> getQuote() {
            return quote;
        }

        public void setQuote(Map<String, ReplyToMeModel> quote) {
            this.quote = quote;
        }
    }

}
