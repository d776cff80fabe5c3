/*
 * Describes one row of the PedometerInfo table, holding an update time, firmware and bootloader
 * version numbers and a power value. toContentValues writes all four, and the static parse reads
 * them back by column name from the cursor's current row. The versions are stored as INTEGER, not
 * as text.
 */
package com.calsalio.app.db.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.calsalio.bluetoothcup.utils.LogUtils;

/**
 * 计步器固件版本信息对象
 */
public class PedometerInfoModel extends AbstractModel<PedometerInfoModel> {

    /** 表名 */
    public static final String TABLE_NAME = "PedometerInfo";

    /** 字段名 */
    public static final String UPDATE_TIME = "update_time";
    public static final String FIRMWARE_VERSION = "firmware_version";
    public static final String BOOTLOADER_VERSION = "bootloader_version";
    /**
     * COLUMNS lists power before the version columns, unlike the table definition; parse looks
     * columns up by name, so its result does not depend on the order a projection uses.
     */
    public static final String POWER = "power";

    /** 字段集 */
    public static final String[] COLUMNS = { UPDATE_TIME, POWER, FIRMWARE_VERSION, BOOTLOADER_VERSION };

    /** 创建表的sql */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" +
            BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            UPDATE_TIME + " TEXT" +
            ", " + FIRMWARE_VERSION + " INTEGER NOT NULL" +
            ", " + BOOTLOADER_VERSION + " INTEGER NOT NULL" +
            ", " + POWER + " INTEGER NOT NULL DEFAULT 0" +
            ");";

    /**更新时间*/
    private String updateTime;
    /**固件版本*/
    private int firmwareVersion;
    /**引导程序版本*/
    private int bootloaderVersion;
    /**电量*/
    private int power;

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String strUpdateTime) {
        this.updateTime = strUpdateTime;
    }

    public int getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(int iFirmwareVersion) {
        this.firmwareVersion = iFirmwareVersion;
    }

    public int getBootloaderVersion() {
        return bootloaderVersion;
    }

    public void setBootloaderVersion(int iBootloaderVersion) {
        this.bootloaderVersion = iBootloaderVersion;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int iPower) {
        this.power = iPower;
    }

    /**
     * firmware_version and bootloader_version are NOT NULL with no default; being ints they are
     * always put, as 0 when never set. A null updateTime is accepted because update_time is not
     * NOT NULL.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(UPDATE_TIME, this.updateTime);
        values.put(FIRMWARE_VERSION, this.firmwareVersion);
        values.put(BOOTLOADER_VERSION, this.bootloaderVersion);
        values.put(POWER, this.power);
        return values;
    }

    /**
     * 将一个cursor对象转为一个PedometerInfoModel
     */
    public static PedometerInfoModel parse(Cursor cursor) {
        PedometerInfoModel model = null;
        if (cursor == null) {
            LogUtils.e(null, "参数cursor不能为空", null);
            return model;
        }
        // From here a bean is always returned. Each getColumnIndex result of -1 leaves that field
        // untouched, so a projection of only power yields versions of 0 and a null updateTime.
        model = new PedometerInfoModel();
        int iIndex = cursor.getColumnIndex(UPDATE_TIME);
        if (iIndex != -1) {
            model.setUpdateTime(cursor.getString(iIndex));
        }
        iIndex = cursor.getColumnIndex(FIRMWARE_VERSION);
        if (iIndex != -1) {
            model.setFirmwareVersion(cursor.getInt(iIndex));
        }
        iIndex = cursor.getColumnIndex(BOOTLOADER_VERSION);
        if (iIndex != -1) {
            model.setBootloaderVersion(cursor.getInt(iIndex));
        }
        iIndex = cursor.getColumnIndex(POWER);
        if (iIndex != -1) {
            model.setPower(cursor.getInt(iIndex));
        }

        return model;
    }

}
