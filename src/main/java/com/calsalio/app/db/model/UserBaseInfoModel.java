/*
 * Maps rows of the UserBaseInfo table, which hold a user id, name and avatar with an update time,
 * to and from a Java object. CREATE_TABLE creates the table, toContentValues turns the four fields
 * into values for insert or update, and parse fills a model from the cursor's current row; all
 * three use the same column-name constants.
 */
package com.calsalio.app.db.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.calsalio.bluetoothcup.utils.LogUtils;

/**
 * 用户基本信息
 */
public class UserBaseInfoModel extends AbstractModel<UserBaseInfoModel> {
    public static final String TABLE_NAME = "UserBaseInfo";
    /**
     * 更新时间
     */
    public static final String UPDATE_TIME = "update_time";
    /**
     * 用户ID
     */
    public static final String USER_ID = "user_id";
    /**
     * 用户名称
     */
    public static final String USER_NAME = "user_name";
    /**
     * 头像
     */
    public static final String AVATAR = "avatar";

    private String updateTime;
    private String userId;
    private String userName;
    private String avatar;

    /**
     * Data columns without BaseColumns._ID, so a query projected with this array gives parse every
     * field it reads but no row id.
     */
    public static final String[] COLUMNS = {UPDATE_TIME, USER_ID, USER_NAME, AVATAR};

    /**
     * Only user_id is NOT NULL; update_time, user_name and avatar may hold null.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("//
            + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "//
            + UPDATE_TIME + " TEXT, "//
            + USER_ID + " TEXT NOT NULL, "//
            + USER_NAME + " TEXT, "//
            + AVATAR + " TEXT);";

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(final String updateTime) {
        this.updateTime = updateTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(final String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(final String userName) {
        this.userName = userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(final String avatar) {
        this.avatar = avatar;
    }

    @Override
    public ContentValues toContentValues() {
        // Puts all four fields even when they are null, so userId must be set before an insert or
        // SQLite rejects the row.
        final ContentValues values = new ContentValues();
        values.put(UPDATE_TIME, updateTime);
        values.put(USER_ID, userId);
        values.put(USER_NAME, userName);
        values.put(AVATAR, avatar);
        return values;
    }

    public static UserBaseInfoModel parse(final Cursor cursor) {
        // A null cursor is logged and null is returned instead of a model.
        if (cursor == null) {
            LogUtils.e(null, "参数cursor不能为空", null);
            return null;
        }
        final UserBaseInfoModel model = new UserBaseInfoModel();
        // Reads the cursor's current row without moving it; a column missing from the projection
        // (index -1) leaves its field null.
        int index = cursor.getColumnIndex(UPDATE_TIME);
        if (index != -1) {
            model.setUpdateTime(cursor.getString(index));
        }
        index = cursor.getColumnIndex(USER_ID);
        if (index != -1) {
            model.setUserId(cursor.getString(index));
        }
        index = cursor.getColumnIndex(USER_NAME);
        if (index != -1) {
            model.setUserName(cursor.getString(index));
        }
        index = cursor.getColumnIndex(AVATAR);
        if (index != -1) {
            model.setAvatar(cursor.getString(index));
        }

        return model;
    }
}
