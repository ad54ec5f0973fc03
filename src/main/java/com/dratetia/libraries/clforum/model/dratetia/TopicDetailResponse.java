/*
 * Wraps a topic detail in a response. TopicDetailResponse holds one TopicDetail, which pairs a
 * ForumTopicModel with an ExInfo value. Both levels start null until their setters are called, so
 * readers must null-check data, topic and ex_info.
 */
package com.dratetia.libraries.clforum.model.dratetia;

import com.dratetia.libraries.clforum.model.ActionResponse;
import com.dratetia.libraries.clforum.model.forum.ForumTopicModel;

public class TopicDetailResponse extends ActionResponse {

    private TopicDetail data;

    public TopicDetail getData() {
        return data;
    }

    public void setData(TopicDetail data) {
        this.data = data;
    }

    public static class TopicDetail {
        private ForumTopicModel topic;
        private ExInfo ex_info;

        public ForumTopicModel getTopic() {
            return topic;
        }

        public void setTopic(ForumTopicModel topic) {
            this.topic = topic;
        }

        public ExInfo getEx_info() {
            return ex_info;
        }

        public void setEx_info(ExInfo ex_info) {
            this.ex_info = ex_info;
        }
    }


}
