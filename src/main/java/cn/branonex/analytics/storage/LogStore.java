/*
 * Stores analytics records as rows of the log table and hands them back as StatsRecord batches for
 * upload. Insert methods stamp each row with a type (2 startup, 3 event, 4 duration), wall-clock
 * and uptime seconds, and common device and user columns; updateSessionDuration later rewrites the
 * newest type 4 row with elapsed uptime. getPendingLogs and getPendingEvents first purge rows
 * already uploaded or tried ten times, then return up to 100 rows. The uploader reports back
 * through markUploaded and incrementUploadCount, which key on the row id carried in
 * StatsRecord.startTime. eventCount and coldStart are plain per-instance fields with no locking.
 */
package cn.branonex.analytics.storage;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.branonex.analytics.AnalyticsConfig;
import cn.branonex.analytics.StatsRecord;

import com.dratetia.support.common.utils.DebugLog;
import com.dratetia.support.common.utils.NetworkUtils;
import com.dratetia.support.common.utils.ScreenUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogStore {

	private Context context;
	/**
	 * Events inserted since the last resetEventCount; getEventCount exposes it.
	 */
	private int eventCount;
	/**
	 * Stays 1 until the first insertStartupLog after construction or resetColdStart, then becomes
	 * 0, so only that startup row is flagged cold.
	 */
	private int coldStart = 1;

	public LogStore(Context context) {
		this.context = context;
	}

	private void addCommonValues(AnalyticsConfig cfg, ContentValues cv) {
		addCommonValuesWithUid(cfg, cv, null);
	}

	/**
	 * An explicit uid wins and sets login to 1; otherwise userProvider decides, writing uid "0"
	 * and login 0 when it has no id. With no userProvider neither column is written, so uid stays
	 * null and login takes its column default of 0.
	 */
	private void addCommonValuesWithUid(AnalyticsConfig cfg, ContentValues cv, String uid) {
		if (cfg == null || cv == null)
			return;
		cv.put("os_version", Build.VERSION.RELEASE);
		cv.put("app_version", ScreenUtils.getAppVersion(context));
		cv.put("net_work", NetworkUtils.getNetworkTypeName(context));
		cv.put("app_channel", ScreenUtils.getAppChannel(context));
		cv.put("guid", cfg.getGuid(context));
		cv.put("sdk_version", "2.0.0");
		cv.put("net_system", NetworkUtils.getNetworkDetail(context));
		if (!TextUtils.isEmpty(uid)) {
			cv.put("uid", uid);
			cv.put("login", 1);
		} else if (cfg.userProvider != null) {
			String userId = cfg.userProvider.getUserId(context);
			if (!TextUtils.isEmpty(userId)) {
				cv.put("uid", userId);
				cv.put("login", 1);
			} else {
				cv.put("uid", "0");
				cv.put("login", 0);
			}
		}
	}

	/**
	 * Kept in the "analytics_sdk" preferences; 0 when nothing was saved, which insertStartupLog
	 * treats as a first install.
	 */
	public int getLastVersionCode(Context context) {
		return context.getSharedPreferences("analytics_sdk", Context.MODE_PRIVATE).getInt("version_code", 0);
	}

	public void saveVersionCode(Context context, int versionCode) {
		SharedPreferences sp = context.getSharedPreferences("analytics_sdk", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt("version_code", versionCode);
		// commit writes synchronously, so the new code is stored before insertStartupLog inserts
		// its row.
		ed.commit();
	}

	public void resetColdStart() {
		coldStart = 1;
	}

	public void insertStartupLog(AnalyticsConfig config) {
		if (context != null) {
			SQLiteDatabase db = null;
			try {

				db = LogDatabaseHelper.getInstance(context).getWritableDatabase();
				// The startup row and the duration row below share this transaction, so either
				// both are stored or neither is.
				db.beginTransaction();
				ContentValues values = new ContentValues();
				values.put("type", 2);
				values.put("create_time", System.currentTimeMillis() / 1000);
				// Uptime in whole seconds since boot, e.g. 125400 ms becomes 125;
				// updateSessionDuration later subtracts this value.
				values.put("create_uptime", SystemClock.uptimeMillis() / 1000);

				if (null != config.userProvider) {

					String gdCityCode = config.userProvider.getCityCode();
					String gdLat = config.userProvider.getLatitude();
					String gdLng = config.userProvider.getLongitude();
					boolean isAdded = false;
					StringBuilder sb = new StringBuilder();
					// pjson is built by hand: a separator follows each field that was written, and
					// a trailing one is trimmed at the end. With only city "c" and longitude "y"
					// the result is {"gdCityCode"="c","lng"="y"}; with none of the three it is {}.
					sb.append("{");
					if (!TextUtils.isEmpty(gdCityCode)) {
						sb.append("\"gdCityCode\"=");
						sb.append("\"");
						sb.append(gdCityCode);
						sb.append("\"");
						isAdded = true;
					}

					if (isAdded) {
						sb.append(",");
						// Resetting here makes the comma after lat depend on lat alone, so a
						// missing lat never adds a second separator.
						isAdded = false;
					}

					if (!TextUtils.isEmpty(gdLat)) {
						sb.append("\"lat\"=");
						sb.append("\"");
						sb.append(gdLat);
						sb.append("\"");
						isAdded = true;
					}

					if (isAdded) {
						sb.append(",");
					}

					if (!TextUtils.isEmpty(gdLng)) {
						sb.append("\"lng\"=");
						sb.append("\"");
						sb.append(gdLng);
						sb.append("\"");
					}

					if (sb.charAt(sb.length() - 1) == ',') {
						sb.setLength(sb.length() - 1);
					}
					sb.append("}");
					values.put("pjson", sb.toString());

				}

				int versionCode = ScreenUtils.getVersionCode(context);
				int lastVersionCode = getLastVersionCode(context);
				// Example: code 5 with no saved code (0) sets new=1; a saved code of 4 sets
				// new_version=1; a saved 5 or higher sets neither.
				if (versionCode > lastVersionCode) {
					if (lastVersionCode == 0) {
						values.put("new", 1);
					} else {
						values.put("new_version", 1);
					}
				}
				values.put("cold", coldStart);
				coldStart = 0;

				// Saved immediately, so only the first startup after an install or update carries
				// the new or new_version flag.
				saveVersionCode(context, ScreenUtils.getVersionCode(context));

				addCommonValues(config, values);
				db.insert("log", null, values);

				// This type 4 row opens the session's duration record; its pjson stays empty until
				// updateSessionDuration fills it.
				values = new ContentValues();
				values.put("type", 4);
				values.put("create_time", System.currentTimeMillis() / 1000);
				values.put("create_uptime", SystemClock.uptimeMillis() / 1000);

				addCommonValues(config, values);
				db.insert("log", null, values);

				db.setTransactionSuccessful();

			} catch (Exception e) {
				// Errors are only logged; without setTransactionSuccessful, the finally block
				// rolls back both inserts.
				DebugLog.logError(e);
			} finally {
				LogDatabaseHelper.endTransactionSafely(db);
			}
		}
	}

	public void insertEventLog(AnalyticsConfig config, String evtName) {
		if (context != null) {
			// A single insert with no transaction; pjson is the empty object, which readLogEntry
			// parses to empty params.
			SQLiteDatabase db = LogDatabaseHelper.getInstance(context).getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("type", 3);
			values.put("create_time", System.currentTimeMillis() / 1000);
			values.put("create_uptime", SystemClock.uptimeMillis() / 1000);

			values.put("event_name", evtName);

			addCommonValues(config, values);
			values.put("pjson", "{}");

			db.insert("log", null, values);
			eventCount++;
		}
	}

	public void insertEventLogWithParams(AnalyticsConfig config, String evtName, HashMap<String, ?> params) {
		if (context != null) {
			SQLiteDatabase db = LogDatabaseHelper.getInstance(context).getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("type", 3);
			values.put("create_time", System.currentTimeMillis() / 1000);
			values.put("create_uptime", SystemClock.uptimeMillis() / 1000);
			values.put("event_name", evtName);

			addCommonValues(config, values);

			// Double, Long and Integer values are written bare; anything else, null included, goes
			// through String.valueOf and JsonPrimitive, so quotes and backslashes are escaped.
			// Example: {count=3, name=a} gives {"count"=3,"name"="a"}, in HashMap iteration order,
			// and an empty map gives {}.
			String pjson = "{";
			for (Map.Entry<String, ?> entry : params.entrySet()) {
				Object key = entry.getKey();
				Object obj = entry.getValue();
				if (obj instanceof Double || obj instanceof Long || obj instanceof Integer) {
					pjson += ("\"" + key + "\"=" + obj + ",");
				} else {
					pjson += ("\"" + key + "\"=" + new JsonPrimitive(String.valueOf(obj)).toString() + ",");
				}
			}
			// 去掉末尾多余的逗号
			if (pjson.endsWith(",")) {
				pjson = pjson.substring(0, pjson.length() - 1);
			}
			pjson = pjson + "}";
			values.put("pjson", pjson);
			db.insert("log", null, values);
			eventCount++;
		}
	}

	public void resetEventCount() {
		eventCount = 0;
	}

	public int getEventCount() {
		return eventCount;
	}

	public List<StatsRecord> getPendingEvents() {
		List<StatsRecord> logList = null;
		if (context != null) {
			logList = new ArrayList<StatsRecord>();
			SQLiteDatabase db = null;
			try {

				db = LogDatabaseHelper.getInstance(context).getWritableDatabase();
				// The purge and the select share one transaction; the select repeats the purge
				// conditions and keeps only type 3 rows, oldest ids first.
				db.beginTransaction();

				// 从数据库中删除以下日志
				// 1、已标记为上传成功的
				// 2、已尝试上传10次仍未成功的
				db.delete(
						"log",
						"upload_status = ? or upload_count >= ? ",
						new String[] { "1", "10" });

				// 取100条需要上传的事件日志
				String sql = "select id, create_time, os_version, app_version, app_channel, net_work, guid, uid, type, pjson, upload_status, upload_count, create_uptime, new, new_version, cold, login, sdk_version, event_name, net_system  from log "
						+ "where upload_status = 0  and upload_count < 10  and type == 3  order by id limit 100";

				// Each row becomes one StatsRecord; if readLogEntry throws, the catch ends the
				// loop and the purge is rolled back, because the transaction was never marked
				// successful.
				Cursor cursor = db.rawQuery(sql, null);
				while (cursor.moveToNext()) {
					readLogEntry(cursor, logList);
				}
				cursor.close();
				db.setTransactionSuccessful();
			} catch (Exception e) {
				DebugLog.logError(e);
			} finally {
				LogDatabaseHelper.endTransactionSafely(db);
			}
		}
		// Null only when context is null; otherwise a list, which is empty when nothing is
		// pending.
		return logList;
	}

	/**
	 * 更新统计时长
	 */
	public void updateSessionDuration() {
		if (context != null) {
			SQLiteDatabase db = null;
			try {

				db = LogDatabaseHelper.getInstance(context).getWritableDatabase();
				db.beginTransaction();

				// 从数据库中取得最后一条时长记录
				String sql = "select id, create_uptime from log where type = ? order by id desc limit 1";

				// Ordering by id descending picks the duration row written by the most recent
				// insertStartupLog.
				Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(4) });
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					long startId = cursor.getLong(0);
					long startUpTime = cursor.getLong(1);

					cursor.close();

					ContentValues values = new ContentValues();
					// Example: a stored uptime of 100 and a current uptime of 160 give dur 60,
					// written as { "dur"= 60}. A zero or negative result, as after a reboot resets
					// uptime, leaves pjson as it was.
					long dur = SystemClock.uptimeMillis() / 1000 - startUpTime;
					if (dur > 0) {
						values.put("pjson", "{ \"dur\"= " + dur + "}");
						db.update("log", values, "id = ?", new String[] { String.valueOf(startId) });
					}
				} else {
					cursor.close();
				}

				db.setTransactionSuccessful();
			} catch (Exception e) {
				DebugLog.logError(e);
			} finally {
				LogDatabaseHelper.endTransactionSafely(db);
			}
		}
	}

	public void markUploaded(List<StatsRecord> logList) {
		if (context != null && logList != null) {
			SQLiteDatabase db = null;
			try {
				db = LogDatabaseHelper.getInstance(context).getWritableDatabase();
				db.beginTransaction();
				for (StatsRecord item : logList) {
					ContentValues values = new ContentValues();
					// startTime carries the row id, which readLogEntry fills from the id column.
					values.put("upload_status", "1");
					db.update("log", values, "id = ?", new String[] { String.valueOf(item.startTime) });
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				DebugLog.logError(e);
			} finally {
				LogDatabaseHelper.endTransactionSafely(db);
			}
		}
	}

	public void incrementUploadCount(List<StatsRecord> logList) {
		if (context != null && logList != null) {
			SQLiteDatabase db = null;
			try {
				db = LogDatabaseHelper.getInstance(context).getWritableDatabase();
				db.beginTransaction();
				for (StatsRecord item : logList) {
					ContentValues values = new ContentValues();
					// activeTime carries the upload_count read when the batch was fetched. A row
					// fetched at 9 is written as 10 and is deleted by the next getPendingLogs or
					// getPendingEvents.
					values.put("upload_count", item.activeTime + 1);
					db.update("log", values, "id = ?", new String[] { String.valueOf(item.startTime) });
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				DebugLog.logError(e);
			} finally {
				LogDatabaseHelper.endTransactionSafely(db);
			}
		}
	}

	public List<StatsRecord> getPendingLogs() {
		List<StatsRecord> logList = null;
		if (context != null) {
			logList = new ArrayList<StatsRecord>();
			SQLiteDatabase db = null;
			try {

				// Same purge and transaction as getPendingEvents, but the batch takes up to 100
				// non-duration rows plus up to 100 duration rows, each group in id order.
				db = LogDatabaseHelper.getInstance(context).getWritableDatabase();
				db.beginTransaction();

				// 从数据库中删除以下日志
				// 1、已标记为上传成功的
				// 2、已尝试上传10次仍未成功的
				db.delete(
						"log",
						"upload_status = ? or upload_count >= ? ",
						new String[] { "1", "10" });

				// 取100条需要上传的非时长日志
				String sql = "select id, create_time, os_version, app_version, app_channel, net_work, guid, uid, type, pjson, upload_status, upload_count, create_uptime, new, new_version, cold, login, sdk_version, event_name, net_system  from log "
						+ "where upload_status = 0  and upload_count < 10  and type != 4  order by id limit 100";

				Cursor cursor = db.rawQuery(sql, null);
				while (cursor.moveToNext()) {
					readLogEntry(cursor, logList);
				}

				cursor.close();

				// 取出时长记录准备上传
				cursor = db.rawQuery(
						"select id, create_time, os_version, app_version, app_channel, net_work, guid, uid, type, pjson, upload_status, upload_count, create_uptime, new, new_version, cold, login, sdk_version, event_name, net_system  from log "
								+ "where upload_status = 0  and upload_count < 10  and type == 4  order by id limit 100", null);
				int len = cursor.getCount();
				// The highest-id duration row of this fetch is held back. When every pending
				// duration row fits in the fetch, that row belongs to the newest session, which
				// updateSessionDuration may still rewrite. With a single row, nothing is added.
				if (len > 1) {// 最后一条时长记录不上传
					for (int i = 0; i < len - 1; i++) {
						cursor.moveToPosition(i);
						readLogEntry(cursor, logList);
					}
				}
				cursor.close();

				db.setTransactionSuccessful();
			} catch (Exception e) {
				DebugLog.logError(e);
			} finally {
				LogDatabaseHelper.endTransactionSafely(db);
			}
		}
		return logList;
	}

	private void readLogEntry(Cursor cursor, List<StatsRecord> logList) {
		// Copying the row into ContentValues lets each column be read by name, whatever order the
		// query lists them in.
		ContentValues values = new ContentValues(cursor.getColumnCount());
		DatabaseUtils.cursorRowToContentValues(cursor, values);
		StatsRecord item = new StatsRecord();
		// Fields are reused: startTime holds the row id, launchCount upload_status, activeTime
		// upload_count, platform the guid and sessionKey the raw pjson. markUploaded and
		// incrementUploadCount depend on startTime and activeTime.
		item.startTime = values.getAsLong("id");
		item.time = values.getAsLong("create_time");
		item.systemVersion = values.getAsString("os_version");
		item.appVersion = values.getAsString("app_version");
		item.appChannel = values.getAsString("app_channel");
		item.network = values.getAsString("net_work");
		item.platform = values.getAsString("guid");
		Long uid = values.getAsLong("uid");
		// A null uid becomes 0.
		item.userId = uid != null ? uid : 0;
		// type is NOT NULL in the schema, so every stored row gives a value to unbox here.
		int logType = values.getAsInteger("type");
		String pjson = values.getAsString("pjson");

		item.launchCount = values.getAsInteger("upload_status");
		item.activeTime = values.getAsInteger("upload_count");
		item.isNew = values.getAsInteger("new");
		item.newVersion = values.getAsInteger("new_version");
		item.isCold = values.getAsInteger("cold");
		item.isLogin = values.getAsInteger("login");
		item.sdkVersion = values.getAsString("sdk_version");
		String eventName = values.getAsString("event_name");
		item.networkDetail = values.getAsString("net_system");
		item.sessionKey = pjson;

		// A null or empty pjson, as in a duration row not yet updated, gives empty params. Text
		// that fails to parse is logged and also becomes an empty object, so one bad row does not
		// drop the batch.
		if (TextUtils.isEmpty(pjson)) {
			item.params = new JsonObject();
		} else {
			try {
				JsonParser parser = new JsonParser();
				DebugLog.logDetail(pjson);
				item.params = parser.parse(pjson);
			} catch (Exception e) {
				item.params = new JsonObject();
				DebugLog.logError(e);
			}
		}

		// Type 3 rows without an event_name get the default name; a type outside 1 to 4 leaves
		// event untouched by this method.
		switch (logType) {
		case 2:
			item.event = "sys_startup";
			break;
		case 3:
			if (TextUtils.isEmpty(eventName)) {
				item.event = "analytics_sdk_default";
			} else {
				item.event = eventName;
			}
			break;
		case 4:
			item.event = "sys_duration";
			break;
		case 1:
			item.event = "sys_newreg";
			break;
		}

		logList.add(item);
	}

}
