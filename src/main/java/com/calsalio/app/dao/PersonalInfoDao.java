/*
 * Reads and writes the signed-in account's row in the PersonalInfo table through the shared handle
 * from DatabaseHelper. The table is treated as holding at most one row: every read takes the first
 * row. save and updatePassword pass no where clause, so an update touches every row. save calls
 * get first to choose between insert and update.
 */
package com.calsalio.app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calsalio.app.db.DatabaseHelper;
import com.calsalio.app.db.model.PersonalInfoModel;
import com.calsalio.bluetoothcup.exception.ReLoginException;

public class PersonalInfoDao {

    private SQLiteDatabase mDb;

    public PersonalInfoDao(Context context) throws ReLoginException {
        // The handle is shared across the process; ReLoginException comes from DatabaseHelper when
        // it has to open the database and finds no stored last-login user id.
        mDb = DatabaseHelper.getDatabase(context);
    }

    public PersonalInfoModel get() {
        Cursor cursor = mDb.query("PersonalInfo", PersonalInfoModel.COLUMNS, null, null, null, null, null);
        PersonalInfoModel model = null;
        // An empty table leaves model null, so callers get null rather than an exception.
        if (cursor.moveToFirst()) {
            model = PersonalInfoModel.parse(cursor);
        }
        cursor.close();
        return model;
    }

    //获取注册时间
    public String getRegisterTime() {
        String strSql = "select register_time from PersonalInfo";
        Cursor cursor = mDb.rawQuery(strSql,null);
        String strRegisterTime = null;
        // Like get, only the first row is read, and an empty table yields null; the two getters
        // below follow the same pattern.
        if(cursor.moveToFirst()) {
            strRegisterTime = cursor.getString(cursor.getColumnIndex("register_time"));
        }
        cursor.close();
        return strRegisterTime;
    }

    public String getUpdateTime() {
        String strSql = "select update_time from PersonalInfo";
        Cursor cursor = mDb.rawQuery(strSql,null);
        String strUpdateTime = null;
        if(cursor.moveToFirst()) {
            strUpdateTime = cursor.getString(cursor.getColumnIndex("update_time"));
        }
        cursor.close();
        return strUpdateTime;
    }

    public String getToken() {
        String strSql = "select token from PersonalInfo";
        Cursor cursor = mDb.rawQuery(strSql, null);
        String strToken = null;
        if(cursor.moveToFirst()) {
            strToken = cursor.getString(cursor.getColumnIndex("token"));
        }
        cursor.close();
        return strToken;
    }

    public boolean save(PersonalInfoModel model) {
        PersonalInfoModel existModel = get();
        boolean bIsSuccess = false;
        long lRowId;

        // With no row yet the model is inserted; otherwise the null where clause overwrites every
        // existing row with the model's values.
        if (existModel == null) {
            lRowId = mDb.insert("PersonalInfo", null, model.toContentValues());
        } else {
            lRowId = mDb.update("PersonalInfo", model.toContentValues(), null, null);
        }

        if(lRowId != -1) {
            bIsSuccess = true;
        }

        return bIsSuccess;
    }

    public int updatePassword(String strPassword) {
        int iRows;
        try {
            // The update runs inside a transaction that is marked successful before endTransaction
            // in the finally block commits it. If update throws, endTransaction runs without that
            // mark and rolls the change back.
            mDb.beginTransaction();
            ContentValues contentValues = new ContentValues();
            contentValues.put("password", strPassword);
            iRows = mDb.update("PersonalInfo", contentValues, null, null);
            if(iRows != -1) {
                mDb.setTransactionSuccessful();
            }
        } finally {
            mDb.endTransaction();
        }
        return iRows;
    }

}
