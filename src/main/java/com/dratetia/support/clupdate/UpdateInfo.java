/*
 * Plain fields of the release answer: whether an update exists and whether it is forced, the new
 * version and its link, and the texts of the update prompt.
 */
package com.dratetia.support.clupdate;

/**
 * 版本更新信息, the fields of the release answer.
 */
public class UpdateInfo {

    /**
     * new_release: a newer version exists.
     */
    public boolean hasUpdate;
    public boolean forceUpgrade;
    public String versionNumber;
    public String releaseLink;
    public String promptTitle;
    public String promptContent;
    public String promptCancelButtonText;
    public String promptConfirmButtonText;
    /**
     * Kept as the answer's text; turning it into a time is left to the reader.
     */
    public String promptInterval;
}
