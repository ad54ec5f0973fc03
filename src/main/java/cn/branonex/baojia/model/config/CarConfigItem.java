/*
 * Tree node of the parameter list: a group holds its items in params, and each item carries the
 * parameter id that CarParamsDetailModel's param_id refers to. Only the activity text and link are
 * settable, so they can be filled in after loading; everything else stays as received.
 */
package cn.branonex.baojia.model.config;

import java.util.List;

/**
 * A config group or item of the parameter list; an item of a group holds the parameter id.
 */
public class CarConfigItem {
    private String id;
    private String itemId;
    private String name;
    private String code;
    private String show_hint;
    private List<CarConfigItem> params;
    private String activity_text;
    private String activity_url;

    public String getId() {
        return id;
    }

    public String getItemId() {
        return itemId;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getShow_hint() {
        return show_hint;
    }

    public List<CarConfigItem> getParams() {
        return params;
    }

    public String getActivity_text() {
        return activity_text;
    }

    public void setActivity_text(String activity_text) {
        this.activity_text = activity_text;
    }

    public String getActivity_url() {
        return activity_url;
    }

    public void setActivity_url(String activity_url) {
        this.activity_url = activity_url;
    }
}
