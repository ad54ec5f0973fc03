/*
 * Shows car trims in a ListView, grouped under brand headers. setItems drops each entry whose
 * dealer price is empty or the not-yet-on-sale marker, copies the rest into the adapter's own list
 * and asks the list to redraw; getView then reads that list by position. A row's child views are
 * looked up once and kept in a CarTypeHolder stored as the row's tag, so recycled rows reuse them
 * and each bind must reset every field it changes.
 */
package cn.branonex.baojia.ui.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.branonex.baojia.R;
import cn.branonex.baojia.model.CarItem;
import cn.branonex.baojia.model.ImageSize;
import cn.branonex.baojia.utils.ImageUrlUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 车款的Adapter
 */
public class CarTypeAdapter extends BaseAdapter {

    private Context context;
    /**
     * The adapter's own backing list; setItems replaces its contents rather than the reference.
     */
    private List<CarItem> models = new ArrayList<CarItem>();
    private LayoutInflater inflater;

    @Override
    public Object getItem(int position) {
        return getModel(position);
    }

    public CarTypeAdapter(Context context, boolean b) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setItems(List<CarItem> models) {
        // Filtering runs on the caller's list before copying, so the removed entries also vanish
        // from the list that was passed in, and that list must support removal.
        removeUnpriced(models);
        this.models.clear();
        this.models.addAll(models);
        notifyDataSetChanged();
    }

    private void removeUnpriced(List<CarItem> models) {
        Iterator<CarItem> it = models.iterator();
        while (it.hasNext()) {
            CarItem model = it.next();
            // A null or empty price and the exact string "未上市" both remove the item; any other
            // text, even non-numeric, is kept and shown as the price.
            if (TextUtils.isEmpty(model.getDealerPrice()) || "未上市".equals(model.getDealerPrice()))
                it.remove();
        }
    }

    public void clear() {
        // Empties the list without calling notifyDataSetChanged.
        models.clear();
    }

    @Override
    public int getCount() {
        return models.size();
    }

    public CarItem getModel(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so the same id can name a different car after setItems.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CarTypeHolder holder;
        View newView;
        // The first use of a row inflates the layout and caches its child views in a holder; a
        // recycled convertView brings its holder back through getTag.
        if (convertView == null) {
            newView = inflater.inflate(R.layout.bj_row_cartype, null);
            holder = new CarTypeHolder();

            holder.rowView = newView.findViewById(R.id.row);
            holder.brandHeader = (TextView) newView.findViewById(R.id.header);
            holder.carImage = (ImageView) newView.findViewById(R.id.car_img);
            holder.carNameView = (TextView) newView.findViewById(R.id.car_name);
            holder.priceView = (TextView) newView.findViewById(R.id.car_price);
            holder.indicatorView = (ImageView) newView.findViewById(R.id.imageview_indicator);
            newView.setTag(holder);
        } else {
            newView = convertView;
            holder = (CarTypeHolder) newView.getTag();
        }

        // A brand header appears on the first row, on rows with no brand name, and wherever the
        // brand differs from the row above; for brands A, A, B it shows at positions 0 and 2. The
        // position check comes first, so position - 1 is never read at 0.
        CarItem model = models.get(position);
        //品牌Title
        if (position == 0 || model.getBrandName() == null || !model.getBrandName().equals(models.get(position - 1).getBrandName())) {
            holder.brandHeader.setVisibility(View.VISIBLE);
            holder.brandHeader.setText(model.getBrandName());
        } else {
            // Hiding is needed because a recycled row may still show the header from an earlier
            // position.
            holder.brandHeader.setVisibility(View.GONE);
        }

        holder.carNameView.setText(model.getAliasName());
        holder.carNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        holder.priceView.setText(model.getDealerPrice());
        holder.priceView.setVisibility(View.VISIBLE);
        holder.priceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);


        //车款图片
        String url = model.getPicture();
        // A "{0}" placeholder in the picture address is replaced with "3", so "car_{0}.jpg" loads
        // as "car_3.jpg"; addresses without it, or null, go to Glide unchanged.
        if (model.getPicture() != null && model.getPicture().contains("{0}")) {
            url = model.getPicture().replace("{0}", "3");
        }
        Glide.with(context).load(url).placeholder(new ColorDrawable(0xffe9e9e9)).into(holder.carImage);

        //用户标记
        String imgurl = model.getTagurl();
        // With no tag address the indicator is hidden; a ".png" address is loaded as is, and any
        // other is first passed through ImageUrlUtils with a 100 by 100 size.
        if (TextUtils.isEmpty(imgurl)) {
            holder.indicatorView.setVisibility(View.GONE);
        } else {
            if (!imgurl.endsWith(".png")) {
                imgurl = ImageUrlUtils.appendSuffixByDimensions(new ImageSize(100, 100), imgurl, 0);
            }
            holder.indicatorView.setVisibility(View.VISIBLE);
            Glide.with(context).load(imgurl).placeholder(new ColorDrawable(0xffe9e9e9)).into(holder.indicatorView);
        }

        return newView;
    }

    public static class CarTypeHolder {
        View rowView;
        TextView brandHeader;
        TextView carNameView;
        TextView priceView;
        ImageView carImage;
        ImageView indicatorView;
    }
}
