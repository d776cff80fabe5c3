/*
 * Describes one row of the HalfHourSportData table, holding a start time, an update time and five
 * integer measures. It has the columns of DaySportDataModel minus the two active-time columns, and
 * the same contract: toContentValues writes every field except _ID, and the static parse reads the
 * cursor's current row by column name. For these seven columns the two methods mirror each other,
 * so a bean parsed from a row and written back gives the same values apart from _ID.
 */
package com.calsalio.app.db.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.calsalio.bluetoothcup.utils.LogUtils;

/**
 * 半小时运动数据对象
 */
public class HalfHourSportDataModel extends AbstractModel<HalfHourSportDataModel> {

    /** 表名 */
    public static final String TABLE_NAME = "HalfHourSportData";

    /** 字段名 */
    public static final String UPDATE_TIME = "update_time";
    /**
     * start_time is the only NOT NULL text column; update_time may hold null.
     */
    public static final String START_TIME = "start_time";
    public static final String STEPS = "steps";
    public static final String DISTANCE = "distance";
    public static final String FLOOR = "floor";
    public static final String CALORIE = "calorie";
    public static final String ACTIVITY = "activity";

    /** 字段集 */
    public static final String[] COLUMNS = { UPDATE_TIME, START_TIME, STEPS, DISTANCE, FLOOR, CALORIE, ACTIVITY };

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

    /**
     * Ints are always put, even when 0, so the schema's DEFAULT 0 clauses never apply to rows
     * written from this method. A null startTime is put as null and makes an insert fail on the
     * NOT NULL constraint of start_time.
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
        return values;
    }

    /**
     * 将一个cursor对象转为一个HalfHourSportDataModel
     */
    public static HalfHourSportDataModel parse(Cursor cursor) {
        // Returns null, after logging, only when the cursor itself is null.
        HalfHourSportDataModel model = null;
        if (cursor == null) {
            LogUtils.e(null, "参数cursor不能为空", null);
            return model;
        }
        // The cursor is not moved, so it must already be on a row; reading before moveToFirst or
        // past the last row makes the getString and getInt calls throw.
        model = new HalfHourSportDataModel();
        // Each column is looked up by name and skipped when getColumnIndex returns -1, so a query
        // projecting only start_time and steps gives a bean with those two set and calorie 0.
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

        return model;
    }

}
