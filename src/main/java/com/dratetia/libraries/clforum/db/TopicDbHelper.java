/*
 * Opens one app-wide SQLite file, information_v1.sqlite, at schema version 1, and creates the info
 * and status tables the first time it is opened. getInstance uses double-checked locking on LOCK,
 * and the field is volatile so other threads see a fully built helper.
 */
package com.dratetia.libraries.clforum.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TopicDbHelper extends SQLiteOpenHelper {
    private static final Object LOCK = new Object();

    private static volatile TopicDbHelper instance;

    public static TopicDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    // The application context is kept so the singleton does not hold on to an
                    // Activity.
                    instance = new TopicDbHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private TopicDbHelper(Context context) {
        super(context, "information_v1.sqlite", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    private void createTables(SQLiteDatabase db) {
        try {
            // Both tables are created in one transaction. A failure is rethrown as a
            // RuntimeException, so no half-built schema is committed and opening the database
            // fails.
            db.beginTransaction();
            db.execSQL(
                    "CREATE TABLE 'info' ('tid' String PRIMARY KEY NOT NULL, 'c_id' TEXT, 'uid' TEXT, "
                            + " 'title' TEXT, 'src_url' TEXT, 'src_name' TEXT , "
                            + " 'status' TEXT, "
                            + " 'imgs' TEXT, 'content' TEXT, "
                            + " 'read' INTEGER ,'video' TEXT , "
                            + " 'pv' INTEGER, 'post' INTEGER , 'content_type' INTEGER , 'show_type' INTEGER , 'imgs_count' INTEGER ,'info_tid' TEXT)");
            // 帖子已读状态的表
            db.execSQL("CREATE TABLE 'status' ('tid' String PRIMARY KEY NOT NULL, 'read' INTEGER)");

            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            db.endTransaction();
        }
    }
}
