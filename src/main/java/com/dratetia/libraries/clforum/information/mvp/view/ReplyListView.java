/*
 * View contract for a topic page. It shows the title, author and date, topic data (appended or at
 * a position), per-position praise state, font scale, refresh and page state, and error, empty and
 * load-more states.
 */
package com.dratetia.libraries.clforum.information.mvp.view;

import com.dratetia.libraries.clforum.model.ad.AtlasModel;

public interface ReplyListView<T> {

    void showTitle(String title);

    void showAuthor(String author);

    void showDate(String date);

    void addTopic(AtlasModel.AtlasData data);

    void showError(String errorMsg);

    void setRefreshing(boolean shown);

    void setPageState(int state);

    void setFontScale(float fontScale);

    void showTopic(AtlasModel.AtlasData data);

    void showTopicAt(AtlasModel.AtlasData data, int position);

    void setPraised(boolean praised, int position);

    void showTitleState(String title, boolean loadFinish);

    void showNetworkError();

    void showEmpty();

    void showLoadMore();
}
