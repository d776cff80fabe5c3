/*
 * Maps one row of the PersonalInfo SQLite table to a Java object and back. CREATE_TABLE defines
 * the table, toContentValues turns the fields into a ContentValues for insert or update, and parse
 * builds a model from the current row of a Cursor. All three, and COLUMNS, are keyed by the same
 * column-name constants, so a new column has to be added to each of them to stay in step. The
 * per-sex SEX_, HEIGHT_, WEIGHT_ and BIRTHDAY_ constants are not used by the table, except
 * SEX_MALE as the sex default.
 */
package com.calsalio.app.db.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.calsalio.bluetoothcup.utils.LogUtils;

/**
 * 个人信息
 */
public class PersonalInfoModel extends AbstractModel<PersonalInfoModel> {
    /**
     * 性别(男)
     */
    public static final int SEX_MALE = 1;
    /**
     * 性别(女)
     */
    public static final int SEX_FEMALE = 0;
    /**
     * 身高(男)
     */
    public static final int HEIGHT_MALE = 170;
    /**
     * 身高(女)
     */
    public static final int HEIGHT_FEMALE = 165;
    /**
     * 体重(男)
     */
    public static final int WEIGHT_MALE = 700;
    /**
     * 体重(女)
     */
    public static final int WEIGHT_FEMALE = 500;
    /**
     * 出生年份(男)
     */
    public static final int BIRTHDAY_MALE = 1970;
    /**
     * 出生年份(女)
     */
    public static final int BIRTHDAY_FEMALE = 1980;

    /**
     * Table name spliced into CREATE_TABLE, so changing it changes the name of the table that gets
     * created.
     */
    public static final String TABLE_NAME = "PersonalInfo";
    /**
     * 更新时间
     */
    public static final String UPDATE_TIME = "update_time";
    /**
     * token (授权令牌)
     */
    public static final String TOKEN = "token";
    /**
     * 手机号码
     */
    public static final String PHONE = "phone";
    /**
     * 密码
     */
    public static final String PASSWORD = "password";
    /**
     * 性别
     */
    public static final String SEX = "sex";
    /**
     * 身高
     */
    public static final String HEIGHT = "height";
    /**
     * 体重
     */
    public static final String WEIGHT = "weight";
    /**
     * 走路步长
     */
    public static final String WALK_STEP_SIZE = "walk_step_size";
    /**
     * 跑步步长
     */
    public static final String RUN_STEP_SIZE = "run_step_size";
    /**
     * 出生年份
     */
    public static final String BIRTHDAY = "birthday";
    /**
     * 注册时间
     */
    public static final String REGISTER_TIME = "register_time";
    /**
     * Column for uploadLog, created as INTEGER NOT NULL with default 0.
     */
    public static final String UPLOAD_LOG = "upload_log";

    /**
     * Fields mirror the columns one to one, with String fields for TEXT columns and int fields for
     * INTEGER columns; any column that parse does not find leaves its field at null or 0.
     */
    private String updateTime;
    private String token;
    private String phone;
    private String password;
    /**
     * Expected to hold SEX_MALE (1) or SEX_FEMALE (0); neither the setter nor parse checks the
     * value.
     */
    private int sex;
    private int height;
    private int weight;
    private int walkStepSize;
    private int runStepSize;
    private int birthday;
    private String registerTime;
    private int uploadLog;

    /**
     * Every data column except BaseColumns._ID, in table order; used as a query projection it
     * supplies each field parse reads, but no row id.
     */
    public static final String[] COLUMNS = {UPDATE_TIME, TOKEN, PHONE, PASSWORD, SEX, HEIGHT, WEIGHT, WALK_STEP_SIZE, RUN_STEP_SIZE, BIRTHDAY, REGISTER_TIME, UPLOAD_LOG};

    /**
     * Built by concatenation, so with SEX_MALE = 1 the sex clause reads "sex INTEGER NOT NULL
     * DEFAULT 1". The DEFAULT values (70 for walk step, 90 for run step, 0 for the other integers)
     * apply only when an insert leaves a column out, and toContentValues never leaves one out.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("//
            + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "//
            + UPDATE_TIME + " TEXT, "//
            + TOKEN + " TEXT NOT NULL, "//
            + PHONE + " TEXT NOT NULL, "//
            + PASSWORD + " TEXT NOT NULL, "//
            + SEX + " INTEGER NOT NULL DEFAULT " + SEX_MALE + ", "//
            + HEIGHT + " INTEGER NOT NULL DEFAULT 0, "//
            + WEIGHT + " INTEGER NOT NULL DEFAULT 0, "//
            + WALK_STEP_SIZE + " INTEGER NOT NULL DEFAULT 70, "//
            + RUN_STEP_SIZE + " INTEGER NOT NULL DEFAULT 90, "//
            + BIRTHDAY + " INTEGER NOT NULL DEFAULT 0, "//
            + REGISTER_TIME + " TEXT NOT NULL, "//
            + UPLOAD_LOG + " INTEGER NOT NULL DEFAULT 0);";

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(final String updateTime) {
        this.updateTime = updateTime;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(final int sex) {
        this.sex = sex;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(final int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(final int weight) {
        this.weight = weight;
    }

    public int getWalkStepSize() {
        return walkStepSize;
    }

    public void setWalkStepSize(final int walkStepSize) {
        this.walkStepSize = walkStepSize;
    }

    public int getRunStepSize() {
        return runStepSize;
    }

    public void setRunStepSize(final int runStepSize) {
        this.runStepSize = runStepSize;
    }

    public int getBirthday() {
        return birthday;
    }

    public void setBirthday(final int birthday) {
        this.birthday = birthday;
    }

    public String getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(final String registerTime) {
        this.registerTime = registerTime;
    }

    public String getToken() {
        return token;
    }

    public void setToken(final String token) {
        this.token = token;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(final String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    public int getUploadLog() {
        return uploadLog;
    }

    public void setUploadLog(final int uploadLog) {
        this.uploadLog = uploadLog;
    }

    /**
     * Puts all twelve fields, including null strings and zero ints. A freshly constructed model
     * therefore stores step sizes of 0 rather than the table's 70 and 90. Token, phone, password
     * and registerTime must be set first, because SQLite rejects null in their NOT NULL columns.
     */
    @Override
    public ContentValues toContentValues() {
        final ContentValues values = new ContentValues();
        values.put(UPDATE_TIME, updateTime);
        values.put(TOKEN, token);
        values.put(PHONE, phone);
        values.put(PASSWORD, password);
        values.put(SEX, sex);
        values.put(HEIGHT, height);
        values.put(WEIGHT, weight);
        values.put(WALK_STEP_SIZE, walkStepSize);
        values.put(RUN_STEP_SIZE, runStepSize);
        values.put(BIRTHDAY, birthday);
        values.put(REGISTER_TIME, registerTime);
        values.put(UPLOAD_LOG, uploadLog);
        return values;
    }

    /**
     * 解析游标
     */
    public static PersonalInfoModel parse(final Cursor cursor) {
        // A null cursor is only logged and yields null, so callers have to check the result.
        if (cursor == null) {
            LogUtils.e(null, "参数cursor不能为空", null);
            return null;
        }
        // Reads only the row the cursor is on and never moves it, so the caller must first place
        // it on a row, for example with moveToFirst.
        final PersonalInfoModel model = new PersonalInfoModel();
        // Each column is looked up by name, and getColumnIndex returns -1 when the projection left
        // it out. The field then keeps its Java default, so walkStepSize stays 0 instead of the
        // table default 70.
        int index = cursor.getColumnIndex(UPDATE_TIME);
        if (index != -1) {
            model.setUpdateTime(cursor.getString(index));
        }
        index = cursor.getColumnIndex(TOKEN);
        if (index != -1) {
            model.setToken(cursor.getString(index));
        }
        index = cursor.getColumnIndex(PHONE);
        if (index != -1) {
            model.setPhone(cursor.getString(index));
        }
        index = cursor.getColumnIndex(PASSWORD);
        if (index != -1) {
            model.setPassword(cursor.getString(index));
        }
        index = cursor.getColumnIndex(SEX);
        if (index != -1) {
            model.setSex(cursor.getInt(index));
        }
        index = cursor.getColumnIndex(HEIGHT);
        if (index != -1) {
            model.setHeight(cursor.getInt(index));
        }
        index = cursor.getColumnIndex(WEIGHT);
        if (index != -1) {
            model.setWeight(cursor.getInt(index));
        }
        index = cursor.getColumnIndex(WALK_STEP_SIZE);
        if (index != -1) {
            model.setWalkStepSize(cursor.getInt(index));
        }
        index = cursor.getColumnIndex(RUN_STEP_SIZE);
        if (index != -1) {
            model.setRunStepSize(cursor.getInt(index));
        }
        index = cursor.getColumnIndex(BIRTHDAY);
        if (index != -1) {
            model.setBirthday(cursor.getInt(index));
        }
        index = cursor.getColumnIndex(REGISTER_TIME);
        if (index != -1) {
            model.setRegisterTime(cursor.getString(index));
        }
        index = cursor.getColumnIndex(UPLOAD_LOG);
        if (index != -1) {
            model.setUploadLog(cursor.getInt(index));
        }
        return model;
    }
}
