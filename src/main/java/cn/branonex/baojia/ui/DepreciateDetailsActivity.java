/*
 * Loads one price cut with getPriceDetails, using the serial, car and news ids of the launch
 * intent, and shows a loading view until the answer comes. A successful answer fills a list header
 * with the article's fields and hands its car list to DepreciateCarAdapter. An empty answer or a
 * failure shows the alert view with a message instead.
 */
package cn.branonex.baojia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.branonex.baojia.BaseActivity;
import cn.branonex.baojia.R;
import cn.branonex.baojia.api.CarPriceApi;
import cn.branonex.baojia.model.PriceDetailResponse;
import cn.branonex.baojia.ui.adapter.DepreciateCarAdapter;

import com.dratetia.libraries.clui.tips.PageAlertView;
import com.dratetia.support.network.ApiFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One price cut: the dealer's article (offer, dealer, address, text) and the car types in it, each
 * with its ask-price button.
 */
public class DepreciateDetailsActivity extends BaseActivity {

    public static void start(Context context, String serialId, String carId, String newsId, String cityId, String cityName, int pos) {
        context.startActivity(new Intent(context, DepreciateDetailsActivity.class).putExtra("serialId", serialId).putExtra("carId", carId)
                .putExtra("newsId", newsId).putExtra("cityId", cityId).putExtra("cityName", cityName).putExtra("pos", pos));
    }

    /**
     * Header views are looked up inside this view by text().
     */
    private View header;
    private DepreciateCarAdapter adapter;
    private PageAlertView alertView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bj_activity_depreciate_details);
        setTitle("降价详情");
        ListView list = (ListView) findViewById(R.id.car_listView);
        header = getLayoutInflater().inflate(R.layout.bj_header_depreciate_details, list, false);
        // Null data and false for isSelectable keep the header from reacting to list clicks.
        list.addHeaderView(header, null, false);
        // Created empty and bound before the request, so the list shows only the header until data
        // arrives.
        adapter = new DepreciateCarAdapter(this);
        list.setAdapter(adapter);
        alertView = (PageAlertView) findViewById(R.id.bj_alert);
        // Final so the callbacks can hide it.
        final View loading = findViewById(R.id.bj_loading_view);
        loading.setVisibility(View.VISIBLE);
        Intent args = getIntent();
        ApiFactory.create(CarPriceApi.class).getPriceDetails(args.getStringExtra("serialId"), args.getStringExtra("carId"), args.getStringExtra("newsId"))
                .enqueue(new Callback<PriceDetailResponse>() {
                    @Override
                    public void onResponse(Call<PriceDetailResponse> call, Response<PriceDetailResponse> response) {
                        // No views are touched once the activity is finishing or destroyed.
                        if (isFinishingOrDestroyed()) {
                            return;
                        }
                        loading.setVisibility(View.GONE);
                        PriceDetailResponse body = response.body();
                        // Anything other than code 1 with data is shown as no price-cut info.
                        if (body == null || body.getCode() != 1 || body.data == null) {
                            alertView.show("没有相关降价信息", R.drawable.bj_alert_history);
                            return;
                        }
                        show(body.data);
                    }

                    @Override
                    public void onFailure(Call<PriceDetailResponse> call, Throwable t) {
                        if (!isFinishingOrDestroyed()) {
                            loading.setVisibility(View.GONE);
                            alertView.show("网络异常", R.drawable.bj_icon_network_error);
                        }
                    }
                });
    }

    private void show(PriceDetailResponse.Detail detail) {
        text(R.id.title, detail.title);
        text(R.id.time, detail.publishTime);
        text(R.id.dealer_name, detail.dealerName);
        text(R.id.dealer_address, detail.dealerAddress);
        text(R.id.dealer_tel, detail.dealerTel);
        text(R.id.content, detail.content);
        // Without a car list, the header is still filled and the list stays empty.
        if (detail.list != null) {
            // A null mode reaches the adapter as "0"; gift is passed as given.
            adapter.setData(detail.list, detail.mode == null ? "0" : detail.mode, detail.gift);
        }
    }

    /**
     * Ids are looked up in the inflated header rather than the activity, since these views live
     * there.
     */
    private void text(int id, String value) {
        ((TextView) header.findViewById(id)).setText(value);
    }
}
