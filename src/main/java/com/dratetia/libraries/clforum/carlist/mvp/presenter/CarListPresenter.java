/*
 * Holds the car list's editing state, the cars list and the comma-separated tag ids, and moves
 * data between the data sources, the view and the header binder. Every network answer passes
 * through Answer, which forwards only bodies with code 1 and shows a toast otherwise. The header
 * binder must register through setHeader before refresh or setTopic, because both use header
 * unchecked. A picked car is only handed to the view, and the cars list changes only through a
 * loaded topic or updateCar.
 */
package com.dratetia.libraries.clforum.carlist.mvp.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dratetia.libraries.clforum.carlist.binder.CarListFooterBinder;
import com.dratetia.libraries.clforum.carlist.binder.CarListHeaderBinder;
import com.dratetia.libraries.clforum.carlist.data.source.CarDataSource;
import com.dratetia.libraries.clforum.carlist.data.source.PublishDataSource;
import com.dratetia.libraries.clforum.carlist.data.source.TagDataSource;
import com.dratetia.libraries.clforum.carlist.data.source.TopicDataSource;
import com.dratetia.libraries.clforum.carlist.mvp.view.CarListView;
import com.dratetia.libraries.clforum.event.CarListEvent;
import com.dratetia.libraries.clforum.model.ActionResponse;
import com.dratetia.libraries.clforum.model.DataResponse;
import com.dratetia.libraries.clforum.model.carlist.CarListCarModel;
import com.dratetia.libraries.clforum.model.carlist.CarListTopicModel;
import com.dratetia.libraries.clforum.model.tag.TagListModel;
import com.dratetia.libraries.clforum.util.ToastUtils;
import com.dratetia.support.courier.AppCourierClient;
import com.dratetia.support.courier.Courier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Drives the car list screen: the edited topic's text and cars, the cars picked (CarListEvent), and
 * the picked tag ids ("3,7"), whose names the header shows.
 */
public class CarListPresenter {

    private final Context context;
    private final CarListView<CarListPresenter> view;
    private final TopicDataSource topicDataSource;
    private final TagDataSource tagDataSource;
    private final CarDataSource carDataSource;
    private final PublishDataSource publishDataSource;
    /**
     * The cars currently in the list: appended by a loaded topic, and added or removed one at a
     * time by updateCar.
     */
    private final List<CarListCarModel> cars = new ArrayList<>();
    private CarListHeaderBinder header;
    /**
     * Never null, because setTags maps null to an empty string, which refresh treats as no tags.
     */
    private String tags = "";

    public CarListPresenter(Context context, CarListView<CarListPresenter> view, TopicDataSource topicDataSource,
                            TagDataSource tagDataSource, CarDataSource carDataSource, PublishDataSource publishDataSource) {
        this.context = context;
        this.view = view;
        this.topicDataSource = topicDataSource;
        this.tagDataSource = tagDataSource;
        this.carDataSource = carDataSource;
        this.publishDataSource = publishDataSource;
    }

    public void setHeader(CarListHeaderBinder header) {
        this.header = header;
    }

    /**
     * Edits a topic: its tags are picked, and its text and cars load from the forum host.
     */
    public void setTopic(CarListTopicModel.Data.Topic topic) {
        // The tag names are requested right away, in parallel with the topic load, so the two
        // answers can arrive in either order.
        setTags(topic.getTags());
        refresh();
        topicDataSource.loadTopic(topic.getTid(), new Answer<CarListTopicModel>() {
            @Override
            void onAnswer(CarListTopicModel answer) {
                CarListTopicModel.Data.Topic loaded = answer.getData().getTopic();
                // Loaded cars are appended rather than replacing the list, so calling setTopic
                // twice keeps both sets.
                cars.addAll(loaded.getCars());
                view.onTopicLoaded(loaded.getContent(), loaded.getCars());
            }
        });
    }

    /**
     * Opens the car-price module's car picker; its answer reaches CarListHeaderBinder.
     */
    public void pickCar(Activity activity) {
        // The picker's answer returns to the activity under REQUEST_ADD_CAR, which the header
        // binder checks.
        Courier.getInstance().createClient(AppCourierClient.class).enterAddNewCarActivity(activity, CarListFooterBinder.REQUEST_ADD_CAR);
    }

    /**
     * A car picked: it is added once its details load.
     */
    public void onEvent(CarListEvent event) {
        // Each event makes its own request, so cars picked together may arrive at the view in any
        // order.
        carDataSource.loadCar(event.getCarId(), new Answer<DataResponse<CarListCarModel>>() {
            @Override
            void onAnswer(DataResponse<CarListCarModel> answer) {
                // Passes the car to the view only; it enters the cars list when updateCar(true,
                // car) is called.
                view.onCarAdded(answer.getData());
            }
        });
    }

    public void updateCar(boolean add, CarListCarModel car) {
        if (add) {
            cars.add(car);
        } else {
            // Removes the first element equal to car; a car not in the list leaves it unchanged.
            cars.remove(car);
        }
    }

    public void setTags(String tags) {
        this.tags = tags == null ? "" : tags;
    }

    public String getTags() {
        return tags;
    }

    /**
     * Shows the names of the picked tags in the header.
     */
    public void refresh() {
        // With no tag ids, the header is reset to its prompt and no request is made.
        if (TextUtils.isEmpty(tags)) {
            header.setTagText(null);
            return;
        }
        tagDataSource.loadTags(new Answer<TagListModel>() {
            @Override
            void onAnswer(TagListModel answer) {
                // The ids are read when the answer arrives, so a setTags call in between changes
                // what is matched. Splitting on bare commas keeps spaces, so " 7" would not match
                // "7".
                List<String> ids = Arrays.asList(tags.split(","));
                List<String> names = new ArrayList<>();
                for (TagListModel.TagGroup group : answer.getData()) {
                    for (TagListModel.SubTag tag : group.getSub_tags()) {
                        // For tags "3,7" and sub tags 3, 5 and 7 named A, B and C, names becomes
                        // [A, C], in the order the groups are listed rather than id order.
                        if (ids.contains(tag.getId())) {
                            names.add(tag.getName());
                        }
                    }
                }
                // The names are joined with "、". If no id matched, the result is an empty string,
                // which makes the header show its prompt.
                header.setTagText(TextUtils.join("、", names));
            }
        });
    }

    /**
     * A forum host's answer: code 1 is handed on; anything else is shown as a message.
     */
    private abstract class Answer<T extends ActionResponse> implements retrofit2.Callback<T> {

        /**
         * Called only with a non-null body whose code is 1.
         */
        abstract void onAnswer(T answer);

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            T body = response.body();
            // Retrofit leaves the body null for non-2xx responses, so HTTP errors also fall into
            // the else branch.
            if (body != null && body.getCode() == 1) {
                onAnswer(body);
            } else {
                // A body with any other code shows the server's own message; a missing body shows
                // the fixed network error text.
                ToastUtils.showToastNearTop(context, body == null ? "网络异常" : body.getMsg());
            }
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            // Transport failures, such as having no connection, show the same network error text;
            // nothing is retried.
            ToastUtils.showToastNearTop(context, "网络异常");
        }
    }
}
