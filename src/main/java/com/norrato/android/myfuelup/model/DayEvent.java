/*
 * Groups a type, a string id and a list of AlarmItem values in a plain holder with no JSON key
 * annotations.
 */
package com.norrato.android.myfuelup.model;

import java.util.ArrayList;
import java.util.List;

public class DayEvent {
	
	private String type;
	/**
	 * Starts as an empty list, so getListAlarm returns a usable list until a setter replaces it.
	 */
	private List<AlarmItem> listAlarm = new ArrayList<AlarmItem>();
	private String id;
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public List<AlarmItem> getListAlarm() {
		return listAlarm;
	}
	public void setListAlarm(List<AlarmItem> listAlarm) {
		this.listAlarm = listAlarm;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

	
	
	
}
