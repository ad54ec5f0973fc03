/*
 * Binds the header row, an editable text box plus a keyword line, and keeps both values in fields.
 * That way they survive rebinding and can be set before the row exists. The constructor hands
 * itself to the presenter, which later pushes tag names through setTagText. A watcher copies typed
 * text into headerText. onActivityResult turns each car returned by the picker into a CarListEvent
 * on the default EventBus.
 */
package com.dratetia.libraries.clforum.carlist.binder;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.carlist.CarListKeywordActivity;
import com.dratetia.libraries.clforum.carlist.mvp.presenter.CarListPresenter;
import com.dratetia.libraries.clforum.event.CarListEvent;
import com.dratetia.libraries.clforum.model.carlist.CarListHeaderModel;
import com.dratetia.libraries.clui.adapter.ItemBinder;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.Map;

/**
 * The car list's header: the list's text and its keywords (a tap opens the keyword screen, request
 * 1002). The screen's other results come here: the car picker's cars go to the list as
 * CarListEvents.
 */
public class CarListHeaderBinder extends ItemBinder<CarListHeaderModel, CarListHeaderBinder.HeaderHolder> {

    private final CarListPresenter presenter;
    private HeaderHolder holder;
    private String headerText;
    private String tagText;

    public CarListHeaderBinder(CarListPresenter presenter) {
        this.presenter = presenter;
        // This must run before the presenter's refresh or setTopic, which call header.setTagText
        // with no null check.
        presenter.setHeader(this);
    }

    @Override
    protected HeaderHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        final HeaderHolder holder = new HeaderHolder(inflater.inflate(R.layout.clforum_row_car_list_header, parent, false));
        holder.contentView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the typed text so a rebind, which calls setHeaderText(headerText),
                // restores it instead of clearing the field.
                headerText = s.toString();
            }
        });
        holder.keywordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's context is cast to Activity, so the row must be inflated from an
                // Activity. The keyword screen receives the current comma-separated tag ids.
                CarListKeywordActivity.start((Activity) v.getContext(), presenter.getTags(), 1002);
            }
        });
        return holder;
    }

    @Override
    protected void bind(HeaderHolder holder, CarListHeaderModel item) {
        this.holder = holder;
        // Restores both stored values into the newly bound views; before the first bind they are
        // null.
        setHeaderText(headerText);
        setTagText(tagText);
    }

    public void setHeaderText(String text) {
        headerText = text;
        // The field is rewritten only when its text differs. This leaves the cursor alone and
        // avoids a watcher round trip when the value came from typing.
        if (holder != null && !TextUtils.equals(holder.contentView.getText(), text)) {
            holder.contentView.setText(text);
        }
    }

    public void setTagText(String names) {
        tagText = names;
        if (holder != null) {
            // A null or empty names string shows the fixed prompt text in place of tag names.
            holder.keywordView.setText(TextUtils.isEmpty(names) ? "添加关键词" : names);
        }
    }

    @SuppressWarnings("unchecked")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only answers to REQUEST_ADD_CAR that carry a "cars" extra are handled. Request 1002 from
        // the keyword screen, and any other request, passes through untouched.
        if (requestCode == CarListFooterBinder.REQUEST_ADD_CAR && data != null && data.getSerializableExtra("cars") != null) {
            // The extra is read as a list of string maps, and each map's cartype_id becomes one
            // event. Picking three cars therefore posts three events and starts three separate
            // loads.
            for (Map<String, String> car : (List<Map<String, String>>) data.getSerializableExtra("cars")) {
                EventBus.getDefault().post(new CarListEvent(car.get("cartype_id")));
            }
        }
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        final EditText contentView;
        final TextView keywordView;

        HeaderHolder(View itemView) {
            super(itemView);
            contentView = (EditText) itemView.findViewById(R.id.etContent);
            keywordView = (TextView) itemView.findViewById(R.id.tvKeyword);
        }
    }
}
