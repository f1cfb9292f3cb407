/*
 * Holds recipe details parsed from JSON: a lifestyle label, a macro label, meal names as strings,
 * and a blender flag.
 */
package com.norrato.android.myfuelup.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RecipeItem implements Serializable {

	private static final long serialVersionUID = 2201752928391581339L;
	
	/**
	 * "LifeStyle" is capitalised while the other keys here are lowercase, and Gson needs the exact
	 * case.
	 */
	@SerializedName("LifeStyle")
	private String lifeStyle;
	
	@SerializedName("macro")
	private String macro;
	
	@SerializedName("meals")
	private List<String> meals;
	
	/**
	 * False when the key is absent.
	 */
	@SerializedName("blender")
	private boolean blender;

	public String getLifeStyle() {
		return lifeStyle;
	}

	public void setLifeStyle(String lifeStyle) {
		this.lifeStyle = lifeStyle;
	}

	public String getMacro() {
		return macro;
	}

	public void setMacro(String macro) {
		this.macro = macro;
	}

	public boolean isBlender() {
		return blender;
	}

	public void setBlender(boolean blender) {
		this.blender = blender;
	}

	public List<String> getMeals() {
		return meals;
	}

	public void setMeals(List<String> meals) {
		this.meals = meals;
	}
	
	
}
