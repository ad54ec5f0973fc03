/*
 * Builds the album list from the media store once in onCreate, then opens FeedbackPhotoViewSelect
 * for the tapped album with its paths and the limit. The selection in progress lives in the shared
 * PathRegistry.paths list, which is reset here to the caller's paths before any album opens. An OK
 * result from the viewer is passed back to the caller unchanged and this screen finishes; a cancel
 * keeps the album list open.
 */
package com.dratetia.module.feedback;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dratetia.libraries.clui.tips.PageAlertView;
import com.dratetia.module.feedback.photo.FeedbackGroupAdapter;
import com.dratetia.module.feedback.util.PathRegistry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相簿：按文件夹列出手机中的图片，在选中的相簿里挑选图片（FeedbackPhotoViewSelect），
 * 挑好的路径以 "tag_imgs_normal_list" 返回
 */
public class FeedbackMutilPhotoSelectActivity extends BaseFeedbackActivity {

    private static final int REQUEST_PHOTOS = 1;

    private FeedbackGroupAdapter adapter;
    private int limitSize;

    /**
     * @param selectedPaths 已选中的图片，可为 null
     * @param limitSize     最多可选的张数
     */
    public static void startForResult(Activity activity, ArrayList<String> selectedPaths, int requestCode, int limitSize) {
        Intent intent = new Intent(activity, FeedbackMutilPhotoSelectActivity.class);
        intent.putStringArrayListExtra("selected_paths", selectedPaths);
        intent.putExtra("mutil_photo_limit_size", limitSize);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.clfb_activity_photo_groups;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.clfb_album));
        // Defaults to 9 when the caller passed no limit.
        limitSize = getIntent().getIntExtra("mutil_photo_limit_size", 9);

        // 每次挑选从传入的图片开始，之前挑过的不再算在内
        PathRegistry.paths.clear();
        // A null list, when the caller passed no paths, leaves the registry empty.
        ArrayList<String> selected = getIntent().getStringArrayListExtra("selected_paths");
        if (selected != null) {
            PathRegistry.paths.addAll(selected);
        }

        ListView listView = (ListView) findViewById(R.id.fb_photo_groups_lv);
        adapter = new FeedbackGroupAdapter(this);
        List<Pair<String, List<String>>> groups = loadGroups();
        adapter.addGroups(groups);
        listView.setAdapter(adapter);
        // The list is empty when the media store has no images or the query returned no cursor.
        if (groups.isEmpty()) {
            ((PageAlertView) findViewById(R.id.alert_view)).showNoData(getString(R.string.clfb_no_photos), R.drawable.clfb_alert_no_content);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                @SuppressWarnings("unchecked")
                Pair<String, List<String>> group = (Pair<String, List<String>>) adapter.getItem(position);
                Intent intent = new Intent(FeedbackMutilPhotoSelectActivity.this, FeedbackPhotoViewSelect.class);
                // Copied because the extra needs an ArrayList while the group holds a List.
                intent.putStringArrayListExtra("tag_list_url", new ArrayList<>(group.second));
                intent.putExtra("mutil_photo_limit_size", limitSize);
                startActivityForResult(intent, REQUEST_PHOTOS);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PHOTOS && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    /**
     * 媒体库中的图片，按所在文件夹分组，新的在前
     */
    private List<Pair<String, List<String>>> loadGroups() {
        // LinkedHashMap keeps folders in the order they are first seen, and the rows come newest
        // first. So folders are ordered by their newest image and the paths inside each folder
        // stay newest first: rows a in X, b in Y, c in X give X [a, c] and then Y [b].
        Map<String, List<String>> groups = new LinkedHashMap<>();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // A null cursor yields an empty list instead of an error.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column 1 is the folder name and column 0 the file path, in the order of the
                // projection; rows with a null folder name still group together under a null key.
                List<String> paths = groups.get(cursor.getString(1));
                if (paths == null) {
                    paths = new ArrayList<>();
                    groups.put(cursor.getString(1), paths);
                }
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        List<Pair<String, List<String>>> result = new ArrayList<>();
        for (Map.Entry<String, List<String>> group : groups.entrySet()) {
            result.add(new Pair<>(group.getKey(), group.getValue()));
        }
        return result;
    }
}
