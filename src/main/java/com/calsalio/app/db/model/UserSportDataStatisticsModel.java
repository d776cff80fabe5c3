/*
 * Maps one row of the UserSportDataStatistics SQLite table to a Java object and back; the row
 * holds a user's day counts, averages, friend data, and day and week records for steps and floors.
 * The class constants give the table name, the column names and the CREATE TABLE statement.
 * toContentValues turns the fields into a ContentValues for writing. The static parse builds an
 * instance from the current row of a Cursor. All three share the same column-name constants, so
 * renaming a column means changing its constant and nothing else.
 */
package com.calsalio.app.db.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.calsalio.bluetoothcup.utils.LogUtils;

public class UserSportDataStatisticsModel extends AbstractModel<UserSportDataStatisticsModel> {

	/** 表名 */
	public static final String TABLE_NAME = "UserSportDataStatistics";
	
	/** 数据更新的时间 */
	public static final String UPDATE_TIME = "update_time";
	
	/** 用户ID */
	public static final String USER_ID = "user_id";
	
	/** 做操天数 */
	public static final String LAST_DAYS = "last_days";
	
	/** 地区 */
	public static final String AREA = "area";
	
	/** 好友数 */
	public static final String FRIENDS_NUM = "friends_num";
	
	/** 共同好友ID */
	public static final String MUTUAL_FRIENDS_IDS = "mutual_friends_ids";
	
	/** 平均每天步数 */
	public static final String AVG_DAY_STEPS = "avg_day_steps";
	
	/** 单日步数最大纪录，日期 */
	public static final String MAX_DAY_STEPS_DATE = "max_day_steps_date";
	
	/** 单日步数最大纪录，步数 */
	public static final String MAX_DAY_STEPS_VALUE = "max_day_steps_value";
	
	/** 单周步数最大纪录，开始日期 */
	public static final String MAX_WEEK_STEPS_START = "max_week_steps_start";
	
	/** 单周步数最大纪录，结束日期 */
	public static final String MAX_WEEK_STEPS_OVER = "max_week_steps_over";

	/** 单周步数最大纪录，步数 */
	public static final String MAX_WEEK_STEPS_VALUE = "max_week_steps_value";
	
	/** 单日爬楼最大纪录，日期 */
	public static final String MAX_DAY_FLOOR_DATE = "max_day_floor_date";
	
	/** 单日爬楼最大纪录，楼层 */
	public static final String MAX_DAY_FLOOR_VALUE = "max_day_floor_value";
	
	/** 单周爬楼最大纪录，开始日期 */
	public static final String MAX_WEEK_FLOOR_START = "max_week_floor_start";

	/** 单周爬楼最大纪录，结束日期 */
	public static final String MAX_WEEK_FLOOR_OVER = "max_week_floor_over";

	/** 单周爬楼最大纪录，楼层 */
	public static final String MAX_WEEK_FLOOR_VALUE = "max_week_floor_value";
	
	/** 建表语句 */
	public static final String CREATE_TABLE = 
			"CREATE TABLE " + TABLE_NAME + " (" 
					+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ UPDATE_TIME + " TEXT, "
					+ USER_ID + " TEXT NOT NULL, "
					+ LAST_DAYS + " INTEGER NOT NULL DEFAULT 0, "
					+ AVG_DAY_STEPS + " INTEGER NOT NULL DEFAULT 0, "
					+ AREA + " TEXT, " 
					+ FRIENDS_NUM + " INTEGER NOT NULL DEFAULT 0, " 
					+ MUTUAL_FRIENDS_IDS + " TEXT, "
					+ MAX_DAY_STEPS_DATE + " TEXT, " 
					+ MAX_DAY_STEPS_VALUE + " INTEGER NOT NULL DEFAULT 0, "
					+ MAX_WEEK_STEPS_START + " TEXT, " 
					+ MAX_WEEK_STEPS_OVER + " TEXT, " 
					+ MAX_WEEK_STEPS_VALUE + " INTEGER NOT NULL DEFAULT 0, "
					+ MAX_DAY_FLOOR_DATE + " TEXT, " 
					+ MAX_DAY_FLOOR_VALUE + " INTEGER NOT NULL DEFAULT 0, "
					+ MAX_WEEK_FLOOR_START + " TEXT, "
					+ MAX_WEEK_FLOOR_OVER + " TEXT, "
					+ MAX_WEEK_FLOOR_VALUE + " INTEGER NOT NULL DEFAULT 0); ";

	/** 表字段 */
	public static final String[] COLUMNS = new String[] {
		UPDATE_TIME, USER_ID, LAST_DAYS, AVG_DAY_STEPS, AREA,
		FRIENDS_NUM, MUTUAL_FRIENDS_IDS, MAX_DAY_STEPS_DATE, MAX_DAY_STEPS_VALUE,
		MAX_WEEK_STEPS_START, MAX_WEEK_STEPS_OVER, MAX_WEEK_STEPS_VALUE,
		MAX_DAY_FLOOR_DATE, MAX_DAY_FLOOR_VALUE, MAX_WEEK_FLOOR_START, 
		MAX_WEEK_FLOOR_OVER, MAX_WEEK_FLOOR_VALUE
	};

	/**
	 * Each field backs the column of the same meaning. Ints start at 0 and strings at null, and
	 * parse leaves those defaults when a column is missing from the cursor. The four fields whose
	 * names end in Values hold the columns whose names end in _VALUE.
	 */
	private String updateTime;
	private String userId;
	private int lastDays;
	private String area;
	private int friendsNum;
	private String mutualFriendsIds;
	private int avgDaySteps;
	private String maxDayStepsDate;
	private int maxDayStepsValues;
	private String maxWeekStepsStart;
	private String maxWeekStepsOver;
	private int maxWeekStepsValues;
	private String maxDayFloorDate;
	private int maxDayFloorValues;
	private String maxWeekFloorStart;
	private String maxWeekFloorOver;
	private int maxWeekFloorValues;

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getLastDays() {
		return lastDays;
	}

	public void setLastDays(int lastDays) {
		this.lastDays = lastDays;
	}

	public int getAvgDaySteps() {
		return avgDaySteps;
	}

	public void setAvgDaySteps(int avgDaySteps) {
		this.avgDaySteps = avgDaySteps;
	}

	public String getMaxDayStepsDate() {
		return maxDayStepsDate;
	}

	public void setMaxDayStepsDate(String maxDayStepsDate) {
		this.maxDayStepsDate = maxDayStepsDate;
	}

	public int getMaxDayStepsValues() {
		return maxDayStepsValues;
	}

	public void setMaxDayStepsValues(int maxDayStepsValues) {
		this.maxDayStepsValues = maxDayStepsValues;
	}

	public String getMaxWeekStepsStart() {
		return maxWeekStepsStart;
	}

	public void setMaxWeekStepsStart(String maxWeekStepsStart) {
		this.maxWeekStepsStart = maxWeekStepsStart;
	}

	public String getMaxWeekStepsOver() {
		return maxWeekStepsOver;
	}

	public void setMaxWeekStepsOver(String maxWeekStepsOver) {
		this.maxWeekStepsOver = maxWeekStepsOver;
	}

	public int getMaxWeekStepsValues() {
		return maxWeekStepsValues;
	}

	public void setMaxWeekStepsValues(int maxWeekStepsValues) {
		this.maxWeekStepsValues = maxWeekStepsValues;
	}

	public String getMaxDayFloorDate() {
		return maxDayFloorDate;
	}

	public void setMaxDayFloorDate(String maxDayFloorDate) {
		this.maxDayFloorDate = maxDayFloorDate;
	}

	public int getMaxDayFloorValues() {
		return maxDayFloorValues;
	}

	public void setMaxDayFloorValues(int maxDayFloorValues) {
		this.maxDayFloorValues = maxDayFloorValues;
	}

	public String getMaxWeekFloorStart() {
		return maxWeekFloorStart;
	}

	public void setMaxWeekFloorStart(String maxWeekFloorStart) {
		this.maxWeekFloorStart = maxWeekFloorStart;
	}

	public String getMaxWeekFloorOver() {
		return maxWeekFloorOver;
	}

	public void setMaxWeekFloorOver(String maxWeekFloorOver) {
		this.maxWeekFloorOver = maxWeekFloorOver;
	}

	public int getMaxWeekFloorValues() {
		return maxWeekFloorValues;
	}

	public void setMaxWeekFloorValues(int maxWeekFloorValues) {
		this.maxWeekFloorValues = maxWeekFloorValues;
	}

	public int getFriendsNum() {
		return friendsNum;
	}

	public void setFriendsNum(int friendsNum) {
		this.friendsNum = friendsNum;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getMutualFriendsIds() {
		return mutualFriendsIds;
	}

	public void setMutualFriendsIds(String mutualFriendsIds) {
		this.mutualFriendsIds = mutualFriendsIds;
	}

	/**
	 * Puts all seventeen data columns but not _ID, so on insert SQLite assigns the row id through
	 * AUTOINCREMENT, and on update the id is left as it is. Int fields are always written, even
	 * when 0, so the DEFAULT 0 clauses only apply to rows written some other way. Null strings are
	 * written as SQL NULL. Because user_id is declared NOT NULL, userId must be set before the
	 * values are used to insert or update a row.
	 */
	@Override
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(UPDATE_TIME, updateTime);
		values.put(USER_ID, userId);
		values.put(LAST_DAYS, lastDays);
		values.put(AREA, area);
		values.put(FRIENDS_NUM, friendsNum);
		values.put(MUTUAL_FRIENDS_IDS, mutualFriendsIds);
		values.put(AVG_DAY_STEPS, avgDaySteps);
		values.put(MAX_DAY_STEPS_DATE, maxDayStepsDate);
		values.put(MAX_DAY_STEPS_VALUE, maxDayStepsValues);
		values.put(MAX_WEEK_STEPS_START, maxWeekStepsStart);
		values.put(MAX_WEEK_STEPS_OVER, maxWeekStepsOver);
		values.put(MAX_WEEK_STEPS_VALUE, maxWeekStepsValues);
		values.put(MAX_DAY_FLOOR_DATE, maxDayFloorDate);
		values.put(MAX_DAY_FLOOR_VALUE, maxDayFloorValues);
		values.put(MAX_WEEK_FLOOR_START, maxWeekFloorStart);
		values.put(MAX_WEEK_FLOOR_OVER, maxWeekFloorOver);
		values.put(MAX_WEEK_FLOOR_VALUE, maxWeekFloorValues);
		return values;
	}

	/**
	 * Reads only the row the cursor is already on and never moves or closes it. The caller must
	 * position it first, for example with moveToFirst, and must close it afterwards. A null cursor
	 * is reported through LogUtils.e and gives null, which callers must check. The _ID column is
	 * not read.
	 */
	public static UserSportDataStatisticsModel parse(Cursor cursor) {
		if (cursor == null) {
			LogUtils.e(null, "参数cursor不能为空", null);
			return null;
		}
		// Starting from a fresh instance means each absent column leaves its field at null or 0.
		UserSportDataStatisticsModel model = new UserSportDataStatisticsModel();
		int index;
		// getColumnIndex returns -1 for a column that is not in the cursor's projection, and every
		// block checks for that before reading. This lets a query that selected only some columns
		// still parse. For example, a cursor with just user_id and avg_day_steps yields a model
		// with those two set, the other strings null and the other ints 0.
		index = cursor.getColumnIndex(UPDATE_TIME);
		if (index != -1) {
			model.setUpdateTime(cursor.getString(index));
		}
		index = cursor.getColumnIndex(USER_ID);
		if (index != -1) {
			model.setUserId(cursor.getString(index));
		}
		index = cursor.getColumnIndex(LAST_DAYS);
		if (index != -1) {
			model.setLastDays(cursor.getInt(index));
		}
		index = cursor.getColumnIndex(AREA);
		if (index != -1) {
			model.setArea(cursor.getString(index));
		}
		index = cursor.getColumnIndex(FRIENDS_NUM);
		if (index != -1) {
			model.setFriendsNum(cursor.getInt(index));
		}
		index = cursor.getColumnIndex(MUTUAL_FRIENDS_IDS);
		if (index != -1) {
			model.setMutualFriendsIds(cursor.getString(index));
		}
		index = cursor.getColumnIndex(AVG_DAY_STEPS);
		if (index != -1) {
			model.setAvgDaySteps(cursor.getInt(index));
		}
		index = cursor.getColumnIndex(MAX_DAY_STEPS_DATE);
		if (index != -1) {
			model.setMaxDayStepsDate(cursor.getString(index));
		}
		// The day record's date and value are separate columns read independently, so nothing here
		// checks that they belong together.
		index = cursor.getColumnIndex(MAX_DAY_STEPS_VALUE);
		if (index != -1) {
			model.setMaxDayStepsValues(cursor.getInt(index));
		}
		// A week record spans three columns (start, over and value). A cursor holding only some of
		// them gives a partly filled record.
		index = cursor.getColumnIndex(MAX_WEEK_STEPS_START);
		if (index != -1) {
			model.setMaxWeekStepsStart(cursor.getString(index));
		}
		index = cursor.getColumnIndex(MAX_WEEK_STEPS_OVER);
		if (index != -1) {
			model.setMaxWeekStepsOver(cursor.getString(index));
		}
		index = cursor.getColumnIndex(MAX_WEEK_STEPS_VALUE);
		if (index != -1) {
			model.setMaxWeekStepsValues(cursor.getInt(index));
		}
		index = cursor.getColumnIndex(MAX_DAY_FLOOR_DATE);
		if (index != -1) {
			model.setMaxDayFloorDate(cursor.getString(index));
		}
		index = cursor.getColumnIndex(MAX_DAY_FLOOR_VALUE);
		if (index != -1) {
			model.setMaxDayFloorValues(cursor.getInt(index));
		}
		index = cursor.getColumnIndex(MAX_WEEK_FLOOR_START);
		if (index != -1) {
			model.setMaxWeekFloorStart(cursor.getString(index));
		}
		index = cursor.getColumnIndex(MAX_WEEK_FLOOR_OVER);
		if (index != -1) {
			model.setMaxWeekFloorOver(cursor.getString(index));
		}
		index = cursor.getColumnIndex(MAX_WEEK_FLOOR_VALUE);
		if (index != -1) {
			model.setMaxWeekFloorValues(cursor.getInt(index));
		}
		// The model is returned even when no column matched, and then every field holds its
		// default.
		return model;
	}

}
