/*
 * Describes one row of the FriendRelation table: a user id, a friendship status code, and read and
 * show flags. Status, read and show are plain ints that the STATUS_* and TYPE_* constants name,
 * and nothing here limits the setters to those values. isBeFriend and isBeAdded classify the
 * stored status, while toContentValues and parse carry the columns between the bean and Android's
 * database types.
 */
package com.calsalio.app.db.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.calsalio.bluetoothcup.utils.LogUtils;

/**
 * 好友关系数据对象
 */
public class FriendRelationModel extends AbstractModel<FriendRelationModel> {

    /** 表名 */
    public static final String TABLE_NAME = "FriendRelation";

    /** 字段名 */
    public static final String UPDATE_TIME = "update_time";
    public static final String USER_ID = "user_id";
    public static final String FRIEND_STATUS = "friend_status";
    /**
     * The schema defaults read to 0 (TYPE_NOT_READ) and show to 1 (TYPE_SHOW), but toContentValues
     * always supplies both, so a bean built with new is written with show 0, which is
     * TYPE_NOT_SHOW, unless setShow is called.
     */
    public static final String READ = "read";
    public static final String SHOW = "show";

    /** 字段集 */
    public static final String[] COLUMNS = { UPDATE_TIME, USER_ID, FRIEND_STATUS, READ, SHOW };

    /** 创建表的sql */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" +
            BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            UPDATE_TIME + " TEXT" +
            ", " + USER_ID + " TEXT NOT NULL" +
            ", " + FRIEND_STATUS + " INTEGER NOT NULL" +
            ", " + READ + " INTEGER NOT NULL DEFAULT 0" +
            ", " + SHOW + " INTEGER NOT NULL DEFAULT 1" +
            "); ";

    /**不是好友*/
    public final static int STATUS_NOT_BE_FRIEND = 0;

    /**添加好友*/
    public final static int STATUS_ADD = 1;

    /**被添加好友*/
    public final static int STATUS_BE_ADDED = 2;

    /**拒绝*/
    public final static int STATUS_REFUSE = 3;

    /**被拒绝*/
    public final static int STATUS_BE_REFUSED = 4;

    /**好友关系*/
    public final static int STATUS_AGREE = 5;

    /**被同意*/
    public final static int STATUS_BE_AGREED = 6;

    /**解除好友关系*/
    public final static int STATUS_DELETE = 7;

    /**被解除好友关系*/
    public final static int STATUS_BE_DELETED = 8;


    /**未读*/
    public final static int TYPE_NOT_READ = 0;

    /**已读*/
    public final static int TYPE_READ = 1;


    /**未显示*/
    public final static int TYPE_NOT_SHOW = 0;

    /**显示*/
    public final static int TYPE_SHOW = 1;




    /**更新时间*/
    private String updateTime;
    /**用户id*/
    private String userId;
    /**好友状态 1.添加好友2被添加好友3拒绝4被拒绝5好友关系6被同意*/
    private int friendStatus;
    /**是否已读 0未读1已读*/
    private int read;
    /**是否显示1显示0不显示*/
    private int show;


    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String strUpdateTime) {
        this.updateTime = strUpdateTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String strUserId) {
        this.userId = strUserId;
    }

    public int getFriendStatus() {
        return friendStatus;
    }

    public void setFriendStatus(int iFriendStatus) {
        this.friendStatus = iFriendStatus;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int iRead) {
        this.read = iRead;
    }

    public int getShow() {
        return show;
    }

    public void setShow(int show) {
        this.show = show;
    }

    /**
     * Puts every column except _ID. friend_status is NOT NULL with no default; being an int it is
     * always supplied, as 0 (STATUS_NOT_BE_FRIEND) if it was never set.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(UPDATE_TIME, this.updateTime);
        values.put(USER_ID, this.userId);
        values.put(FRIEND_STATUS, this.friendStatus);
        values.put(READ, this.read);
        values.put(SHOW, this.show);
        return values;
    }

    /**
     * Counts both STATUS_AGREE (5) and STATUS_BE_AGREED (6) as friends; every other code,
     * STATUS_DELETE and STATUS_BE_DELETED included, gives false.
     */
    public boolean isBeFriend() {
        boolean bIsBeFriend = false;
        if (friendStatus == STATUS_AGREE || friendStatus == STATUS_BE_AGREED) {
            bIsBeFriend = true;
        }
        return bIsBeFriend;
    }

    /**
     * True only for STATUS_BE_ADDED (2); STATUS_ADD (1) gives false.
     */
    public boolean isBeAdded() {
        boolean bIsBeAdded = false;
        if (friendStatus == STATUS_BE_ADDED) {
            bIsBeAdded = true;
        }
        return bIsBeAdded;
    }

    /**
     * 将一个cursor对象转为一个FriendRelationModel
     */
    public static FriendRelationModel parse(Cursor cursor) {
        FriendRelationModel model = null;
        if (cursor == null) {
            LogUtils.e(null, "参数cursor不能为空", null);
            return model;
        }
        // From here a bean is always returned. A column absent from the cursor (index -1) leaves
        // its field at null or 0, so a projection without show yields show 0 rather than the table
        // default 1.
        model = new FriendRelationModel();

        int iIndex = cursor.getColumnIndex(UPDATE_TIME);
        if (iIndex != -1) {
            model.setUpdateTime(cursor.getString(iIndex));
        }
        iIndex = cursor.getColumnIndex(USER_ID);
        if (iIndex != -1) {
            model.setUserId(cursor.getString(iIndex));
        }
        iIndex = cursor.getColumnIndex(FRIEND_STATUS);
        if (iIndex != -1) {
            model.setFriendStatus(cursor.getInt(iIndex));
        }
        iIndex = cursor.getColumnIndex(READ);
        if (iIndex != -1) {
            model.setRead(cursor.getInt(iIndex));
        }
        iIndex = cursor.getColumnIndex(SHOW);
        if (iIndex != -1) {
            model.setShow(cursor.getInt(iIndex));
        }

        return model;
    }

}
