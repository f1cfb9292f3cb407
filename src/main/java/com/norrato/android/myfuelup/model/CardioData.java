package com.norrato.android.myfuelup.model;

/**
 * A cardio activity of the bundled MET table: its category, name and MET value.
 */
public class CardioData {
	private String category;
	private String name;
	private float met;

	/**
	 * Built from one line of the bundled table. The MET value is the activity's energy use as a
	 * multiple of resting.
	 */
	public CardioData(String category, String name, float met) {
		this.category = category;
		this.name = name;
		this.met = met;
	}

	public String getCategory() {
		return category;
	}

	public String getName() {
		return name;
	}

	public float getMet() {
		return met;
	}
}
