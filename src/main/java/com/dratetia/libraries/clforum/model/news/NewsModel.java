package com.dratetia.libraries.clforum.model.news;

/**
 * 新闻数据model
 */
public class NewsModel {
}
