/*
 * Models a topic detail response as an ActionResponse carrying one data payload, TopicDetailData,
 * which groups the topic, a UserInfo, the ForumModel and a list of admire_users; all fields are
 * plain references set and read through accessors.
 */
package com.dratetia.libraries.clforum.model.topic;

import com.dratetia.libraries.clforum.model.UserInfo;
import com.dratetia.libraries.clforum.model.ActionResponse;
import com.dratetia.libraries.clforum.model.forum.ForumModel;
import com.dratetia.libraries.clforum.model.forum.ForumTopicModel;

import java.util.List;

public class TopicDetailModel extends ActionResponse {

    private TopicDetailData data;

    public TopicDetailData getData() {
        return data;
    }

    public void setData(TopicDetailData data) {
        this.data = data;
    }

    public static class TopicDetailData {

        private ForumTopicModel topic;
        private UserInfo user;
        private ForumModel forum;
        /**
         * Null until setAdmire_users is called; the getter returns the stored list itself.
         */
        private List<UserInfo> admire_users;

        public ForumTopicModel getTopic() {
            return topic;
        }

        /**
         * Named setData but assigns the topic field, so it is the setter that pairs with getTopic.
         */
        public void setData(ForumTopicModel topic) {
            this.topic = topic;
        }

        public UserInfo getUser() {
            return user;
        }

        public void setUser(UserInfo user) {
            this.user = user;
        }

        public ForumModel getForum() {
            return forum;
        }

        public void setForum(ForumModel forum) {
            this.forum = forum;
        }

        public List<UserInfo> getAdmire_users() {
            return admire_users;
        }

        public void setAdmire_users(List<UserInfo> admire_users) {
            this.admire_users = admire_users;
        }
    }
}
