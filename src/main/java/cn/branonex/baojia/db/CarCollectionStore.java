/*
 * Keeps four SQLite tables in one database. Each row stores a model as Gson JSON next to its key
 * columns: reads decode only the JSON, and the key columns serve only for matching and uniqueness.
 * Cars and the sync queue are unique per car and city, and dealers per car, city and dealer id.
 * Dealer prices have no key, so each save adds a row. Callers pass CollectedCarModel objects whose
 * car and city ids pick the rows. Removing a car's rows from one table leaves its rows in the
 * others.
 */
package cn.branonex.baojia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.branonex.baojia.model.CollectedCarModel;
import cn.branonex.baojia.model.Dealer;
import cn.branonex.baojia.model.DealerPrice;
import cn.branonex.baojia.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The garage on the device: the collected cars (by car and city) with their match state, their
 * dealers as last matched, the dealer prices found changed, and the cars whose removal is still to
 * reach the server (the sync queue).
 */
public class CarCollectionStore extends SQLiteOpenHelper {

    /**
     * key() fills both placeholders, car id first and city id second; swapping the order would
     * match the wrong columns.
     */
    private static final String CAR = "car_id = ? AND city_id = ?";

    public CarCollectionStore(Context context) {
        // The application context keeps the helper from holding on to an activity. Version 1 means
        // onCreate makes the tables once.
        super(context.getApplicationContext(), "bj_collection.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE car (car_id TEXT, city_id TEXT, json TEXT, PRIMARY KEY (car_id, city_id))");
        db.execSQL("CREATE TABLE dealer (car_id TEXT, city_id TEXT, dealer_id INTEGER, json TEXT, PRIMARY KEY (car_id, city_id, dealer_id))");
        // This table has no primary key, so every saveDealerPrice adds a row, even for a price
        // already recorded.
        db.execSQL("CREATE TABLE dealer_price (car_id TEXT, city_id TEXT, json TEXT, time INTEGER)");
        db.execSQL("CREATE TABLE sync_queue (car_id TEXT, city_id TEXT, json TEXT, PRIMARY KEY (car_id, city_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static String[] key(String carId, String cityId) {
        return new String[]{carId, cityId};
    }

    private static String[] key(CollectedCarModel car) {
        return key(car.getCarID(), car.getCityID());
    }

    /**
     * Serialises the whole object into the json column. The key columns are copied out separately
     * so rows can be found without decoding the JSON.
     */
    private ContentValues row(String carId, String cityId, Object item) {
        ContentValues values = new ContentValues();
        values.put("car_id", carId);
        values.put("city_id", cityId);
        values.put("json", JsonUtils.getGson().toJson(item));
        return values;
    }

    /**
     * Decodes the json of every matching row into type, in rowid order, which is insertion order.
     * replace deletes the old row and inserts a new one, so an item saved again moves to the end.
     * An empty result gives an empty list, never null.
     */
    private <T> List<T> read(Class<T> type, String table, String where, String[] args) {
        List<T> items = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(table, new String[]{"json"}, where, args, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                items.add(JsonUtils.fromJson(cursor.getString(0), type));
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    public List<CollectedCarModel> getCars() {
        return read(CollectedCarModel.class, "car", null, null);
    }

    public List<CollectedCarModel> getAll() {
        return getCars();
    }

    public void saveCar(CollectedCarModel car) {
        // replace overwrites a car already kept for the same city instead of failing on the key,
        // and getCars then reads that car last.
        getWritableDatabase().replace("car", null, row(car.getCarID(), car.getCityID(), car));
    }

    /** Writes a kept car's state (nothing for a car no longer kept). */
    public void updateCar(CollectedCarModel car) {
        // Rewrites the whole JSON, so every field changed on the object is stored, not only the
        // match state.
        getWritableDatabase().update("car", row(car.getCarID(), car.getCityID(), car), CAR, key(car));
    }

    public void updateMatchStatus(CollectedCarModel car, int status) {
        // The passed object is changed as well, so the caller's copy matches the stored row.
        car.setMatchStatus(status);
        updateCar(car);
    }

    /** Due for matching again at the next run. */
    public void resetMatchStatus(CollectedCarModel car) {
        car.setMatchStatus(0);
        car.setMatchTime(0);
        updateCar(car);
    }

    public void deleteLocal(CollectedCarModel car) {
        // Only the car row is removed. Its dealers and recorded prices remain until deleteCache is
        // called for the same car.
        getWritableDatabase().delete("car", CAR, key(car));
    }

    /** The car's dealers and dealer prices. */
    public void deleteCache(CollectedCarModel car) {
        removeDealers(car);
        removeDealerPrices(car);
    }

    /** A dealer's price for a car in a city, as matched last. */
    public void saveDealer(Dealer dealer) {
        ContentValues values = row(dealer.getCarID(), dealer.getCityID(), dealer);
        values.put("dealer_id", dealer.getDealerID());
        // A dealer matched again for the same car and city replaces its earlier row, which keeps
        // one entry per dealer.
        getWritableDatabase().replace("dealer", null, values);
    }

    public List<Dealer> getDealers(CollectedCarModel car) {
        return read(Dealer.class, "dealer", CAR, key(car));
    }

    public void removeDealers(CollectedCarModel car) {
        getWritableDatabase().delete("dealer", CAR, key(car));
    }

    /** A dealer price found new or changed (its last price in lastMatchPrice). */
    public void saveDealerPrice(Dealer dealer) {
        ContentValues values = row(dealer.getCarID(), dealer.getCityID(), dealer);
        values.put("time", System.currentTimeMillis());
        // Uses insert, not replace, so every call appends a row; the time column holds
        // milliseconds.
        getWritableDatabase().insert("dealer_price", null, values);
    }

    /** The changed dealer prices of a car in a city (type 2: found by matching, time in seconds). */
    public List<DealerPrice> getDealerPrices(String carId, String cityId) {
        List<DealerPrice> prices = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query("dealer_price", new String[]{"json", "time"}, CAR, key(carId, cityId), null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                // Integer division truncates milliseconds to seconds: 5500 ms becomes 5.
                prices.add(new DealerPrice(JsonUtils.fromJson(cursor.getString(0), Dealer.class), 2, cursor.getLong(1) / 1000));
            }
        } finally {
            cursor.close();
        }
        return prices;
    }

    public void removeDealerPrices(CollectedCarModel car) {
        getWritableDatabase().delete("dealer_price", CAR, key(car));
    }

    public List<CollectedCarModel> getSyncQueue() {
        return read(CollectedCarModel.class, "sync_queue", null, null);
    }

    public void removeFromSyncQueue(CollectedCarModel car) {
        getWritableDatabase().delete("sync_queue", CAR, key(car));
    }

    public void clearCars() {
        // Empties only the car table; dealers, prices and the sync queue are kept.
        getWritableDatabase().delete("car", null, null);
    }

    public void clearDealers() {
        getWritableDatabase().delete("dealer", null, null);
    }

    public void clearDealerPrices() {
        getWritableDatabase().delete("dealer_price", null, null);
    }

    /** The price history is the changed dealer prices. */
    public void clearPriceHistory() {
        clearDealerPrices();
    }

    public void clearSyncQueue() {
        getWritableDatabase().delete("sync_queue", null, null);
    }
}
