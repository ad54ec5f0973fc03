/*
 * Fills a RecyclerView with one row per picture category: a category cell with its name and count
 * next to up to six square thumbnails, each a third of the screen width minus a small margin.
 * setData stores the categories together with the serial, car, ask-price car and colour ids; the
 * click listeners read those fields when tapped, not when bound, so a later setData changes what
 * already-bound rows send. Tapping the category cell opens CarPictureDetailActivity and logs an
 * event, and tapping a thumbnail opens CarShowPhotoActivity at that picture's index.
 */
package cn.branonex.baojia.ui.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.branonex.baojia.R;
import cn.branonex.baojia.model.CarPicModel;
import cn.branonex.baojia.model.CarPictureResponse;
import cn.branonex.baojia.analytics.EventLogger;
import cn.branonex.baojia.ui.CarPictureDetailActivity;
import cn.branonex.baojia.ui.CarShowPhotoActivity;
import com.dratetia.support.image.ImageLoader;
import com.dratetia.support.image.ImageRequest;
import com.dratetia.support.utils.display.DensityUtils;
import com.dratetia.support.common.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class IntroducePicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<CarPictureResponse.PicCategory> groups = new ArrayList<>();
    private String serialId;
    private String serialName;
    private String carId;
    private String askPriceCarId;
    private String colorId;

    public IntroducePicAdapter(Context context) {
        this.context = context;
    }

    /**
     * Holds the category cell, the name and count views and six fixed picture and container pairs;
     * bindThumbnails maps picture indexes 0 to 5 onto these pairs in order.
     */
    private static class IntroducePicHolder extends RecyclerView.ViewHolder {

        ImageView picture1;
        ImageView picture2;
        ImageView picture3;
        ImageView picture4;
        ImageView picture5;
        ImageView picture6;
        TextView categoryName;
        TextView categoryCount;

        View pictureLayout1;
        View pictureLayout2;
        View pictureLayout3;
        View pictureLayout4;
        View pictureLayout5;
        View pictureLayout6;

        private View categoryLayout;

        IntroducePicHolder(View itemView) {
            super(itemView);

            picture1 = (ImageView) itemView.findViewById(R.id.bj_carinfo_piccate1);
            picture2 = (ImageView) itemView.findViewById(R.id.bj_carinfo_piccate2);
            picture3 = (ImageView) itemView.findViewById(R.id.bj_carinfo_piccate3);
            picture4 = (ImageView) itemView.findViewById(R.id.bj_carinfo_piccate4);
            picture5 = (ImageView) itemView.findViewById(R.id.bj_carinfo_piccate5);
            picture6 = (ImageView) itemView.findViewById(R.id.bj_carinfo_piccate6);
            categoryName = (TextView) itemView.findViewById(R.id.bj_carinfo_piccate_name);
            categoryCount = (TextView) itemView.findViewById(R.id.bj_carinfo_piccate_count);

            categoryLayout = itemView.findViewById(R.id.bj_carinfo_piccate_layout);

            pictureLayout1 = itemView.findViewById(R.id.bj_carinfo_introduction_img1_layout);
            pictureLayout2 = itemView.findViewById(R.id.bj_carinfo_introduction_img2_layout);
            pictureLayout3 = itemView.findViewById(R.id.bj_carinfo_introduction_img3_layout);
            pictureLayout4 = itemView.findViewById(R.id.bj_carinfo_introduction_img4_layout);
            pictureLayout5 = itemView.findViewById(R.id.bj_carinfo_introduction_img5_layout);
            pictureLayout6 = itemView.findViewById(R.id.bj_carinfo_introduction_img6_layout);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed without attaching, so the row root gets RecyclerView layout
        // parameters while the RecyclerView adds the view itself.
        return new IntroducePicHolder(LayoutInflater.from(context)
                .inflate(R.layout.bj_carinfo_introduce_pic_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof IntroducePicHolder) {
            IntroducePicHolder holder1 = (IntroducePicHolder) holder;
            int count = getItemCount();
            if (count == 0) {
                return;
            }

            final CarPictureResponse.PicCategory category = groups.get(position);
            holder1.categoryName.setText(category.getName());
            // The count is shown with "张 >" after it, so 12 reads "12张 >".
            holder1.categoryCount.setText(String.format("%s张 >", category.getCount()));

            // Integer division into three equal squares: on a 1080 px wide screen where 6 dp is 18
            // px, each cell is (1080 - 18) / 3 = 354 px.
            int size = (ScreenUtils.getScreenWidth(context) - DensityUtils.dp2px(6.0F)) / 3;

            // Sizes go to the category cell, each picture and each container on every bind;
            // setViewSize needs each of these views to already have layout parameters.
            setViewSize(holder1.categoryLayout, size, size);
            setViewSize(holder1.picture1, size, size);
            setViewSize(holder1.picture2, size, size);
            setViewSize(holder1.picture3, size, size);
            setViewSize(holder1.picture4, size, size);
            setViewSize(holder1.picture5, size, size);
            setViewSize(holder1.picture6, size, size);

            setViewSize(holder1.pictureLayout1, size, size);
            setViewSize(holder1.pictureLayout2, size, size);
            setViewSize(holder1.pictureLayout3, size, size);
            setViewSize(holder1.pictureLayout4, size, size);
            setViewSize(holder1.pictureLayout5, size, size);
            setViewSize(holder1.pictureLayout6, size, size);

            // Each bind replaces every cell's image and listener, so a recycled row keeps nothing
            // from the category it showed before.
            bindThumbnails(category, holder1);
            // Tapping the category cell opens the full category detail.
            holder1.categoryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CarPictureDetailActivity.start(context, serialId, serialName, carId,
                            askPriceCarId, category.getId(), category.getName(), colorId, category.getCount());
                    // The event value is the category name.
                    EventLogger.logEventWithValue(context, "604_photo", category.getName());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    /**
     * Changes the existing parameters in place and sets them back, so the view is laid out again
     * at the new size.
     */
    private void setViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * 构造数据
     *
     * @param data     渲染的数据
     * @param serialId
     * @param serialName
     * @param carId
     * @param askPriceCarId
     * @param colorId
     */
    public void setData(List<CarPictureResponse.PicCategory> data, String serialId,
                        String serialName, String carId, String askPriceCarId, String colorId) {
        groups.clear();
        groups.addAll(data);
        this.serialId = serialId;
        this.serialName = serialName;
        this.carId = carId;
        // When carId is non-empty it is also the ask-price car, so askPriceCarId only keeps the
        // passed id when no car id is given.
        this.askPriceCarId = TextUtils.isEmpty(carId) ? askPriceCarId : carId;
        this.colorId = colorId;

        notifyDataSetChanged();
    }


    /**
     * The listener captures the full category list and the picture's index in it, so the viewer
     * can open at that picture; the ids come from the adapter's fields at tap time.
     */
    private void setPhotoClick(View view, final int position, final ArrayList<CarPicModel> photos, final String count, final String categoryId) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CarShowPhotoActivity.start(v.getContext(), photos, position, carId, count, 1,
                        colorId, categoryId, serialId, askPriceCarId);
            }
        });
    }

    private void bindThumbnails(CarPictureResponse.PicCategory category, IntroducePicHolder holder) {
        ColorDrawable placeHolder = new ColorDrawable(0xffe9e9e9);
        // The category's list must be non-null and an ArrayList, since its size is read here and
        // it is cast for setPhotoClick.
        List<CarPicModel> picList = category.getList();

        int count = picList.size();
        for (int i = 0; i < 6; i++) {
            // Index i takes the i-th picture's low-size address while the category has that many
            // pictures, else null; with four pictures, cells 0 to 3 load and cells 4 and 5 stay
            // empty.
            String url = i < count ? picList.get(i).getLowSizePic() : null;
            ImageView pic;
            View layout;
            // Picks the i-th picture and container pair; index 5 falls through to the last branch.
            if (i == 0) {
                pic = holder.picture1;
                layout = holder.pictureLayout1;
            } else if (i == 1) {
                pic = holder.picture2;
                layout = holder.pictureLayout2;
            } else if (i == 2) {
                pic = holder.picture3;
                layout = holder.pictureLayout3;
            } else if (i == 3) {
                pic = holder.picture4;
                layout = holder.pictureLayout4;
            } else if (i == 4) {
                pic = holder.picture5;
                layout = holder.pictureLayout5;
            } else {
                pic = holder.picture6;
                layout = holder.pictureLayout6;
            }

            // A null or empty address, even one from a real picture, leaves the cell with the
            // placeholder and no click action.
            if (!TextUtils.isEmpty(url)) {
                ImageLoader.displayImage(context, new ImageRequest.ImageRequestBuilder()
                                .url(url)
                                .into(pic)
                                .placeholder(new ColorDrawable(0xffe9e9e9))
                                .build()
                );
                // The index passed is the cell's position in the category list, which the
                // thumbnail order matches one to one.
                setPhotoClick(layout, i, (ArrayList<CarPicModel>) picList, category.getCount(), category.getId());
            } else {
                pic.setImageDrawable(placeHolder);
                // The listener that setPhotoClick put on the layout is cleared as well.
                layout.setOnClickListener(null);
            }
        }
    }

}
