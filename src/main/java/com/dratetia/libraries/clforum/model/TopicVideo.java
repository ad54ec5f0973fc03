/*
 * Holds only the video's url, which Gson fills from the key url.
 */
package com.dratetia.libraries.clforum.model;

/**
 * A video of a topic or article.
 */
public class TopicVideo {
    private String url;

    public String getUrl() {
        return url;
    }
}
