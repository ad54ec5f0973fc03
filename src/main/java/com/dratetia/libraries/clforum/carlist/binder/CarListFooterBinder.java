/*
 * Draws the footer row, whose add button asks the presenter to start the car picker. It remembers
 * whether that button should show. setAddVisible can run before any row exists, so the flag is
 * stored and applied again on each bind, and only the most recently bound holder is changed.
 */
package com.dratetia.libraries.clforum.carlist.binder;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.carlist.mvp.presenter.CarListPresenter;
import com.dratetia.libraries.clforum.model.carlist.CarListFooterModel;
import com.dratetia.libraries.clui.adapter.ItemBinder;

/**
 * The car list's last row: the add button, which opens the car picker (REQUEST_ADD_CAR) and is
 * shown or hidden by setAddVisible.
 */
public class CarListFooterBinder extends ItemBinder<CarListFooterModel, RecyclerView.ViewHolder> {

    /**
     * The request code given to the picker; CarListHeaderBinder.onActivityResult compares against
     * it to recognise the picker's answer.
     */
    public static final int REQUEST_ADD_CAR = 1003;

    private final Activity activity;
    private final CarListPresenter presenter;
    /**
     * The last holder bound, or null before the first bind; setAddVisible touches the view only
     * when this is set.
     */
    private RecyclerView.ViewHolder holder;
    /**
     * The button starts out shown until setAddVisible(false) is called.
     */
    private boolean addVisible = true;

    public CarListFooterBinder(Activity activity, CarListPresenter presenter) {
        this.activity = activity;
        this.presenter = presenter;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.clforum_row_car_list_footer, parent, false);
        view.findViewById(R.id.tvAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.pickCar(activity);
            }
        });
        // An empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    protected void bind(RecyclerView.ViewHolder holder, CarListFooterModel item) {
        this.holder = holder;
        // Applies the stored flag, so a hide requested before the row was created still takes
        // effect.
        setAddVisible(addVisible);
    }

    public void setAddVisible(boolean visible) {
        addVisible = visible;
        if (holder != null) {
            holder.itemView.findViewById(R.id.tvAdd).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
