/*
 * Describes one row of the PedometerConfig table, holding an update time, a hand mode and a
 * display menu value. toContentValues writes all three, and the static parse reads them back by
 * column name from the cursor's current row, skipping any column the cursor lacks.
 */
package com.calsalio.app.db.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.calsalio.bluetoothcup.utils.LogUtils;

/**
 * 计步器配置信息对象
 */
public class PedometerConfigModel extends AbstractModel<PedometerConfigModel> {

    /** 表名 */
    public static final String TABLE_NAME = "PedometerConfig";

    /** 字段名 */
    public static final String UPDATE_TIME = "update_time";
    public static final String HAND_MODE = "hand_mode";
    /**
     * The schema default for display_menu is 783, while a bean created with new holds 0. Since
     * toContentValues always puts displayMenu, that default applies only to inserts that leave the
     * column out.
     */
    public static final String DISPLAY_MENU = "display_menu";

    /** 字段集 */
    public static final String[] COLUMNS = { UPDATE_TIME, HAND_MODE, DISPLAY_MENU };

    /** 创建表的sql */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" +
            BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            UPDATE_TIME + " TEXT" +
            ", " + HAND_MODE + " INTEGER NOT NULL DEFAULT 0" +
            ", " + DISPLAY_MENU + " INTEGER NOT NULL DEFAULT 783" +
            ");";

    /**更新时间*/
    private String updateTime;
    /**手持模式*/
    private int handMode;
    /**显示菜单*/
    private int displayMenu;

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String strUpdateTime) {
        this.updateTime = strUpdateTime;
    }

    public int getHandMode() {
        return handMode;
    }

    public void setHandMode(int iHandMode) {
        this.handMode = iHandMode;
    }

    public int getDisplayMenu() {
        return displayMenu;
    }

    public void setDisplayMenu(int iDisplayMenu) {
        this.displayMenu = iDisplayMenu;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(UPDATE_TIME, this.updateTime);
        values.put(HAND_MODE, this.handMode);
        values.put(DISPLAY_MENU, this.displayMenu);
        return values;
    }

    /**
     * 将一个cursor对象转为一个PedometerConfigModel
     */
    public static PedometerConfigModel parse(Cursor cursor) {
        // A null cursor is logged and gives null; otherwise a bean is returned, and any column
        // missing from the cursor stays at null or 0, not 783.
        PedometerConfigModel model = null;
        if (cursor == null) {
            LogUtils.e(null, "参数cursor不能为空", null);
            return model;
        }
        model = new PedometerConfigModel();
        int iIndex = cursor.getColumnIndex(UPDATE_TIME);
        if (iIndex != -1) {
            model.setUpdateTime(cursor.getString(iIndex));
        }
        iIndex = cursor.getColumnIndex(HAND_MODE);
        if (iIndex != -1) {
            model.setHandMode(cursor.getInt(iIndex));
        }
        iIndex = cursor.getColumnIndex(DISPLAY_MENU);
        if (iIndex != -1) {
            model.setDisplayMenu(cursor.getInt(iIndex));
        }

        return model;
    }

}
