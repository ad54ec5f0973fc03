/*
 * Callbacks the presenter uses to push results to the screen. P names the presenter type and is
 * not used in these methods.
 */
package com.dratetia.libraries.clforum.carlist.mvp.view;

import com.dratetia.libraries.clforum.model.carlist.CarListCarModel;

import java.util.List;

/**
 * The car list screen as its presenter P drives it.
 */
public interface CarListView<P> {

    void onCarAdded(CarListCarModel item);

    /**
     * Shows or hides the footer's add button.
     */
    void setAddVisible(boolean visible);

    /**
     * The edited topic's text and cars, loaded.
     */
    void onTopicLoaded(String baseList, List<CarListCarModel> list);
}
