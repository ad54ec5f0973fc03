/*
 * Gson mapping of the icon fetch response: an integer code, which both callers treat as success
 * only when it is 1, and a data object holding type, image url and link.
 */
package com.dratetia.support.cloperationview;

import com.google.gson.annotations.SerializedName;

class IconResponse {

    public int getCode() {
        return code;
    }

    public IconData getData() {
        return data;
    }

    /**
     * OperationView acts only on type "1" and AdDialog only on type "2".
     */
    public static class IconData {
        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public String getLink() {
            return link;
        }

        @SerializedName("type")
        private String type;
        @SerializedName("url")
        private String url;
        @SerializedName("link")
        private String link;

    }

    @SerializedName("code")
    private int code;
    @SerializedName("data")
    private IconData data;

}
