/*
 * Three levels mirror the JSON: data holds a section with two lists, one of cars and one of
 * articles. Gson fills each from keys matching the field names. Nothing here computes, and all
 * values stay as sent, including view_count and content_type as strings. Either list is null when
 * its key is missing.
 */
package com.dratetia.libraries.clforum.model.ad;

import com.dratetia.libraries.clforum.model.ActionResponse;

import java.util.List;

/**
 * What an article recommends (/information/recommend): related cars and related articles.
 */
public class InformationRecommendModel extends ActionResponse {
    private RecommendSection data;

    public RecommendSection getData() {
        return data;
    }

    public static class RecommendSection {
        private List<RelevantCar> relevant_car;
        private List<RelevantTopic> relevant_topic;

        public List<RelevantCar> getRelevant_car() {
            return relevant_car;
        }

        public List<RelevantTopic> getRelevant_topic() {
            return relevant_topic;
        }

        /**
         * A related car: title and sub_title for its text, pic for its picture address and link
         * for its address, all strings.
         */
        public static class RelevantCar {
            private String title;
            private String pic;
            private String sub_title;
            private String link;

            public String getTitle() {
                return title;
            }

            public String getPic() {
                return pic;
            }

            public String getSub_title() {
                return sub_title;
            }

            public String getLink() {
                return link;
            }
        }

        /**
         * A related article carries both tid and info_tid, as InfoModel does, plus its view count
         * and its picture addresses in imgs.
         */
        public static class RelevantTopic {
            private String tid;
            private String info_tid;
            private String title;
            private String view_count;
            private String content_type;
            private List<String> imgs;

            public String getTid() {
                return tid;
            }

            public String getInfo_tid() {
                return info_tid;
            }

            public String getTitle() {
                return title;
            }

            public String getView_count() {
                return view_count;
            }

            public String getContent_type() {
                return content_type;
            }

            public List<String> getImgs() {
                return imgs;
            }
        }
    }
}
