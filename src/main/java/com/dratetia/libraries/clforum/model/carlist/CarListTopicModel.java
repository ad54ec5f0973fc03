/*
 * Nests the topic two levels deep to match data.topic in the JSON. DataResponse supplies code, msg
 * and data, and fixing T as Data lets Gson type it. tags stays the single string sent, so
 * splitting it on commas gives the tag ids: "3,7" gives 3 and 7.
 */
package com.dratetia.libraries.clforum.model.carlist;

import com.dratetia.libraries.clforum.model.DataResponse;

import java.util.List;

/**
 * A car list topic (carlist/topic): its id, text, tag ids ("3,7") and cars.
 */
public class CarListTopicModel extends DataResponse<CarListTopicModel.Data> {

    public static class Data {
        private Topic topic;

        public Topic getTopic() {
            return topic;
        }

        public static class Topic {
            private String tid;
            private String content;
            private String tags;
            private List<CarListCarModel> cars;

            public String getTid() {
                return tid;
            }

            public String getContent() {
                return content;
            }

            public String getTags() {
                return tags;
            }

            public List<CarListCarModel> getCars() {
                return cars;
            }
        }
    }
}
