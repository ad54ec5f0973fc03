/*
 * Stores compare-list cars in one SQLite table of plain columns keyed by car id, so a car appears
 * at most once. addCar and its two aliases stamp the current time. queryCars pages through the
 * list by that time, newest first. The count and membership checks read the same table.
 */
package cn.branonex.baojia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.branonex.baojia.model.CompareCar;

import java.util.ArrayList;
import java.util.List;

/**
 * The cars kept for comparison (the compare list), on the device, newest first.
 */
public class CarCompareStore extends SQLiteOpenHelper {

    public CarCompareStore(Context context) {
        super(context.getApplicationContext(), "bj_compare.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only the id, the names and the logo are kept. The other CompareCar fields are not stored
        // and come back at their defaults.
        db.execSQL("CREATE TABLE compare_car (car_id TEXT PRIMARY KEY, car_name TEXT, series_name TEXT, series_logo TEXT, add_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The cars from the offset on, at most limit of them (-1: all). */
    public List<CompareCar> queryCars(String offset, String limit) {
        List<CompareCar> cars = new ArrayList<>();
        // The arguments bind in placeholder order, limit first and offset second. The casts turn
        // the strings into integers. Offset "0" with limit "20" gives the 20 newest cars, and
        // offset "20" gives the next 20. SQLite treats a negative limit as no limit, and a
        // non-numeric string casts to 0. rowid breaks ties between cars added in the same
        // millisecond.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT car_id, car_name, series_name, series_logo FROM compare_car ORDER BY add_time DESC, rowid DESC LIMIT CAST(? AS INTEGER) OFFSET CAST(? AS INTEGER)", new String[]{limit, offset});
        try {
            while (cursor.moveToNext()) {
                CompareCar car = new CompareCar();
                car.setCar_id(cursor.getString(0));
                car.setCar_name(cursor.getString(1));
                car.setSeriesName(cursor.getString(2));
                car.setSeriesLogo(cursor.getString(3));
                cars.add(car);
            }
        } finally {
            cursor.close();
        }
        return cars;
    }

    public List<CompareCar> getCars(String offset, String limit) {
        return queryCars(offset, limit);
    }

    /** Keeps the car (again at the top if it was kept already). */
    public void addCar(CompareCar car) {
        ContentValues values = new ContentValues();
        values.put("car_id", car.getCar_id());
        values.put("car_name", car.getCar_name());
        values.put("series_name", car.getSeriesName());
        values.put("series_logo", car.getSeriesLogo());
        // The fresh time is what moves a car already kept back to the top, because replace drops
        // the old row.
        values.put("add_time", System.currentTimeMillis());
        getWritableDatabase().replace("compare_car", null, values);
    }

    public void insertCar(CompareCar car) {
        addCar(car);
    }

    public void addCompareCar(CompareCar car) {
        addCar(car);
    }

    public void deleteCar(String carId) {
        getWritableDatabase().delete("compare_car", "car_id = ?", new String[]{carId});
    }

    public void clearAll() {
        getWritableDatabase().delete("compare_car", null, null);
    }

    public int getCompareCount() {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "compare_car");
    }

    public boolean isInCompare(String carId) {
        // True when any row has this id; the primary key makes that at most one row.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "compare_car", "car_id = ?", new String[]{carId}) > 0;
    }

    public boolean hasCar(String carId) {
        return isInCompare(carId);
    }
}
