/*
 * Album picker screen. initData loads every image path from MediaStore, newest first, and seeds
 * the adapter's pick list with the paths passed in the intent. Grid taps toggle a path in that
 * list, capped at MAX. The toolbar's "完成" item copies the list into the result. The adapter and
 * the click handler share both the photos list and the adapter's pick list, so grid position i is
 * always photos.get(i).
 */
package com.dratetia.libraries.clforum;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dratetia.libraries.clforum.adapter2.PhotoSelectAdapter;
import com.dratetia.libraries.clforum.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The album picker of the composer (request 103): the device's pictures in a grid, up to 9
 * checked (those already attached start checked); "完成" returns the checked paths under
 * "tag_imgs_normal_list".
 */
public class MutilPhotoSelectActivity extends BaseActivity {

    /**
     * Limit checked on each new pick; paths passed in through the intent are not counted against
     * it.
     */
    private static final int MAX = 9;

    /**
     * Filled once in initData and never changed, so positions stay stable for the grid's click
     * handler.
     */
    private final List<String> photos = new ArrayList<>();

    public static void startForResult(Activity activity, ArrayList<String> selected, int requestCode) {
        activity.startActivityForResult(intent(activity, selected), requestCode);
    }

    /**
     * Builds the intent from the fragment's activity but starts it from the fragment, so the
     * result returns to the fragment's onActivityResult.
     */
    public static void startForResult(Fragment fragment, ArrayList<String> selected, int requestCode) {
        fragment.startActivityForResult(intent(fragment.getActivity(), selected), requestCode);
    }

    private static Intent intent(Activity activity, ArrayList<String> selected) {
        // A null selection leaves the extra null, which initData treats as nothing picked.
        return new Intent(activity, MutilPhotoSelectActivity.class).putStringArrayListExtra("tag_imgs_normal_list", selected);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.clforum_activity_photo_select;
    }

    @Override
    protected void initData() {
        initToolbarBack();
        // the first commit's album grid: its pick marks read the picks from SynchronizedStringList
        final PhotoSelectAdapter adapter = new PhotoSelectAdapter(this);
        // Cleared before seeding, so only the paths from the intent start checked.
        adapter.getSelectedPaths().clear();
        List<String> selected = getIntent().getStringArrayListExtra("tag_imgs_normal_list");
        if (selected != null) {
            adapter.getSelectedPaths().addAll(selected);
        }
        // Reads only the file path column, sorted by date added descending; a null cursor leaves
        // the grid empty.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                photos.add(cursor.getString(0));
            }
            cursor.close();
        }
        // Added to the toolbar from code, so this screen needs the clforum_navigationBar toolbar
        // in its layout.
        final MenuItem done = getToolbar().getMenu().add("完成");
        done.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        done.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Returns a copy, so later changes to the adapter's list do not alter the result,
                // with RESULT_OK even when nothing is picked.
                setResult(RESULT_OK, new Intent().putStringArrayListExtra("tag_imgs_normal_list", new ArrayList<>(adapter.getSelectedPaths())));
                finish();
                return true;
            }
        });
        // Given the same list, in the same order, that the click handler indexes.
        adapter.addPaths(photos);
        GridView grid = (GridView) findViewById(R.id.photo_grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = photos.get(position);
                List<String> picked = adapter.getSelectedPaths();
                // A path already picked is removed and unchecked. Otherwise, with 9 picked, a
                // toast shows and nothing changes, and below 9 the path is added. The icon is
                // updated directly on the tapped view, with no adapter refresh.
                if (picked.remove(path)) {
                    view.findViewById(R.id.select_icon).setSelected(false);
                } else if (picked.size() >= MAX) {
                    ToastUtils.showToastNearTop(view.getContext(), "最多只能上传9张图片");
                } else {
                    picked.add(path);
                    view.findViewById(R.id.select_icon).setSelected(true);
                }
            }
        });
    }

    /**
     * Required by BaseActivity's click listener interface; this screen uses menu and grid
     * listeners instead, so it does nothing.
     */
    @Override
    public void onClick(View v) {
    }
}
