/*
 * Read-only record fields with getters, plus one expanded flag that the list switches through
 * setExpanded.
 */
package com.dratetia.module.feedback.model;

import java.util.List;

/**
 * 一条反馈记录：type 1 为用户的反馈，其它为客服的回复
 */
public class FeedbackRecordModel {

    private int type;
    private String carNumber;
    private String categoryDesc;
    private String subCategoryDesc;
    private String subCategory3Desc;
    private String userName;
    private String content;
    private String cTime;
    private List<String> imageUrl;

    // 内容是否已展开，仅在列表中使用
    private transient boolean expanded;

    public int getType() {
        return type;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public String getCategoryDesc() {
        return categoryDesc;
    }

    public String getSubCategoryDesc() {
        return subCategoryDesc;
    }

    public String getSubCategory3Desc() {
        return subCategory3Desc;
    }

    public String getUserName() {
        return userName;
    }

    public String getContent() {
        return content;
    }

    public String getcTime() {
        return cTime;
    }

    public List<String> getImageUrl() {
        return imageUrl;
    }

    /**
     * expanded is transient, which keeps it out of serialization, so every record starts
     * collapsed, false being the field's default.
     */
    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
