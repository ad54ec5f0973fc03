/*
 * Lists the car types of one series for the user to pick. The series and mode come in the intent,
 * and the list is fetched with the current user's city. A tap posts the chosen car as a
 * CarSelectedEvent on the default EventBus and closes the screen. The names shown and the cars
 * behind them are filled in the same loop, so a row's position is its car's index. An answer with
 * no car types is posted as status -1 and closes the screen at once, so a listener must handle
 * that case as well as a real choice.
 */
package cn.branonex.baojia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.branonex.baojia.BaseActivity;
import cn.branonex.baojia.BaojiaConfig;
import cn.branonex.baojia.R;
import cn.branonex.baojia.api.CarPriceApi;
import cn.branonex.baojia.event.CarSelectedEvent;
import cn.branonex.baojia.model.CarSerial;
import cn.branonex.baojia.model.CarSeriesResponse;
import cn.branonex.baojia.model.CompareCar;

import com.dratetia.libraries.clui.tips.PageAlertView;
import com.dratetia.support.network.ApiFactory;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Picking a car type of a series: the choice goes out as a CarSelectedEvent; a series without car
 * types goes out as status -1. The mode is the list's "all" ("1": car types no longer on sale too).
 */
public class SelectCarTypeActivity extends BaseActivity {

    public static void enter(Context context, CarSerial series, String mode) {
        context.startActivity(new Intent(context, SelectCarTypeActivity.class).putExtra("series", series).putExtra("mode", mode));
    }

    /**
     * Runs parallel to the adapter's rows: the car at index i is the one shown in row i.
     */
    private final List<CompareCar> cars = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bj_activity_select_car_type);
        setTitle("选择车款");
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.bj_car_type_list);
        list.setAdapter(adapter);
        final PageAlertView alertView = (PageAlertView) findViewById(R.id.bj_alert);
        // The series must be in the intent, because its serial id is read straight away for the
        // request.
        final CarSerial series = (CarSerial) getIntent().getSerializableExtra("series");
        // Without a signed-in user, the request goes with an empty city.
        String cityId = BaojiaConfig.currentUser == null ? "" : BaojiaConfig.currentUser.getCityId();

        ApiFactory.create(CarPriceApi.class).getInfoAndModelList(series.getSerialID(), cityId, getIntent().getStringExtra("mode"))
                .enqueue(new Callback<CarSeriesResponse>() {
                    @Override
                    public void onResponse(Call<CarSeriesResponse> call, Response<CarSeriesResponse> response) {
                        CarSeriesResponse body = response.body();
                        // Nothing is shown or posted once the screen is going away.
                        if (isFinishingOrDestroyed()) {
                            return;
                        }
                        // A code other than 1 shows the network error and keeps the screen open
                        // for the user to leave.
                        if (body == null || body.getCode() != 1) {
                            alertView.show("网络异常", R.drawable.bj_icon_network_error);
                            return;
                        }
                        // A series with no car types gives nothing to choose from, so the listener
                        // is told with status -1 instead of being left waiting on an empty list.
                        if (body.getData() == null || body.getData().getList() == null || body.getData().getList().isEmpty()) {
                            CarSelectedEvent event = new CarSelectedEvent();
                            event.status = -1;
                            EventBus.getDefault().post(event);
                            finish();
                            return;
                        }
                        for (CompareCar car : body.getData().getList()) {
                            // The series' alias name and picture are copied into every car, so the
                            // event for a tap carries them without another lookup.
                            car.setSeriesName(body.getData().getAliasName());
                            car.setSeriesLogo(body.getData().getPicture());
                            cars.add(car);
                            adapter.add(car.getCar_name());
                        }
                    }

                    @Override
                    public void onFailure(Call<CarSeriesResponse> call, Throwable t) {
                        if (!isFinishingOrDestroyed()) {
                            alertView.show("网络异常", R.drawable.bj_icon_network_error);
                        }
                    }
                });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row exists only for a car already added, so the position always finds its car.
                CompareCar car = cars.get(position);
                CarSelectedEvent event = new CarSelectedEvent();
                event.carId = car.getCar_id();
                event.carTypeId = car.getCar_id();
                event.carName = car.getCar_name();
                event.seriesName = car.getSeriesName();
                event.seriesLogo = car.getSeriesLogo();
                EventBus.getDefault().post(event);
                finish();
            }
        });
    }
}
