/*
 * Holds the signed-in user's diet plan, grocery list, chosen meal, cardio data and related screen
 * state in static fields, so screens read and write the same values without passing them along.
 * clearUserInformation resets these fields, except the cardio list, and also clears the profile
 * that LoginWithEmailActivity keeps.
 */
package com.norrato.android.myfuelup;

import android.app.Application;

import com.norrato.android.myfuelup.activities.LoginWithEmailActivity;
import com.norrato.android.myfuelup.constants.DefaultAlarmTime;
import com.norrato.android.myfuelup.model.CardioData;
import com.norrato.android.myfuelup.model.DietPlan;
import com.norrato.android.myfuelup.model.Meal;
import com.norrato.android.myfuelup.model.MyGrocery;

import java.util.List;

/**
 * The app; it holds what the screens of a signed-in user share.
 */
public class MyFuelUpApplication extends Application {

	public static DietPlan dietPlan;
	public static MyGrocery myGrocery;
	public static Meal selectedMeal;
	public static boolean justUsedDropdown;
	public static List<CardioData> listCardioDatas;
	public static DefaultAlarmTime lastPassedTime;

	/**
	 * Drops the signed-in user's state at logout.
	 */
	public static void clearUserInformation() {
		dietPlan = null;
		myGrocery = null;
		selectedMeal = null;
		justUsedDropdown = false;
		lastPassedTime = null;
		// The profile is kept by LoginWithEmailActivity, not here, so it is cleared through that
		// class's setter.
		LoginWithEmailActivity.setUserProfile(null);
	}
}
