/*
 * Provides one process-wide SQLite helper for the analytics "log" table at schema version 2, which
 * LogStore fetches for every read and write. onCreate builds the full table, and onUpgrade handles
 * only the step from version 1 to 2.
 */
package cn.branonex.analytics.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 统计SDK数据库操作
 */
public class LogDatabaseHelper extends SQLiteOpenHelper {

	private static volatile LogDatabaseHelper instance;
	private static final Object lock = new Object();
	private static final String DATABASE_NAME = "Dratetia_Analytics_Log_2.db";
	private static final int DATABASE_VERSION = 2;

	/**
	 * Double-checked locking: the volatile field lets later calls skip the lock. Keeping the
	 * application context means the singleton never holds on to the caller's own context.
	 */
	public static LogDatabaseHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new LogDatabaseHelper(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	private LogDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createLogTable(db);
		createExtraTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the 1-to-2 step is handled. Stored rows are deleted before create_uptime is added,
		// so no old row lacks that value; any other version pair leaves the schema unchanged.
		if (oldVersion == 1 && newVersion == 2) {
			db.beginTransaction();
			db.delete("log", null, null);
			db.execSQL("ALTER TABLE log ADD COLUMN create_uptime TIMESTAMP;");
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	private void createLogTable(SQLiteDatabase db) {
		try {
			db.beginTransaction();
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE log ( id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,  create_time TIMESTAMP NOT NULL,  os_version VARCHAR NOT NULL,  app_version VARCHAR NOT NULL,  app_channel VARCHAR NOT NULL,  net_work VARCHAR,  guid VARCHAR NOT NULL,  uid VARCHAR,  type INTEGER NOT NULL,  pjson VARCHAR,  update_time TIMESTAMP,  upload_status INTEGER NOT NULL DEFAULT (0),  upload_count INTEGER NOT NULL DEFAULT (0),  create_uptime TIMESTAMP NOT NULL,  new INTEGER NOT NULL DEFAULT (0),  new_version INTEGER NOT NULL DEFAULT (0),  cold INTEGER NOT NULL DEFAULT (0),  login INTEGER NOT NULL DEFAULT (0),  sdk_version VARCHAR,  event_name VARCHAR,  net_system VARCHAR )");
			db.execSQL(sb.toString());
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// Rethrowing makes a creation failure surface from getWritableDatabase instead of only
			// being logged.
			throw new RuntimeException(e);
		} finally {
			db.endTransaction();
		}
	}

	private void createExtraTables(SQLiteDatabase db) {
	}

	/**
	 * Called from finally blocks where db is still null if getWritableDatabase threw. Errors from
	 * endTransaction are printed rather than thrown, so cleanup never throws out of the finally
	 * block.
	 */
	public static void endTransactionSafely(SQLiteDatabase db) {
		if (db != null) {
			try {
				db.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
