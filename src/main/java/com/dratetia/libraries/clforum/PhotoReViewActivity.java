/*
 * Lets the user page through a list of picture paths, delete the one in view, and hand back what
 * remains. The list arrives as a string-list extra and is held in photos. The pager adapter reads
 * that list live, so removing an entry and notifying the adapter is all a delete needs. finish()
 * is overridden so that every exit, including deleting the last picture, returns result 102 with
 * the current list.
 */
package com.dratetia.libraries.clforum;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dratetia.support.image.ImageLoader;
import com.dratetia.support.image.ImageRequest;

import java.util.ArrayList;

/**
 * Previews the composer's attached pictures (request 104), from the tapped one ("tag_need_photo_
 * current_index"); "删除" drops the one shown. Leaving answers 102 with the pictures kept
 * ("tag_need_photo_model_list").
 */
public class PhotoReViewActivity extends BaseActivity {

    private ArrayList<String> photos;
    private ViewPager pager;

    @Override
    protected int getLayoutId() {
        return R.layout.clforum_activity_photo_review;
    }

    @Override
    protected void initData() {
        initToolbarBack();
        photos = getIntent().getStringArrayListExtra("tag_need_photo_model_list");
        if (photos == null) {
            photos = new ArrayList<>();
        }
        pager = (ViewPager) findViewById(R.id.photo_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getItemPosition(Object object) {
                // Returning POSITION_NONE makes the pager drop and rebuild every page after
                // notifyDataSetChanged; otherwise, after a delete, pages already built would keep
                // showing the removed picture.
                return POSITION_NONE;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                String path = photos.get(position);
                ImageLoader.displayImage(container.getContext(), new ImageRequest.ImageRequestBuilder()
                        .url(path.startsWith("/") ? "file://" + path : path).into(image).build());
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(getIntent().getIntExtra("tag_need_photo_current_index", 0));
        MenuItem delete = getToolbar().getMenu().add("删除");
        delete.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        delete.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The first check keeps remove away from an empty list. The second closes the
                // screen once the last picture is gone, for example after deleting the only
                // picture of a one-item list, and that exit returns an empty list.
                if (!photos.isEmpty()) {
                    photos.remove(pager.getCurrentItem());
                    pager.getAdapter().notifyDataSetChanged();
                }
                if (photos.isEmpty()) {
                    finish();
                }
                return true;
            }
        });
    }

    @Override
    public void finish() {
        setResult(102, new Intent().putStringArrayListExtra("tag_need_photo_model_list", photos));
        super.finish();
    }

    @Override
    public void onClick(View v) {
    }
}
