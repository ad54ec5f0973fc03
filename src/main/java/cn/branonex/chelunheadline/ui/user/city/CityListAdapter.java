/*
 * Binds CityInfo entries to list rows through a base adapter, which is given the annotated
 * CityViewHolder class to build holders from. Each bound row shows the city name. It shows an
 * arrow only when the entry has a non-empty sub list, and it shows the city bar only on the first
 * row.
 */
package cn.branonex.chelunheadline.ui.user.city;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.branonex.chelunheadline.R;
import cn.branonex.chelunheadline.model.CityInfo;
import cn.branonex.common.adapter.ViewHolderAdapter;
import cn.branonex.common.annotation.FieldConfig;
import cn.branonex.common.annotation.Layout;

public class CityListAdapter extends ViewHolderAdapter<CityInfo, CityListAdapter.CityViewHolder> {

    public CityListAdapter(Context context) {
        this(context, CityViewHolder.class);
    }

    public CityListAdapter(Context context, Class<CityViewHolder> viewHolderType) {
        super(context, viewHolderType);
    }

    @Override
    public void bindView(int position, View convertView, ViewGroup parent, CityInfo data, CityViewHolder holder) {
        holder.cityName.setText(data.cityName());
        // A null sub list counts as empty, so the arrow is hidden in both cases.
        if (data.subList() == null || data.subList().size() == 0) {
            holder.arrow.setVisibility(View.GONE);
        } else {
            holder.arrow.setVisibility(View.VISIBLE);
        }
        // Both branches set visibility, so a holder bound earlier at position 0 does not keep the
        // bar when it is bound again at another position.
        if (position == 0) {
            holder.cityBar.setVisibility(View.VISIBLE);
        } else {
            holder.cityBar.setVisibility(View.GONE);
        }
    }

    @Layout(R.layout.activity_city_list_item)
    public static class CityViewHolder {

        @FieldConfig(R.id.city_name)
        public TextView cityName;

        @FieldConfig(R.id.arrow)
        public ImageView arrow;

        @FieldConfig(R.id.city_bar)
        public TextView cityBar;

    }
}
