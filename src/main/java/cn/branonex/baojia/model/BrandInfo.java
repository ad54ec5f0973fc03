/*
 * A plain model read from the brand list. Only name and coverPhoto have setters; the other fields
 * come only from the parsed data.
 */
package cn.branonex.baojia.model;

/**
 * A master brand: its name, logo ("{0}" is the size slot), spelling (its first letter sorts the A-Z list) and an optional tag image.
 */
public class BrandInfo {
    private String name;
    private String coverPhoto;
    /**
     * Held as a long, unlike the string ids of series and car types.
     */
    private long masterID;
    private String spelling;
    private String tagurl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverPhoto() {
        return coverPhoto;
    }

    public void setCoverPhoto(String coverPhoto) {
        this.coverPhoto = coverPhoto;
    }

    public long getMasterID() {
        return masterID;
    }

    public String getSpelling() {
        return spelling;
    }

    public String getTagurl() {
        return tagurl;
    }
}
