/*
 * Runs a two-level city picker over CityListAdapter. The provinces from common/area are shown
 * first. A tap on an entry with sub-entries shows them and remembers that entry in province. An
 * entry without sub-entries is the pick: it is answered by broadcast and the screen finishes.
 * provinces keeps the top list so back can restore it.
 */
package cn.branonex.chelunheadline.ui.user;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.branonex.chelunheadline.R;
import cn.branonex.chelunheadline.api.CommunityApi;
import cn.branonex.chelunheadline.base.BaseActivity;
import cn.branonex.chelunheadline.model.CityInfo;
import cn.branonex.chelunheadline.model.dratetia.AreaListModel;
import cn.branonex.chelunheadline.ui.user.city.CityListAdapter;
import cn.branonex.chelunheadline.utils.ToastUtils;

import com.dratetia.support.network.ApiFactory;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The city picker that the profile opens: the provinces of common/area, then the cities of the one
 * tapped. A city picked is answered by the local "action_update_city" broadcast ("tag_city_id", and
 * "tag_address": the province and city names).
 */
public class CityListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private CityListAdapter adapter;
    private List<AreaListModel.Area> provinces;
    /** The province whose cities are shown; null while the provinces are. */
    private CityInfo province;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_picker_list;
    }

    @Override
    protected void initViews() {
        getToolbar().setTitle("选择地区");
        adapter = new CityListAdapter(this);
        ListView list = (ListView) findViewById(R.id.picker_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        ApiFactory.create(CommunityApi.class).getAreaList().enqueue(new Callback<AreaListModel>() {
            @Override
            public void onResponse(Call<AreaListModel> call, Response<AreaListModel> response) {
                AreaListModel areas = response.body();
                if (areas == null) {
                    ToastUtils.showToast(CityListActivity.this, "网络错误，请重试");
                } else if (areas.getCode() == 1) {
                    provinces = areas.getData();
                    // Kept as well as shown, so that back can restore the top level.
                    adapter.setData(provinces);
                } else {
                    ToastUtils.showToast(CityListActivity.this, areas.getMsg());
                }
            }

            @Override
            public void onFailure(Call<AreaListModel> call, Throwable t) {
                ToastUtils.showToast(CityListActivity.this, "网络错误，请重试");
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CityInfo city = adapter.getItem(position);
        // The level is judged by the data, not by province: a province with no cities is itself
        // the pick, and its address is then just its own name.
        if (city.subList() != null && city.subList().size() > 0) {
            province = city;
            getToolbar().setTitle(city.cityName());
            adapter.setData(city.subList());
        } else {
            // With a province, the address is its name, a space, then the city's name, as "广东 广州";
            // at the top level it is only the entry's own name.
            String address = province == null ? city.cityName() : province.cityName() + " " + city.cityName();
            localBroadcastManager.sendBroadcast(new Intent("action_update_city")
                    .putExtra("tag_city_id", city.cityId()).putExtra("tag_address", address));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (province != null) {
            // Clearing province first means the next back press closes the screen.
            province = null;
            getToolbar().setTitle("选择地区");
            adapter.setData(provinces);
        } else {
            super.onBackPressed();
        }
    }
}
