/*
 * Shows one picture category in a three-column grid, loading pages of 20 through
 * getCategoryImageList with the serial, car, colour and category ids from the launch intent.
 * onCreate requests page 1. Each scroll that reaches the last cell asks for the next page while
 * fewer photos are loaded than the count. The loading flag keeps a single request in flight. An
 * empty or unsuccessful answer ends paging by lowering the count to what is loaded. Tapping a cell
 * hands the loaded list, page number and count to CarShowPhotoActivity, which pages on with the
 * same query.
 */
package cn.branonex.baojia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.branonex.baojia.BaseActivity;
import cn.branonex.baojia.R;
import cn.branonex.baojia.api.CarPriceApi;
import cn.branonex.baojia.model.CarPicModel;
import cn.branonex.baojia.model.CategoryImageList;

import com.bumptech.glide.Glide;
import com.dratetia.libraries.clui.tips.PageAlertView;
import com.dratetia.support.network.ApiFactory;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The pictures of one category of a series (of the chosen car type and colour, if any) in a grid,
 * a page at a time as it scrolls; a picture opens full screen, and the bottom button asks for the
 * price of the car type that the pictures were opened for.
 */
public class CarPictureDetailActivity extends BaseActivity {

    /**
     * Number of pictures asked for per request.
     */
    static final int PAGE_SIZE = 20;

    /**
     * Grows in page order; the adapter, the scroll check and the photo viewer all read this one
     * list.
     */
    private final ArrayList<CarPicModel> photos = new ArrayList<>();
    private final CarPriceApi api = ApiFactory.create(CarPriceApi.class);
    /**
     * Pages loaded so far. Each request asks for page + 1, so the first request is for page 1.
     */
    private int page;
    /**
     * True while a request is in flight, which drops repeated scroll triggers. It is cleared in
     * both callbacks unless the activity is closing.
     */
    private boolean loading;
    /**
     * The total the grid may reach. It starts from the intent's count and drops to photos.size()
     * once the server returns nothing more, which stops further scroll loads.
     */
    private int count;
    private RecyclerView grid;
    private PageAlertView alertView;
    private View loadingView;

    public static void start(Context context, String serialId, String serialName, String carId, String askPriceCarId,
                             String categoryId, String categoryName, String colorId, String count) {
        context.startActivity(new Intent(context, CarPictureDetailActivity.class).putExtra("serialId", serialId)
                .putExtra("serialName", serialName).putExtra("carId", carId).putExtra("askPriceCarId", askPriceCarId)
                .putExtra("categoryId", categoryId).putExtra("categoryName", categoryName).putExtra("colorId", colorId)
                .putExtra("count", count));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bj_activity_car_picture_detail);
        final Intent intent = getIntent();
        // The title shows the count text as given, e.g. "Category(36)".
        setTitle(String.format("%s(%s)", intent.getStringExtra("categoryName"), intent.getStringExtra("count")));
        // Missing or non-numeric count text gives 0, and then scrolling never asks for more than
        // the first page.
        count = parseCount(intent.getStringExtra("count"));
        alertView = (PageAlertView) findViewById(R.id.bj_alert);
        loadingView = findViewById(R.id.bj_loading_view);
        grid = (RecyclerView) findViewById(R.id.bj_car_picture_grid);
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        grid.setLayoutManager(layoutManager);
        grid.setAdapter(new PictureAdapter());
        grid.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Loads when the last visible cell is the last loaded one. For example, with 20
                // loaded and a count of 36, reaching position 19 asks for page 2; once 36 are
                // loaded, it stops.
                if (layoutManager.findLastVisibleItemPosition() >= photos.size() - 1 && photos.size() < count) {
                    loadPage();
                }
            }
        });
        // The same binder is used by CarShowPhotoActivity, so both screens' buttons act alike.
        bindAskPrice(findViewById(R.id.bj_car_picture_ask_price), intent.getStringExtra("askPriceCarId"));
        loadPage();
    }

    /** The bottom button asks for the price of the car type the pictures were opened for (hidden without one). */
    static void bindAskPrice(View askPrice, final String askPriceCarId) {
        // Hidden for a null or empty id; the click listener is set either way.
        askPrice.setVisibility(TextUtils.isEmpty(askPriceCarId) ? View.GONE : View.VISIBLE);
        askPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AskFloorPriceActivity.startWithCar(v.getContext(), askPriceCarId, 1000, 1, "carImage", 0);
            }
        });
    }

    /**
     * Null or non-numeric text gives 0, because Integer.parseInt throws NumberFormatException for
     * both.
     */
    static int parseCount(String count) {
        try {
            return Integer.parseInt(count);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void loadPage() {
        if (loading) {
            return;
        }
        loading = true;
        // The full-page loading view shows only while the grid is empty; later pages load without
        // it.
        loadingView.setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
        Intent intent = getIntent();
        api.getCategoryImageList(intent.getStringExtra("serialId"), intent.getStringExtra("carId"), intent.getStringExtra("colorId"),
                intent.getStringExtra("categoryId"), String.valueOf(page + 1), PAGE_SIZE).enqueue(new Callback<CategoryImageList>() {
            @Override
            public void onResponse(Call<CategoryImageList> call, Response<CategoryImageList> response) {
                // Once the activity is finishing or destroyed, nothing is touched, including the
                // loading flag.
                if (isFinishingOrDestroyed()) {
                    return;
                }
                loading = false;
                loadingView.setVisibility(View.GONE);
                CategoryImageList body = response.body();
                if (body != null && body.getCode() == 1 && body.getData() != null && !body.getData().isEmpty()) {
                    // Page advances only on a non-empty success, so the same page is asked for
                    // again after an error answer.
                    page++;
                    photos.addAll(body.getData());
                    grid.getAdapter().notifyDataSetChanged();
                    alertView.hideAlert();
                } else {
                    // nothing more to load
                    count = photos.size();
                    // The empty-state alert appears only when no page ever loaded; a later empty
                    // page only ends paging.
                    if (photos.isEmpty()) {
                        alertView.showAlert("没有相关图片", R.drawable.bj_alert_history);
                    }
                }
            }

            @Override
            public void onFailure(Call<CategoryImageList> call, Throwable t) {
                if (isFinishingOrDestroyed()) {
                    return;
                }
                loading = false;
                loadingView.setVisibility(View.GONE);
                // A failure after photos exist leaves the grid and count as they are, so scrolling
                // to the end again retries.
                if (photos.isEmpty()) {
                    alertView.showAlert("网络异常", R.drawable.bj_icon_network_error);
                }
            }
        });
    }

    private class PictureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView image = new ImageView(parent.getContext());
            // Cells are square, a third of the parent's width. Before the parent is measured its
            // width is 0, and 240 px is used instead.
            int size = parent.getWidth() / 3;
            image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size > 0 ? size : 240));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A 1 px padding leaves a thin gap between cells.
            image.setPadding(1, 1, 1, 1);
            return new RecyclerView.ViewHolder(image) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            Glide.with(CarPictureDetailActivity.this).load(photos.get(position).getLowSizePic()).placeholder(R.color.bj_gray_white)
                    .into((ImageView) holder.itemView);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = getIntent();
                    // Passes the live list and the pages loaded so far, so the viewer can work out
                    // the page size and ask for the next page. The count goes as text.
                    CarShowPhotoActivity.start(v.getContext(), photos, position, intent.getStringExtra("carId"),
                            String.valueOf(count), page, intent.getStringExtra("colorId"), intent.getStringExtra("categoryId"),
                            intent.getStringExtra("serialId"), intent.getStringExtra("askPriceCarId"));
                }
            });
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }
    }
}
