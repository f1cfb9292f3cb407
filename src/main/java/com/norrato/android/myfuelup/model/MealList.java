package com.norrato.android.myfuelup.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of meals. A new instance holds an empty list that callers add to.
 */
public class MealList implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("mealList")
	private List<Meal> mealList = new ArrayList<Meal>();

	public List<Meal> getMealList() {
		return mealList;
	}

	public void setMealList(List<Meal> mealList) {
		this.mealList = mealList;
	}
}
