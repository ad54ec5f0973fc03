/*
 * Shows category names in a plain list and, on a tap, opens that category's goods by its id and
 * type. The request is sent from onCreateView. Its entities go to categories and their names to
 * the adapter, in the same order, so a row's position picks its entity.
 */
package com.dratetia.libraries.clwelfare.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dratetia.libraries.clwelfare.api.WelfareApi;
import com.dratetia.libraries.clwelfare.model.CategoryEntity;
import com.dratetia.libraries.clwelfare.model.ListModel;
import com.dratetia.libraries.clwelfare.ui.ClwelfareContainerActivity;
import com.dratetia.support.network.ApiFactory;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The goods categories by name; a tap opens the category's goods.
 */
public class CategoryFragment extends Fragment {

    /**
     * Index i holds the entity whose name was added as adapter row i in the same response.
     */
    private final List<CategoryEntity> categories = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public static CategoryFragment newInstance() {
        return new CategoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes categories directly, relying on the order kept in
                // onResponse.
                CategoryEntity category = categories.get(position);
                ClwelfareContainerActivity.startByCategory(view.getContext(), category.getId(), category.getType());
            }
        });
        ApiFactory.create(WelfareApi.class).getCategories().enqueue(new Callback<ListModel<CategoryEntity>>() {
            @Override
            public void onResponse(Call<ListModel<CategoryEntity>> call, Response<ListModel<CategoryEntity>> response) {
                ListModel<CategoryEntity> body = response.body();
                // A null body, a nonzero code or null data leaves the list empty, and a failure
                // does nothing either.
                if (isAdded() && body != null && body.getCode() == 0 && body.data != null) {
                    categories.addAll(body.data);
                    for (CategoryEntity category : body.data) {
                        adapter.add(category.getName());
                    }
                }
            }

            @Override
            public void onFailure(Call<ListModel<CategoryEntity>> call, Throwable t) {
            }
        });
        // The list is returned at once and fills in when the response arrives.
        return list;
    }
}
