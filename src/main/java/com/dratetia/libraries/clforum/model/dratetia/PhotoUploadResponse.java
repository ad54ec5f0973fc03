/*
 * Keeps the stored picture's fields as a string-to-string map, so each value is read by its key
 * name.
 */
package com.dratetia.libraries.clforum.model.dratetia;

import com.dratetia.libraries.clforum.model.ActionResponse;

import java.util.Map;

/**
 * The answer of a picture upload (upload3.php): code 0 on success, with the stored picture's
 * fields by name.
 */
public class PhotoUploadResponse extends ActionResponse {
    private Map<String, String> data;

    public Map<String, String> getData() {
        return data;
    }
}
