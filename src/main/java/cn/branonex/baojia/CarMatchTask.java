/*
 * Runnable that brings the car collection store in line with the server and re-checks dealer
 * prices. run() first sends the local deletion queue as "cityID-carID" ids and, on success, purges
 * those cars' local data. syncFromServer then pulls the server list: it stores each car not held
 * locally together with its dealers, or wipes local data when the list is empty. checkCarPrices
 * then marks statuses, refetches dealers for cars whose interval has elapsed and compares prices.
 * The network calls block, so run() belongs on a background thread, while listener callbacks are
 * posted to the main looper.
 */
package cn.branonex.baojia;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.branonex.baojia.api.CarPriceApi;
import cn.branonex.baojia.api.YicheDealerApi;
import cn.branonex.baojia.db.CarCollectionStore;
import cn.branonex.baojia.model.CollectList;
import cn.branonex.baojia.model.CollectedCarModel;
import cn.branonex.baojia.model.Dealer;
import cn.branonex.baojia.model.DealerInfoList;
import cn.branonex.baojia.model.DealerPrice;
import cn.branonex.baojia.model.ApiResponse;
import cn.branonex.baojia.service.CollectionListener;

import com.dratetia.support.network.ApiFactory;
import com.dratetia.support.common.utils.NetworkUtils;
import com.umeng.onlineconfig.OnlineConfigAgent;

import retrofit2.Call;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * desc   : 收藏
 */

public class CarMatchTask implements Runnable {

    private Context context;
    /**
     * carApi fetches dealer lists for a car and city; baojiaApi handles the collection list and
     * deletion requests.
     */
    YicheDealerApi carApi;
    CarPriceApi baojiaApi ;
    private CarCollectionStore store;
    /**
     * Milliseconds that must pass after a car's last match before its dealers are fetched again;
     * set anew on each run from online config.
     */
    private long matchInterval;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private List<CollectionListener> listeners = new ArrayList<>();
    /**
     * When true, checkCarPrices treats every car as due whatever matchInterval says; it stays set
     * until setForceMatch is called again.
     */
    private boolean forceMatch;
    /**
     * Reset to false for each car before its dealers are compared, then set by any new or repriced
     * dealer of that car.
     */
    private boolean priceChanged;

    public void setForceMatch(boolean forceMatch) {
        this.forceMatch = forceMatch;
    }

    public void addListener(CollectionListener listener) {
        listeners.add(listener);
    }
    public void removeListener(CollectionListener listener) {
        listeners.remove(listener);
    }

    public CarMatchTask(Context context, CarCollectionStore store) {
        carApi = ApiFactory.create(YicheDealerApi.class);
        baojiaApi = ApiFactory.create(CarPriceApi.class);
        this.context = context;
        this.store = store;
    }

    @Override
    public void run() {
        // With no network, nothing happens at all: no deletion, no sync, no status change and no
        // callback.
        if (NetworkUtils.isNetworkAvailable(context)) {

            // The config value is in seconds, so "3600" becomes 3,600,000 ms; when it is absent,
            // the default 10*60*60*1000 is 36,000,000 ms, ten hours.
            String interval = OnlineConfigAgent.getInstance().getConfigParams(context, "baojia_match_interval");
            if (!TextUtils.isEmpty(interval)) {
                //转换为毫秒为单位
                matchInterval = Long.parseLong(interval) * 1000;
            } else {
                matchInterval = 10 * 60 * 60 * 1000;
            }
            //获取本地车辆
            List<CollectedCarModel> list = store.getSyncQueue();
            Call<ApiResponse> call;
            ApiResponse resultModel = null;
            if (list != null && list.size() > 0) {
                List<String> ids = new ArrayList<>();

                // Each queued car becomes "cityID-carID", e.g. city 21 and car 1005 give
                // "21-1005", sent under keys ids[0], ids[1] and so on in queue order.
                for (int i = 0; i < list.size(); i++) {
                    ids.add(list.get(i).getCityID() + "-" + list.get(i).getCarID());
                }
                Map<String, String> params = new HashMap<>();

                if (ids.size() > 0) {
                    for (int i = 0; i < ids.size(); i++) {
                        params.put("ids[" + i + "]", ids.get(i));
                    }
                }
                //请求接口
                call = baojiaApi.deleteCollect(params);
                // A failed request leaves resultModel null, so the queue is kept and sent again on
                // a later run.
                try {
                    resultModel = call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                //更新本地数据库内容
                if (resultModel != null && resultModel.getCode() == 1) {
                    // Only response code 1 purges each car's queue entry, dealer prices and
                    // dealers, and resets its match status.
                    for (int i = 0; i < list.size(); i++) {

                        store.removeFromSyncQueue(list.get(i));
                        store.removeDealerPrices(list.get(i));
                        store.removeDealers(list.get(i));
                        store.resetMatchStatus(list.get(i));

                    }
                }

            }
            // The server sync runs whether or not the deletion succeeded.
            syncFromServer();
        }
    }

    /**
     * Fetches the server list. With code 1 and data, it adds the cars missing locally and then
     * checks prices; with code 1 and no data, it clears all local tables. A failed call or any
     * other code changes nothing.
     */
    private void syncFromServer() {
        Call<CollectList> carCallService = baojiaApi.getCollectList();
        CollectList resutCarResultModel = null;
        try {
            resutCarResultModel = carCallService.execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (resutCarResultModel != null && resutCarResultModel.getCode() == 1) {
            boolean match = false;
            List<CollectedCarModel> servicedata = resutCarResultModel.getData();
            if (servicedata != null && servicedata.size() > 0) {

                List<CollectedCarModel> list = store.getCars();
                if (list != null && list.size() > 0) {

                    for (int i = 0; i < servicedata.size(); i++) {

                        match = false;

                        for (int j = 0; j < list.size(); j++) {
                            // A server car counts as present locally only when both carID and
                            // cityID match, so the same car in two cities is kept as two entries.
                            if (servicedata.get(i).getCarID().equals(list.get(j).getCarID())
                                    && servicedata.get(i).getCityID().equals(list.get(j).getCityID())) {

                                //本地已存在
                                match = true;
                                break;
                            }
                        }

                        if (!match) {
                            String key = "YOUR_DEALER_API_KEY";
                            // Dealers for a new car are fetched with arguments 1 and 1000 and
                            // stored; a failed fetch still saves the car, just without dealers.
                            Call<DealerInfoList> responseModelCall = carApi.getDealerInfoList(key, servicedata.get(i).getCarID(), servicedata.get(i).getCityID(), 1, 1000);
                            DealerInfoList model = null;
                            try {
                                model = responseModelCall.execute().body();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (model != null) {
                                List<Dealer> dealerList = model.getList();
                                if (dealerList != null && dealerList.size() > 0) {
                                    for (int j = 0; j < dealerList.size(); j++) {
                                        store.saveDealer(dealerList.get(j));

                                    }
                                }
                            }
                            // Because the match time is stamped now, checkCarPrices, which runs
                            // next, skips this car unless forceMatch is set or matchInterval is
                            // tiny.
                            servicedata.get(i).setMatchTime(System.currentTimeMillis());
                            store.saveCar(servicedata.get(i));

                        }
                    }

                } else {
                    // With no local cars, every server car is new, so each goes through the same
                    // dealer fetch and save.
                    for (int i = 0; i < servicedata.size(); i++) {
                        String key = "YOUR_DEALER_API_KEY";
                        Call<DealerInfoList> responseModelCall = carApi.getDealerInfoList(key, servicedata.get(i).getCarID(), servicedata.get(i).getCityID(), 1, 1000);
                        DealerInfoList model = null;
                        try {
                            model = responseModelCall.execute().body();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (model != null) {
                            List<Dealer> dealerList = model.getList();
                            if (dealerList != null && dealerList.size() > 0) {
                                for (int j = 0; j < dealerList.size(); j++) {
                                    store.saveDealer(dealerList.get(j));

                                }
                            }

                        }
                        servicedata.get(i).setMatchTime(System.currentTimeMillis());
                        store.saveCar(servicedata.get(i));

                    }
                }
                // Reached only when the server list was non-empty.
                checkCarPrices();


            } else {	//接口删除了全部，本地也要删除
                store.clearCars();
                store.clearDealerPrices();
                store.clearPriceHistory();
                store.clearDealers();
                store.clearSyncQueue();
                // Listeners get onStatusChanged on the main thread after the wipe; checkCarPrices
                // does not run in this case.
                if (this.listeners.size() > 0) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (int j = 0; j < listeners.size(); j++) {
                                listeners.get(j).onStatusChanged();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Makes two passes over local cars. The first pass sets statuses without network access: a due
     * car (forceMatch, or matchInterval elapsed since matchTime) gets 0, and a car that is not due
     * but still at 0 gets 2 if local dealer prices exist, else 1; listeners then hear
     * onStatusChanged. The second pass refetches dealers for due cars and settles each one to 1 or
     * 2. onMatchFinished is posted at the end.
     */
    private void checkCarPrices() {
        //检测车型价格
        List<CollectedCarModel> list = store.getCars();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                final CollectedCarModel model = list.get(i);
                // Example: with the default ten-hour interval, a car matched eleven hours ago is
                // due and one matched two hours ago is not.
                if (forceMatch || System.currentTimeMillis() - model.getMatchTime() >= matchInterval) {
                    store.updateMatchStatus(list.get(i), 0);
                } else {

                    //未到匹配间隔且未处理的,直接读取本地的数据
                    if (model.getMatchStatus() == 0) {
                        List<DealerPrice> dealers = store.getDealerPrices(model.getCarID(), model.getCityID());
                        if (dealers != null && dealers.size() > 0) {
                            store.updateMatchStatus(model, 2);
                        } else {
                            store.updateMatchStatus(model, 1);
                        }
                    }

                }
            }

            // Posted before the dealer fetches below, so listeners see the first-pass statuses
            // first.
            if (this.listeners.size() > 0) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).onStatusChanged();
                        }
                    }
                });
            }

            for (int i = 0; i < list.size(); i++) {
                final CollectedCarModel model = list.get(i);
                // The due test is evaluated again here with the current time.
                if (forceMatch || System.currentTimeMillis() - model.getMatchTime() >= matchInterval) {
                    final String key = "YOUR_DEALER_API_KEY";
                    Call<DealerInfoList> responseModelCall = carApi.getDealerInfoList(key, list.get(i).getCarID(), list.get(i).getCityID(), 1, 1000);
                    DealerInfoList carResultModel = null;
                    try {
                        carResultModel = responseModelCall.execute().body();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (carResultModel != null) {
                        List<Dealer> dealerList = carResultModel.getList();

                        //检查经销商的结果进行后续操作
                        if (dealerList != null && dealerList.size() > 0) {
                            // The stored dealers for this car are the baseline the fetched list is
                            // compared against.
                            List<Dealer> dealers = store.getDealers(model);
                            if (dealers != null && dealers.size() != 0) {

                                priceChanged = false;
                                for (int h = 0; h < dealerList.size(); h++) {

                                    // count grows only for a stored dealer with the same id and an
                                    // unchanged price. A changed price saves the fetched dealer,
                                    // with the stored price as lastMatchPrice, and breaks before
                                    // count is incremented.
                                    int count = 0;
                                    for (int k = 0; k < dealers.size(); k++) {
                                        //列表内存在dealerID
                                        if (dealerList.get(h).getDealerID() == dealers.get(k).getDealerID()) {
                                            //比较报价
                                            try {
                                                // TextUtils.equals treats two nulls as equal; an
                                                // exception anywhere in this block is swallowed and
                                                // the pair is still counted.
                                                if (!TextUtils.equals(dealerList.get(h).getCarVendorPrice(), dealers.get(k).getCarVendorPrice())) {
                                                    //有经销商的价格变了

                                                    dealerList.get(h).setLastMatchPrice(String.valueOf(dealers.get(k).getCarVendorPrice()));
                                                    store.saveDealer(dealerList.get(h));
                                                    store.saveDealerPrice(dealerList.get(h));

                                                    priceChanged = true;
                                                    break;
                                                }
                                            } catch (Exception e) {
                                            }
                                            count++;

                                        }

                                    }
                                    //本地找不到这个dealer
                                    if (count == 0) {
                                        // Reached when no stored dealer with this id matched at an
                                        // unchanged price, which includes dealers new to this car;
                                        // the dealer and its price are saved and the car is
                                        // flagged changed.
                                        store.saveDealer(dealerList.get(h));
                                        store.saveDealerPrice(dealerList.get(h));
                                        priceChanged = true;
                                    }

                                }

                                // the runnable runs later: it takes this car's value, not the field's
                                final boolean changed = priceChanged;
                                if (this.listeners.size() > 0) {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            for (int j = 0; j < listeners.size(); j++) {
                                                listeners.get(j).onCarMatched(model, changed);
                                            }
                                        }
                                    });
                                }

                                // Status 2 when any dealer was new or repriced, 1 when every
                                // fetched dealer matched a stored one.
                                store.updateMatchStatus(model, priceChanged ? 2 : 1);

                            } else {
                                //原本为空，本地更新之后取到有经销商
                                //先删除本地的经销商
                                store.removeDealers(model);

                                // With no stored baseline, every fetched dealer is saved and
                                // listeners are told the car changed.
                                for (int j = 0; j < dealerList.size(); j++) {
                                    store.saveDealerPrice(dealerList.get(j));
                                    store.saveDealer(dealerList.get(j));

                                }
                                if (this.listeners.size() > 0) {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            for (int j = 0; j < listeners.size(); j++) {
                                                listeners.get(j).onCarMatched(model, true);
                                            }
                                        }
                                    });
                                }
                                store.updateMatchStatus(model, 2);

                            }

                        } else {
                            //接口获取不到经销商
                            store.updateMatchStatus(model, 1);
                        }
                        // The match time advances on any response body, even one with no dealers,
                        // so the car waits a full interval again; a failed fetch leaves it due.
                        model.setMatchTime(System.currentTimeMillis());
                        store.updateCar(model);

                    } else {
                        //查询的时候，接口不通
                        List<DealerPrice> dealers = store.getDealerPrices(model.getCarID(), model.getCityID());
                        // Same fallback as the first pass: existing local dealer prices give 2,
                        // none give 1.
                        if (dealers != null && dealers.size() > 0) {
                            store.updateMatchStatus(model, 2);
                        } else {
                            store.updateMatchStatus(model, 1);
                        }
                    }
                }


            }

            // Posted once all due cars are processed, and only when there was at least one local
            // car.
            if (this.listeners.size() > 0) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).onMatchFinished();
                        }
                    }
                });
            }

        }
    }
}
