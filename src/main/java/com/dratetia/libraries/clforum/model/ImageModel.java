/*
 * Plain data holder filled by Gson and carried between screens as its JSON through JsonParcel.
 * Width and height stay strings as sent. Description has no setter, so it only comes from parsed
 * JSON. writeToParcel and CREATOR must both go through JsonParcel, because the parcel holds one
 * JSON string.
 */
package com.dratetia.libraries.clforum.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture of a topic, reply or article: its address, size, thumbnail and description; an
 * article's picture also keeps the id of its tag in the article's page.
 */
public class ImageModel implements Parcelable {
    private String url;
    private String width;
    private String height;
    private String thumb;
    private String description;
    /**
     * Has a setter and, like every non-transient field, goes into the parcel JSON, so a value set
     * here survives passing the model in an intent.
     */
    private String webviewImgTagId;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getDescription() {
        return description;
    }

    public String getWebviewImgTagId() {
        return webviewImgTagId;
    }

    public void setWebviewImgTagId(String webviewImgTagId) {
        this.webviewImgTagId = webviewImgTagId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcel.write(dest, this);
    }

    public static final Parcelable.Creator<ImageModel> CREATOR = JsonParcel.creator(ImageModel.class);
}
