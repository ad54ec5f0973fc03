/*
 * Binds CardLink items to rows inflated from the car-violation card layout. createViewHolder
 * defers to the protected createHolder, and bind casts and defers to bindViolation, so a subclass
 * can replace either step. As written, bindViolation sets nothing and each row shows the layout as
 * inflated.
 */
package com.dratetia.libraries.clforum.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.model.notice.CardLink;
import com.dratetia.libraries.clui.adapter.ItemBinder;

public class CarViolationAdapter extends ItemBinder {
    @Override
    protected RecyclerView.ViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return createHolder(layoutInflater,viewGroup);
    }
    @Override
    protected void bind(RecyclerView.ViewHolder holder, Object item) {
        bindViolation((CarViolationHolder) holder, (CardLink) item);
    }
    protected CarViolationHolder createHolder(LayoutInflater layoutInflater, ViewGroup viewGroup){
        // The inflater is built from the parent's context rather than taken from the one passed
        // in; attachToRoot is false because RecyclerView attaches item views itself.
        View view =  LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.clforum_main_layout_car_violation,viewGroup,false);
        return new CarViolationHolder(view);
    }

    protected void bindViolation(CarViolationHolder holder,CardLink cardLink){

    }

    static class CarViolationHolder extends RecyclerView.ViewHolder{
        public CarViolationHolder(View itemView) {
            super(itemView);
        }
    }
}
