/*
 * Collects a reply to a page-side bridge call and renders it as text. A response is tied to a
 * callbackId by forCallbackId or create, filled with putData and setResult, then rendered by
 * toJsonString. For example, result 1 with data code=1 gives {result:1,data:{code:1}}. Keys are
 * written unquoted, and data entries follow HashMap iteration order, so the page must not rely on
 * key order.
 */
package com.dratetia.support.clwebview;

import android.text.TextUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class JsResponse {

    /**
     * Set only by the factory methods; it identifies which page callback this response answers.
     */
    protected String callbackId;
    protected boolean success;
    protected boolean pending = false;

    private int result;
    private String message;
    /**
     * Keys are unique, so a second putData with the same key replaces the earlier value.
     */
    private Map<String, Object> data = new HashMap<String, Object>();

    public JsResponse() {

    }

    public void putData(String key, int value) {
        data.put(key, value);
    }

    public void putData(String key, String value) {
        data.put(key, value);
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String toJsonString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("result:");
        sb.append(result);
        // message is added only when non-empty and is escaped with JSONObject.quote.
        if (!TextUtils.isEmpty(message)) {
            sb.append(",");
            sb.append("message:");
            sb.append(JSONObject.quote(message));
        }

        if (!data.isEmpty()) {
            sb.append(",");
            sb.append("data:{");

            // index counts the entries written so far, so a comma goes between entries but not
            // after the last one; two keys give a:1,b:2.
            int total = data.size();
            int index = 0;
            Set<String> keys = data.keySet();
            for (String key : keys) {
                index++;
                sb.append(key);
                sb.append(":");
                Object value = data.get(key);
                if (value instanceof Integer) {
                    sb.append((Integer) value);
                } else if (value instanceof Long) {
                    sb.append((Long) value);
                } else if (value instanceof String) {
                    sb.append(JSONObject.quote((String) value));
                } else if (value instanceof Collection) {
                    Collection<?> collection = (Collection<?>) value;
                    int total1 = collection.size();
                    sb.append("[");
                    Iterator<?> it = collection.iterator();
                    int index1 = 0;
                    while (it.hasNext()) {
                        index1++;
                        Object v = it.next();
                        if (v instanceof Map) {
                            JSONObject obj = new JSONObject((Map) v);
                            sb.append(obj.toString());
                        }
                        if (index1 < total1) {
                            sb.append(",");
                        }
                    }
                    sb.append("]");
                } else {
                    sb.append("\"");
                    sb.append(value);
                    sb.append("\"");
                }

                if (index < total) {
                    sb.append(",");
                }
            }
            sb.append("}");
        }

        sb.append("}");

        return sb.toString();
    }

    public static JsResponse forCallbackId(String callbackId) {
        return create(callbackId, 1);
    }

    /**
     * The int success is stored as result; callbackId is the only other field set.
     */
    public static JsResponse create(String callbackId, int success) {
        JsResponse response = new JsResponse();
        response.callbackId = callbackId;
        response.result = success;
        return response;
    }
}
