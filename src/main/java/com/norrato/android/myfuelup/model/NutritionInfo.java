/*
 * Carries a food's nutrient amounts as doubles, per its minimum quantity, while name, unit,
 * minimum quantity and cost stay strings. There is no constructor or setter, so values come from
 * parsed data and an absent number stays 0.
 */
package com.norrato.android.myfuelup.model;

/**
 * One food's nutrition for its minimum quantity.
 */
public class NutritionInfo {

	private String name;
	private String unit;
	private String minQuantity;
	private double protein;
	private double carbs;
	private double fat;
	private double sodium;
	private double potassium;
	private double calories;
	private String cost;

	public String getName() {
		return name;
	}

	public String getUnit() {
		return unit;
	}

	public String getMinQuantity() {
		return minQuantity;
	}

	public double getProtein() {
		return protein;
	}

	public double getCarbs() {
		return carbs;
	}

	public double getFat() {
		return fat;
	}

	public double getSodium() {
		return sodium;
	}

	public double getPotassium() {
		return potassium;
	}

	public double getCalories() {
		return calories;
	}

	public String getCost() {
		return cost;
	}
}
