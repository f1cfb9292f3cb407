/*
 * Carries a set of daily nutrient totals that Gson parses from JSON, each a float under a
 * capitalised key except "cost". Unlike Component, cost is numeric here, so in this response the
 * "cost" key must hold a number. Nothing is computed in this class: each value is what the JSON
 * gave, or 0 when the key is missing.
 */
package com.norrato.android.myfuelup.model;

import com.google.gson.annotations.SerializedName;

public class DailyTotalsResult {

	@SerializedName("CarbsG")
	private float carbsG;
	@SerializedName("ProteinG")
	private float proteinG;
	@SerializedName("FatG")
	private float fatG;
	@SerializedName("FiberG")
	private float fiberG;
	/**
	 * Calories appear here but not in Component, so this class only reads them from the JSON and
	 * never sums them from components.
	 */
	@SerializedName("Calories")
	private float calories;
	@SerializedName("Potassium")
	private float potassium;
	@SerializedName("Sodium")
	private float sodium;
	@SerializedName("cost")
	private float cost;
	
	/**
	 * The three percent fields are stored as received, and nothing here checks their range or
	 * makes them add up to a total.
	 */
	@SerializedName("ProteinPercents")
    private float proteinPercents;
    @SerializedName("CarbsPercents")
    private float carbsPercents;
    @SerializedName("FatPercents")
    private float fatPercents;
    
	
	public float getCarbsG() {
		return carbsG;
	}
	public void setCarbsG(float carbsG) {
		this.carbsG = carbsG;
	}
	public float getProteinG() {
		return proteinG;
	}
	public void setProteinG(float proteinG) {
		this.proteinG = proteinG;
	}
	public float getFatG() {
		return fatG;
	}
	public void setFatG(float fatG) {
		this.fatG = fatG;
	}
	public float getFiberG() {
		return fiberG;
	}
	public void setFiberG(float fiberG) {
		this.fiberG = fiberG;
	}
	public float getCalories() {
		return calories;
	}
	public void setCalories(float calories) {
		this.calories = calories;
	}
	public float getPotassium() {
		return potassium;
	}
	public void setPotassium(float potassium) {
		this.potassium = potassium;
	}
	public float getSodium() {
		return sodium;
	}
	public void setSodium(float sodium) {
		this.sodium = sodium;
	}
	public float getCost() {
		return cost;
	}
	public void setCost(float cost) {
		this.cost = cost;
	}
	public float getProteinPercents() {
		return proteinPercents;
	}
	public void setProteinPercents(float proteinPercents) {
		this.proteinPercents = proteinPercents;
	}
	public float getCarbsPercents() {
		return carbsPercents;
	}
	public void setCarbsPercents(float carbsPercents) {
		this.carbsPercents = carbsPercents;
	}
	public float getFatPercents() {
		return fatPercents;
	}
	public void setFatPercents(float fatPercents) {
		this.fatPercents = fatPercents;
	}
	
	
	
}
