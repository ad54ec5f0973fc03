/*
 * Shows a list of feedback issue categories passed in through fragment arguments. newInstance
 * packs the list under "extraCategory", and onCreateView looks up the list view, empty layout and
 * alert view. onActivityCreated then builds an IssueCategoryAdapter whose selected id and click
 * listener come from the host activity. Without arguments it shows a no-content alert instead of
 * the list.
 */
package com.dratetia.module.feedback.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dratetia.libraries.clui.tips.PageAlertView;
import com.dratetia.module.feedback.FeedbackIssueCategoriesActivity;
import com.dratetia.module.feedback.R;
import com.dratetia.module.feedback.model.FeedbackTypeModel;
import com.dratetia.module.feedback.photo.IssueCategoryAdapter;

import java.util.ArrayList;
import java.util.List;

public class IssueCategoryFragment extends BroadcastFragment {
    private List<FeedbackTypeModel> categories;
    private RecyclerView recyclerView;
    private RelativeLayout emptyLayout;
    private PageAlertView alertView;

    /**
     * Use this rather than the bare constructor, because only arguments set here let
     * showCategories build the list, and the framework keeps arguments when it recreates the
     * fragment.
     */
    public static IssueCategoryFragment newInstance(ArrayList<FeedbackTypeModel> categories) {
        IssueCategoryFragment fragment = new IssueCategoryFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("extraCategory", categories);
        fragment.setArguments(bundle);
        return fragment;
    }

    public IssueCategoryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.clfb_fragment_issue_category, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.fb_issue_category_rv);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.fb_issue_category_ll);
        alertView = (PageAlertView) view.findViewById(R.id.alert_view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
       // Runs here rather than in onCreateView because it needs both the views found there and a
       // host activity to cast.
       showCategories();
    }


    private void showCategories() {
        if (getArguments() != null) {
            alertView.hide();
            categories = getArguments().getParcelableArrayList("extraCategory");
            IssueCategoryAdapter adapter = new IssueCategoryAdapter(getContext(),categories);
            // The host must be a FeedbackIssueCategoriesActivity; any other activity makes these
            // casts throw ClassCastException.
            adapter.setSelectedId(((FeedbackIssueCategoriesActivity)getActivity()).getSelectedId());
            adapter.setOnCategoryClickListener(((FeedbackIssueCategoriesActivity)getActivity()).getOnCategoryClickListener());
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
        } else {
            // The no-argument case hides the empty layout and lets alertView show the no-content
            // message alone.
            emptyLayout.setVisibility(View.GONE);
            alertView.showNoData(getString(R.string.clfb_no_content), R.drawable.clfb_alert_no_content);

        }
    }
}
