/*
 * Holds a parsed settings response: a list of entries, each with a text, a picture, a link and an
 * end time, plus one update time for the whole list.
 */
package com.dratetia.libraries.clforum.model.notice;

import java.util.List;

/**
 * Operation settings of one code (Operation/GetSettings): text and picture entries, each shown
 * until its end time (seconds), and the time of this update.
 */
public class InfoListResponse {
    private List<InfoTextItem> list;
    private long updated_at;

    /**
     * Returns the held list itself, not a copy, so every caller shares and can change the same
     * list.
     */
    public List<InfoTextItem> getList() {
        return list;
    }

    public long getUpdated_at() {
        return updated_at;
    }

    public static class InfoTextItem {
        private String text;
        private String pic;
        private String link;
        private long end_time;

        public String getText() {
            return text;
        }

        public String getPic() {
            return pic;
        }

        public String getLink() {
            return link;
        }

        public long getEnd_time() {
            return end_time;
        }
    }
}
