/*
 * The result of an image upload: its code and, inside data, the uploaded file's name.
 */
package com.dratetia.module.feedback.model;

/**
 * 图片上传的结果（upload3.php）：code 0 为成功，data.temp 为上传后的文件名
 */
public class UploadResultModel {

    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getTemp() {
        // Null when the answer has no data object, so callers must check the name before using it.
        return data == null ? null : data.temp;
    }

    static class Data {
        String temp;
    }
}
