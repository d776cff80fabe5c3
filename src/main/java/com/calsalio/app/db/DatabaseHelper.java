/*
 * Opens a per-user SQLite database named after the last logged-in user id. It keeps one helper and
 * one writable handle for the whole process in static fields guarded by sObjLock. getDatabase is
 * the entry point the DAOs use: on first use it creates the helper through getInstance and asks it
 * for the writable database, and it returns that same handle on every later call. onCreate lays
 * out ten tables, each with an autoincrement _id. onUpgrade clears app preferences, drops every
 * table and rebuilds them, so a version bump discards all local data.
 */
package com.calsalio.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calsalio.bluetoothcup.exception.ReLoginException;
import com.calsalio.bluetoothcup.utils.AppPreferencesUtils;
import com.calsalio.bluetoothcup.utils.LogUtils;
import com.calsalio.bluetoothcup.utils.StringUtils;

public final class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Set once and never reset here, so the database file stays bound to the user id read at first
     * creation, even if the stored last-login id changes later.
     */
    private static DatabaseHelper sDbHelper;
    private static SQLiteDatabase sDb;
    private static Object sObjLock = new Object();
    /**
     * Kept from the constructor so that logging in onCreate and onUpgrade, which only receive the
     * database, has a Context.
     */
    private static Context sContext;

    private DatabaseHelper(Context context, String strUserId) {
        // The file name is the user id plus ".db", so user id "u1" opens "u1.db". Version 8 is
        // compared with the stored version to decide whether onCreate or onUpgrade runs when the
        // file is first opened.
        super(context, strUserId + ".db" , null, 8);
        sContext = context;
    }

    private static DatabaseHelper getInstance(Context context) throws ReLoginException {
        // Double-checked locking: the outer test skips the lock once the helper exists, and the
        // inner test stops two threads that both saw null from building two helpers.
        if (sDbHelper == null) {
            synchronized (sObjLock) {
                if (sDbHelper == null) {
                    String strUserId = AppPreferencesUtils.getLastLoginUserId(context);
                    // Without a stored user id there is no file name to open, so the caller is
                    // told to log in again instead of getting a database.
                    if (StringUtils.isNull(strUserId)) {
                        throw new ReLoginException("恢复Token时，未找到帐号信息，请重新登录", 1);
                    }
                    sDbHelper = new DatabaseHelper(context, strUserId);
                    // sContext was assigned by the constructor on the line above, so this log call
                    // already has it.
                    LogUtils.i(sContext, "新建DatabaseHelper实例");
                }
            }
        }
        return sDbHelper;
    }

    public static SQLiteDatabase getDatabase(Context context) throws ReLoginException {
        // Once a handle exists it is returned directly, after waiting in 10 ms sleeps for as long
        // as isDbLockedByCurrentThread reports true. An interrupt is only logged, and the wait
        // continues.
        if (sDb != null) {
            while (sDb.isDbLockedByCurrentThread()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    LogUtils.e(sContext, "数据库被占用，请求等待10ms失败", e);
                }
            }
        } else {
            synchronized (sObjLock) {
                // This is rechecked under the lock so that concurrent first callers share a single
                // getWritableDatabase call. That call is also where onCreate or onUpgrade run,
                // when the file is missing or at an older version.
                if(sDb == null) {
                    sDb = getInstance(context).getWritableDatabase();
                    LogUtils.i(sContext, "新建SQLiteDatabase实例");
                }
            }
        }
        return sDb;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtils.i(sContext, "创建数据库");

        // PersonalInfo holds the signed-in account; token, phone, password and register_time are
        // NOT NULL, so an insert that omits any of them fails.
        db.execSQL("CREATE TABLE PersonalInfo ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "update_time TEXT, "
                + "token TEXT NOT NULL, "
                + "phone TEXT NOT NULL, "
                + "password TEXT NOT NULL, "
                + "sex INTEGER NOT NULL DEFAULT 1, "
                + "height INTEGER NOT NULL DEFAULT 0, "
                + "weight INTEGER NOT NULL DEFAULT 0, "
                + "walk_step_size INTEGER NOT NULL DEFAULT 70, "
                + "run_step_size INTEGER NOT NULL DEFAULT 90, "
                + "birthday INTEGER NOT NULL DEFAULT 0, "
                + "register_time TEXT NOT NULL, "
                + "upload_log INTEGER NOT NULL DEFAULT 0);");
        LogUtils.i(sContext, "创建【个人信息表】");

        db.execSQL("CREATE TABLE UserDeviceRelation ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "update_time TEXT, "
                + "user_id TEXT NOT NULL, "
                + "device_type INTEGER NOT NULL DEFAULT 0, "
                + "device_sub_type INTEGER NOT NULL DEFAULT 0, "
                + "device_id INTEGER NOT NULL DEFAULT 0);");
        LogUtils.i(sContext,"创建【用户设备关系表】");

        db.execSQL("CREATE TABLE PedometerConfig ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "update_time TEXT, "
                + "hand_mode INTEGER NOT NULL DEFAULT 0, "
                + "display_menu INTEGER NOT NULL DEFAULT 783);");
        LogUtils.i(sContext, "创建【计步器配置表】");

        db.execSQL("CREATE TABLE PedometerInfo ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "update_time TEXT, "
                + "firmware_version INTEGER NOT NULL, "
                + "bootloader_version INTEGER NOT NULL, "
                + "power INTEGER NOT NULL DEFAULT 0);");
        LogUtils.i(sContext, "创建【计步器信息表】");

        db.execSQL("CREATE TABLE HalfHourSportData ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "update_time TEXT, "
                + "start_time TEXT NOT NULL, "
                + "steps INTEGER NOT NULL DEFAULT 0, "
                + "distance INTEGER NOT NULL DEFAULT 0, "
                + "floor INTEGER NOT NULL DEFAULT 0, "
                + "calorie INTEGER NOT NULL DEFAULT 0, "
                + "activity INTEGER NOT NULL DEFAULT 0);");
        LogUtils.i(sContext, "创建【半小时运动数据表】");

        db.execSQL("CREATE TABLE DaySportData ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "update_time TEXT, "
                + "start_time TEXT NOT NULL, "
                + "steps INTEGER NOT NULL DEFAULT 0, "
                + "distance INTEGER NOT NULL DEFAULT 0, "
                + "floor INTEGER NOT NULL DEFAULT 0, "
                + "calorie INTEGER NOT NULL DEFAULT 0, "
                + "activity INTEGER NOT NULL DEFAULT 0, "
                + "totalActiveTime INTEGER NOT NULL DEFAULT 0, "
                + "maxActiveTime INTEGER NOT NULL DEFAULT 0);");
        LogUtils.i(sContext, "创建【天运动数据表】");

        // user_id is neither unique nor indexed here; UserBaseInfoDao keeps one row per id by
        // looking the id up before it inserts.
        db.execSQL("CREATE TABLE UserBaseInfo ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "update_time TEXT, "
                + "user_id TEXT NOT NULL, "
                + "user_name TEXT, "
                + "avatar TEXT);");
        LogUtils.i(sContext, "创建【用户基本信息表】");

        // FriendRanking is the only table created without an update_time column.
        db.execSQL("CREATE TABLE FriendRanking ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "user_id TEXT NOT NULL, "
                + "ranking INTEGER NOT NULL, "
                + "steps INTEGER NOT NULL DEFAULT 0, "
                + "today_steps INTEGER NOT NULL DEFAULT 0);");
        LogUtils.i(sContext, "创建【好友排名表】");

        db.execSQL("CREATE TABLE FriendRelation ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "update_time TEXT, "
                + "user_id TEXT NOT NULL, "
                + "friend_status INTEGER NOT NULL, "
                + "read INTEGER NOT NULL DEFAULT 0, "
                + "show INTEGER NOT NULL DEFAULT 1); ");
        LogUtils.i(sContext, "创建【新的好友消息表】");

        db.execSQL("CREATE TABLE UserSportDataStatistics ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "update_time TEXT, "
                + "user_id TEXT NOT NULL, "
                + "last_days INTEGER NOT NULL DEFAULT 0, "
                + "avg_day_steps INTEGER NOT NULL DEFAULT 0, "
                + "area TEXT, "
                + "friends_num INTEGER NOT NULL DEFAULT 0, "
                + "mutual_friends_ids TEXT, "
                + "max_day_steps_date TEXT, "
                + "max_day_steps_value INTEGER NOT NULL DEFAULT 0, "
                + "max_week_steps_start TEXT, "
                + "max_week_steps_over TEXT, "
                + "max_week_steps_value INTEGER NOT NULL DEFAULT 0, "
                + "max_day_floor_date TEXT, "
                + "max_day_floor_value INTEGER NOT NULL DEFAULT 0, "
                + "max_week_floor_start TEXT, "
                + "max_week_floor_over TEXT, "
                + "max_week_floor_value INTEGER NOT NULL DEFAULT 0); ");
        LogUtils.i(sContext, "创建【用户运动数据统计表】");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper calls this when the stored version is lower than 8, so this branch
        // covers upgrades. AppPreferencesUtils.clear runs before any table is dropped, and every
        // table that onCreate makes is then dropped and rebuilt, losing all local rows.
        if(oldVersion < newVersion) {
            AppPreferencesUtils.clear(sContext);
            LogUtils.i(sContext, "更新数据库");

            // IF EXISTS lets each drop succeed even when the older schema never had that table.
            db.execSQL("DROP TABLE IF EXISTS 'PersonalInfo'");
            LogUtils.i(sContext, "删除【个人信息表】");

            db.execSQL("DROP TABLE IF EXISTS 'UserDeviceRelation'");
            LogUtils.i(sContext, "删除【用户设备关系表】");

            db.execSQL("DROP TABLE IF EXISTS 'PedometerConfig'");
            LogUtils.i(sContext, "删除【计步器配置表】");

            db.execSQL("DROP TABLE IF EXISTS 'PedometerInfo'");
            LogUtils.i(sContext, "删除【计步器信息表】");

            db.execSQL("DROP TABLE IF EXISTS 'HalfHourSportData'");
            LogUtils.i(sContext, "删除【半小时运动数据表】");

            db.execSQL("DROP TABLE IF EXISTS 'DaySportData'");
            LogUtils.i(sContext, "删除【天运动数据表】");

            db.execSQL("DROP TABLE IF EXISTS 'UserBaseInfo'");
            LogUtils.i(sContext, "删除【用户基本信息表】");

            db.execSQL("DROP TABLE IF EXISTS 'FriendRanking'");
            LogUtils.i(sContext, "删除【好友排名表】");

            db.execSQL("DROP TABLE IF EXISTS 'FriendRelation'");
            LogUtils.i(sContext, "删除【新的好友消息表】");

            db.execSQL("DROP TABLE IF EXISTS 'UserSportDataStatistics'");
            LogUtils.i(sContext, "删除【用户运动数据统计表】");

            // Rebuilding through onCreate keeps an upgraded database's schema identical to a fresh
            // install's.
            onCreate(db);
        }
    }
}
