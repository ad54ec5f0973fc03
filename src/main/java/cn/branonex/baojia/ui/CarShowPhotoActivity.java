/*
 * Shows a category's pictures full screen in a ViewPager fed by the list handed over from
 * CarPictureDetailActivity, starting at the tapped position. It rebuilds paging state from the
 * extras: the page reached, a page size worked out as list size over pages, and a count never
 * below the list size. Each selected page updates the index text. Selecting the last loaded
 * picture while the count is higher fetches the next page with the same query and appends it to
 * the list behind the pager.
 */
package cn.branonex.baojia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.branonex.baojia.BaseActivity;
import cn.branonex.baojia.R;
import cn.branonex.baojia.api.CarPriceApi;
import cn.branonex.baojia.model.CarPicModel;
import cn.branonex.baojia.model.CategoryImageList;

import com.bumptech.glide.Glide;
import com.dratetia.support.network.ApiFactory;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import uk.co.senab.photoview.PhotoView;

/**
 * A category's pictures full screen, from the one tapped, with its place among the category's
 * count. The pictures given are the first pages of the category (of the car type and colour
 * chosen); on reaching the last of them the next page is fetched, of the same size. The bottom
 * button asks for the price of the car type that the pictures were opened for.
 */
public class CarShowPhotoActivity extends BaseActivity {

    private final CarPriceApi api = ApiFactory.create(CarPriceApi.class);
    /**
     * Pages fetched here are appended to this list, which the adapter reads directly.
     */
    private ArrayList<CarPicModel> photos;
    /**
     * The total shown in the index text, and the bound that paging stops at.
     */
    private int count;
    private int page;
    private int pageSize;
    /**
     * Keeps one request in flight when the last picture is selected more than once.
     */
    private boolean loading;
    private ViewPager pager;
    private TextView indexView;

    public static void start(Context context, ArrayList<CarPicModel> photos, int position, String carId, String count, int page,
                             String colorId, String categoryId, String serialId, String askPriceCarId) {
        context.startActivity(new Intent(context, CarShowPhotoActivity.class).putExtra("photos", photos).putExtra("position", position)
                .putExtra("carId", carId).putExtra("count", count).putExtra("page", page).putExtra("colorId", colorId)
                .putExtra("categoryId", categoryId).putExtra("serialId", serialId).putExtra("askPriceCarId", askPriceCarId));
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bj_activity_car_show_photo);
        Intent intent = getIntent();
        photos = (ArrayList<CarPicModel>) intent.getSerializableExtra("photos");
        // At least 1, so the page-size division below never divides by zero.
        page = Math.max(1, intent.getIntExtra("page", 1));
        // 40 photos over page 2 gives 20, the grid's page size. 36 photos over 2 pages gives 18,
        // and an empty list gives 1.
        pageSize = Math.max(1, photos.size() / page);
        // Missing or bad count text gives 0, so the list size is used instead, which also stops
        // paging.
        count = Math.max(photos.size(), CarPictureDetailActivity.parseCount(intent.getStringExtra("count")));
        indexView = (TextView) findViewById(R.id.bj_show_photo_index);
        pager = (ViewPager) findViewById(R.id.bj_show_photo_pager);
        pager.setAdapter(new PhotoAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        int position = intent.getIntExtra("position", 0);
        // The direct showIndex call covers position 0, where the pager reports no page change.
        pager.setCurrentItem(position, false);
        showIndex(position);
        CarPictureDetailActivity.bindAskPrice(findViewById(R.id.bj_show_photo_ask_price), intent.getStringExtra("askPriceCarId"));
    }

    private void showIndex(int position) {
        // The index is 1-based: position 4 of 36 shows "5/36".
        indexView.setText(String.format("%d/%d", position + 1, count));
        // Fetches only from the last loaded picture and only while the count exceeds what is held.
        if (position == photos.size() - 1 && photos.size() < count) {
            loadPage();
        }
    }

    private void loadPage() {
        if (loading) {
            return;
        }
        loading = true;
        Intent intent = getIntent();
        api.getCategoryImageList(intent.getStringExtra("serialId"), intent.getStringExtra("carId"), intent.getStringExtra("colorId"),
                intent.getStringExtra("categoryId"), String.valueOf(page + 1), pageSize).enqueue(new Callback<CategoryImageList>() {
            @Override
            public void onResponse(Call<CategoryImageList> call, Response<CategoryImageList> response) {
                // Cleared on every answer, so selecting the last picture again retries after an
                // empty or failed fetch, since page has not advanced.
                loading = false;
                CategoryImageList body = response.body();
                if (!isFinishingOrDestroyed() && body != null && body.getCode() == 1 && body.getData() != null && !body.getData().isEmpty()) {
                    page++;
                    photos.addAll(body.getData());
                    // getCount grows with the list, so the new pictures become swipeable after
                    // this notify.
                    pager.getAdapter().notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<CategoryImageList> call, Throwable t) {
                loading = false;
            }
        });
    }

    private class PhotoAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its PhotoView itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView photo = new PhotoView(container.getContext());
            // PhotoView adds pinch zoom. The grid cells load the same low-size picture.
            Glide.with(CarShowPhotoActivity.this).load(photos.get(position).getLowSizePic()).into(photo);
            container.addView(photo, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photo;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view the pager no longer keeps.
            container.removeView((View) object);
        }
    }
}
