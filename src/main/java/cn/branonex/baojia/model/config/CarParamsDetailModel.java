/*
 * Read-only value of one parameter for one car type: param_id names the parameter, param_val holds
 * the value as text, and an optional activity text and link may come with it.
 */
package cn.branonex.baojia.model.config;

/**
 * The value of one parameter for a car type.
 */
public class CarParamsDetailModel {
    private String param_id;
    private String param_val;
    private String activity_text;
    private String activity_url;

    public String getParam_id() {
        return param_id;
    }

    public String getParam_val() {
        return param_val;
    }

    public String getActivity_text() {
        return activity_text;
    }

    public String getActivity_url() {
        return activity_url;
    }
}
