/*
 * Lists collected cars in a ListView, each row showing an image, series and car names, an optional
 * city and a price-watch status. setItems copies the given models into the adapter's own list and
 * triggers a redraw; getView binds one model per row through a CollectionHolder kept as the row's
 * tag.
 */
package cn.branonex.baojia.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.branonex.baojia.R;
import cn.branonex.baojia.model.CollectedCarModel;
import com.dratetia.support.image.ImageLoader;
import com.dratetia.support.image.ImageRequest;

import java.util.ArrayList;
import java.util.List;

public class CollectionAdapter extends BaseAdapter {

    private Context context;
    private List<CollectedCarModel> items = new ArrayList<CollectedCarModel>();
    private LayoutInflater inflater;

    @Override
    public Object getItem(int position) {
        return getModel(position);
    }

    public CollectionAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void clear() {
        items.clear();
    }

    /**
     * Returns the live backing list, so changes made through it reach the rows without notifying
     * the view.
     */
    public List<CollectedCarModel> getItems() {
        return items;
    }

    public void setItems(List<CollectedCarModel> models) {
        this.items.clear();
        this.items.addAll(models);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1.
     */
    public CollectedCarModel getModel(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CollectionHolder holder;
        View newView;
        // A row is inflated once and its child views cached in the holder; recycled rows get the
        // holder back from the tag.
        if (convertView == null) {
            newView = inflater.inflate(R.layout.bj_row_collection, null);
            holder = new CollectionHolder();

            holder.carImage = (ImageView) newView.findViewById(R.id.car_img);
            holder.serialNameView = (TextView) newView.findViewById(R.id.serial_name);
            holder.cityNameView = (TextView) newView.findViewById(R.id.city_name);
            holder.carNameView = (TextView) newView.findViewById(R.id.car_name);
            holder.statusView = (TextView) newView.findViewById(R.id.baojia_type);
            holder.progressBar = (ProgressBar) newView.findViewById(R.id.baojia_progressBar);

            newView.setTag(holder);
        } else {
            newView = convertView;
            holder = (CollectionHolder) newView.getTag();
        }

        CollectedCarModel item = items.get(position);

        // The image is requested with the current item's address on every bind, recycled rows
        // included.
        ImageLoader.displayImage(context,
                new ImageRequest.ImageRequestBuilder()
                        .url(item.getCarImage())
                        .into(holder.carImage)
                        .build());

        holder.serialNameView.setText(item.getSerialName());
        holder.carNameView.setText(item.getCarName());
        // A city "X" is shown as "(X)"; a null or empty city sets empty text so a recycled row
        // does not keep the previous city.
        if (!TextUtils.isEmpty(item.getCityName())) {
            holder.cityNameView.setText("(" + item.getCityName() + ")");
        } else {
            holder.cityNameView.setText("");
        }
        //降价类型
        if (item.getMatchStatus() == 2) {
            // Match status 2 shows the price-drop text in red and hides the progress bar.
            holder.statusView.setText("降价啦");
            holder.statusView.setTextColor(0xfff12e2e);
            holder.progressBar.setVisibility(View.GONE);
        } else {
            // Status 1 shows the no-new-quote text in grey; any other value, such as 0 or a
            // negative number, counts as still matching and shows the progress bar. Each branch
            // sets text, colour and bar visibility, so nothing carries over from a recycled row.
            if (item.getMatchStatus() == 1) {
                holder.statusView.setText("暂无新报价");
                holder.progressBar.setVisibility(View.GONE);
                holder.statusView.setTextColor(0xff888888);
            } else {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.statusView.setText("正在匹配最新报价");
                holder.statusView.setTextColor(0xff888888);
            }
        }
        return newView;
    }

    public static class CollectionHolder {
        public ImageView carImage;
        public TextView serialNameView;
        public TextView cityNameView;
        public TextView carNameView;
        public TextView statusView;
        public ProgressBar progressBar;
    }
}
