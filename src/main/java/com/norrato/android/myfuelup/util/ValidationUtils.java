package com.norrato.android.myfuelup.util;

import android.content.Context;
import android.util.Patterns;

import com.norrato.android.myfuelup.activities.LoginWithEmailActivity;
import com.norrato.android.myfuelup.constants.AppConstants;

import java.util.Date;

/**
 * Checks of the user's input and of the user's version of the app.
 */
public final class ValidationUtils {

	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	private ValidationUtils() {
	}

	public static boolean isEmailAddress(String email) {
		// Null is rejected before the pattern is tried.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static boolean isPremiumVersion(Context context) {
		return LoginWithEmailActivity.getUserProfile(context).isPremiumUser();
	}

	/**
	 * True while fewer than the trial days have passed since the user's first sign-in. With no
	 * recorded start there is no trial.
	 */
	public static boolean isTrial(Context context) {
		String userId = FunctionUtils.loadPrefValue(context, "userId");
		// The start date is stored per user under the prefix plus the user id, as yyyy-MM-dd.
		String start = context.getSharedPreferences(AppConstants.PREFERENCE_NAME, AppConstants.PREFERENCE_MODE)
				.getString("date_start_using_app" + userId, "");
		Date startDate = DateUtils.parseDate(start, "yyyy-MM-dd");
		if (startDate == null) {
			return false;
		}
		// Whole days since midnight of the start date, with the fraction dropped: 3.9 days counts
		// as 3.
		long days = (new Date().getTime() - startDate.getTime()) / DAY_MILLIS;
		// The trial covers day 0 through TOTAL_TRIAL_DAY - 1.
		return days >= 0 && days < AppConstants.TOTAL_TRIAL_DAY;
	}
}
