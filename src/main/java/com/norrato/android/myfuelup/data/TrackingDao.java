/*
 * Saves and loads one tracking entry per user and day: choices, note, weight, weight element, body
 * fat and mood. Each entry is keyed by username plus the day formatted as MM/dd/yyyy, and the same
 * formatted string is used to insert, update, delete and look up. Date values that format to the
 * same day therefore reach the same row whatever their time of day. Reads parse the stored string
 * back into a Date, and range reads load all of a user's rows and filter them in Java.
 */
package com.norrato.android.myfuelup.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norrato.android.myfuelup.model.TrackingData;
import com.norrato.android.myfuelup.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TrackingDao extends DaoBase {
	private static final String tableName = DbConstraint.TRACKING_DATA;
	private Context mContext;
	/**
	 * All eight columns are fetched, and each is read by name through getColumnIndex, so the order
	 * here does not matter.
	 */
	private String[] mColumns = { DbConstraint.TRACKING_DATE,
			DbConstraint.USERNAME, DbConstraint.TRACKING_CHOICES,
			DbConstraint.TRACKING_NOTE, DbConstraint.TRACKING_WEIGHT,
			DbConstraint.TRACKING_WEIGHT_ELEMENT, DbConstraint.TRACKING_BODY_FAT,
			DbConstraint.TRACKING_MOOD };

	public TrackingDao(Context context) {
		super(context);
		mContext = context;
	}

	public void deleteAll() {
		db.delete(tableName, null, null);
	}

	/**
	 * Adds a row without checking for an entry on the same user and day; getTrackingData then
	 * reads only the first match.
	 */
	public long insertTrackingData(TrackingData trackingData) {
		ContentValues values = new ContentValues();
		values.put(DbConstraint.USERNAME, trackingData.getUsername());
		values.put(DbConstraint.TRACKING_DATE,
				DateUtils.formatDate(trackingData.getSelectedDate(), "MM/dd/yyyy"));
		values.put(DbConstraint.TRACKING_CHOICES, trackingData.getChoices());
		values.put(DbConstraint.TRACKING_NOTE, trackingData.getNote());
		values.put(DbConstraint.TRACKING_WEIGHT, trackingData.getWeight());
		values.put(DbConstraint.TRACKING_WEIGHT_ELEMENT,
				trackingData.getWeightElement());
		values.put(DbConstraint.TRACKING_BODY_FAT, trackingData.getBodyFat());
		values.put(DbConstraint.TRACKING_MOOD, trackingData.getMood());

		return db.insertOrThrow(tableName, null, values);
	}

	/**
	 * Writes every field, including username and date with the same values used in the WHERE
	 * clause, so a null string field clears the stored value. Returns the number of rows changed;
	 * 0 means no entry exists for that user and day.
	 */
	public long updateTrackingData(TrackingData trackingData) {
		ContentValues values = new ContentValues();
		values.put(DbConstraint.USERNAME, trackingData.getUsername());
		values.put(DbConstraint.TRACKING_DATE,
				DateUtils.formatDate(trackingData.getSelectedDate(), "MM/dd/yyyy"));
		values.put(DbConstraint.TRACKING_CHOICES, trackingData.getChoices());
		values.put(DbConstraint.TRACKING_NOTE, trackingData.getNote());
		values.put(DbConstraint.TRACKING_WEIGHT, trackingData.getWeight());
		values.put(DbConstraint.TRACKING_WEIGHT_ELEMENT,
				trackingData.getWeightElement());
		values.put(DbConstraint.TRACKING_BODY_FAT, trackingData.getBodyFat());
		values.put(DbConstraint.TRACKING_MOOD, trackingData.getMood());

		return db.update(tableName, values, DbConstraint.USERNAME
				+ " = ? AND " + DbConstraint.TRACKING_DATE + " = ?",
				new String[] {trackingData.getUsername(), DateUtils.formatDate(trackingData.getSelectedDate(), "MM/dd/yyyy") });
	}

	/**
	 * Returns the number of rows deleted, which is more than one if several rows share the user
	 * and day.
	 */
	public long deleteTrackingData(TrackingData trackingData) {
		return db.delete(tableName, DbConstraint.USERNAME
				+ " = ? AND " + DbConstraint.TRACKING_DATE + " = ?",
				new String[] { trackingData.getUsername(), DateUtils.formatDate(trackingData.getSelectedDate(), "MM/dd/yyyy") });
	}

	/**
	 * Returns null when nothing matches; when several rows share the user and day only the first
	 * is read. The selection arguments list the date first and the username second, matching the
	 * order of the clause.
	 */
	public TrackingData getTrackingData(String username, Date selectedDate) {
		TrackingData trackingData = null;
		Cursor cursor = null;
		try {
			cursor = db.query(tableName, mColumns, DbConstraint.TRACKING_DATE
					+ " = ? AND " + DbConstraint.USERNAME + " = ?", new String[] {
					 DateUtils.formatDate(selectedDate, "MM/dd/yyyy"), username }, null, null, null);
			if (cursor.moveToFirst()) {
				trackingData = new TrackingData();
				trackingData.setUsername(cursor.getString(cursor.getColumnIndex(DbConstraint.USERNAME)));
				trackingData.setSelectedDate(DateUtils.parseDate(cursor.getString(cursor.getColumnIndex(DbConstraint.TRACKING_DATE)), "MM/dd/yyyy"));
				trackingData.setChoices(cursor.getString(cursor.getColumnIndex(DbConstraint.TRACKING_CHOICES)));
				trackingData.setNote(cursor.getString(cursor.getColumnIndex(DbConstraint.TRACKING_NOTE)));
				trackingData.setBodyFat(cursor.getString(cursor.getColumnIndex(DbConstraint.TRACKING_BODY_FAT)));
				trackingData.setWeight(cursor.getString(cursor.getColumnIndex(DbConstraint.TRACKING_WEIGHT)));
				trackingData.setWeightElement(cursor.getString(cursor.getColumnIndex(DbConstraint.TRACKING_WEIGHT_ELEMENT)));
				trackingData.setMood(cursor.getInt(cursor.getColumnIndex(DbConstraint.TRACKING_MOOD)));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return trackingData;
	}

	/**
	 * Fetches every row of the user instead of filtering in SQL, because the month-first strings
	 * do not compare in calendar order: a December entry compares greater than a January entry of
	 * the following year. Results follow cursor order and are not sorted by date.
	 */
	public List<TrackingData> getListTrackingData(String username, Date fromDate,
			Date toDate) {
		List<TrackingData> list = new ArrayList<TrackingData>();
		Cursor cursor = null;
		try {
			cursor = db.query(tableName, mColumns, DbConstraint.USERNAME + " = ?",
					new String[] { username }, null, null, null);
			if (cursor.moveToFirst()) {
				do {
					TrackingData trackingData = new TrackingData();
					trackingData.setUsername(cursor.getString(cursor.getColumnIndex(DbConstraint.USERNAME)));
					trackingData.setSelectedDate(DateUtils.parseDate(cursor.getString(cursor.getColumnIndex(DbConstraint.TRACKING_DATE)), "MM/dd/yyyy"));
					trackingData.setChoices(cursor.getString(cursor.getColumnIndex(DbConstraint.TRACKING_CHOICES)));
					trackingData.setNote(cursor.getString(cursor.getColumnIndex(DbConstraint.TRACKING_NOTE)));
					trackingData.setBodyFat(cursor.getString(cursor.getColumnIndex(DbConstraint.TRACKING_BODY_FAT)));
					trackingData.setWeight(cursor.getString(cursor.getColumnIndex(DbConstraint.TRACKING_WEIGHT)));
					trackingData.setWeightElement(cursor.getString(cursor.getColumnIndex(DbConstraint.TRACKING_WEIGHT_ELEMENT)));
					trackingData.setMood(cursor.getInt(cursor.getColumnIndex(DbConstraint.TRACKING_MOOD)));

					// Both ends are inclusive: a row is kept if it equals either bound or lies
					// strictly between them. Date.equals compares exact milliseconds, so an
					// endpoint counts only when it holds the same instant as the parsed value. If
					// fromDate is after toDate, only exact matches are kept.
					if (trackingData.getSelectedDate().equals(fromDate)
							|| trackingData.getSelectedDate().equals(toDate)) {
						list.add(trackingData);
					} else if (trackingData.getSelectedDate().after(fromDate)
							&& trackingData.getSelectedDate().before(toDate)) {
						list.add(trackingData);
					}
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

}
