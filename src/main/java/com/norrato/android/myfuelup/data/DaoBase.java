/*
 * Gives each DAO subclass a writable SQLite connection through its own SQLiteOpenHelper, which
 * creates four tables on first use and, on any version change, drops and recreates them.
 */
package com.norrato.android.myfuelup.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database for a DAO. Each DAO has its own connection, so closing one leaves the
 * others open.
 */
public abstract class DaoBase {

	protected SQLiteDatabase db;
	private final DbHelper helper;

	public DaoBase(Context context) {
		helper = new DbHelper(context);
		// Opening here in the constructor runs onCreate or onUpgrade when they are needed, so a
		// subclass can query db as soon as super returns.
		db = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
	}

	private static class DbHelper extends SQLiteOpenHelper {

		DbHelper(Context context) {
			super(context, DbConstraint.DATABASE_NAME, null, DbConstraint.DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DbConstraint.CREATE_TABLE_USER);
			db.execSQL(DbConstraint.CREATE_TABLE_DAY_EVENT);
			db.execSQL(DbConstraint.CREATE_TABLE_ALARM);
			db.execSQL(DbConstraint.CREATE_TABLE_TRACKING_DATA);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade keeps no data: every table is dropped, then onCreate builds them empty.
			db.execSQL("DROP TABLE IF EXISTS " + DbConstraint.USER_SETTING);
			db.execSQL("DROP TABLE IF EXISTS " + DbConstraint.DAY_EVENT);
			db.execSQL("DROP TABLE IF EXISTS " + DbConstraint.ALARM);
			db.execSQL("DROP TABLE IF EXISTS " + DbConstraint.TRACKING_DATA);
			onCreate(db);
		}
	}
}
