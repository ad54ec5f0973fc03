/*
 * Reads and writes reply drafts and their pictures in the two tables of the shared reply database,
 * getting the database from ReplyDatabaseHelper on every call. insertDraft saves a draft and
 * stores its pictures with state 0, and updateDraft rewrites it. Pictures can then be fetched with
 * findPendingImage, marked with updateImageSuccess, and gathered back as PhotoItems by
 * findSuccessImages, which reads state 1 rows. Drafts are found by state, by d_tid and quote, or
 * by auth id, and deleteDraft removes a draft with its picture rows. The draft extra is kept as
 * JSON text in d_extra, through GsonProvider's plain Gson.
 */
package com.dratetia.libraries.clforum.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dratetia.libraries.clforum.model.forum.ForumDraftModel;
import com.dratetia.libraries.clforum.model.PhotoItem;
import com.dratetia.libraries.clforum.util.GsonProvider;
import com.dratetia.support.util.helper.CollectionUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ReplyDraftDao {
    /**
     * Used only to reach the shared helper; every method fetches the database anew instead of
     * caching it.
     */
    private Context context;

    public ReplyDraftDao(Context context) {
        this.context = context;
    }

    /**
     * Inserts one reply_draft row from the model and, when insert returns an id above 0, one
     * Images row per getImgPath entry with state 0 and that id as image_draft_id. d_temp and
     * d_enble_loc take the voice path and voice seconds; columns such as d_img_path or d_tag_name
     * are not written, and d_img_success takes its default 0.
     */
    public void insertDraft(ForumDraftModel forumDraftModel) {
        SQLiteDatabase database = ReplyDatabaseHelper.getInstance(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("d_title", forumDraftModel.getTitle());
        values.put("d_content", forumDraftModel.getContent());
        values.put("d_create_time", forumDraftModel.getCtime());
        values.put("d_uid", forumDraftModel.getUid());
        values.put("d_state", forumDraftModel.getState());
        values.put("d_type", forumDraftModel.getStype());
        values.put("d_fid", forumDraftModel.getFid());
        values.put("d_tid", forumDraftModel.getTid());
        values.put("d_quote", forumDraftModel.getQuote());
        values.put("d_bname", forumDraftModel.getBname());
        values.put("d_temp", forumDraftModel.getVoicePath());
        values.put("d_enble_loc", forumDraftModel.getVoiceSec());
        values.put("d_tag_id", forumDraftModel.getTagId());
        values.put("d_pub", forumDraftModel.getPub());
        values.put("d_auth_id", forumDraftModel.getAuthId());
        values.put("d_extra", GsonProvider.getPlainGson().toJson(forumDraftModel.getDraftExtra()));
        values.put("d_exposure_type", forumDraftModel.getExposureType());
        values.put("d_exposure_carno", forumDraftModel.getExposureCarno());
        // insert returns the new row id, or -1 when the insert fails, in which case no pictures
        // are stored.
        Long id = database.insert("reply_draft", null, values);
        //add insert images
        if (id > 0) {
            int draftId = id.intValue();
            if (draftId != -1) {
                List<PhotoItem> images = forumDraftModel.getImgPath();
                if (images != null && images.size() != 0) {
                    // The picture inserts share one transaction, and insertDraftImage is handed
                    // this same database so its inserts run inside it; the draft row was inserted
                    // before the transaction began.
                    database.beginTransaction();
                    for (int i = 0; i < images.size(); i++) {
                        ForumDraftModel.DraftImage image = new ForumDraftModel.DraftImage();
                        image.setImageDraftId(draftId);
                        image.setImageState(0);
                        image.setImageUrl(images.get(i).getUrl());
                        String discrible = images.get(i).getDescribe();
                        // A description that CollectionUtils reports as empty is saved as "".
                        if (CollectionUtils.isEmpty(discrible)) {
                            discrible = "";
                        }
                        image.setImageDescribe(discrible);
                        insertDraftImage(image, database);
                    }
                    database.setTransactionSuccessful();
                    database.endTransaction();
                }
            }
        }
    }

    /**
     * Rewrites the same columns insertDraft writes, on the row whose d_id equals getDid; pictures
     * are not touched, and a null model or an id with no row changes nothing.
     */
    public void updateDraft(ForumDraftModel forumDraftModel) {
        if (forumDraftModel != null) {
            SQLiteDatabase database = ReplyDatabaseHelper.getInstance(context).getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("d_title", forumDraftModel.getTitle());
            values.put("d_content", forumDraftModel.getContent());
            values.put("d_create_time", forumDraftModel.getCtime());
            values.put("d_uid", forumDraftModel.getUid());
            values.put("d_state", forumDraftModel.getState());
            values.put("d_type", forumDraftModel.getStype());
            values.put("d_fid", forumDraftModel.getFid());
            values.put("d_tid", forumDraftModel.getTid());
            values.put("d_quote", forumDraftModel.getQuote());
            values.put("d_bname", forumDraftModel.getBname());
            values.put("d_temp", forumDraftModel.getVoicePath());
            values.put("d_enble_loc", forumDraftModel.getVoiceSec());
            values.put("d_tag_id", forumDraftModel.getTagId());
            values.put("d_pub", forumDraftModel.getPub());
            values.put("d_auth_id", forumDraftModel.getAuthId());
            values.put("d_extra", GsonProvider.getPlainGson().toJson(forumDraftModel.getDraftExtra()));
            values.put("d_exposure_type", forumDraftModel.getExposureType());
            values.put("d_exposure_carno", forumDraftModel.getExposureCarno());
            database.update("reply_draft", values, "d_id = ?", new String[]{String.valueOf(forumDraftModel.getDid())});
        }
    }

    /**
     * Deletes every Images row of draft did through deleteDraftImages.
     */
    public void clearDraftImages(int did) {
        ReplyDatabaseHelper.getInstance(context).getWritableDatabase();
        deleteDraftImages(did);
    }

    /**
     * Returns the d_id of the first row whose d_auth_id equals authId, or -1 when none matches;
     * with several matches the row chosen is not fixed, as the query has no order by.
     */
    public int findDraftIdByAuthId(String authId) {
        SQLiteDatabase db = ReplyDatabaseHelper.getInstance(context).getReadableDatabase();
        String sql = "select d_id from reply_draft where d_auth_id =?";
        // String.valueOf turns a null authId into the text "null", which then matches only rows
        // holding that text.
        Cursor cur1 = db.rawQuery(sql, new String[]{String.valueOf(authId)});
        int id = 0;

        if (cur1.moveToFirst()) {//有备份
            id = cur1.getInt(0);
            cur1.close();
        } else {
            id = -1;
            cur1.close();
        }
        return id;
    }

    /**
     * Changes only d_state of draft did; other columns and the pictures stay as they are.
     */
    public void updateDraftState(int did, int state) {
        SQLiteDatabase database = ReplyDatabaseHelper.getInstance(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("d_state", state);
        database.update("reply_draft", values, "d_id = ?", new String[]{String.valueOf(did)});
    }

    /**
     * Sets d_state and d_temp of draft id in a single update.
     */
    public void updateDraftStateAndVoice(int id, int state, String voicePath) {
        SQLiteDatabase database = ReplyDatabaseHelper.getInstance(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("d_state", state);
        values.put("d_temp", voicePath);
        database.update("reply_draft", values, "d_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Stores draftExtra as JSON in d_extra and sets d_state in the same update; a null draftExtra
     * is written as the JSON text null, which the find methods read back as a null extra.
     */
    public void updateDraftExtra(int id, int state, ForumDraftModel.DraftExtra draftExtra) {
        SQLiteDatabase database = ReplyDatabaseHelper.getInstance(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("d_extra", GsonProvider.getPlainGson().toJson(draftExtra));
        values.put("d_state", state);
        database.update("reply_draft", values, "d_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Returns the draft in the given state with the smallest d_create_time, or null when none has
     * that state. The query is limited to one row, so the loop runs at most once; d_img_path is
     * selected but not read, which is why the indexes jump from 2 to 4.
     */
    public ForumDraftModel findFirstDraftByState(int state) {
        SQLiteDatabase db = ReplyDatabaseHelper.getInstance(context).getReadableDatabase();
        String sql = "select d_id,d_title,d_content,d_img_path,d_create_time,d_uid,d_state,d_type,d_fid,d_tid,d_quote,d_img_success,d_bname,d_temp,d_enble_loc,d_tag_id,d_pub,d_auth_id,d_extra,d_exposure_type,d_exposure_carno from reply_draft where d_state =? order by d_create_time limit 1";
        Cursor cur = db.rawQuery(sql, new String[]{String.valueOf(state)});
        ForumDraftModel forumDraftModel = null;
        while (cur.moveToNext()) {
            forumDraftModel = new ForumDraftModel();
            forumDraftModel.setDid(cur.getInt(0));
            forumDraftModel.setTitle(cur.getString(1));
            forumDraftModel.setContent(cur.getString(2));
            forumDraftModel.setCtime(cur.getLong(4));
            forumDraftModel.setUid(cur.getString(5));
            forumDraftModel.setState(cur.getInt(6));
            forumDraftModel.setStype(cur.getInt(7));
            forumDraftModel.setFid(cur.getString(8));
            forumDraftModel.setTid(cur.getString(9));
            forumDraftModel.setQuote(cur.getInt(10));
            forumDraftModel.setImgSuccess(cur.getInt(11));
            forumDraftModel.setBname(cur.getString(12));
            forumDraftModel.setVoicePath(cur.getString(13));
            forumDraftModel.setVoiceSec(cur.getInt(14));
            forumDraftModel.setTagId(cur.getString(15));
            forumDraftModel.setPub(cur.getInt(16));
            forumDraftModel.setAuthId(cur.getString(17));
            String draftExtra = cur.getString(18);
            // The anonymous TypeToken gives Gson the DraftExtra type to rebuild from the stored
            // JSON; a null column gives a null extra.
            forumDraftModel.setDraftExtra(GsonProvider.getPlainGson().fromJson(draftExtra, new TypeToken<ForumDraftModel.DraftExtra>() {
            }.getType()));
            forumDraftModel.setExposureType(cur.getString(19));
            forumDraftModel.setExposureCarno(cur.getString(20));
        }
        cur.close();
        return forumDraftModel;
    }

    /**
     * Returns the draft with state 32 and d_tid equal to tid, or null when tid is null or no row
     * matches. With a floor, d_quote must equal it too, the bound text being compared by the
     * integer column's affinity; without one, any quote matches. This select has no d_tag_id, so
     * indexes after d_enble_loc are one lower than in findFirstDraftByState and the tag id stays
     * unset.
     */
    public ForumDraftModel findDraftByTid(String tid, String floor) {
        SQLiteDatabase db = ReplyDatabaseHelper.getInstance(context).getReadableDatabase();
        ForumDraftModel draftModel = null;
        if (tid != null) {
            String sql = "select d_id,d_title,d_content,d_img_path,d_create_time,d_uid,d_state,d_type,d_fid,d_tid,d_quote,d_img_success,d_bname,d_temp,d_enble_loc,d_pub,d_auth_id,d_extra,d_exposure_type,d_exposure_carno from reply_draft where d_state =? and d_tid=? ";
            String[] params;
            if (floor != null) {
                // The trailing space already in sql lets these appends join; with no order by,
                // which of several matches is returned is not fixed.
                sql += "and d_quote=? limit 1";
                params = new String[]{String.valueOf(32), tid, floor};
            } else {
                sql += "limit 1";
                params = new String[]{String.valueOf(32), tid};
            }
            Cursor cur = db.rawQuery(sql, params);
            while (cur.moveToNext()) {
                draftModel = new ForumDraftModel();
                draftModel.setDid(cur.getInt(0));
                draftModel.setTitle(cur.getString(1));
                draftModel.setContent(cur.getString(2));
                draftModel.setCtime(cur.getLong(4));
                draftModel.setUid(cur.getString(5));
                draftModel.setState(cur.getInt(6));
                draftModel.setStype(cur.getInt(7));
                draftModel.setFid(cur.getString(8));
                draftModel.setTid(cur.getString(9));
                draftModel.setQuote(cur.getInt(10));
                draftModel.setImgSuccess(cur.getInt(11));
                draftModel.setBname(cur.getString(12));
                draftModel.setVoicePath(cur.getString(13));
                draftModel.setVoiceSec(cur.getInt(14));
                draftModel.setPub(cur.getInt(15));
                draftModel.setAuthId(cur.getString(16));
                String draftExtra = cur.getString(17);
                draftModel.setDraftExtra(GsonProvider.getPlainGson().fromJson(draftExtra, new TypeToken<ForumDraftModel.DraftExtra>() {
                }.getType()));
                draftModel.setExposureType(cur.getString(18));
                draftModel.setExposureCarno(cur.getString(19));
            }
            cur.close();
        }
        return draftModel;
    }

    //------------------------------------图片操作-------------------------------

    public boolean insertDraftImage(ForumDraftModel.DraftImage image, SQLiteDatabase database) {
        // Inserts one Images row from image and reports whether an id above 0 came back; a null
        // database makes it fetch its own, while insertDraft passes the one it holds. The new
        // image_id is not set on image.
        if (database == null) {
            database = ReplyDatabaseHelper.getInstance(context).getWritableDatabase();
        }
        ContentValues values = new ContentValues();
        values.put("image_url", image.getImageUrl());
        values.put("image_state", image.getImageState());
        values.put("image_draft_id", image.getImageDraftId());
        values.put("image_describe", image.getImageDescribe());
        Long imageId = database.insert("Images", null, values);
        if (imageId > 0) {
            return true;
        }
        return false;
    }

    /**
     * Inserts a state 0 Images row for each PhotoItem with a non-empty url, in one transaction,
     * and returns the DraftImage objects whose insert gave an id above 0. A null or empty list
     * returns null, not an empty list, and the returned objects carry no image_id.
     */
    public List<ForumDraftModel.DraftImage> insertDraftImages(List<PhotoItem> photoItems, int draftId) {

        if (photoItems == null || photoItems.size() == 0) {
            return null;
        }
        List<ForumDraftModel.DraftImage> successImages = null;
        SQLiteDatabase database = ReplyDatabaseHelper.getInstance(context).getWritableDatabase();
        successImages = new ArrayList<>();
        database.beginTransaction();
        for (int i = 0; i < photoItems.size(); i++) {
            String path = photoItems.get(i).getUrl();
            String describe = photoItems.get(i).getDescribe();
            // Items with an empty url are skipped: three items whose second url is empty give two
            // rows and a list of two.
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            ContentValues values = new ContentValues();
            ForumDraftModel.DraftImage image = new ForumDraftModel.DraftImage();
            image.setImageUrl(path);
            image.setImageState(0);
            image.setImageDraftId(draftId);
            image.setImageDescribe(describe);
            values.put("image_url", image.getImageUrl());
            values.put("image_state", image.getImageState());
            values.put("image_draft_id", image.getImageDraftId());
            values.put("image_describe", image.getImageDescribe());
            Long imageId = database.insert("Images", null, values);
            if (imageId > 0) {
                successImages.add(image);
            }
        }
        database.setTransactionSuccessful();
        database.endTransaction();
        return successImages;
    }

    /**
     * Records the uploaded path in image_success_url and sets image_state for one picture by
     * image_id; findSuccessImages later reads rows set to state 1.
     */
    public void updateImageSuccess(int imageId, String path, int state) {
        SQLiteDatabase database = ReplyDatabaseHelper.getInstance(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("image_success_url", path);
        values.put("image_state", state);
        database.update("Images", values, "image_id = ?", new String[]{String.valueOf(imageId)});
    }

    /**
     * iid is matched against image_draft_id: returns one state 0 picture of that draft, or null
     * when it has none; with no order by, which one is not fixed.
     */
    public ForumDraftModel.DraftImage findPendingImage(int iid) {
        SQLiteDatabase db = ReplyDatabaseHelper.getInstance(context).getReadableDatabase();
        String sql = "select image_id,image_url,image_state,image_draft_id, image_describe from Images where image_state = ? and image_draft_id =? limit 1";
        Cursor cur = db.rawQuery(sql, new String[]{String.valueOf(0), String.valueOf(iid)});
        ForumDraftModel.DraftImage image = null;
        while (cur.moveToNext()) {
            image = new ForumDraftModel.DraftImage();
            image.setImageId(cur.getInt(0));
            image.setImageUrl(cur.getString(1));
            image.setImageState(cur.getInt(2));
            image.setImageDraftId(cur.getInt(3));
            image.setImageDescribe(cur.getString(4));
        }
        cur.close();
        return image;

    }

    /**
     * Counts pictures of draft iid in every state; count(*) always yields one row, so a draft with
     * none gives 0.
     */
    public int countDraftImages(int iid) {
        SQLiteDatabase db = ReplyDatabaseHelper.getInstance(context).getReadableDatabase();
        String sql = "select count(*) from Images where image_draft_id =?";
        Cursor cur = db.rawQuery(sql, new String[]{String.valueOf(iid)});
        int count = 0;
        if (cur.moveToNext()) {
            count = cur.getInt(0);
        }
        cur.close();
        return count;
    }

    /**
     * Builds a PhotoItem from the success url and description of each state 1 picture of draft
     * did; the list is empty, never null, when none match.
     */
    public ArrayList<PhotoItem> findSuccessImages(int did) {
        SQLiteDatabase db = ReplyDatabaseHelper.getInstance(context).getReadableDatabase();
        String sql = "select image_success_url ,image_describe from Images where image_draft_id = ? and image_state= ?";
        Cursor cur = db.rawQuery(sql, new String[]{String.valueOf(did), String.valueOf(1)});
        ArrayList<PhotoItem> successImages = new ArrayList<>();
        while (cur.moveToNext()) {
            PhotoItem image = new PhotoItem(cur.getString(0), cur.getString(1));
            successImages.add(image);
        }
        cur.close();
        return successImages;

    }

    /**
     * Returns every picture row of draftId in any state, with its image_id, or an empty list when
     * there are none.
     */
    public List<ForumDraftModel.DraftImage> findDraftImages(int draftId) {
        SQLiteDatabase db = ReplyDatabaseHelper.getInstance(context).getReadableDatabase();
        String sql = "select image_id,image_url,image_state,image_draft_id, image_describe from Images where image_draft_id = ?";
        Cursor cur = db.rawQuery(sql, new String[]{String.valueOf(draftId)});
        ArrayList<ForumDraftModel.DraftImage> images = new ArrayList<>();
        while (cur.moveToNext()) {
            ForumDraftModel.DraftImage image = new ForumDraftModel.DraftImage();
            image.setImageId(cur.getInt(0));
            image.setImageUrl(cur.getString(1));
            image.setImageState(cur.getInt(2));
            image.setImageDraftId(cur.getInt(3));
            image.setImageDescribe(cur.getString(4));
            images.add(image);
        }
        cur.close();
        return images;
    }

    /**
     * Removes one picture row by image_id; the draft and its other pictures stay.
     */
    public void deleteImage(int imageId) {
        SQLiteDatabase database = ReplyDatabaseHelper.getInstance(context).getWritableDatabase();
        database.delete("Images", "image_id = ?", new String[]{String.valueOf(imageId)});
    }

    /**
     * Removes all picture rows of a draft but keeps the reply_draft row, which deleteDraft deletes
     * separately.
     */
    public void deleteDraftImages(int draftId) {
        SQLiteDatabase database = ReplyDatabaseHelper.getInstance(context).getWritableDatabase();
        database.delete("Images", "image_draft_id = ?", new String[]{String.valueOf(draftId)});
    }

    /**
     * Removes a sent draft: its row and its image rows.
     */
    public void deleteDraft(int did) {
        SQLiteDatabase database = ReplyDatabaseHelper.getInstance(context).getWritableDatabase();
        database.delete("reply_draft", "d_id = ?", new String[]{String.valueOf(did)});
        // Picture rows are deleted by draft id after the draft row, as a separate statement.
        deleteDraftImages(did);
    }
}
