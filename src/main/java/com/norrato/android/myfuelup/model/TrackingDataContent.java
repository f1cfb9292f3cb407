/*
 * Groups a list of daily actions, one TrackingDailyStats value and a date held as text. Unlike
 * TrackingData it is not Serializable, and each field stays null until it is set.
 */
package com.norrato.android.myfuelup.model;

import java.util.List;

public class TrackingDataContent {
	
	private List<TrackingDataDailyAction> dailyActions;
	private TrackingDailyStats dailyStats;
	private String date;

	public List<TrackingDataDailyAction> getDailyActions() {
		return dailyActions;
	}
	public void setDailyActions(List<TrackingDataDailyAction> dailyActions) {
		this.dailyActions = dailyActions;
	}
	public TrackingDailyStats getDailyStats() {
		return dailyStats;
	}
	public void setDailyStats(TrackingDailyStats dailyStats) {
		this.dailyStats = dailyStats;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}

}
