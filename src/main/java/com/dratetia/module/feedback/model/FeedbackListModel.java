package com.dratetia.module.feedback.model;

/**
 * 反馈记录列表（feedBack/getList）
 */
public class FeedbackListModel extends ApiResponse<FeedbackRecordModel> {
}
