/*
 * Describes one row of the FriendRanking table, pairing a user id with a ranking, a step count and
 * today's step count. toContentValues and the static parse move those four columns between the
 * bean and Android's database types; the auto-increment _ID is left to the database and is not
 * read back.
 */
package com.calsalio.app.db.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.calsalio.bluetoothcup.utils.LogUtils;

/**
 * 好友排名数据对象
 */
public class FriendRankingModel extends AbstractModel<FriendRankingModel> {

    /** 表名 */
    public static final String TABLE_NAME = "FriendRanking";

    /** 字段名 */
    public static final String USER_ID = "user_id";
    public static final String RANKING = "ranking";
    public static final String STEPS = "steps";
    public static final String TODAY_STEPS = "today_steps";

    /** 字段集 */
    public static final String[] COLUMNS = { USER_ID, RANKING, STEPS, TODAY_STEPS };

    /** 创建表的sql */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" +
            BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            USER_ID + " TEXT NOT NULL" +
            ", " + RANKING + " INTEGER NOT NULL" +
            ", " + STEPS + " INTEGER NOT NULL DEFAULT 0" +
            ", " + TODAY_STEPS + " INTEGER NOT NULL DEFAULT 0" +
            ");";

    /**用户id*/
    private String userId;
    /**排名*/
    private int ranking;
    /**步数*/
    private int steps;
    /**今日步数*/
    private int todaySteps;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String strUserId) {
        this.userId = strUserId;
    }

    public int getRanking() {
        return ranking;
    }

    public void setRanking(int iRanking) {
        this.ranking = iRanking;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int iSteps) {
        this.steps = iSteps;
    }

    public int getTodaySteps() {
        return todaySteps;
    }

    public void setTodaySteps(int iTodaySteps) {
        this.todaySteps = iTodaySteps;
    }

    /**
     * ranking has no default in the schema, so inserts depend on this method always putting it; a
     * bean whose ranking was never set is written as 0. A null userId is put as null and then
     * fails the NOT NULL constraint on user_id.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(USER_ID, this.userId);
        values.put(RANKING, this.ranking);
        values.put(STEPS, this.steps);
        values.put(TODAY_STEPS, this.todaySteps);
        return values;
    }

    /**
     * 将一个cursor对象转为一个FriendRankingModel
     */
    public static FriendRankingModel parse(Cursor cursor) {
        // A null cursor is logged and yields null instead of a bean.
        FriendRankingModel model = null;
        if (cursor == null) {
            LogUtils.e(null, "参数cursor不能为空", null);
            return model;
        }
        // Reads the cursor's current row by column name, so the projection order does not matter;
        // a column missing from the projection (index -1) leaves its field at null or 0.
        model = new FriendRankingModel();
        int iIndex = cursor.getColumnIndex(USER_ID);
        if (iIndex != -1) {
            model.setUserId(cursor.getString(iIndex));
        }
        iIndex = cursor.getColumnIndex(RANKING);
        if (iIndex != -1) {
            model.setRanking(cursor.getInt(iIndex));
        }
        iIndex = cursor.getColumnIndex(STEPS);
        if (iIndex != -1) {
            model.setSteps(cursor.getInt(iIndex));
        }
        iIndex = cursor.getColumnIndex(TODAY_STEPS);
        if (iIndex != -1) {
            model.setTodaySteps(cursor.getInt(iIndex));
        }

        return model;
    }

}
