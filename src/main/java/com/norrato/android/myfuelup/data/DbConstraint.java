/*
 * Holds the database name and version, the table and column names, and the CREATE statements for
 * the four tables, shared by the DAO classes so queries and schema use the same strings. Every
 * table is an FTS3 virtual table. SQLite parses but does not enforce column types or constraints
 * there, so the PRIMARY KEY on day_id does not reject a second row with the same id, and stored
 * values keep the type they were inserted with.
 */
package com.norrato.android.myfuelup.data;

public class DbConstraint {
	public static final String DATABASE_NAME = "myfuelup.db";
	public static final int DATABASE_VERSION = 2;

	public static final String USER_SETTING = "user_setting";

	public static final String USERNAME = "username";
	public static final String SHOW_ALARM = "show_alarm";
	public static final String SHOW_TRACKER_ALARM = "show_tracker_alarm";
	public static final String TRACKER_ALARM_TIME = "tracker_alarm_time";
	public static final String DIET_ID = "dietid";

	public static final String CREATE_TABLE_USER = "CREATE VIRTUAL TABLE "
			+ USER_SETTING + " USING FTS3(" 
			+ USERNAME + " TEXT, "
			+ SHOW_ALARM + " INTEGER, "
			+ SHOW_TRACKER_ALARM + " INTEGER, "
			+ TRACKER_ALARM_TIME + " TEXT, "
			+ DIET_ID + " TEXT)";
	
	public static final String DAY_EVENT = "day_event";
	/**
	 * The same column name appears in both day_event and alarm; it links alarm rows to their day,
	 * and DayEventDao.updateDayEvents uses it in both tables within one transaction.
	 */
	public static final String DAY_ID = "day_id";
	public static final String DAY_TYPE = "day_type";
	
	public static final String CREATE_TABLE_DAY_EVENT = "CREATE VIRTUAL TABLE "
			+ DAY_EVENT + " USING FTS3(" 
			+ DAY_ID + " TEXT PRIMARY KEY, "
			+ USERNAME + " TEXT, "
			+ DAY_TYPE + " TEXT)";
	
	public static final String ALARM = "alarm";
	public static final String ALARM_TIME = "alarm_time";
	public static final String ALARM_NAME = "alarm_name";
	
	public static final String CREATE_TABLE_ALARM = "CREATE VIRTUAL TABLE "
			+ ALARM + " USING FTS3(" 
			+ DAY_ID + " TEXT , "
			+ ALARM_TIME + " TEXT , "
			+ ALARM_NAME + " TEXT)";
	
	public static final String TRACKING_DATA = "tracking_data";
	/**
	 * TrackingDao stores this column as a MM/dd/yyyy string, so lookups on it compare exact
	 * strings, not dates.
	 */
	public static final String TRACKING_DATE = "tracking_date";
	public static final String TRACKING_CHOICES = "tracking_choices";
	public static final String TRACKING_NOTE = "tracking_note";
	public static final String TRACKING_WEIGHT = "tracking_weight";
	public static final String TRACKING_WEIGHT_ELEMENT = "tracking_weight_element";
	public static final String TRACKING_BODY_FAT = "tracking_body_fat";
	/**
	 * Mood is declared INTEGER and read back with getInt; the other tracking columns are text.
	 */
	public static final String TRACKING_MOOD = "tracking_mood";
	
	public static final String CREATE_TABLE_TRACKING_DATA = "CREATE VIRTUAL TABLE "
			+ TRACKING_DATA + " USING FTS3(" 
			+ TRACKING_DATE + " TEXT , "
			+ USERNAME + " TEXT, "
			+ TRACKING_CHOICES + " TEXT , "
			+ TRACKING_NOTE + " TEXT , "
			+ TRACKING_WEIGHT + " TEXT , "
			+ TRACKING_WEIGHT_ELEMENT + " TEXT , "
			+ TRACKING_BODY_FAT + " TEXT , "
			+ TRACKING_MOOD + " INTEGER)";
	
	
	
}
