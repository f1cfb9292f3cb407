package com.norrato.android.myfuelup.model;

import com.google.gson.annotations.SerializedName;

/**
 * One diet plan of the user: its id and its meals of every carb level.
 */
public class DietPlan extends MealList {

	private static final long serialVersionUID = 1L;

	/**
	 * The meals come from MealList; this class adds only the plan id.
	 */
	@SerializedName("id")
	private String id;

	public String getId() {
		return id;
	}
}
