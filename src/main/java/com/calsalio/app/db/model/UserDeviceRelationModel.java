/*
 * Maps rows of the UserDeviceRelation table to and from a Java object; each row links a user id to
 * a device given by type, sub-type and numeric id. CREATE_TABLE creates the table, toContentValues
 * turns the fields into values for insert or update, and parse builds a model from the cursor's
 * current row. The type and sub-type constants give the values stored in device_type and
 * device_sub_type, and nothing here checks that a stored pair belongs together.
 */
package com.calsalio.app.db.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.calsalio.bluetoothcup.utils.LogUtils;

/**
 * 用户设备关系
 */
public class UserDeviceRelationModel extends AbstractModel<UserDeviceRelationModel> {
    /**
     * 计步器类型
     */
    public static final int PEDOMETER_TYPE = 1;

    /**
     * 秤类型
     */
    public static final int SCALES_TYPE = 2;

    /**
     * Sub-type values 1 to 5 do not repeat across the pedometer and scale constants, so a sub-type
     * value on its own matches exactly one of these constants.
     */
    public static final int PEDOMETER_SUB_TYPE_V2 = 2;
    public static final int PEDOMETER_SUB_TYPE_WIFI = 1;

    /**
     * 2a
     */
    public static final int PEDOMETER_SUB_TYPE_2A = 3;
    /**
     * 手环
     */
    public static final int PEDOMETER_SUB_TYPE_WRISTBAND = 4;

    /**
     * 秤
     */
    public static final int SCALES_SUB_TYPE_WIFI = 5;

    public static final String TABLE_NAME = "UserDeviceRelation";
    /**
     * 更新时间
     */
    public static final String UPDATE_TIME = "update_time";
    /**
     * 用户ID
     */
    public static final String USER_ID = "user_id";
    /**
     * 设备类型
     */
    public static final String DEVICE_TYPE = "device_type";

    /**
     * 设备子类型
     */
    public static final String DEVICE_SUB_TYPE = "device_sub_type";

    /**
     * 设备ID
     */
    public static final String DEVICE_ID = "device_id";

    /**
     * The int fields start at 0, which matches none of the type or sub-type constants, so 0 marks
     * a model that was never set or was read from a projection lacking those columns.
     */
    private String updateTime;
    private String userId;
    private int deviceType;
    private int deviceId;
    private int deviceSubType;

    /**
     * Data columns without BaseColumns._ID; a projection built from this array gives parse each
     * field it reads.
     */
    public static final String[] COLUMNS = {UPDATE_TIME, USER_ID, DEVICE_TYPE, DEVICE_SUB_TYPE, DEVICE_ID};

    /**
     * The three integer columns default to 0 when an insert omits them, and user_id is the only
     * required text column.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("//
            + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "//
            + UPDATE_TIME + " TEXT, "//
            + USER_ID + " TEXT NOT NULL, "//
            + DEVICE_TYPE + " INTEGER NOT NULL DEFAULT 0, "//
            + DEVICE_SUB_TYPE + " INTEGER NOT NULL DEFAULT 0, "//
            + DEVICE_ID + " INTEGER NOT NULL DEFAULT 0);";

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

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(final int deviceType) {
        this.deviceType = deviceType;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(final int deviceId) {
        this.deviceId = deviceId;
    }

    public int getDeviceSubType() {
        return deviceSubType;
    }

    public void setDeviceSubType(final int deviceSubType) {
        this.deviceSubType = deviceSubType;
    }

    @Override
    public ContentValues toContentValues() {
        // Puts all five fields, so the table's 0 defaults never come into play through this
        // method, and userId must be non-null or SQLite rejects the row.
        final ContentValues values = new ContentValues();
        values.put(UPDATE_TIME, updateTime);
        values.put(USER_ID, userId);
        values.put(DEVICE_TYPE, deviceType);
        values.put(DEVICE_SUB_TYPE, deviceSubType);
        values.put(DEVICE_ID, deviceId);
        return values;
    }

    public static UserDeviceRelationModel parse(final Cursor cursor) {
        // A null cursor is logged and null is returned, so callers must check before using the
        // model.
        if (cursor == null) {
            LogUtils.e(null, "参数cursor不能为空", null);
            return null;
        }
        final UserDeviceRelationModel model = new UserDeviceRelationModel();
        // Reads the cursor's current row by column name without moving it; columns absent from the
        // projection (index -1) leave updateTime and userId null and the ints 0.
        int index = cursor.getColumnIndex(UPDATE_TIME);
        if (index != -1) {
            model.setUpdateTime(cursor.getString(index));
        }
        index = cursor.getColumnIndex(USER_ID);
        if (index != -1) {
            model.setUserId(cursor.getString(index));
        }
        index = cursor.getColumnIndex(DEVICE_TYPE);
        if (index != -1) {
            model.setDeviceType(cursor.getInt(index));
        }
        index = cursor.getColumnIndex(DEVICE_SUB_TYPE);
        if (index != -1) {
            model.setDeviceSubType(cursor.getInt(index));
        }
        index = cursor.getColumnIndex(DEVICE_ID);
        if (index != -1) {
            model.setDeviceId(cursor.getInt(index));
        }
        return model;
    }
}
