/*
 * Holds meal lists keyed by string in a map that starts empty, so callers can fill the map that
 * getMealLists returns.
 */
package com.norrato.android.myfuelup.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MyFuel implements Serializable {

	private static final long serialVersionUID = 2298356265262878564L;

	private Map<String, MealList> mealLists = new HashMap<String, MealList>();

	public Map<String, MealList> getMealLists() {
		return mealLists;
	}

	public void setMealLists(Map<String, MealList> mealLists) {
		this.mealLists = mealLists;
	}
	
	
}
