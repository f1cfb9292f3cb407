/*
 * Describes one meal read from JSON: its type, carb level, day type and day, its nutrient totals,
 * cost and protein category, its components and supplements, and optional recipe data. Unlike
 * Component, the nutrient totals here are strings, so callers must parse them before any
 * arithmetic. The lists and recipe objects stay null when their keys are missing. Java
 * serialization of a Meal also needs every nested object it holds to be serializable.
 */
package com.norrato.android.myfuelup.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Meal implements Serializable {

	/**
	 * Changing this value makes Meal objects serialized earlier fail to load.
	 */
	private static final long serialVersionUID = -7373111510324225116L;

	@SerializedName("MealType")
	private String mealType;
	@SerializedName("CarbLevel")
	private String carbLevel;
	/**
	 * The key is lowercase "daytype", while "MealType" and "CarbLevel" are capitalised. The key
	 * must match the JSON exactly.
	 */
	@SerializedName("daytype")
	private String daytype;
	/**
	 * Stored as a float, so a whole day number such as 3 reads back as 3.0.
	 */
	@SerializedName("Day")
	private float day;
	/**
	 * The macro totals are strings here, so an empty or non-numeric value passes through Gson
	 * unchanged and only shows up when a caller converts it.
	 */
	@SerializedName("ProteinG")
	private String proteinG;
	@SerializedName("CarbsG")
	private String carbsG;
	@SerializedName("FatG")
	private String fatG;
	@SerializedName("FiberG")
	private String fiberG;
	@SerializedName("Potassium")
	private String potassium;
	@SerializedName("Sodium")
	private String sodium;
	@SerializedName("cost")
	private String cost;
	@SerializedName("Proteincategory")
	private String proteincategory;
	@SerializedName("Components")
	private List<Component> components;
	
	/**
	 * Without an annotation, Gson reads and writes this field under the key "id", and it defaults
	 * to 0.
	 */
	private int id;
	@SerializedName("Supplements")
	private List<Supplement> supplements;
	
	@SerializedName("Recipe")
	private Recipe recipe;
	
	@SerializedName("RecipeItem")
	private RecipeItem recipeItem;
	
	@SerializedName("RecipeServings")
	private String recipeServings;
	
	/**
	 * Defaults to false when the key is absent. Its getter is named getRecipeDeleted, not
	 * isRecipeDeleted.
	 */
	@SerializedName("RecipeDeleted")
	private boolean recipeDeleted;
	
	public String getMealType() {
		return mealType;
	}
	public void setMealType(String mealType) {
		this.mealType = mealType;
	}
	public String getCarbLevel() {
		return carbLevel;
	}
	public void setCarbLevel(String carbLevel) {
		this.carbLevel = carbLevel;
	}
	public String getDaytype() {
		return daytype;
	}
	public void setDaytype(String daytype) {
		this.daytype = daytype;
	}
	public float getDay() {
		return day;
	}
	public void setDay(float day) {
		this.day = day;
	}
	public String getProteinG() {
		return proteinG;
	}
	public void setProteinG(String proteinG) {
		this.proteinG = proteinG;
	}
	public String getCarbsG() {
		return carbsG;
	}
	public void setCarbsG(String carbsG) {
		this.carbsG = carbsG;
	}
	public String getFatG() {
		return fatG;
	}
	public void setFatG(String fatG) {
		this.fatG = fatG;
	}
	public String getFiberG() {
		return fiberG;
	}
	public void setFiberG(String fiberG) {
		this.fiberG = fiberG;
	}
	public String getPotassium() {
		return potassium;
	}
	public void setPotassium(String potassium) {
		this.potassium = potassium;
	}
	public String getSodium() {
		return sodium;
	}
	public void setSodium(String sodium) {
		this.sodium = sodium;
	}
	public String getCost() {
		return cost;
	}
	public void setCost(String cost) {
		this.cost = cost;
	}
	public String getProteincategory() {
		return proteincategory;
	}
	public void setProteincategory(String proteincategory) {
		this.proteincategory = proteincategory;
	}
	public List<Component> getComponents() {
		return components;
	}
	public void setComponents(List<Component> components) {
		this.components = components;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public List<Supplement> getSupplements() {
		return supplements;
	}
	public void setSupplements(List<Supplement> supplements) {
		this.supplements = supplements;
	}
	public Recipe getRecipe() {
		return recipe;
	}
	public void setRecipe(Recipe recipe) {
		this.recipe = recipe;
	}
	public RecipeItem getRecipeItem() {
		return recipeItem;
	}
	public void setRecipeItem(RecipeItem recipeItem) {
		this.recipeItem = recipeItem;
	}
	public String getRecipeServings() {
		return recipeServings;
	}
	public void setRecipeServings(String recipeServings) {
		this.recipeServings = recipeServings;
	}
	public boolean getRecipeDeleted() {
		return recipeDeleted;
	}
	public void setRecipeDeleted(boolean recipeDeleted) {
		this.recipeDeleted = recipeDeleted;
	}
	
	
	
}
