/*
 * Holds one food item as Gson reads it from JSON and writes it back, with the JSON keys fixed by
 * the @SerializedName annotations rather than by the field names. Nutrient amounts and the serving
 * are floats, while cost and relative cost delta stay as text. Three fields without annotations
 * hold local state next to the parsed data. The class is Serializable, so a whole instance can go
 * through Java serialization.
 */
package com.norrato.android.myfuelup.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Component implements Serializable{
	
	/**
	 * Java serialization checks this value when it reads an object back, so changing it makes
	 * earlier serialized Component data unreadable.
	 */
	private static final long serialVersionUID = 2272536014100689669L;
	
	/**
	 * Gson matches these keys exactly, so "Name" does not match "name". A key missing from the
	 * JSON leaves the field at its default: null for strings and 0 for floats.
	 */
	@SerializedName("Name")
	private String name;
	@SerializedName("Serving")
	private float serving;
	@SerializedName("ServingDisplay")
	private String servingDisplay;
	@SerializedName("Unit")
	private String unit;
	@SerializedName("ProteinG")
	private float proteinG;
	@SerializedName("CarbsG")
	private float carbsG;
	@SerializedName("FoodGroup")
	private String foodGroup;
	@SerializedName("FatG")
	private float fatG;
	@SerializedName("FiberG")
	private float fiberG;
	@SerializedName("Potassium")
	private float potassium;
	@SerializedName("Sodium")
	private float sodium;
	/**
	 * This key is lowercase, like groupid but unlike the other keys. The JSON key must match exactly, case
	 * included.
	 */
	@SerializedName("cost")
	private String cost;
	@SerializedName("groupid")
	private String groupid;
	/**
	 * Kept as a float, so this value is handled as a number and not as text.
	 */
	@SerializedName("FoodItemGUID")
	private float foodItemGUID;
	
	@SerializedName("RelativeCostDelta")
	private String relativeCostDelta;
	
	/**
	 * Without an annotation, Gson uses the field name "editedServing" as the key. The value stays
	 * 0 until it is set, separate from serving, which keeps the value read from "Serving".
	 */
	private float editedServing;
	
	/**
	 * A local number that defaults to 0 and is separate from foodItemGUID.
	 */
	private int id;
	
	/**
	 * Stays false until setChecked changes it.
	 */
	private boolean checked;
	
	public String getRelativeCostDelta() {
		return relativeCostDelta;
	}
	public void setRelativeCostDelta(String relativeCostDelta) {
		this.relativeCostDelta = relativeCostDelta;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public float getServing() {
		return serving;
	}
	public void setServing(float serving) {
		this.serving = serving;
	}
	public String getServingDisplay() {
		return servingDisplay;
	}
	public void setServingDisplay(String servingDisplay) {
		this.servingDisplay = servingDisplay;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public float getProteinG() {
		return proteinG;
	}
	public void setProteinG(float proteinG) {
		this.proteinG = proteinG;
	}
	public float getCarbsG() {
		return carbsG;
	}
	public void setCarbsG(float carbsG) {
		this.carbsG = carbsG;
	}
	public String getFoodGroup() {
		return foodGroup;
	}
	public void setFoodGroup(String foodGroup) {
		this.foodGroup = foodGroup;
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
	public float getFoodItemGUID() {
		return foodItemGUID;
	}
	public void setFoodItemGUID(float foodItemGUID) {
		this.foodItemGUID = foodItemGUID;
	}
	public String getCost() {
		return cost;
	}
	public void setCost(String cost) {
		this.cost = cost;
	}
	public String getGroupid() {
		return groupid;
	}
	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}
	public float getEditedServing() {
		return editedServing;
	}
	public void setEditedServing(float editedServing) {
		this.editedServing = editedServing;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
}
