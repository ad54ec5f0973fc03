package com.dratetia.libraries.clforum;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.dratetia.libraries.clforum.util.ToastUtils;
import com.dratetia.support.image.ImageLoader;
import com.dratetia.support.image.ImageRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * The album picker of the composer (request 103): the device's pictures in a grid, up to 9
 * checked (those already attached start checked); "完成" returns the checked paths under
 * "tag_imgs_normal_list".
 */
public class MutilPhotoSelectActivity extends BaseActivity {

    private static final int MAX = 9;

    private final List<String> photos = new ArrayList<>();
    private ArrayList<String> selected;

    public static void startForResult(Activity activity, ArrayList<String> selected, int requestCode) {
        activity.startActivityForResult(intent(activity, selected), requestCode);
    }

    public static void startForResult(Fragment fragment, ArrayList<String> selected, int requestCode) {
        fragment.startActivityForResult(intent(fragment.getActivity(), selected), requestCode);
    }

    private static Intent intent(Activity activity, ArrayList<String> selected) {
        return new Intent(activity, MutilPhotoSelectActivity.class).putStringArrayListExtra("tag_imgs_normal_list", selected);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.clforum_activity_photo_select;
    }

    @Override
    protected void initData() {
        initToolbarBack();
        selected = getIntent().getStringArrayListExtra("tag_imgs_normal_list");
        if (selected == null) {
            selected = new ArrayList<>();
        }
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                photos.add(cursor.getString(0));
            }
            cursor.close();
        }
        final MenuItem done = getToolbar().getMenu().add("完成");
        done.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        done.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                setResult(RESULT_OK, new Intent().putStringArrayListExtra("tag_imgs_normal_list", selected));
                finish();
                return true;
            }
        });
        ((GridView) findViewById(R.id.photo_grid)).setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public Object getItem(int position) {
                return photos.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final String path = photos.get(position);
                FrameLayout cell = new FrameLayout(parent.getContext());
                ImageView image = new ImageView(parent.getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.getWidth() / 3));
                ImageLoader.displayImage(parent.getContext(), new ImageRequest.ImageRequestBuilder().url("file://" + path).into(image).build());
                final CheckBox check = new CheckBox(parent.getContext());
                check.setChecked(selected.contains(path));
                check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!check.isChecked()) {
                            selected.remove(path);
                        } else if (selected.size() >= MAX) {
                            check.setChecked(false);
                            ToastUtils.showToastNearTop(v.getContext(), "最多只能上传9张图片");
                        } else {
                            selected.add(path);
                        }
                    }
                });
                cell.addView(check);
                return cell;
            }
        });
    }

    @Override
    public void onClick(View v) {
    }
}
