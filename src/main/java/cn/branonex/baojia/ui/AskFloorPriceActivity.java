/*
 * Collects a car type, a city, a name, a phone and a verification code, posts them as a low-price
 * inquiry, then replaces the form with a result fragment. The car id and the city come from the
 * intent, with the city falling back to the current user's. With no car id, the screen waits for a
 * CarSelectedEvent from the brand picker, delivered over EventBus while the activity is registered
 * between onCreate and onDestroy. loadCar fills carPrice and seriesSpell, which resultFragment
 * later hands on. submit accepts a phone only after sendCode succeeded for it, because it reads
 * the prefs flag that sendCode sets. Subclasses swap the title, the submit tag, extra checks and
 * the result page through the protected hooks.
 */
package cn.branonex.baojia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.branonex.baojia.BaojiaConfig;
import cn.branonex.baojia.BaseActivity;
import cn.branonex.baojia.R;
import cn.branonex.baojia.api.CarPriceApi;
import cn.branonex.baojia.event.CarSelectedEvent;
import cn.branonex.baojia.model.ApiResponse;
import cn.branonex.baojia.model.DealerInfo;
import cn.branonex.baojia.model.RefParams;
import cn.branonex.baojia.model.StyleInfoResponse;
import cn.branonex.baojia.ui.compare.AskResultFragment;
import cn.branonex.baojia.utils.JsonUtils;
import cn.branonex.baojia.utils.PhoneUtils;
import cn.branonex.baojia.utils.PrefsUtils;
import cn.branonex.baojia.utils.ToastUtils;
import cn.branonex.baojia.widget.filter.CityListPopup;

import com.dratetia.support.network.ApiFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asking dealers for a car type's lowest price: the car (picked when none is given), the city, the
 * name, the phone and the code sent to it; the inquiry goes out with submitLowPrice and its result
 * page follows (AskResultFragment: loan products when buying on loan, otherwise the mortgage
 * offer). The mode is the result page's enter type (1 an inquiry).
 */
public class AskFloorPriceActivity extends BaseActivity {

    /**
     * source becomes the request's "source" option (1000 when the extra is absent), mode becomes
     * the result page's enter type, and refer and pos are written into the refparams JSON.
     */
    public static void startWithCar(Context context, String carId, int source, int mode, String refer, int pos) {
        context.startActivity(new Intent(context, AskFloorPriceActivity.class).putExtra("carId", carId).putExtra("source", source)
                .putExtra("mode", mode).putExtra("refer", refer).putExtra("pos", pos));
    }

    /** Asking for a car type's price in a city (from the garage). */
    public static void startWithCity(Context context, String carId, String cityId, String cityName, String refer, int pos) {
        // Sets no source extra, so send posts the default 1000; the mode is fixed at 1.
        context.startActivity(new Intent(context, AskFloorPriceActivity.class).putExtra("carId", carId).putExtra("cityId", cityId)
                .putExtra("cityName", cityName).putExtra("mode", 1).putExtra("refer", refer).putExtra("pos", pos));
    }

    /** Asking the dealers of a price-cut article (JSON list of DealerInfo) for a car type's price. */
    public static void startWithDealer(Context context, String carId, String cityId, String cityName, String dealers, String refer, int pos) {
        // The dealers JSON is parsed twice: onCreate lists the dealer names, and send posts their
        // vendor ids as "dealerids".
        context.startActivity(new Intent(context, AskFloorPriceActivity.class).putExtra("carId", carId).putExtra("cityId", cityId)
                .putExtra("cityName", cityName).putExtra("dealers", dealers).putExtra("mode", 1).putExtra("refer", refer).putExtra("pos", pos));
    }

    protected final CarPriceApi api = ApiFactory.create(CarPriceApi.class);
    /**
     * carPrice and seriesSpell are set only by a successful loadCar response, so they stay null
     * until one arrives.
     */
    protected String carId;
    protected String carPrice;
    protected String seriesSpell;
    protected String cityId;
    protected String cityName;
    /**
     * Protected so that subclasses' validate and resultFragment can read the form.
     */
    protected EditText nameView;
    protected EditText phoneView;
    private EditText codeView;
    private TextView carView;
    private TextView cityView;
    protected CheckBox loanView;
    private View loadingView;
    private CityListPopup cityPopup;

    /** The screen's title. */
    protected String title() {
        return "询底价";
    }

    /** What the inquiry is sent for (its refparams' submit). */
    protected String submitTag() {
        return "orderLowPrice";
    }

    /** Checks the form's own fields; false when one is refused (it says why). */
    protected boolean validate() {
        // Runs last in submit, after the shared checks have passed; the base class accepts
        // everything.
        return true;
    }

    /** The result page after the inquiry went out. */
    protected Fragment resultFragment() {
        // Defaults to 1 when the starter set no mode.
        int enterType = getIntent().getIntExtra("mode", 1);
        // The loan checkbox is read when the response arrives, not when submit was tapped. A loan
        // result also gets the city, the trimmed name and phone, and pos as a string.
        if (loanView.isChecked()) {
            return AskResultFragment.newInstanceForLoan(enterType, carId, carPrice, cityId, cityName, text(nameView), text(phoneView),
                    String.valueOf(getIntent().getIntExtra("pos", 0)), getIntent().getStringExtra("refer"));
        }
        // A result without a loan needs only the car and seriesSpell; seriesSpell is still null if
        // loadCar has not returned.
        return AskResultFragment.newInstanceForCarType(enterType, carId, seriesSpell);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bj_activity_ask_floor_price);
        setTitle(title());
        carId = getIntent().getStringExtra("carId");
        cityId = getIntent().getStringExtra("cityId");
        cityName = getIntent().getStringExtra("cityName");
        // The user's city is used only when the intent gave none. Without a user, the city stays
        // empty and submit refuses until one is picked.
        if (TextUtils.isEmpty(cityId) && BaojiaConfig.currentUser != null) {
            cityId = BaojiaConfig.currentUser.getCityId();
            cityName = BaojiaConfig.currentUser.getCityName();
        }
        carView = (TextView) findViewById(R.id.bj_ask_car);
        cityView = (TextView) findViewById(R.id.bj_ask_city);
        nameView = (EditText) findViewById(R.id.bj_ask_name);
        phoneView = (EditText) findViewById(R.id.bj_ask_phone);
        codeView = (EditText) findViewById(R.id.bj_ask_code);
        loanView = (CheckBox) findViewById(R.id.bj_ask_loan);
        loadingView = findViewById(R.id.bj_loading_view);
        cityView.setText(TextUtils.isEmpty(cityName) ? "选择城市" : cityName);
        String dealers = getIntent().getStringExtra("dealers");
        if (!TextUtils.isEmpty(dealers)) {
            StringBuilder names = new StringBuilder();
            // Names are joined with "、" before every name but the first, so dealers A and B show
            // as "A、B".
            for (DealerInfo dealer : JsonUtils.getGson().fromJson(dealers, DealerInfo[].class)) {
                names.append(names.length() == 0 ? "" : "、").append(dealer.dealerName);
            }
            TextView dealersView = (TextView) findViewById(R.id.bj_ask_dealers);
            dealersView.setText(names);
            dealersView.setVisibility(View.VISIBLE);
        }

        // Registered before any car pick can happen, so the picker's event reaches this screen;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
        if (TextUtils.isEmpty(carId)) {
            carView.setText("请选择车款");
        } else {
            loadCar();
        }
        carView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked car comes back as a CarSelectedEvent, not as an activity result.
                SelectCarBrandActivity.enter(AskFloorPriceActivity.this);
            }
        });
        cityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickCity();
            }
        });
        findViewById(R.id.bj_ask_get_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        findViewById(R.id.bj_ask_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onCarSelected(CarSelectedEvent event) {
        // A status of -1 keeps the current car. Any other status replaces carId and reloads its
        // price and series.
        if (event.status != -1) {
            carId = event.carTypeId;
            loadCar();
        }
    }

    protected static String text(TextView view) {
        // Every form read goes through this helper, so leading and trailing spaces are never
        // validated or sent.
        return view.getText().toString().trim();
    }

    private void loadCar() {
        // Fetches with the city at call time; picking another city later does not reload the car
        // or its price.
        api.getStyleInfo(carId, cityId).enqueue(new Callback<StyleInfoResponse>() {
            @Override
            public void onResponse(Call<StyleInfoResponse> call, Response<StyleInfoResponse> response) {
                StyleInfoResponse body = response.body();
                // A failed or refused load leaves the label unchanged, and onFailure is silent.
                // The finishing check keeps a late reply from touching views.
                if (isFinishingOrDestroyed() || body == null || body.getCode() != 1 || body.data == null) {
                    return;
                }
                carPrice = body.data.price;
                seriesSpell = body.data.allSpell;
                // For a car_name of "X" and a price of "12.5", the label reads "X  指导价12.5万".
                carView.setText(String.format("%s  指导价%s万", body.data.car_name, body.data.price));
            }

            @Override
            public void onFailure(Call<StyleInfoResponse> call, Throwable t) {
            }
        });
    }

    private void pickCity() {
        // The popup and its listener are created on the first tap and reused afterwards.
        if (cityPopup == null) {
            cityPopup = new CityListPopup(this);
            cityPopup.setOnCitySelectListener(new CityListPopup.CitySelectListener() {
                @Override
                public void onCitySelected(String id, String name) {
                    cityId = id;
                    cityName = name;
                    cityView.setText(name);
                }

                @Override
                public void onDistrictSelected(String id, String name) {
                    // A district is stored exactly like a city: its id and name become cityId and
                    // cityName.
                    onCitySelected(id, name);
                }

                @Override
                public void onDismissed() {
                }
            });
        }
        cityPopup.showAsDropDown(cityView, 0, 1);
    }

    private void sendCode() {
        final String phone = text(phoneView);
        if (!PhoneUtils.isPhoneNumber(phone)) {
            ToastUtils.showToast(this, "请输入正确的手机号");
            return;
        }
        api.getValidCode(phone).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                ApiResponse body = response.body();
                if (body != null && body.getCode() == 1) {
                    // The sent-mark is tied to this phone number. If the number is edited after
                    // the code was sent, submit asks for a code again until one is sent to the new
                    // number.
                    PrefsUtils.markVerifyCodeSent(AskFloorPriceActivity.this, phone);
                    ToastUtils.showToast(AskFloorPriceActivity.this, "验证码已发送");
                } else {
                    // A null body (an error status or an unparsed reply) shows the generic network
                    // message; otherwise the server's own message is shown.
                    ToastUtils.showToast(AskFloorPriceActivity.this, body == null ? "网络异常" : body.getMsg());
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                ToastUtils.showToast(AskFloorPriceActivity.this, "网络异常");
            }
        });
    }

    private void submit() {
        // Checks run in order (car, city, name, phone, code), and only the first failing one shows
        // its toast.
        String phone = text(phoneView);
        if (TextUtils.isEmpty(carId)) {
            ToastUtils.showToast(this, "请选择车款");
        } else if (TextUtils.isEmpty(cityId)) {
            ToastUtils.showToast(this, "请选择城市");
        } else if (!PhoneUtils.chineseNamePattern.matcher(text(nameView)).matches()) {
            ToastUtils.showToast(this, "请输入正确的姓名");
        } else if (!PhoneUtils.isPhoneNumber(phone)) {
            ToastUtils.showToast(this, "请输入正确的手机号");
        } else if (TextUtils.isEmpty(text(codeView)) || !PrefsUtils.isVerifyCodeSent(this, phone)) {
            ToastUtils.showToast(this, "请输入验证码");
        } else if (validate()) {
            send();
        }
    }

    private void send() {
        // All values go as one string map to submitLowPrice.
        Map<String, String> options = new HashMap<>();
        options.put("carid", carId);
        options.put("cityid", cityId);
        options.put("cityname", cityName);
        options.put("username", text(nameView));
        options.put("usertel", text(phoneView));
        options.put("code", text(codeView));
        options.put("source", String.valueOf(getIntent().getIntExtra("source", 1000)));
        options.put("from", BaojiaConfig.getServiceTag());
        String dealers = getIntent().getStringExtra("dealers");
        if (!TextUtils.isEmpty(dealers)) {
            StringBuilder ids = new StringBuilder();
            // The vendor ids are joined with commas, so ids 7 and 9 give "7,9".
            for (DealerInfo dealer : JsonUtils.getGson().fromJson(dealers, DealerInfo[].class)) {
                ids.append(ids.length() == 0 ? "" : ",").append(dealer.vendorId);
            }
            options.put("dealerids", ids.toString());
        }
        // pos, the subclass's submit tag, the time in milliseconds, the car and refer are
        // serialized together into one "refparams" JSON string.
        RefParams refParams = new RefParams();
        refParams.setPos(String.valueOf(getIntent().getIntExtra("pos", 0)));
        refParams.setSubmit(submitTag());
        refParams.setTimestamp(System.currentTimeMillis());
        refParams.setCarId(carId);
        refParams.setRefer(getIntent().getStringExtra("refer"));
        options.put("refparams", JsonUtils.getGson().toJson(refParams));
        // The loading view covers the form until either callback hides it, unless the screen has
        // already ended.
        loadingView.setVisibility(View.VISIBLE);
        api.submitLowPrice(options).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (isFinishingOrDestroyed()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                ApiResponse body = response.body();
                if (body != null && body.getCode() == 1) {
                    // On success the form is hidden and the result fragment is added over it.
                    // commitAllowingStateLoss lets the commit go through even if the reply comes
                    // after the state was saved.
                    findViewById(R.id.bj_ask_form).setVisibility(View.GONE);
                    getSupportFragmentManager().beginTransaction().add(R.id.framelayout, resultFragment()).commitAllowingStateLoss();
                } else {
                    ToastUtils.showToast(AskFloorPriceActivity.this, body == null ? "网络异常" : body.getMsg());
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                if (!isFinishingOrDestroyed()) {
                    loadingView.setVisibility(View.GONE);
                    ToastUtils.showToast(AskFloorPriceActivity.this, "网络异常");
                }
            }
        });
    }
}
