/*
 * Mutable row model pairing an int type code and an int image source with a text string; all three
 * are set in the constructor and can be replaced later without validation.
 */
package cn.branonex.chelunheadline.model;

public class ItemInfo {
    private int mType;
    private int mImageSource;
    private String mInfo;

    public ItemInfo(int mType, int mImageSource, String mInfo) {
        this.mType = mType;
        this.mImageSource = mImageSource;
        this.mInfo = mInfo;
    }

    public int getType() {
        return mType;
    }

    public void setType(int mType) {
        this.mType = mType;
    }

    public int getImageSource() {
        return mImageSource;
    }

    public void setImageSource(int mImageSource) {
        this.mImageSource = mImageSource;
    }

    public String getInfo() {
        return mInfo;
    }

    public void setInfo(String mInfo) {
        this.mInfo = mInfo;
    }
}
