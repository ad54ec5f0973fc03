/*
 * Feeds a list of car entries into a ListView, with one row per car showing its picture, name and
 * dealer price. Rows are recycled through a holder kept in each row's tag. Pictures are loaded
 * through a Glide request manager bound to the context passed to the constructor. Callers either
 * replace the whole list with setItems or append a page with addItems.
 */
package cn.branonex.baojia.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.branonex.baojia.R;
import cn.branonex.baojia.model.CarListResponse2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.ArrayList;
import java.util.List;

public class CarPickAdapter extends BaseAdapter {

    private RequestManager imageLoader;
    private LayoutInflater inflater;
    private List<CarListResponse2.CarListItem> items = new ArrayList<>();

    public CarPickAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        imageLoader = Glide.with(context);
    }

    /**
     * Empties the list without notifying observers, so the displayed rows are refreshed on the
     * next addItems or setItems call.
     */
    public void clearItems() {
        items.clear();
    }

    public void addItems(List<CarListResponse2.CarListItem> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void setItems(List<CarListResponse2.CarListItem> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getCar(position);
    }

    public CarListResponse2.CarListItem getCar(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply row positions, so an item's id changes whenever items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CarPickHolder viewHolder;
        // A new row is inflated and its views are looked up once; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.bj_row_pick_car_result, null);
            viewHolder = new CarPickHolder();
            viewHolder.carImage = (ImageView) convertView.findViewById(R.id.car_img);
            viewHolder.carName = (TextView) convertView.findViewById(R.id.car_name);
            viewHolder.priceRegion = (TextView) convertView.findViewById(R.id.price_region);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CarPickHolder) convertView.getTag();
        }

        CarListResponse2.CarListItem car = items.get(position);
        // Each bind starts a new load into the row's image view, which replaces whatever picture
        // the recycled row showed before.
        imageLoader.load(car.getPicture()).into(viewHolder.carImage);
        viewHolder.carName.setText(car.getName());
        viewHolder.priceRegion.setText(car.getDealerPrice());
        return convertView;
    }

    public static class CarPickHolder {
        public ImageView carImage;
        public TextView carName;
        public TextView priceRegion;
    }
}
