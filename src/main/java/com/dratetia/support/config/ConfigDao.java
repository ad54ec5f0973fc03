/*
 * Reads and writes string settings in the config table, where each row holds a group, a key and a
 * value. ConfigDbHelper supplies the shared database, and queries that fail give empty or null
 * results instead of throwing. The table has no unique constraint on group and key, so writes
 * replace rows by deleting before inserting. saveGroup swaps a whole group in one transaction,
 * while saveValue replaces a single key.
 */
package com.dratetia.support.config;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

class ConfigDao {

    private ConfigDbHelper helper;

    public ConfigDao(Context context) {
        helper = ConfigDbHelper.getInstance(context);
    }

    /**
     * Collects every key/value row of the group into a new map, so a missing group or a failed
     * query gives an empty map rather than null. If two rows share a key, the row read last wins.
     */
    public Map<String, String> getGroup(String group) {
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = null;
        Map<String, String> map = new HashMap<String, String>();
        try {
            cursor = db.rawQuery("select * from config where group_key = ?",
                    new String[]{group});
            while (cursor.moveToNext()) {
                ContentValues cv = new ContentValues(cursor.getColumnCount());
                DatabaseUtils.cursorRowToContentValues(cursor, cv);
                map.put(cv.getAsString("key"), cv.getAsString("value"));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }

    /**
     * Returns the value of the first row matching both group and key. It returns null when no row
     * matches, when the stored value is null, or when the query fails.
     */
    public String getValue(String group, String key) {
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = null;
        String value = null;
        try {
            cursor = db.rawQuery("select * from config where group_key = ? and key = ? ",
                    new String[]{group, key});
            while (cursor.moveToNext()) {
                ContentValues cv = new ContentValues(cursor.getColumnCount());
                DatabaseUtils.cursorRowToContentValues(cursor, cv);
                value = cv.getAsString("value");
                break;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }

    /**
     * Replaces a group with the entries of data: the old rows are deleted and one row is inserted
     * per JSON key, all in one transaction. getString turns numbers and booleans into text. If
     * anything in the loop throws, setTransactionSuccessful is skipped and the delete is rolled
     * back, so the previous rows remain. An empty object leaves the group with no rows.
     */
    public void saveGroup(JSONObject data, String group) {
        SQLiteDatabase db = helper.getWritableDatabase();
        Iterator<String> objects = data.keys();
        db.beginTransaction();
        try {
            db.delete("config", "group_key = ?", new String[]{group});
            while (objects.hasNext()) {
                String key = objects.next();
                String value = data.getString(key);
                ContentValues cv = new ContentValues();
                cv.put("group_key", group);
                cv.put("key", key);
                cv.put("value", value);
                db.insert("config", null, cv);
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Upserts one entry. Deleting any existing row for the group and key first keeps at most one
     * row per pair, and the transaction applies the delete and the insert together.
     */
    public void saveValue(String group, String key, String value) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("config", "group_key = ? and key = ?", new String[]{group, key});
            ContentValues cv = new ContentValues();
            cv.put("group_key", group);
            cv.put("key", key);
            cv.put("value", value);
            db.insert("config", null, cv);
            db.setTransactionSuccessful();
        } catch(Throwable e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes every row of the group outside any transaction; failures, including failing to open
     * the database, are only printed.
     */
    public void deleteGroup(String group) {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.delete("config", " group_key = ?", new String[]{group});
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
