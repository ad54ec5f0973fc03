/*
 * Runs a two-level picker in a single list. showBrands fills it with the brands, with "准车主" first
 * when asked, and a tap on a brand swaps in that brand's series. rows mirrors the adapter's labels
 * index for index, so a tapped position maps back to its CarModel. The brand field records which
 * level is shown, and back returns from the series to the brands before leaving. The list is drawn
 * at once, empty except for the optional entry, and again when common/cartype answers.
 */
package cn.branonex.chelunheadline.ui.user;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.branonex.chelunheadline.R;
import cn.branonex.chelunheadline.api.CommunityApi;
import cn.branonex.chelunheadline.base.BaseActivity;
import cn.branonex.chelunheadline.model.main.CarModel;
import cn.branonex.chelunheadline.model.main.CarTypeListModel;
import cn.branonex.chelunheadline.utils.ToastUtils;

import com.dratetia.support.network.ApiFactory;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The car type picker that the profile and the browser open: the brands of common/cartype, then the
 * series of the one tapped. The profile's call ("extra_type" true) also offers "准车主" (id "0"). A
 * series picked is answered by the local "receiver_tag_car_model" broadcast ("tag_car_model").
 */
public class CarTypeListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Kept in the same order as the adapter's strings; onItemClick relies on the two staying
     * aligned, and show keeps them aligned by rebuilding both.
     */
    private final List<CarModel> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private List<CarTypeListModel.Brand> brands = new ArrayList<>();
    /** The brand whose series are shown; null while the brands are. */
    private CarTypeListModel.Brand brand;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_picker_list;
    }

    @Override
    protected void initViews() {
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.picker_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        // Draws the list before the request, so the "准车主" entry can be picked even if the request
        // fails.
        showBrands();
        ApiFactory.create(CommunityApi.class).getCarTypes(0).enqueue(new Callback<CarTypeListModel>() {
            @Override
            public void onResponse(Call<CarTypeListModel> call, Response<CarTypeListModel> response) {
                CarTypeListModel types = response.body();
                if (types == null) {
                    ToastUtils.showToast(CarTypeListActivity.this, "网络错误，请重试");
                    return;
                }
                if (types.getCode() == 1) {
                    // Replaces the empty starting list; showBrands then also resets the screen to
                    // the brand level.
                    brands = types.getData();
                    showBrands();
                } else {
                    ToastUtils.showToast(CarTypeListActivity.this, types.getMsg());
                }
            }

            @Override
            public void onFailure(Call<CarTypeListModel> call, Throwable t) {
                ToastUtils.showToast(CarTypeListActivity.this, "网络错误，请重试");
            }
        });
    }

    private void showBrands() {
        brand = null;
        getToolbar().setTitle("选择车型");
        List<CarModel> items = new ArrayList<>();
        // Only a caller that sets this extra gets the row. It is a plain CarModel, not a Brand, so
        // a tap on it is sent as the pick.
        if (getIntent().getBooleanExtra("extra_type", false)) {
            items.add(new CarModel("0", "准车主"));
        }
        items.addAll(brands);
        show(items);
    }

    private void show(List<? extends CarModel> items) {
        rows.clear();
        rows.addAll(items);
        adapter.clear();
        for (CarModel row : rows) {
            adapter.add(row.getCategory_name());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CarModel row = rows.get(position);
        // A Brand tapped while brands are shown opens its series; anything else, whether the "准车主"
        // row or a series, is the final pick.
        if (brand == null && row instanceof CarTypeListModel.Brand) {
            brand = (CarTypeListModel.Brand) row;
            getToolbar().setTitle(brand.getCategory_name());
            show(brand.getList());
        } else {
            // The CarModel travels as a Serializable extra, and the screen finishes right after,
            // so the opener must already be listening for this broadcast.
            localBroadcastManager.sendBroadcast(new Intent("receiver_tag_car_model").putExtra("tag_car_model", row));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // While series are shown, back redraws the brands instead of closing.
        if (brand != null) {
            showBrands();
        } else {
            super.onBackPressed();
        }
    }
}
