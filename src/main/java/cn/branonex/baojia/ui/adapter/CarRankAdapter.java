/*
 * Feeds a ListView of car rows from a private list that setCars refills and then announces with
 * notifyDataSetChanged. getView inflates a row once, caches its four child views in a
 * CarRankViewHolder stored as the row's tag, and on reuse only rebinds the image, name and dealer
 * price. When the rank flag is set at construction, each row also shows a 1-based rank whose badge
 * colour depends on its position, and the first three positions each get their own colour.
 */
package cn.branonex.baojia.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.branonex.baojia.R;
import cn.branonex.baojia.model.CarItem;

import com.dratetia.support.image.ImageLoader;
import com.dratetia.support.image.ImageRequest;

import java.util.ArrayList;
import java.util.List;

public class CarRankAdapter extends BaseAdapter {

    /**
     * Owned by the adapter; setCars copies the entries in, so later changes to the caller's list
     * do not reach the rows.
     */
    private List<CarItem> cars = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Fixed at construction and never changed afterwards, so switching rank display needs a new
     * adapter.
     */
    private boolean showRank = false;

    @Override
    public Object getItem(int position) {
        return getCar(position);
    }

    /** 参数 showRank 表示是否显示排名，默认不显示 **/
    public CarRankAdapter(Context context, boolean showRank) {
        this.context = context;
        this.showRank = showRank;
        this.inflater = LayoutInflater.from(context);
    }
    
    public CarRankAdapter(Context context) {
        this(context, false);
    }

    /**
     * Unlike setCars this does not notify observers, so an attached list keeps its old count until
     * the next notify.
     */
    public void clearCars() {
        this.cars.clear();
    }

    public void setCars(List<CarItem> cars) {
        this.cars.clear();
        // Clearing before addAll replaces the whole contents rather than appending, and addAll
        // throws on a null argument.
        this.cars.addAll(cars);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cars.size();
    }

    public CarItem getCar(int index) {
        return cars.get(index);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so after a setCars call the same id can refer to a
        // different car.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        CarRankViewHolder holder;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // child lookups are cached in the tag; recycled rows skip the findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.bj_row_pick_car_result, null);
            holder = new CarRankViewHolder();
            holder.rankText = (TextView) convertView.findViewById(R.id.rank);
            holder.carImage = (ImageView)convertView.findViewById(R.id.car_img);
            holder.carName = (TextView)convertView.findViewById(R.id.car_name);
            holder.priceRegion = (TextView)convertView.findViewById(R.id.price_region);
            convertView.setTag(holder);
        } else {
            holder = (CarRankViewHolder)convertView.getTag();
        }

        CarItem car = cars.get(position);

        // The rank text is position + 1, so the top row reads 1. Positions 0, 1 and 2 each get
        // their own badge colour, and every later position shares the grey one. When the flag is
        // off, the rank view is not touched here.
        if(showRank) {
            holder.rankText.setVisibility(View.VISIBLE);
            holder.rankText.setText(String.valueOf(position+1));

            if(position == 0) {
                holder.rankText.setBackgroundDrawable(createRankDrawable(0xFFFF1832));
            }else if(position == 1) {
                holder.rankText.setBackgroundDrawable(createRankDrawable(0xFFFF8235));
            }else if(position == 2) {
                holder.rankText.setBackgroundDrawable(createRankDrawable(0xFF6AD67F));
            }else {
                holder.rankText.setBackgroundDrawable(createRankDrawable(0xFF9A9A9A));
            }
        }
        
        // Every "{0}" in the picture URL is replaced with "3" before loading; a null URL, or one
        // without the placeholder, is passed on unchanged.
        String userPicture = car.getPicture();
        if (car.getPicture() != null) {
            if (car.getPicture().contains("{0}")) {
                userPicture = car.getPicture().replace("{0}", "3");
            }
        }

        ImageLoader.displayImage(context, new ImageRequest.ImageRequestBuilder()
                .url(userPicture)
                .into(holder.carImage)
                .build());

        holder.carName.setText(car.getAliasName());
        holder.priceRegion.setText(car.getDealerPrice());

        return convertView;
    }
    
    /**
     * Each call loads the shape from resources and recolours its own mutated copy. A cast to GradientDrawable
     * fails if the resource is a different drawable type.
     */
    private Drawable createRankDrawable(int color) {
        GradientDrawable d = (GradientDrawable)context.getResources().getDrawable(R.drawable.bj_shape_hot_car_rank).mutate();
        if(d != null) {
            d.setColor(color);
        }
        return d;
    }

    /**
     * Child views of one row, kept as the row's tag so that a recycled row is rebound without
     * repeating the lookups.
     */
    public static class CarRankViewHolder {
        public TextView rankText;
        public ImageView carImage;
        public TextView carName;
        public TextView priceRegion;
    }
}
