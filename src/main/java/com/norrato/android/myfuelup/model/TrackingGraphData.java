/*
 * Holds the data for a per-day tracking graph: the day keys, their display labels, and per-day
 * adherence values, other values and weight units in maps keyed by the day string. Callers fill it
 * through the add and set methods. Nothing here computes the min and max, or checks that the lists
 * and maps line up.
 */
package com.norrato.android.myfuelup.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrackingGraphData implements Serializable {
	private static final long serialVersionUID = -4069610050060349693L;
	/**
	 * addDay and addDisplayDay append independently, so the caller must keep this list and days in
	 * step.
	 */
	private List<String> displayDays = new ArrayList<String>();
	private List<String> days = new ArrayList<String>();
	private Map<String, Float> adherenceValue = new HashMap<String, Float>();
	private Map<String, Float> otherValue = new HashMap<String, Float>();
	private Map<String, String> weightUnits = new HashMap<String, String>();
	private float minOtherValue = 0;
	private float maxOtherValue = 0;
	/**
	 * Defaults to pounds until setIsLbs changes it.
	 */
	private boolean isLbs = true;

	public List<String> getDays() {
		return days;
	}

	public void setDays(List<String> days) {
		this.days = days;
	}

	public void addDay(String day) {
		days.add(day);
	}

	public List<String> getDisplayDays() {
		return displayDays;
	}

	public void setDisplayDays(List<String> displayDays) {
		this.displayDays = displayDays;
	}

	public void addDisplayDay(String displayDay) {
		displayDays.add(displayDay);
	}

	public Map<String, Float> getAdherenceValue() {
		return adherenceValue;
	}

	public void setAdherenceValue(Map<String, Float> adherenceValue) {
		this.adherenceValue = adherenceValue;
	}

	public Map<String, Float> getOtherValue() {
		return otherValue;
	}

	public void setOtherValue(Map<String, Float> otherValue) {
		this.otherValue = otherValue;
	}

	public void setWeightUnits(Map<String, String> weightUnits) {
		this.weightUnits = weightUnits;
	}

	public Map<String, String> getWeightUnits() {
		return weightUnits;
	}

	/**
	 * Returns null for a day that has no unit entry.
	 */
	public String getWeightUnitAtDay(String day) {
		return weightUnits.get(day);
	}

	public float getAdherenceValueAtDay(String day) {
		// The map value is unboxed to float, so a day with no entry throws NullPointerException;
		// the same holds for getOtherValueAtDay.
		return adherenceValue.get(day);
	}

	public float getOtherValueAtDay(String day) {
		return otherValue.get(day);
	}

	public float getMinOtherValue() {
		return minOtherValue;
	}

	public void setMinOtherValue(float minOtherValue) {
		this.minOtherValue = minOtherValue;
	}

	public float getMaxOtherValue() {
		return maxOtherValue;
	}

	public void setMaxOtherValue(float maxOtherValue) {
		this.maxOtherValue = maxOtherValue;
	}

	public void setIsLbs(boolean isLbs) {
		this.isLbs = isLbs;
	}

	public boolean isLbs() {
		return isLbs;
	}
}
