/*
 * Holds a user's reminder settings: switches for the meal alarm and the daily-tracking alarm, the
 * tracking alarm time, a diet id and a list of day events. The class is Java-serializable.
 */
package com.norrato.android.myfuelup.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserSetting implements Serializable {
	private static final long serialVersionUID = -8633022391802978285L;
	private String username;
	private boolean isActiveMealAlarm = false;
	private boolean isActiveDailyTrackingAlarm = false;
	/**
	 * Stored as a plain string; its format is not checked here.
	 */
	private String trackingAlarmTime;
	private String dietId;
	/**
	 * Starts as an empty list, so getDayEvents stays non-null until setDayEvents passes null.
	 * Serializing this object also needs every DayEvent to be Serializable.
	 */
	private List<DayEvent> dayEvents = new ArrayList<DayEvent>();

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public boolean isActiveMealAlarm() {
		return isActiveMealAlarm;
	}

	public void setActiveMealAlarm(boolean isActiveMealAlarm) {
		this.isActiveMealAlarm = isActiveMealAlarm;
	}

	public List<DayEvent> getDayEvents() {
		return dayEvents;
	}

	public void setDayEvents(List<DayEvent> dayEvents) {
		this.dayEvents = dayEvents;
	}

	public String getDietId() {
		return dietId;
	}

	public void setDietId(String dietId) {
		this.dietId = dietId;
	}

	public boolean isActiveDailyTrackingAlarm() {
		return isActiveDailyTrackingAlarm;
	}

	public void setActiveDailyTrackingAlarm(boolean isActiveDailyTrackingAlarm) {
		this.isActiveDailyTrackingAlarm = isActiveDailyTrackingAlarm;
	}

	public String getTrackingAlarmTime() {
		return trackingAlarmTime;
	}

	public void setTrackingAlarmTime(String trackingAlarmTime) {
		this.trackingAlarmTime = trackingAlarmTime;
	}

}
