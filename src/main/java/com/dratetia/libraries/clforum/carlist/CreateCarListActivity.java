/*
 * Builds or edits a car list shown in a RecyclerView whose ItemList starts with a header model,
 * ends with a footer model, and holds car models between them. initData creates the presenter with
 * four data sources, registers on EventBus, builds the items and binders, sets up the recycler,
 * then decodes an optional topic passed as JSON. The presenter reports back through the
 * CarListView methods, which insert cars before the footer and toggle the add control, while
 * EventBus CarListEvents are forwarded to it. OK results from request 1002 pass a keyword string
 * to presenter.setTags; other OK results go to the header binder.
 */
package com.dratetia.libraries.clforum.carlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dratetia.libraries.clforum.BaseActivity;
import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.carlist.adapter.CarListAdapter;
import com.dratetia.libraries.clforum.carlist.binder.CarListCarBinder;
import com.dratetia.libraries.clforum.carlist.binder.CarListFooterBinder;
import com.dratetia.libraries.clforum.carlist.binder.CarListHeaderBinder;
import com.dratetia.libraries.clforum.carlist.data.source.CarDataSource;
import com.dratetia.libraries.clforum.carlist.data.source.PublishDataSource;
import com.dratetia.libraries.clforum.carlist.data.source.TagDataSource;
import com.dratetia.libraries.clforum.carlist.data.source.TopicDataSource;
import com.dratetia.libraries.clforum.carlist.mvp.presenter.CarListPresenter;
import com.dratetia.libraries.clforum.carlist.mvp.view.CarListView;
import com.dratetia.libraries.clforum.event.CarListEvent;
import com.dratetia.libraries.clforum.model.carlist.CarListCarModel;
import com.dratetia.libraries.clforum.model.carlist.CarListFooterModel;
import com.dratetia.libraries.clforum.model.carlist.CarListHeaderModel;
import com.dratetia.libraries.clforum.model.carlist.CarListTopicModel;
import cn.branonex.stats.StatsAgent;
import com.dratetia.libraries.clui.adapter.ItemList;
import com.google.gson.Gson;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CreateCarListActivity extends BaseActivity implements CarListView<CarListPresenter> {

    private CarListAdapter adapter;
    private CarListPresenter presenter;
    private ItemList items;
    private CarListHeaderBinder topicBinder;
    private CarListFooterBinder addBinder;
    private CarListFooterModel footer;
    private CarListHeaderModel header;
    private RecyclerView recyclerView;
    private TextView publishView;

    /**
     * 编辑车单
     */
    public static void startEdit(Context context, CarListTopicModel.Data.Topic topic, int requestCode) {
        Intent intent = new Intent(context, CreateCarListActivity.class);
        intent.putExtra("topic", new Gson().toJson(topic));
        ((Activity) context).startActivityForResult(intent, requestCode);
        StatsAgent.onEvent(context, "350_chedan ", "发布车单");
    }

    /**
     * 创建车单
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, CreateCarListActivity.class);
        context.startActivity(intent);
        StatsAgent.onEvent(context, "350_chedan ", "发布车单");
    }


    @Override
    protected int getLayoutId() {
        return R.layout.clforum_activity_create_car_list;
    }

    @Override
    protected void initData() {
        // Created first because initBinders passes the presenter to both binders and bindAdapters
        // to the car binder.
        presenter = createPresenter();

        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);

        // Items and binders must exist before initRecycler hands the items to the adapter and
        // registers the binders; loadTopic runs after initToolbar so its edit title replaces the
        // default one.
        initPresenterAndData();
        initToolbar();
        initRecycler();
        loadTopic();
    }

    private void initPresenterAndData() {
        initItems();
        initBinders();
    }

    private void initBinders() {
        topicBinder = new CarListHeaderBinder(presenter);
        addBinder = new CarListFooterBinder(this, presenter);
    }

    private void initItems() {
        items = new ItemList();
        footer = new CarListFooterModel();
        header = new CarListHeaderModel();

        // Header first and footer last; every later insertion keeps the footer at the end.
        items.add(header);
        items.add(footer);
    }

    private void initToolbar() {
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getToolbar().setTitle("新车单");
    }

    private void loadTopic() {
        String topicJson = getIntent().getStringExtra("topic");
        if (!TextUtils.isEmpty(topicJson)) {
            // Only a non-empty JSON string is decoded and passed to the presenter, and only then
            // does the title switch to edit mode.
            presenter.setTopic(new Gson().fromJson(topicJson, CarListTopicModel.Data.Topic.class));

            getToolbar().setTitle("编辑车单");
        }
    }

    private void initRecycler() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerContent);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CarListAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setItems(items);

        publishView = (TextView) findViewById(R.id.tvPublish);
        publishView.setOnClickListener(this);

        bindAdapters();
    }

    private void bindAdapters() {
        // Each model class is mapped to the binder that renders it; header and footer binders are
        // kept in fields so the activity can update them later.
        adapter.register(CarListHeaderModel.class, topicBinder);
        adapter.register(CarListCarModel.class, new CarListCarBinder(presenter));
        adapter.register(CarListFooterModel.class, addBinder);
    }

    @Subscribe
    public void onEvent(CarListEvent event) {
        presenter.onEvent(event);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvPublish) {

        }
    }

    @Override
    public void onCarAdded(CarListCarModel item) {
        if (topicBinder != null) {
            addBinder.setAddVisible(true);
        }
        StatsAgent.onEvent(this, "350_chedan ", "添加车型_车单");
        // The footer is removed, the car appended, then the footer re-added, so [header, footer]
        // becomes [header, car, footer].
        items.remove(footer);
        items.add(item);
        items.add(footer);
        adapter.setItems(items);
        adapter.refresh();

        // The presenter is told about the car after the list shows it.
        presenter.updateCar(true, item);
    }

    @Override
    public void setAddVisible(boolean visible) {
        if (addBinder != null) {
            addBinder.setAddVisible(visible);
        }
    }

    @Override
    public void onTopicLoaded(String baseList, List<CarListCarModel> list) {
        topicBinder.setHeaderText(baseList);

        // Same footer handling as onCarAdded but for a batch: [header, footer] with two cars
        // becomes [header, car, car, footer].
        items.remove(footer);
        items.addAll(list);
        items.add(footer);
        adapter.setItems(items);

        addBinder.setAddVisible(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // For 1002 the "tag" string, if any, goes to setTags, and presenter.refresh runs even
            // when data is null.
            if (requestCode == 1002) {
                if (data != null) {
                    String backTag = data.getStringExtra("tag");
                    StatsAgent.onEvent(this, "350_chedan ", "添加关键词_车单");
                    presenter.setTags(backTag);
                }
                presenter.refresh();
            } else {
                // Any other request code with RESULT_OK is passed to the header binder.
                topicBinder.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * This activity is passed in both of the first two arguments, alongside fresh topic, tag, car
     * and publish data sources.
     */
    public CarListPresenter createPresenter() {
        return new CarListPresenter(this, this,
                new TopicDataSource(),
                new TagDataSource(),
                new CarDataSource(),
                new PublishDataSource()
        );
    }


}
