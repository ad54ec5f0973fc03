/*
 * Loads the whole category tree in one request, shows the first level in an IssueCategoryFragment,
 * and swaps in a new fragment for each level the user opens. Fragments reach this activity through
 * getOnCategoryClickListener and getSelectedId. openedCategories and the fragment back stack move
 * together: opening a level pushes onto both and Back pops both, so the list always names the path
 * to the level on screen.
 */
package com.dratetia.module.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.dratetia.module.feedback.api.FeedbackApi;
import com.dratetia.module.feedback.fragment.IssueCategoryFragment;
import com.dratetia.module.feedback.model.ApiResponse;
import com.dratetia.module.feedback.model.FeedbackTypeModel;
import com.dratetia.support.network.ApiFactory;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 选择问题类别：逐级打开类别树，选中末级类别后返回从第一级到它的各级类别（extra "category"）
 */
public class FeedbackIssueCategoriesActivity extends BaseFeedbackActivity {

    public interface OnCategoryClickListener {
        void onCategorySelected(FeedbackTypeModel category);

        void onOpenSubCategories(FeedbackTypeModel category);
    }

    /**
     * Id of the leaf chosen earlier, read from the intent; null when nothing has been chosen yet.
     */
    private String selectedId;
    private boolean loaded;
    // 已打开的各级类别，第一级在前
    private final ArrayList<FeedbackTypeModel> openedCategories = new ArrayList<>();

    private final OnCategoryClickListener listener = new OnCategoryClickListener() {
        @Override
        public void onCategorySelected(FeedbackTypeModel category) {
            // Copies the path so the result stays fixed: with A then B opened and leaf C picked,
            // the result is [A, B, C], and a first-level leaf gives just that leaf.
            ArrayList<FeedbackTypeModel> chosen = new ArrayList<>(openedCategories);
            chosen.add(category);
            setResult(Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("category", chosen));
            finish();
        }

        @Override
        public void onOpenSubCategories(FeedbackTypeModel category) {
            openedCategories.add(category);
            // Pushed onto the back stack so Back returns to the parent level; the first level is
            // never pushed, so Back there leaves the screen.
            showCategories(category.getSubCategories(), true);
        }
    };

    /**
     * @param selectedId 当前已选中的末级类别，可为 null
     */
    public static void startForResult(Activity activity, String selectedId, int requestCode) {
        Intent intent = new Intent(activity, FeedbackIssueCategoriesActivity.class);
        intent.putExtra("selectedId", selectedId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.clfb_activity_issue_categories;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.clfb_category_title));
        selectedId = getIntent().getStringExtra("selectedId");
        tipToast.showLoading(null);
        ApiFactory.create(FeedbackApi.class).getCategories().enqueue(new Callback<ApiResponse<FeedbackTypeModel>>() {
            @Override
            public void onResponse(Call<ApiResponse<FeedbackTypeModel>> call, Response<ApiResponse<FeedbackTypeModel>> response) {
                // The answer may arrive after the screen has closed, and then no toast or fragment
                // is touched.
                if (isFinishedOrDestroyed()) {
                    return;
                }
                ApiResponse<FeedbackTypeModel> result = response.body();
                // Success is code 1; otherwise the server's msg is shown, or a generic message
                // when there is no body, and the list stays empty.
                if (result == null || result.getCode() != 1) {
                    tipToast.showError(result == null ? getString(R.string.clfb_load_failed) : result.getMsg());
                    return;
                }
                tipToast.dismiss();
                loaded = true;
                showCategories(result.getData(), false);
            }

            @Override
            public void onFailure(Call<ApiResponse<FeedbackTypeModel>> call, Throwable t) {
                // 缓存的类别已显示时，刷新失败不再提示
                if (!loaded && !isFinishedOrDestroyed()) {
                    tipToast.showNetworkError();
                }
            }
        });
    }

    private void showCategories(ArrayList<FeedbackTypeModel> categories, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.fb_issue_categories_container, IssueCategoryFragment.newInstance(categories));
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // A network callback can arrive after onSaveInstanceState, and a plain commit would throw
        // an IllegalStateException at that point.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // 返回上一级类别
        if (!openedCategories.isEmpty()) {
            // Removed before super pops the fragment, which keeps one list entry per back-stack
            // level; with an empty list, Back closes the screen with the default RESULT_CANCELED.
            openedCategories.remove(openedCategories.size() - 1);
        }
        super.onBackPressed();
    }

    public String getSelectedId() {
        return selectedId;
    }

    public OnCategoryClickListener getOnCategoryClickListener() {
        return listener;
    }
}
