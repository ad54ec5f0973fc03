/*
 * Holds the title, description, image and link of one share, with a flag for each part that has
 * been set. Setters ignore null or empty input, so a flag turns true only for real data and stays
 * true. isEmpty is true while no part has been set.
 */
package com.dratetia.clshare.model;

import android.net.Uri;
import android.text.TextUtils;

import com.dratetia.clshare.util.FileUtils;

/**
 * 功能描述 : 分享内容
 */
public class ShareContent {

    protected String title = "";
    protected String description = "";
    protected int imageResId = 0;
    /**
     * 网络图片地址(http/https)
     */
    protected String imagePath = "";
    /**
     * 本地图片文件路径
     */
    protected String imageUrl = "";
    /**
     * Stored as given; its format is not checked.
     */
    protected String targetUrl = "";
    /**
     * 图片的来源 0:resourceId 1:URL 2:path
     */
    protected int imageSource = 0;
    /**
     * 是否包含标题
     */
    protected boolean hasTitle = false;
    /**
     * 是否包含描述
     */
    protected boolean hasDescription = false;
    /**
     * 是否包含图片
     */
    protected boolean hasImage = false;
    /**
     * 是否包含链接
     */
    protected boolean hasTargetUrl = false;

    public ShareContent() {

    }

    public boolean hasTitle() {
        return hasTitle;
    }

    public boolean hasDescription() {
        return hasDescription;
    }

    public boolean hasImage() {
        return hasImage;
    }

    public boolean hasTargetUrl() {
        return hasTargetUrl;
    }

    public void setHasTitle(boolean hasTitle) {
        this.hasTitle = hasTitle;
    }

    public void setHasDescription(boolean hasDescription) {
        this.hasDescription = hasDescription;
    }

    public void setHasImage(boolean hasImage) {
        this.hasImage = hasImage;
    }

    public void setHasTargetUrl(boolean hasTargetUrl) {
        this.hasTargetUrl = hasTargetUrl;
    }

    public boolean isEmpty() {
        return !hasTitle() && !hasDescription() && !hasImage() && !hasTargetUrl();
    }

    public void setTitle(String title) {
        // A 150-character title is cut to its first 100 characters, and a null or empty title
        // leaves both the value and the flag unchanged.
        if (!TextUtils.isEmpty(title)) {
            setHasTitle(true);
            if (title.length() > 100) {
                this.title = title.substring(0, 100);
            } else {
                this.title = title;
            }
        }
    }

    public void setDescription(String description) {
        if (!TextUtils.isEmpty(description)) {
            setHasDescription(true);
            if (description.length() > 100) {
                this.description = description.substring(0, 100);
            } else {
                this.description = description;
            }
        }
    }

    public void setImageResId(int imageResId) {
        // Zero is ignored; any other id marks the image as coming from a resource, source 0.
        if (imageResId != 0) {
            setHasImage(true);
            setImageSource(0);
            this.imageResId = imageResId;
        }
    }

    /**
     * An http or https address goes into imagePath with source 1, and an existing local file goes
     * into imageUrl with source 2. For any other non-empty string, hasImage still becomes true
     * while the source and both strings stay as they were.
     */
    public void setImage(String imagePath) {
        if (!TextUtils.isEmpty(imagePath)) {
            setHasImage(true);
            if (isWebUrl(imagePath)) {
                setImageSource(1);
                this.imagePath = imagePath;
            } else if (FileUtils.exists2(imagePath)) {
                setImageSource(2);
                this.imageUrl = imagePath;
            }

        }
    }

    public void setImageSource(int imageSource) {
        this.imageSource = imageSource;
    }

    public void setTargetUrl(String targetUrl) {
        if (!TextUtils.isEmpty(targetUrl)) {
            setHasTargetUrl(true);
            this.targetUrl = targetUrl;
        }
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getImageResId() {
        return imageResId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getImageSource() {
        return imageSource;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    private boolean isWebUrl(String url) {
        Uri uri = Uri.parse(url);
        return uri.getScheme() != null && (uri.getScheme().equalsIgnoreCase("http") || uri.getScheme().equalsIgnoreCase("https"));
    }
}
