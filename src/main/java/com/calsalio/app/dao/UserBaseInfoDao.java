/*
 * Caches users' base profile rows (user id, name, avatar and update time) in the UserBaseInfo
 * table, keyed by user_id. Single and batched lookups both bind ids as selection arguments, and
 * the batched lookup returns a map from user id to model. The list save wraps the per-model saves
 * in one transaction. Each per-model save calls get first to choose between insert and update, and
 * carries the stored update time forward when the incoming one is empty.
 */
package com.calsalio.app.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calsalio.app.db.DatabaseHelper;
import com.calsalio.app.db.model.UserBaseInfoModel;
import com.calsalio.bluetoothcup.exception.ReLoginException;
import com.calsalio.bluetoothcup.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserBaseInfoDao {

    private SQLiteDatabase mDb;

    public UserBaseInfoDao(Context context) throws ReLoginException {
        mDb = DatabaseHelper.getDatabase(context);
    }

    public UserBaseInfoModel get(String strUserId) {
        String strSelection = "user_id = ?";
        String[] strSelectionArgs = new String[] {strUserId};
        Cursor cursor = mDb.query("UserBaseInfo", UserBaseInfoModel.COLUMNS, strSelection, strSelectionArgs, null, null, null);
        UserBaseInfoModel model = null;
        // Only the first matching row is parsed; user_id has no unique constraint in the schema,
        // so any further rows with the same id are ignored.
        if (cursor.moveToFirst()) {
            model = UserBaseInfoModel.parse(cursor);
        }
        cursor.close();
        return model;
    }

    public Map<String, UserBaseInfoModel> query(List<String> listUsersIds) {
        Map<String, UserBaseInfoModel> mapModels = new HashMap<String, UserBaseInfoModel>();

        // An empty list returns an empty map without querying, because the loop would otherwise
        // build the invalid clause "user_id in ()".
        if (listUsersIds.size() > 0) {
            String strSelection = "user_id in (";
            String strUserId;
            UserBaseInfoModel model;
            int iSize = listUsersIds.size();
            // Ids are bound as arguments instead of being written into the SQL text
            String[] strSelectionArgs = new String[iSize];
            // For three ids the loop yields "user_id in (?, ?, ?)": one placeholder per id, with a
            // comma and a space after every one but the last.
            for (int i = 0; i < iSize; i++) {
                strUserId = listUsersIds.get(i);
                strSelectionArgs[i] = String.valueOf(strUserId);
                strSelection = strSelection + "?";
                if (i != iSize - 1) {
                    strSelection = strSelection + ",";
                    strSelection = strSelection + " ";
                }
            }
            strSelection = strSelection + ")";

            Cursor cursor = mDb.query("UserBaseInfo", UserBaseInfoModel.COLUMNS, strSelection, strSelectionArgs, null, null, null);
            while (cursor.moveToNext()) {
                model = UserBaseInfoModel.parse(cursor);
                // Rows are keyed by user id, so a later row with the same id replaces an earlier
                // one, and ids with no stored row are simply absent from the map.
                mapModels.put(model.getUserId(), model);
            }
            cursor.close();
        }
        return mapModels;
    }

    public boolean save(List<UserBaseInfoModel> listModels) {
        boolean bIsSuccess = true;

        try {
            mDb.beginTransaction();

            for (UserBaseInfoModel model : listModels) {
                // The first failed save stops the loop and leaves the transaction unmarked, so
                // endTransaction rolls back every row written so far. An empty list commits
                // nothing and returns true.
                bIsSuccess = save(model);
                if (!bIsSuccess) {
                    break;
                }
            }

            if (bIsSuccess) {
                mDb.setTransactionSuccessful();
            }
        } finally {
            mDb.endTransaction();
        }

        return bIsSuccess;
    }

    public boolean save(UserBaseInfoModel model) {
        String strUserId = model.getUserId();
        UserBaseInfoModel existModel = get(strUserId);
        boolean bIsSuccess = false;
        long lRowId;

        if (existModel == null) {
            lRowId = mDb.insert("UserBaseInfo", null, model.toContentValues());
        } else {
		    // When StringUtils.isNull reports the incoming update time as null, the stored value
		    // is copied into the caller's own model, so the update does not blank it.
		    if(StringUtils.isNull(model.getUpdateTime())) {
			    model.setUpdateTime(existModel.getUpdateTime());
		    }
            String strWhereClause = "user_id = ?";
            String[] strWhereArgs = new String[] {strUserId};
            lRowId = mDb.update("UserBaseInfo", model.toContentValues(), strWhereClause, strWhereArgs);
        }

        if(lRowId != -1) {
            bIsSuccess = true;
        }

        return bIsSuccess;
    }

}
