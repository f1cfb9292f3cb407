/*
 * Keeps one day-type record per day id and user, and can rewrite a batch of days together with
 * their alarms. updateDayEvents keeps the day_event and alarm tables in step: inside one
 * transaction it changes each day's type, removes that day's old alarm rows and inserts the day's
 * current list, so after success the alarm rows mirror each DayEvent's list. Reads return only
 * type and id, and alarms are not filled in here; AlarmDao.getAlarmList reads them by the same day
 * id.
 */
package com.norrato.android.myfuelup.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norrato.android.myfuelup.model.AlarmItem;
import com.norrato.android.myfuelup.model.DayEvent;

import java.util.ArrayList;
import java.util.List;

public class DayEventDao extends DaoBase {

	private static final String tableName = DbConstraint.DAY_EVENT;
	private Context mContext;
	private String[] mColumns = { DbConstraint.DAY_ID, DbConstraint.USERNAME,
			DbConstraint.DAY_TYPE };

	public DayEventDao(Context context) {
		super(context);
		mContext = context;
	}

	public void deleteAll() {
		db.delete(tableName, null, null);
	}

	/**
	 * insertOrThrow raises an SQLException instead of returning -1 when the insert fails.
	 */
	public long insertDayEvent(String username, String type, String dateId) {
		ContentValues values = new ContentValues();
		values.put(DbConstraint.USERNAME, username);
		values.put(DbConstraint.DAY_TYPE, type);
		values.put(DbConstraint.DAY_ID, dateId);

		return db.insertOrThrow(tableName, null, values);
	}

	public long updateDayEvent(String id, String type) {
		ContentValues values = new ContentValues();
		values.put(DbConstraint.DAY_TYPE, type);

		return db.update(tableName, values, DbConstraint.DAY_ID + " = ?",
				new String[] { id });
	}
	
	/**
	 * Any exception, such as a null alarm list or a failed insert, skips setTransactionSuccessful,
	 * so endTransaction rolls back every day in the batch and the method returns false; true means
	 * all days were written. The update's matched row count is not checked, so a day with no
	 * stored row still gets its alarms replaced.
	 */
	public boolean updateDayEvents(List<DayEvent> dayList){
		
		db.beginTransaction();
		try {
			//update
			for(DayEvent day : dayList){
				String dateId = day.getId();
				day.setId(day.getId());
				
				ContentValues values = new ContentValues();
				values.put(DbConstraint.DAY_TYPE, day.getType());
				
				db.update(tableName, values, DbConstraint.DAY_ID + " = ?", new String[]{dateId});
			
				// The old alarms must be deleted before the inserts, or the current list would be
				// added on top of the old rows.
				db.delete(DbConstraint.ALARM, DbConstraint.DAY_ID + " = ?", new String[]{dateId});
				
				List<AlarmItem> listAlarm = day.getListAlarm();
				for (AlarmItem alarm : listAlarm) {
					ContentValues alarmValues = new ContentValues();
					alarmValues.put(DbConstraint.DAY_ID, day.getId());
					alarmValues.put(DbConstraint.ALARM_NAME, alarm.getName());
					alarmValues.put(DbConstraint.ALARM_TIME, alarm.getTime());
					db.insertOrThrow(DbConstraint.ALARM, null, alarmValues);
				}
				
			}
			db.setTransactionSuccessful();
			return true;
		} catch(Exception e){
			return false;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Each DayEvent comes back with only type and id set, in the order the cursor returns them.
	 */
	public List<DayEvent> getDayEventList(String user) {
		List<DayEvent> list = new ArrayList<DayEvent>();
		Cursor cursor = null;
		try {
			cursor = db.query(tableName, mColumns, DbConstraint.USERNAME
					+ " = ?", new String[] { user }, null, null, null);
			if (cursor.moveToFirst()) {
				do {
					DayEvent dayEvent = new DayEvent();
					dayEvent.setType(cursor.getString(cursor.getColumnIndex(DbConstraint.DAY_TYPE)));
					dayEvent.setId(cursor.getString(cursor.getColumnIndex(DbConstraint.DAY_ID)));
					
					list.add(dayEvent);
				} while (cursor.moveToNext());
			} 
		} finally {
			if(cursor != null){
				cursor.close();
			}
		}

		return list;
	}
}
