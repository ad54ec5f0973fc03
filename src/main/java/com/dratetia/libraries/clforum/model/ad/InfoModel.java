/*
 * Holds an article as Gson reads it, with no logic of its own; every field comes from the JSON key
 * of the same name. template and json are kept raw. json is a map whose nested objects become maps
 * and whose numbers become Double, as Gson reads untyped values, so values taken from it need
 * converting before they go into the template. imgs and video are plain address lists.
 */
package com.dratetia.libraries.clforum.model.ad;

import java.util.List;
import java.util.Map;

/**
 * An article (information/info): type 2 opens as a topic, 3 as a web page; otherwise its content
 * is drawn from its template ("template", updated at "template_uptime") filled with its fields
 * ("json"), or read from "content_url".
 */
public class InfoModel {
    private String type;
    private String tid;
    private String info_tid;
    private String title;
    private String src_url;
    private String content_url;
    private int content_type;
    private String template;
    private long template_uptime;
    private List<String> imgs;
    private List<String> video;
    private Map<String, Object> json;

    public String getType() {
        return type;
    }

    public String getTid() {
        return tid;
    }

    public String getInfo_tid() {
        return info_tid;
    }

    public String getTitle() {
        return title;
    }

    public String getSrc_url() {
        return src_url;
    }

    public String getContent_url() {
        return content_url;
    }

    public int getContent_type() {
        return content_type;
    }

    public String getTemplate() {
        return template;
    }

    public long getTemplate_uptime() {
        return template_uptime;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public List<String> getVideo() {
        return video;
    }

    public Map<String, Object> getJson() {
        return json;
    }
}
