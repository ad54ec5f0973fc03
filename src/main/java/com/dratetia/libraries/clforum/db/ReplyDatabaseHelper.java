/*
 * Provides one shared SQLite helper for the reply-draft database file at schema version 1, and
 * creates its two tables on first open: reply_draft, one row per draft, and Images, one row per
 * attached picture tied to its draft by image_draft_id.
 */
package com.dratetia.libraries.clforum.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ReplyDatabaseHelper extends SQLiteOpenHelper {
    private static ReplyDatabaseHelper instance;
    private static Object lock = new Object();

    private ReplyDatabaseHelper(Context context) {
        super(context, "replyDataBase_v1.sqlite", null, 1);
    }

    /**
     * Double-checked locking: the outer null test skips the lock once the helper exists, and the
     * inner test stops two threads that both saw null from each building one.
     */
    public static ReplyDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    // The application context is kept rather than the caller's, so the shared
                    // helper does not hold a short-lived context.
                    instance = new ReplyDatabaseHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            db.execSQL("CREATE TABLE \"reply_draft\" (\"d_id\" INTEGER PRIMARY KEY  NOT NULL  DEFAULT (0) ,\"d_title\" VARCHAR,\"d_content\" VARCHAR,\"d_img_path\" VARCHAR,\"d_create_time\" NUMERIC,\"d_uid\" VARCHAR,\"d_state\" INTEGER,\"d_type\" INTEGER,\"d_fid\" VARCHAR,\"d_tid\" VARCHAR,\"d_quote\" INTEGER,\"d_img_success\" INTEGER DEFAULT (0) , \"d_bname\" VARCHAR, \"d_img_success_path\" VARCHAR,\"d_enble_loc\" INTEGER,\"d_province\" VARCHAR,\"d_city\" VARCHAR,\"d_district\" VARCHAR,\"d_tag_id\" VARCHAR,\"d_tag_type\" INTEGER,\"d_tag_name\" VARCHAR,\"d_tag_temp\" VARCHAR,\"d_temp\" VARCHAR,\"d_pub\" INTEGER,\"d_auth_id\" VARCHAR,\"d_extra\" VARCHAR,\"d_exposure_type\" VARCHAR,\"d_exposure_carno\" VARCHAR)");
            db.execSQL("CREATE TABLE \"Images\" (\"image_id\" INTEGER PRIMARY KEY  NOT NULL , \"image_url\" VARCHAR, \"image_describe\" VARCHAR, \"image_state\" INTEGER, \"image_draft_id\" INTEGER, \"image_success_url\" VARCHAR)");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrowing makes the open fail, and the transaction ends without being marked
            // successful, so neither table is left half created.
            throw new RuntimeException(e);
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
