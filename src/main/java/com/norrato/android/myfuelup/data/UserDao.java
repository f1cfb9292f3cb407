/*
 * Keeps one settings row per username: two alarm switches, the tracker alarm time and the diet id.
 * insertUser creates a user, isExistUser checks for one, getUserSetting reads it back, and the two
 * updateUser overloads change parts of the row matched by username. ContentValues stores the
 * booleans as 1 or 0, and reads treat any stored int above 0 as true.
 */
package com.norrato.android.myfuelup.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norrato.android.myfuelup.constants.AppConstants;
import com.norrato.android.myfuelup.model.UserSetting;

public class UserDao extends DaoBase {

	private Context mContext;
	private static final String tableName = DbConstraint.USER_SETTING;
	private String[] mColumns = { DbConstraint.USERNAME, DbConstraint.SHOW_ALARM, DbConstraint.SHOW_TRACKER_ALARM, DbConstraint.TRACKER_ALARM_TIME, DbConstraint.DIET_ID };

	public UserDao(Context context) {
		super(context);
		mContext = context;
	}

	public void deleteAll() {
		db.delete(tableName, null, null);
	}

	/**
	 * One flag sets both the meal and tracker switches, the tracker time starts at
	 * AppConstants.DEFAULT_TRACKING_ALARM, and the diet id is left unset. Nothing here checks for
	 * an existing user; isExistUser does that.
	 */
	public long insertUser(String username, boolean isShowAlarm) {
		ContentValues values = new ContentValues();
		values.put(DbConstraint.USERNAME, username);
		values.put(DbConstraint.SHOW_ALARM, isShowAlarm);
		values.put(DbConstraint.SHOW_TRACKER_ALARM, isShowAlarm);
		values.put(DbConstraint.TRACKER_ALARM_TIME, AppConstants.DEFAULT_TRACKING_ALARM);
		
		return db.insertOrThrow(tableName, null, values);
       }

       /**
        * Creates the user with both alarms off.
        */
       public long insertUser(String username) { 
		return insertUser(username, false);

	}

	/**
	 * Changes only the meal alarm switch and the diet id; the tracker switch and time stay as
	 * stored. Returns the number of rows changed, 0 if the user is missing.
	 */
	public long updateUser(String userName, boolean show, String dietId) {
		ContentValues values = new ContentValues();
		values.put(DbConstraint.SHOW_ALARM, show);
		values.put(DbConstraint.DIET_ID, dietId);
		
		return db.update(tableName, values, DbConstraint.USERNAME + " = ?", new String[] {userName });
	}
	
	/**
	 * Writes all four settings from userSetting and leaves the username column untouched.
	 */
	public long updateUser(UserSetting userSetting) {
		ContentValues values = new ContentValues();
		values.put(DbConstraint.SHOW_ALARM, userSetting.isActiveMealAlarm());
		values.put(DbConstraint.SHOW_TRACKER_ALARM, userSetting.isActiveDailyTrackingAlarm());
		values.put(DbConstraint.TRACKER_ALARM_TIME, userSetting.getTrackingAlarmTime());
		values.put(DbConstraint.DIET_ID, userSetting.getDietId());
		
		return db.update(tableName, values, DbConstraint.USERNAME + " = ?", new String[] {userSetting.getUsername() });
	}

	/**
	 * True when at least one row has the name; the ORDER BY does not change the answer. The cursor
	 * is closed in finally after the return value is decided.
	 */
	public boolean isExistUser(String userName) {
		Cursor cursor = null;
		try {
			cursor = db.query(tableName, mColumns, DbConstraint.USERNAME
					+ " = ?", new String[] { userName }, null, null,
					DbConstraint.USERNAME);

			if (cursor.moveToFirst()) {
				return true;
			} else {
				return false;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	/**
	 * Never returns null: with no matching row the result is a new UserSetting holding its own
	 * defaults. With several rows each pass overwrites the fields, so the last row read wins.
	 */
	public UserSetting getUserSetting(String userName) {
		UserSetting user = new UserSetting();
		Cursor cursor = null;
		try {
			cursor = db.query(tableName, mColumns, DbConstraint.USERNAME + " = ?", new String[] {userName }, null, null, null);
			if (cursor.moveToFirst()) {
				do {
					user.setUsername(cursor.getString(cursor.getColumnIndex(DbConstraint.USERNAME)));
					user.setActiveMealAlarm(cursor.getInt(cursor.getColumnIndex(DbConstraint.SHOW_ALARM)) > 0);
					user.setActiveDailyTrackingAlarm(cursor.getInt(cursor.getColumnIndex(DbConstraint.SHOW_TRACKER_ALARM)) >0);
					user.setTrackingAlarmTime(cursor.getString(cursor.getColumnIndex(DbConstraint.TRACKER_ALARM_TIME)));
					user.setDietId(cursor.getString(cursor.getColumnIndex(DbConstraint.DIET_ID)));
					
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return user;
	}
}
