/*
 * Caches forum thread cards in SQLite through the shared TopicDbHelper. The info table holds cards
 * grouped by category id c_id, and the status table holds a read flag per tid. saveTopics prunes
 * old rows and then inserts or updates the new ones, and getTopics reads up to 10 back.
 * toContentValues and readTopic map the same columns in opposite directions, storing imgs and
 * video as JSON through GsonProvider. The single-column update methods change a row only when its
 * tid already exists in info, and most database errors are caught and printed rather than thrown
 * to callers.
 */
package com.dratetia.libraries.clforum.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dratetia.libraries.clforum.model.forum.ForumTopicModel;
import com.dratetia.libraries.clforum.model.notice.ThreadCard;
import com.dratetia.libraries.clforum.util.GsonProvider;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class TopicDao {
    /**
     * Process-wide singleton, so every TopicDao works on the same database connection.
     */
    private TopicDbHelper helper;

    public TopicDao(Context context) {
        this.helper = TopicDbHelper.getInstance(context);
    }

    /**
     * 保存帖子
     */
    public void saveTopics(int c_id, List<ThreadCard> topics) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // One transaction covers both the pruning pass and the insert/update loop, so they are
        // committed together at the end.
        db.beginTransaction();
        Cursor cursor = null;
        Cursor cursor_backup = null;
        try {
            // Pruning walks tids of this c_id from the oldest row, deleting enough that old plus
            // new rows stay near 10. Example: 8 stored, 5 new gives 3 deletions.
            cursor = db.rawQuery("select tid from info where c_id = ?",
                    new String[]{String.valueOf(c_id)});
            if (cursor != null) {
                //最多保留 10 条
                int nums = cursor.getCount() + topics.size() - 10;
                // Stops after nums deletions or when this category runs out of rows. A negative
                // nums, for example 3 stored and 2 new, deletes nothing.
                while (nums > 0 && cursor.moveToNext()) {
                    // Deletes by tid alone, which is enough because tid is the primary key of
                    // info.
                    db.delete("info", " tid = ?", new String[]{
                            cursor.getString(0)});
                    nums--;
                }
            }

        } catch (Throwable e1) {
            e1.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        for (int i = 0; i < topics.size(); i++) {
            ThreadCard item = topics.get(i);
            // An empty tid cannot be stored, since tid is the non-null primary key, so the card is
            // skipped.
            if (TextUtils.isEmpty(item.getTid())) {
                continue;
            }
            ContentValues values = toContentValues(c_id, item);
            try {
                // Insert or update by checking first: a new tid is inserted, and an existing one
                // is updated in place. The update also rewrites c_id, so the row moves to this
                // category if it was stored under another.
                cursor_backup = db.rawQuery("select tid from info where tid = ?", new String[]{
                        item.getTid()});
                // A null cursor is treated the same as no matching row.
                if (cursor_backup == null || !cursor_backup.moveToNext()) {
                    db.insert("info", null, values);
                } else {
                    db.update("info", values, " tid = ?", new String[]{item.getTid()});
                }
            } catch (Throwable e1) {
                e1.printStackTrace();
            } finally {
                if (cursor_backup != null) {
                    cursor_backup.close();
                }
            }
        }
        // Per-item failures are caught inside the loop, so one bad card does not stop the others
        // from being committed.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * 得到帖子
     */
    public List<ThreadCard> getTopics(int c_id) {
        SQLiteDatabase db = helper.getReadableDatabase();
        List<ThreadCard> topics = new ArrayList<ThreadCard>();
        ThreadCard item;
        Cursor c = null;
        try {
            // The limit of 10 matches the cap kept by saveTopics. There is no ORDER BY, so rows
            // come back in whatever order SQLite yields.
            c = db.rawQuery("select * from info where c_id = ? limit 10", new String[]{
                    String.valueOf(c_id)});
            // An empty result, or an error, returns the list collected so far; the result is never
            // null.
            if (c != null && c.moveToFirst()) {
                item = readTopic(c);
                if (item != null) {
                    topics.add(item);
                }
                while (c.moveToNext()) {
                    item = readTopic(c);
                    if (item != null) {
                        topics.add(item);
                    }
                }
            }
        } catch (Throwable e1) {
            e1.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return topics;
    }

    private ThreadCard readTopic(Cursor c) {
        // Copies the whole current row into ContentValues so each column can be read by name
        // rather than by index.
        ThreadCard item;ContentValues contentValues = new ContentValues(c.getColumnCount());
        DatabaseUtils.cursorRowToContentValues(c, contentValues);

        item = new ThreadCard();

        item.setTid(contentValues.getAsString("tid"));
        item.setTitle(contentValues.getAsString("title"));
        item.setSrc_url(contentValues.getAsString("src_url"));
        item.setSrc_name(contentValues.getAsString("src_name"));
        String imgs = contentValues.getAsString("imgs");
        // imgs and video are JSON-decoded only when present, so a NULL column leaves the
        // ThreadCard field at its default.
        if (!TextUtils.isEmpty(imgs)) {
            item.setImgs(GsonProvider.getExcludeGson().fromJson(imgs,
                    new TypeToken<List<String>>(){}.getType()));
        }
        item.setContent(contentValues.getAsString("content"));
        // toContentValues stores read as 1 or 0, and any other value reads as false.
        item.setRead(contentValues.getAsInteger("read")==1);
        String video = contentValues.getAsString("video");
        if (!TextUtils.isEmpty(video)) {
            item.setVideo(GsonProvider.getExcludeGson().fromJson(video,
                    new TypeToken<List<ThreadCard.CardVideo>>(){}.getType()));
        }
        item.setPv(contentValues.getAsString("pv"));
        // The stored column is named post, while the ThreadCard property is posts.
        item.setPosts(contentValues.getAsInteger("post"));
        item.setContent_type(contentValues.getAsInteger("content_type"));
        item.setShow_type(contentValues.getAsInteger("show_type"));
        item.setImgs_count(contentValues.getAsInteger("imgs_count"));
        item.setInfo_tid(contentValues.getAsString("info_tid"));
        return item;
    }

    /**
     * c_id is written on every save, so the row is tagged with the category being saved.
     */
    private ContentValues toContentValues(int c_id, ThreadCard item) {
        ContentValues values = new ContentValues();
        values.put("c_id", c_id);
        values.put("tid", item.getTid());
        values.put("title", item.getTitle());
        values.put("src_url", item.getSrc_url());
        values.put("src_name", item.getSrc_name());
        List<String> imgs = item.getImgs();
        // When imgs is null the key is left out. An insert then stores NULL, while an update keeps
        // the column's previous JSON.
        if (imgs != null){
            values.put("imgs", GsonProvider.getExcludeGson().toJson(imgs));
        }
        values.put("content", item.getContent());
        // The boolean is stored as the integer 1 or 0, which readTopic turns back into a boolean.
        values.put("read", item.isRead()?1:0);
        List<ThreadCard.CardVideo> video = item.getVideo();
        if (video != null) {
            values.put("video", GsonProvider.getExcludeGson().toJson(video));
        }
        values.put("pv", item.pv);
        values.put("post", item.posts);
        values.put("content_type", item.content_type);
        values.put("show_type", item.show_type);
        values.put("imgs_count", item.imgs_count);
        values.put("info_tid", item.getInfo_tid());
        return values;
    }

    /**
     * 更新已读状态
     */
    public void saveReadStatus(ThreadCard item) {
        // The flag goes to the status table, not info, so it survives when saveTopics prunes info
        // rows.
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("tid", item.getTid());
        values.put("read", item.isRead()?1:0);
        Cursor count = null;
        try {
            count = db.rawQuery("select tid from status where tid = ?",
                    new String[]{item.getTid()});
            // Insert or update keyed by tid, as in saveTopics: a missing row is inserted and an
            // existing one overwritten.
            if (count == null || !count.moveToNext()) {
                db.insert("status", null, values);
            } else {
                db.update("status", values, " tid = ?", new String[]{item.getTid()});
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (count != null) {
                count.close();
            }
        }
    }

    /**
     * 更新浏览数
     */
    public void updatePv(int pv, String tid) {
        // Changes only the pv column of an existing info row; an unknown tid is a no-op.
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        Cursor count = null;
        try {
            // The int is stored as a string, for example 42 becomes "42". SQLite's INTEGER
            // affinity on pv stores it back as the number 42.
            values.put("pv", pv + "");
            count = db.rawQuery("select tid from info where tid = ?",
                    new String[]{tid});
            if (count != null && count.moveToNext()) {
                db.update("info", values, " tid = ?", new String[]{tid});
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (count != null) {
                count.close();
            }
        }
    }

    /**
     * Same pattern as updatePv, copying the post count from a ForumTopicModel into an existing
     * info row.
     */
    public void updatePosts(ForumTopicModel topic) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("post", topic.getPosts());
        Cursor count = null;
        try {
            count = db.rawQuery("select tid from info where tid = ?",
                    new String[]{topic.getTid()});
            if (count != null && count.moveToNext()) {
                db.update("info", values, " tid = ?", new String[]{topic.getTid()});
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (count != null) {
                count.close();
            }
        }
    }

    /**
     * 更新帖子的回复数
     */
    public void updatePostCount(String count, String tid) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        Cursor cursor = null;
        try {
            // The count string is stored as given, and the INTEGER affinity of post converts
            // numeric text to a number.
            values.put("post", count);
            cursor = db.rawQuery("select tid from info where tid = ?",
                    new String[]{tid});
            if (cursor != null && cursor.moveToNext()) {
                db.update("info", values, " tid = ?", new String[]{tid});
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /** 加载已读状态 */
    public void loadReadStatus(ThreadCard item) {
        // Reads the flag saved by saveReadStatus. A tid with no status row is explicitly reset to
        // unread.
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor count = null;
        try {
            count = db.rawQuery("select read from status where tid = ?",
                    new String[]{item.getTid()});
            if (count != null && count.moveToNext()) {
                item.setRead(count.getInt(0) == 1);
            } else {
                item.setRead(false);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (count != null) {
                count.close();
            }
        }

    }
}
