/*
 * Keeps the current grocery list together with counts of non-workout, standard and tough workout
 * days, all held as strings.
 */
package com.norrato.android.myfuelup.model;

import java.io.Serializable;

public class MyGrocery implements Serializable {
	
	private static final long serialVersionUID = -1180972117435494601L;
	
	/**
	 * This field is public and also has a getter and setter; both ways read and write the same
	 * field. It is null until set.
	 */
	public GroceryList currentGroceryList;

	/**
	 * The counts are text, so callers must convert them before any arithmetic.
	 */
	private String nonWorkoutDayCount;
	private String standardWorkoutDayCount;
	private String toughWorkoutDayCount;
	
	public String getNonWorkoutDayCount() {
		return nonWorkoutDayCount;
	}
	public void setNonWorkoutDayCount(String nonWorkoutDayCount) {
		this.nonWorkoutDayCount = nonWorkoutDayCount;
	}
	public String getStandardWorkoutDayCount() {
		return standardWorkoutDayCount;
	}
	public void setStandardWorkoutDayCount(String standardWorkoutDayCount) {
		this.standardWorkoutDayCount = standardWorkoutDayCount;
	}
	public String getToughWorkoutDayCount() {
		return toughWorkoutDayCount;
	}
	public void setToughWorkoutDayCount(String toughWorkoutDayCount) {
		this.toughWorkoutDayCount = toughWorkoutDayCount;
	}
	public GroceryList getCurrentGroceryList() {
		return currentGroceryList;
	}
	public void setCurrentGroceryList(GroceryList currentGroceryList) {
		this.currentGroceryList = currentGroceryList;
	}

}
