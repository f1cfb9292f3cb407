/*
 * Keeps a user's weekly meal-alarm setup in the local database and turns it into AlarmManager
 * alarms. getUserSetting loads the user row, the seven day events and each event's alarm items. On
 * first use it instead creates the user with a default carb-type week. saveUserSetting writes the
 * setting back, cancels the alarms, then rebuilds them from the stored data. Meal alarms pair each
 * day's alarm slots with that day's meals from the global diet plan, bucketed by carb level, and
 * repeat weekly; the daily tracker repeats daily under request code 1.
 */
package com.norrato.android.myfuelup.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norrato.android.myfuelup.MyFuelUpApplication;
import com.norrato.android.myfuelup.activities.LoginWithEmailActivity;
import com.norrato.android.myfuelup.activities.MyFuelActivity;
import com.norrato.android.myfuelup.data.AlarmDao;
import com.norrato.android.myfuelup.data.DayEventDao;
import com.norrato.android.myfuelup.data.UserDao;
import com.norrato.android.myfuelup.model.AlarmItem;
import com.norrato.android.myfuelup.model.DayEvent;
import com.norrato.android.myfuelup.model.Meal;
import com.norrato.android.myfuelup.model.MealList;
import com.norrato.android.myfuelup.model.MyFuel;
import com.norrato.android.myfuelup.model.UserSetting;
import com.norrato.android.myfuelup.util.DateUtils;
import com.norrato.android.myfuelup.util.FunctionUtils;
import com.norrato.android.myfuelup.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class UserSettingService {

	/**
	 * Intent extra keys put on an alarm's broadcast to AlarmReceiver: the meal's type and the
	 * meal's sequential id assigned by buildUpMyFuel.
	 */
	public static String MEAL_NAME = "mealName";
	public static String MEAL_ID = "mealId";
	
	/**
	 * Extra key carrying the request code the alarm's PendingIntent was built with: 1 for the
	 * daily tracker, or the day-and-slot code from registerAlarm.
	 */
	public static String REQUEST_CODE = "requestCode";
	
	/**
	 * Returns the stored setting for the user with day events and their alarm lists loaded. For an
	 * unknown user it first inserts the user row and seven default day events, so the call has
	 * side effects and a second call finds the user. New users start with meal alarms off, and
	 * their day events are built without reading AlarmDao.
	 */
	public static UserSetting getUserSetting(Context context, String username){		
		UserSetting userSetting;
		UserDao dao = new UserDao(context);
		if(dao.isExistUser(username)){
			UserDao userDao = new UserDao(context);
			userSetting = userDao.getUserSetting(username);
			userDao.close();
			DayEventDao dayDao = new DayEventDao(context);
			userSetting.setDayEvents(dayDao.getDayEventList(username));
			dayDao.close();
			
			// Each day event's alarms are queried by its id, such as username_3, with a fresh
			// AlarmDao opened and closed per event.
			for(DayEvent dayEvent : userSetting.getDayEvents()){
				AlarmDao alarmDao = new AlarmDao(context);
				dayEvent.setListAlarm(alarmDao.getAlarmList(dayEvent.getId()));
				alarmDao.close();
			}
		}else{
			UserDao userDao = new UserDao(context);
			userDao.insertUser(username);
			userDao.close();
			userSetting = new UserSetting();
			userSetting.setActiveMealAlarm(false);
			userSetting.setUsername(username);
			// The week layout depends on the profile's lifestyle: the text ketogenic in any letter
			// case picks the ketogenic layout, and any other or empty value picks the standard
			// one.
			if(StringUtils.isNotEmpty(LoginWithEmailActivity.
					getUserProfile( 
							context).getLifestyle()) &&
              		LoginWithEmailActivity.
					getUserProfile( 
							context).getLifestyle().equalsIgnoreCase("ketogenic")){
				userSetting.setDayEvents(buildDefaultDayEventsForKetogenic(context, username));
			}else{
				userSetting.setDayEvents(buildDefaultDayEvents(context, username));
			}
		}
		dao.close();
		return userSetting;
	}

	/**
	 * Inserts and returns the ketogenic week: ids username_0 to username_6 map Monday to Sunday,
	 * carbs low, med, low, med, low, med, high, so Sunday is the only high carb day. Each row gets
	 * its own DayEventDao, opened and closed around its insert.
	 */
	private static List<DayEvent> buildDefaultDayEventsForKetogenic(
			Context context, String username) {
		int count = 0;
		List<DayEvent> result = new ArrayList<DayEvent>();

		DayEventDao dayEventDao1 = new DayEventDao(context);
		DayEvent dayEvent1 = new DayEvent();
		dayEvent1.setId(username + "_" + count);
		dayEvent1.setType("low_carb");
		dayEventDao1.insertDayEvent(username, dayEvent1.getType(), dayEvent1.getId());
		result.add(dayEvent1);
		dayEventDao1.close();
		count++;
		
		DayEventDao dayEventDao2 = new DayEventDao(context);
		DayEvent dayEvent2 = new DayEvent();
		dayEvent2.setId(username + "_" + count);
		dayEvent2.setType("med_carb");
		dayEventDao2.insertDayEvent(username, dayEvent2.getType(), dayEvent2.getId());
		result.add(dayEvent2);
		dayEventDao2.close();
		count++;
		
		DayEventDao dayEventDao3 = new DayEventDao(context);
		DayEvent dayEvent3 = new DayEvent();
		dayEvent3.setId(username + "_" + count);
		dayEvent3.setType("low_carb");
		dayEventDao3.insertDayEvent(username, dayEvent3.getType(), dayEvent3.getId());
		result.add(dayEvent3);
		dayEventDao3.close();
		count++;
		
		DayEventDao dayEventDao4 = new DayEventDao(context);
		DayEvent dayEvent4 = new DayEvent();
		dayEvent4.setId(username + "_" + count);
		dayEvent4.setType("med_carb");
		dayEventDao4.insertDayEvent(username, dayEvent4.getType(), dayEvent4.getId());
		result.add(dayEvent4);
		dayEventDao4.close();
		count++;
		
		DayEventDao dayEventDao5 = new DayEventDao(context);
		DayEvent dayEvent5 = new DayEvent();
		dayEvent5.setId(username + "_" + count);
		dayEvent5.setType("low_carb");
		dayEventDao5.insertDayEvent(username, dayEvent5.getType(), dayEvent5.getId());
		result.add(dayEvent5);
		dayEventDao5.close();
		count++;
		
		DayEventDao dayEventDao6 = new DayEventDao(context);
		DayEvent dayEvent6 = new DayEvent();
		dayEvent6.setId(username + "_" + count);
		dayEvent6.setType("med_carb");
		dayEventDao6.insertDayEvent(username, dayEvent6.getType(), dayEvent6.getId());
		result.add(dayEvent6);
		dayEventDao6.close();
		count++;
		
		DayEventDao dayEventDao7 = new DayEventDao(context);
		DayEvent dayEvent7 = new DayEvent();
		dayEvent7.setId(username + "_" + count);
		dayEvent7.setType("high_carb");
		dayEventDao7.insertDayEvent(username, dayEvent7.getType(), dayEvent7.getId());
		result.add(dayEvent7);
		dayEventDao7.close();
		count++;
		return result;
	}

	/**
	 * This creates seven events with ids username_0 to username_6, from Monday at index 0 to
	 * Sunday at index 6, carbs high, low, med, low, high, low, med.
	 */
	private static List<DayEvent> buildDefaultDayEvents(Context context, String username){
		int count = 0;
		List<DayEvent> result = new ArrayList<DayEvent>();
		
		DayEventDao dayEventDao1 = new DayEventDao(context);
		DayEvent dayEvent1 = new DayEvent();
		dayEvent1.setId(username + "_" + count);
		dayEvent1.setType("high_carb");
		dayEventDao1.insertDayEvent(username, dayEvent1.getType(), dayEvent1.getId());
		result.add(dayEvent1);
		dayEventDao1.close();
		count++;
		
		DayEventDao dayEventDao2 = new DayEventDao(context);
		DayEvent dayEvent2 = new DayEvent();
		dayEvent2.setId(username + "_" + count);
		dayEvent2.setType("low_carb");
		dayEventDao2.insertDayEvent(username, dayEvent2.getType(), dayEvent2.getId());
		result.add(dayEvent2);
		dayEventDao2.close();
		count++;
		
		DayEventDao dayEventDao3 = new DayEventDao(context);
		DayEvent dayEvent3 = new DayEvent();
		dayEvent3.setId(username + "_" + count);
		dayEvent3.setType("med_carb");
		dayEventDao3.insertDayEvent(username, dayEvent3.getType(), dayEvent3.getId());
		result.add(dayEvent3);
		dayEventDao3.close();
		count++;
		
		DayEventDao dayEventDao4 = new DayEventDao(context);
		DayEvent dayEvent4 = new DayEvent();
		dayEvent4.setId(username + "_" + count);
		dayEvent4.setType("low_carb");
		dayEventDao4.insertDayEvent(username, dayEvent4.getType(), dayEvent4.getId());
		result.add(dayEvent4);
		dayEventDao4.close();
		count++;
		
		DayEventDao dayEventDao5 = new DayEventDao(context);
		DayEvent dayEvent5 = new DayEvent();
		dayEvent5.setId(username + "_" + count);
		dayEvent5.setType("high_carb");
		dayEventDao5.insertDayEvent(username, dayEvent5.getType(), dayEvent5.getId());
		result.add(dayEvent5);
		dayEventDao5.close();
		count++;
		
		DayEventDao dayEventDao6 = new DayEventDao(context);
		DayEvent dayEvent6 = new DayEvent();
		dayEvent6.setId(username + "_" + count);
		dayEvent6.setType("low_carb");
		dayEventDao6.insertDayEvent(username, dayEvent6.getType(), dayEvent6.getId());
		result.add(dayEvent6);
		dayEventDao6.close();
		count++;
		
		DayEventDao dayEventDao7 = new DayEventDao(context);
		DayEvent dayEvent7 = new DayEvent();
		dayEvent7.setId(username + "_" + count);
		dayEvent7.setType("med_carb");
		dayEventDao7.insertDayEvent(username, dayEvent7.getType(), dayEvent7.getId());
		result.add(dayEvent7);
		dayEventDao7.close();
		count++;
		return result;
	}
		
	/**
	 * Order matters: the user and the day events must be written before registerAlarm runs,
	 * because that call reloads the setting from the database for the user id kept in preferences
	 * rather than using userSetting. The alarms are cancelled first so that slots removed since
	 * the last save do not keep firing.
	 */
	public static void saveUserSetting(UserSetting userSetting, Context context){
		//update user setting
		UserDao userDao = new UserDao(context);
		userDao.updateUser(userSetting);
		userDao.close();
		//unregister alarm
		unregisterAlarm(context);
		//update day events
		DayEventDao dayEventDao = new DayEventDao(context);
		dayEventDao.updateDayEvents(userSetting.getDayEvents());
		dayEventDao.close();
		//register alarm
		registerAlarm(context, FunctionUtils.loadPrefValue(context, "userId"));
		// the daily tracker was cancelled with the rest: it comes back at its next stored time
		if (userSetting.isActiveDailyTrackingAlarm()) {
			// The tracking time is read as hours and minutes split on a colon, e.g. 07:30 gives 7
			// and 30; at 09:00 today that moment has passed, so it moves to 07:30 tomorrow.
			String[] time = userSetting.getTrackingAlarmTime().split(":");
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
			calendar.set(Calendar.MINUTE, Integer.parseInt(time[1]));
			if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			}
			registerAlarm(context, calendar.getTime());
		}
	}
	
	/**
	 * Schedules the daily tracker as a wake-up broadcast at startDate, repeating every day.
	 * Because it always uses request code 1, a second call replaces the earlier tracker instead of
	 * adding another, and FLAG_UPDATE_CURRENT refreshes its extras.
	 */
	public static void registerAlarm(Context context, Date startDate){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(startDate);
		
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra(MEAL_NAME, "daily tracker");
		int requestCode = 1;
		intent.putExtra(REQUEST_CODE, requestCode);
		PendingIntent sender = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				(AlarmManager.INTERVAL_DAY), sender);
	}
	
	/**
	 * Rebuilds the weekly meal alarms; it does nothing when meal alarms are off or no diet plan is
	 * loaded. The loop index i runs over the Calendar day-of-week values, Sunday 1 to Saturday 7,
	 * and is converted to the Monday-first day index used by day events.
	 */
	public static void registerAlarm(Context context, String userId){
		UserSetting settingData = getUserSetting(context, userId);
		MyFuel myfuel = buildUpMyFuel();
		if (settingData.isActiveMealAlarm() && myfuel != null) {
			
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			calendar.get(Calendar.DAY_OF_WEEK);
			
			for(int i = 1; i <= 7; i++){
				int selectedDay = getDayByCurrentDayOfWeek(i);
				MealList selectedMealList = getMealListForSelectedDay(context, myfuel, selectedDay);
				if (selectedMealList != null) {
					// The day's alarms are stored in the meal order of My Fuel's headers.
					Collections.sort(selectedMealList.getMealList(), new MyFuelActivity.MealComparator());
				}
				DayEvent dayEvent = getDayEventForSelectedDay(context, selectedDay);
				
				for(int j = 0; j < dayEvent.getListAlarm().size(); j++){
					AlarmItem alarmItem = dayEvent.getListAlarm().get(j);
					Meal meal = null;
					if(selectedMealList != null && j < selectedMealList.getMealList().size()){
						// Meals are matched to alarms by position: the j-th alarm slot of a day
						// uses the j-th meal in that day's carb list, if the list has one.
						meal = selectedMealList.getMealList().get(j);
					}
					Date date = buildDateFromAlarm(i, alarmItem);
					Log.e("meal name", "" + (meal != null ? meal.getMealType() : null));
					// An alarm time that does not parse is skipped and leaves that slot without an
					// alarm. A slot with no matching meal still gets an alarm, just without meal
					// extras.
					if(date != null){
						Intent intent = new Intent(context.getApplicationContext(), AlarmReceiver.class);
						
						if(meal != null){
							intent.putExtra(MEAL_NAME, meal.getMealType());
							intent.putExtra(MEAL_ID, meal.getId());
						}
						
						// The code joins the day and slot digits, e.g. Tuesday (i 3) slot 2 gives
						// 32; FLAG_UPDATE_CURRENT lets a later registration under the same code
						// replace the extras of the earlier one.
						int requestCode = Integer.parseInt("" + i + "" + j);
						intent.putExtra(REQUEST_CODE, requestCode);
						PendingIntent sender = PendingIntent.getBroadcast(
								context.getApplicationContext(), requestCode, intent,
								PendingIntent.FLAG_UPDATE_CURRENT);
						Log.e("alarm setting", i + ", " + (meal != null ? meal.getMealType() : null) + " " +  date);
						Calendar recomendedCalendar = Calendar.getInstance();
						recomendedCalendar.setTime(date);
						// Each slot fires once a week, seven times INTERVAL_DAY apart, starting
						// from the next matching weekday and time.
						long interval = AlarmManager.INTERVAL_DAY * 7;
						AlarmManager alarmManager = (AlarmManager) context
								.getSystemService(Context.ALARM_SERVICE);
						alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, 
								recomendedCalendar.getTimeInMillis(),
								interval, 
								sender);
					}
				}
			}
		}
	}
	
	/**
	 * Looks up the carb type of the day's event and returns that day's meal list from myfuel, or
	 * null when the type is not one of the three keys. It reloads the whole setting for the
	 * preferences user on each call.
	 */
	private static MealList getMealListForSelectedDay(
			Context context, MyFuel myfuel, int selectedDay) {
		MealList selectedMealList = null;
		UserSetting userSetting = getUserSetting(context, FunctionUtils.loadPrefValue(context, "userId"));
		DayEvent dayEvent = userSetting.getDayEvents().get(selectedDay);
		selectedMealList = myfuel.getMealLists().get(dayEvent.getType());
		return selectedMealList;
	}
	
	/**
	 * Also reloads the whole setting for the preferences user; an index outside the loaded
	 * day-event list makes get throw.
	 */
	private static DayEvent getDayEventForSelectedDay(
			Context context, int selectedDay) {
		UserSetting userSetting = getUserSetting(context, FunctionUtils.loadPrefValue(context, "userId"));
		DayEvent dayEvent = userSetting.getDayEvents().get(selectedDay);
		return dayEvent;
	}
	
	/**
	 * Maps a Calendar day-of-week to the Monday-first index: SUNDAY (1) gives 6, MONDAY (2) gives
	 * 0, SATURDAY (7) gives 5.
	 */
	private static int getDayByCurrentDayOfWeek(int dayOfWeek) {
		int day = 0;
		if(dayOfWeek == Calendar.SUNDAY){
			day = 6;
		}else{
			day = dayOfWeek - 2;
		}
		return day;
	}
	
	/**
	 * Returns null when no diet plan is loaded. Otherwise it numbers every plan meal 0, 1, 2 in
	 * plan order, writing the id onto the shared Meal objects, and files each meal under low_carb,
	 * med_carb or high_carb by its carb level. A meal with any other level keeps its id but lands
	 * in no list, so the ids within a list can have gaps.
	 */
	private static MyFuel buildUpMyFuel(){
		MyFuel myFuel = null;
		if (MyFuelUpApplication.dietPlan == null) {
			myFuel = null;
		} else {
			myFuel = new MyFuel();

			List<Meal> tmpMealList = MyFuelUpApplication.dietPlan.getMealList();
			MealList lowCarbMealList = new MealList();
			MealList medCarbMealList = new MealList();
			MealList highCarbMealList = new MealList();

			int id = 0;
			for (Meal meal : tmpMealList) {
				meal.setId(id);
				if (meal.getCarbLevel().equals("low_carb")) {
					lowCarbMealList.getMealList().add(meal);
				}

				if (meal.getCarbLevel().equals("med_carb")) {
					medCarbMealList.getMealList().add(meal);
				}

				if (meal.getCarbLevel().equals("high_carb")) {
					highCarbMealList.getMealList().add(meal);
				}
				id += 1;

			}

			myFuel.getMealLists().put("low_carb", lowCarbMealList);
			myFuel.getMealLists().put("med_carb", medCarbMealList);
			myFuel.getMealLists().put("high_carb", highCarbMealList);
		}
		return myFuel;

	}
	
	/**
	 * Turns an alarm's 12-hour text such as 07:30 PM, lowercased first, into the next moment at
	 * that time on the given Calendar weekday, or returns null if the text does not parse.
	 */
	private static Date buildDateFromAlarm(int dayOfWeek, AlarmItem alarmItem){
		
		Calendar recomendedCalendar = Calendar.getInstance();
		Log.e("alarm time", "" + alarmItem.getTime().toLowerCase());
		Date date = DateUtils.parseDate(alarmItem.getTime().toLowerCase(), "hh:mm a");
		if(date == null){
			return null;
		}else{
			Log.e("alarm time", "" + date);
			recomendedCalendar.setTime(date);
		}
		// Seconds and milliseconds are zeroed so the alarm fires on the minute. Year and month are
		// copied from now so the week loop below starts near the present rather than from the
		// parsed value's own date.
		recomendedCalendar.set(Calendar.SECOND, 0);
		recomendedCalendar.set(Calendar.MILLISECOND, 0);
		recomendedCalendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
		date = new Date();
		Calendar calendarForCompare = Calendar.getInstance();
		calendarForCompare.setTimeInMillis(System.currentTimeMillis());
		
		recomendedCalendar.set(Calendar.YEAR, calendarForCompare.get(Calendar.YEAR));
		recomendedCalendar.set(Calendar.MONTH, calendarForCompare.get(Calendar.MONTH));
		
		// move forward week by week until the alarm is no longer in the past
		while(recomendedCalendar.compareTo(calendarForCompare) < 0){
			// E.g. a Monday 08:00 alarm that resolved to an earlier Monday this month steps
			// forward seven days at a time until it is at or after now; an equal time stops the
			// loop.
			recomendedCalendar.add(Calendar.WEEK_OF_MONTH, 1);
			Log.e("alarm time", "" + recomendedCalendar.getTime());
		}
		return recomendedCalendar.getTime();
	}

	/**
	 * This cancels the daily tracker (request code 1) and every meal slot "<dow><slot>" that
	 * registerAlarm may have set.
	 */
	public static void unregisterAlarm(Context context) {
		cancelAlarm(context, 1);
		// Request codes 10 to 79 are exactly a day digit 1 to 7 followed by a slot digit 0 to 9,
		// which makes 70 codes in all.
		for (int requestCode = 10; requestCode < 80; requestCode++) {
			cancelAlarm(context, requestCode);
		}
	}

	/**
	 * Cancels by building a PendingIntent that matches the registered one, with the same receiver
	 * class and request code; extras are not part of PendingIntent matching. AlarmManager.cancel
	 * then removes any alarm set for it, and a code that was never registered cancels nothing.
	 */
	private static void cancelAlarm(Context context, int requestCode) {
		Intent intent = new Intent(context.getApplicationContext(), AlarmReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(
				context.getApplicationContext(), requestCode, intent,
				0);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(sender);
	}
}
