/*
 * The data object holds a single file field, read through getData().getFile(); getData is null
 * when the answer carries no data object.
 */
package com.dratetia.libraries.clforum.model.dratetia;

import com.dratetia.libraries.clforum.model.ActionResponse;

/**
 * The answer of a voice or video upload: code 0 on success, with the stored file's address.
 */
public class UploadResponse extends ActionResponse {
    private UploadData data;

    public UploadData getData() {
        return data;
    }

    public static class UploadData {
        private String file;

        public String getFile() {
            return file;
        }
    }
}
