/*
 * Wraps a reply detail in a response. ReplyDetailResponse holds one ReplyDetail, which groups a
 * list of ReplyToMeModel posts, a string-keyed map of quoted ReplyToMeModel entries, one
 * ForumTopicModel topic and a string-keyed map of UserInfo. Nothing here joins them, so callers
 * look up quotes and users in the maps themselves. All fields start null until set.
 */
package com.dratetia.libraries.clforum.model.dratetia;

import com.dratetia.libraries.clforum.model.ActionResponse;
import com.dratetia.libraries.clforum.model.UserInfo;
import com.dratetia.libraries.clforum.model.forum.ForumTopicModel;
import com.dratetia.libraries.clforum.model.forum.ReplyToMeModel;

import java.util.List;
import java.util.Map;

public class ReplyDetailResponse extends ActionResponse {

    private ReplyDetail data;

    public ReplyDetail getData() {
        return data;
    }

    public void setData(ReplyDetail data) {
        this.data = data;
    }

    public static class ReplyDetail {

        private List<ReplyToMeModel> post;
        /**
         * Unlike post, quoted entries are looked up by string key rather than held in order.
         */
        private Map<String, ReplyToMeModel> quote;
        private ForumTopicModel topic;
        private Map<String, UserInfo> user;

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

        public ForumTopicModel getTopic() {
            return topic;
        }

        public void setTopic(ForumTopicModel topic) {
            this.topic = topic;
        }

        public Map<String, ReplyToMeModel> getQuote() {
            return quote;
        }

        public void setQuote(Map<String, ReplyToMeModel> quote) {
            this.quote = quote;
        }
    }
}
