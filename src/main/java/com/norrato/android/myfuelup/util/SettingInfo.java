/*
 * Reads and writes boolean values in the SharedPreferences file and mode named by the caller; each
 * getInstance call makes a new instance that holds only those two values.
 */
package com.norrato.android.myfuelup.util;

import android.content.Context;

/**
 * Reads and writes boolean settings in one preferences file.
 */
public class SettingInfo {

	private final String prefName;
	private final int mode;

	private SettingInfo(String prefName, int mode) {
		this.prefName = prefName;
		this.mode = mode;
	}

	public static SettingInfo getInstance(String prefName, int mode) {
		return new SettingInfo(prefName, mode);
	}

	public boolean getAttributePreference(Context context, String key, boolean defValue) {
		return context.getSharedPreferences(prefName, mode).getBoolean(key, defValue);
	}

	/**
	 * Takes the value before the key, the reverse of the getter; commit() writes synchronously.
	 */
	public void setAttributePreference(Context context, boolean value, String key) {
		context.getSharedPreferences(prefName, mode).edit().putBoolean(key, value).commit();
	}
}
