/*
 * Opens the single SQLite file that holds the config table, creating the table at schema version
 * 1.
 */
package com.dratetia.support.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class ConfigDbHelper extends SQLiteOpenHelper {

    private static volatile ConfigDbHelper instance;
    private static final Object LOCK = new Object();

    /**
     * Double-checked lazy singleton: the volatile field lets callers skip the lock once it is set.
     * Keeping the application context means the helper never holds the caller's shorter-lived
     * context.
     */
    public static ConfigDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new ConfigDbHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private ConfigDbHelper(Context context) {
        super(context, "clconfig_db_config_v1.sqlite", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Left empty because only version 1 exists; a higher version passed to super would open with
     * the existing table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * A failure here is rethrown as an unchecked exception so that opening the database fails
     * rather than leaving a file without the table. group_key and key are required, while value
     * may be null.
     */
    private void createTable(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            db.execSQL("CREATE TABLE 'config' ('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 'group_key' TEXT NOT NULL, 'key' TEXT NOT NULL , 'value' TEXT)");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            db.endTransaction();
        }
    }

}
