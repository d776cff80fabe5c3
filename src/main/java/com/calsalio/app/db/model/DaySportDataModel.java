/*
 * Describes one row of the DaySportData table: the schema string, the column names, a bean with
 * one field per column, and the two conversions between the bean and Android's database types.
 * toContentValues turns a bean into values for an insert or update, and parse builds a bean from
 * the row a Cursor is currently on. The schema creates an auto-increment _ID column, but neither
 * conversion copies it, so the database assigns it and parsed beans do not carry it. The columns
 * match HalfHourSportDataModel plus two active-time columns.
 */
package com.calsalio.app.db.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.calsalio.bluetoothcup.utils.LogUtils;

/**
 * 天运动数据对象
 */
public class DaySportDataModel extends AbstractModel<DaySportDataModel> {

    /** 表名 */
    public static final String TABLE_NAME = "DaySportData";

    /** 字段名 */
    public static final String UPDATE_TIME = "update_time";
    /**
     * Times are stored as TEXT, so ordering or range conditions on start_time compare them as
     * strings, not as dates.
     */
    public static final String START_TIME = "start_time";
    public static final String STEPS = "steps";
    public static final String DISTANCE = "distance";
    public static final String FLOOR = "floor";
    public static final String CALORIE = "calorie";
    public static final String ACTIVITY = "activity";
    public static final String TOTAL_ACTIVE_TIME = "totalActiveTime";
    public static final String MAX_ACTIVE_TIME = "maxActiveTime";

    /** 字段集 */
    public static final String[] COLUMNS = { UPDATE_TIME, START_TIME, STEPS, DISTANCE, FLOOR, CALORIE, ACTIVITY, TOTAL_ACTIVE_TIME, MAX_ACTIVE_TIME };

    /** 创建表的sql */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" +
            BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            UPDATE_TIME + " TEXT" +
            ", " + START_TIME + " TEXT NOT NULL" +
            ", " + STEPS + " INTEGER NOT NULL DEFAULT 0" +
            ", " + DISTANCE + " INTEGER NOT NULL DEFAULT 0" +
            ", " + FLOOR + " INTEGER NOT NULL DEFAULT 0" +
            ", " + CALORIE + " INTEGER NOT NULL DEFAULT 0" +
            ", " + ACTIVITY + " INTEGER NOT NULL DEFAULT 0" +
            ", " + TOTAL_ACTIVE_TIME + " INTEGER NOT NULL DEFAULT 0" +
            ", " + MAX_ACTIVE_TIME + " INTEGER NOT NULL DEFAULT 0" +
            ");";

    /**更新时间*/
    private String updateTime;
    /**开始时间*/
    private String startTime;
    /**步数*/
    private int steps;
    /**距离*/
    private int distance;
    /**楼层*/
    private int floor;
    /**卡路里*/
    private int calorie;
    /**活跃度*/
    private int activity;
    /**总活动时间*/
    private int totalActiveTime;
    /**最大活动时间*/
    private int maxActiveTime;

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String strUpdateTime) {
        this.updateTime = strUpdateTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String strStartTime) {
        this.startTime = strStartTime;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int iSteps) {
        this.steps = iSteps;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int iDistance) {
        this.distance = iDistance;
    }

    public int getFloor() {
        return floor;
    }

    public void setFloor(int iFloor) {
        this.floor = iFloor;
    }

    public int getCalorie() {
        return calorie;
    }

    public void setCalorie(int iCalorie) {
        this.calorie = iCalorie;
    }

    public int getActivity() {
        return activity;
    }

    public void setActivity(int iActivity) {
        this.activity = iActivity;
    }

    public int getTotalActiveTime() {
        return totalActiveTime;
    }

    public void setTotalActiveTime(int iTotalActiveTime) {
        this.totalActiveTime = iTotalActiveTime;
    }

    public int getMaxActiveTime() {
        return maxActiveTime;
    }

    public void setMaxActiveTime(int iMaxActiveTime) {
        this.maxActiveTime = iMaxActiveTime;
    }

    /**
     * Every field is put, ints included even when 0, so the schema's DEFAULT 0 clauses never take
     * effect for rows written from this method. A null startTime is put as null, and an insert
     * then fails the NOT NULL constraint on start_time.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(UPDATE_TIME, this.updateTime);
        values.put(START_TIME, this.startTime);
        values.put(STEPS, this.steps);
        values.put(DISTANCE, this.distance);
        values.put(FLOOR, this.floor);
        values.put(CALORIE, this.calorie);
        values.put(ACTIVITY, this.activity);
        values.put(TOTAL_ACTIVE_TIME, this.totalActiveTime);
        values.put(MAX_ACTIVE_TIME, this.maxActiveTime);
        return values;
    }

    /**
     * 将一个cursor对象转为一个DaySportDataModel
     */
    public static DaySportDataModel parse(Cursor cursor) {
        // Null is returned, after logging, only when the cursor itself is null; any other cursor
        // yields a bean.
        DaySportDataModel model = null;
        if (cursor == null) {
            LogUtils.e(null, "参数cursor不能为空", null);
            return model;
        }
        // Reads the cursor's current row without moving it, so the caller must already have
        // positioned it, for example with moveToFirst or inside a moveToNext loop.
        model = new DaySportDataModel();
        // getColumnIndex returns -1 for a column the query did not project; such columns are
        // skipped and the field keeps its Java default. For example, a query projecting only
        // start_time and steps yields a bean with distance 0 and updateTime null.
        int iIndex = cursor.getColumnIndex(UPDATE_TIME);
        if (iIndex != -1) {
            model.setUpdateTime(cursor.getString(iIndex));
        }
        iIndex = cursor.getColumnIndex(START_TIME);
        if (iIndex != -1) {
            model.setStartTime(cursor.getString(iIndex));
        }
        iIndex = cursor.getColumnIndex(STEPS);
        if (iIndex != -1) {
            model.setSteps(cursor.getInt(iIndex));
        }
        iIndex = cursor.getColumnIndex(DISTANCE);
        if (iIndex != -1) {
            model.setDistance(cursor.getInt(iIndex));
        }
        iIndex = cursor.getColumnIndex(FLOOR);
        if (iIndex != -1) {
            model.setFloor(cursor.getInt(iIndex));
        }
        iIndex = cursor.getColumnIndex(CALORIE);
        if (iIndex != -1) {
            model.setCalorie(cursor.getInt(iIndex));
        }
        iIndex = cursor.getColumnIndex(ACTIVITY);
        if (iIndex != -1) {
            model.setActivity(cursor.getInt(iIndex));
        }
        iIndex = cursor.getColumnIndex(TOTAL_ACTIVE_TIME);
        if (iIndex != -1) {
            model.setTotalActiveTime(cursor.getInt(iIndex));
        }
        iIndex = cursor.getColumnIndex(MAX_ACTIVE_TIME);
        if (iIndex != -1) {
            model.setMaxActiveTime(cursor.getInt(iIndex));
        }

        return model;
    }

}
