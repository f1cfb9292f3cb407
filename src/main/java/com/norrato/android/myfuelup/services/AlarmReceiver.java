/*
 * Receives the alarm broadcast and passes its meal name, meal id and request code to
 * ScheduleService. startWakefulService holds a wake lock until the service calls
 * completeWakefulIntent.
 */
package com.norrato.android.myfuelup.services;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.norrato.android.myfuelup.util.StringUtils;

public class AlarmReceiver extends WakefulBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent serviceIntent = new Intent(context, ScheduleService.class);
		String mealName = intent.getStringExtra(UserSettingService.MEAL_NAME);
		int requestCode = intent.getIntExtra(UserSettingService.REQUEST_CODE, 0);
		int mealId = intent.getIntExtra(UserSettingService.MEAL_ID, 0);
		// Only present values are copied: an empty name, or an id or code of 0 or below, is left
		// out, and the service then falls back to its own defaults.
		if(StringUtils.isNotEmpty(mealName)) {
			serviceIntent.putExtra(UserSettingService.MEAL_NAME, mealName);
		}
		if(mealId > 0) {
			serviceIntent.putExtra(UserSettingService.MEAL_ID, mealId);
		}
		if(requestCode > 0) {
			serviceIntent.putExtra(UserSettingService.REQUEST_CODE, requestCode);
		}
		startWakefulService(context, serviceIntent);
	}

}
