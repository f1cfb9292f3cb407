/*
 * Stores and reads the alarm rows attached to a day; each row ties a day id to an alarm name and
 * time, and a day may hold several. Writes and reads go through the db handle inherited from
 * DaoBase, and rows are matched by the day id string alone or together with the name and time.
 */
package com.norrato.android.myfuelup.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norrato.android.myfuelup.model.AlarmItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * multiple alarm for a day
 *
 */
public class AlarmDao extends DaoBase {
	private static final String tableName = DbConstraint.ALARM;
	private Context mContext;
	/**
	 * Projection for getAlarmList; day_id is fetched, but only the name and time are copied into
	 * each AlarmItem.
	 */
	private String[] mColumns = { DbConstraint.DAY_ID, DbConstraint.ALARM_NAME,
			DbConstraint.ALARM_TIME };

	public AlarmDao(Context context) {
		super(context);
		mContext = context;
	}

	public void deleteAll() {
		db.delete(tableName, null, null);
	}

	public long insertAlarm(String dateId, String name, String time) {
		ContentValues values = new ContentValues();
		values.put(DbConstraint.DAY_ID, dateId);
		values.put(DbConstraint.ALARM_NAME, name);
		values.put(DbConstraint.ALARM_TIME, time);

		return db.insertOrThrow(tableName, null, values);
	}
	
	/**
	 * Sets name and time on every row with this day id, not on one alarm: with three alarms stored
	 * for the day, all three get the new values. Returns the number of rows changed.
	 */
	public long updateAlarm(String dateId, String name, String time){
		ContentValues values = new ContentValues();
		values.put(DbConstraint.ALARM_NAME, name);
		values.put(DbConstraint.ALARM_TIME, time);

		return db.update(tableName, values, DbConstraint.DAY_ID + " = ?", new String[]{dateId});
		
	}
	
	/**
	 * Removes only rows matching all three values, so stored duplicates of the same alarm go
	 * together; returns the number of rows deleted.
	 */
	public long deleteAlarm(String dateId, String name, String time){
		return db.delete(tableName, DbConstraint.DAY_ID + " = ? AND " + DbConstraint.ALARM_NAME + " = ?" + " AND " + DbConstraint.ALARM_TIME + " = ?",
				new String[] { dateId, name, time });
	}
	
	public long deleteAllAlarmInADay(String id) {
		return db.delete(tableName, DbConstraint.DAY_ID + " = ?",
				new String[] { id });
	}
	
	/**
	 * Returns an empty list when the day has no alarms; the finally block closes the cursor even
	 * if reading a column throws.
	 */
	public List<AlarmItem> getAlarmList(String id){
		List<AlarmItem> list = new ArrayList<AlarmItem>();
		Cursor cursor = null;
		try {
			cursor = db.query(tableName, mColumns, DbConstraint.DAY_ID + " = ?", new String[] {id}, null, null, null);
			if (cursor.moveToFirst()) {
				do {
					AlarmItem item = new AlarmItem();
					item.setName(cursor.getString(cursor.getColumnIndex(DbConstraint.ALARM_NAME)));
					item.setTime(cursor.getString(cursor.getColumnIndex(DbConstraint.ALARM_TIME)));
					list.add(item);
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
