/*
 * Nested holders mirror the atlas JSON: the response's data wraps a topic, which carries the ids,
 * title, like and reply counters, moderator flags, the pictures and the recommended atlases. Gson
 * fills every level from keys matching the field names. Only is_admire and posts have setters, so
 * a like or a new reply can be shown by changing the parsed model in place without reloading.
 */
package com.dratetia.libraries.clforum.model.ad;

import com.dratetia.libraries.clforum.model.ActionResponse;

import java.util.List;

/**
 * An atlas (photo set) topic (/topic/topic_get): its pictures with their descriptions and the
 * recommended atlases shown after the last picture.
 */
public class AtlasModel extends ActionResponse {
    private AtlasData data;

    public AtlasData getData() {
        return data;
    }

    /**
     * Adds one level of wrapping to match data.topic in the JSON; getTopic is null when that key
     * is missing.
     */
    public static class AtlasData {
        private TopicInfo topic;

        public TopicInfo getTopic() {
            return topic;
        }
    }

    public static class TopicInfo {
        private String tid;
        private String fid;
        private String title;
        private int is_admire;
        private int posts;
        private int is_manager;
        private int is_son_manager;
        /**
         * Gson leaves img and more_topics null, not empty, when their keys are missing, so a size
         * check needs a null check first.
         */
        private List<TopicImage> img;
        private List<RecommendTopic> more_topics;

        public String getTid() {
            return tid;
        }

        public String getFid() {
            return fid;
        }

        public String getTitle() {
            return title;
        }

        public int getIs_admire() {
            return is_admire;
        }

        public void setIs_admire(int is_admire) {
            this.is_admire = is_admire;
        }

        public int getPosts() {
            return posts;
        }

        public void setPosts(int posts) {
            this.posts = posts;
        }

        public int getIs_manager() {
            return is_manager;
        }

        public int getIs_son_manager() {
            return is_son_manager;
        }

        public List<TopicImage> getImg() {
            return img;
        }

        public List<RecommendTopic> getMore_topics() {
            return more_topics;
        }

        /**
         * One picture's address and its caption text, both strings as sent.
         */
        public static class TopicImage {
            private String url;
            private String description;

            public String getUrl() {
                return url;
            }

            public String getDescription() {
                return description;
            }
        }

        /**
         * A recommended atlas's id, title and picture address.
         */
        public static class RecommendTopic {
            private String tid;
            private String title;
            private String pic;

            public String getTid() {
                return tid;
            }

            public String getTitle() {
                return title;
            }

            public String getPic() {
                return pic;
            }
        }
    }
}
