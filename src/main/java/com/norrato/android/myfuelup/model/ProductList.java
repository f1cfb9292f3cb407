/*
 * Holds a list of Product entries along with full protein, calorie, carbohydrate, fat and fiber
 * totals, read from snake_case JSON keys such as "full_protein" and "products_list". The totals
 * are stored as received and are not summed from the products here.
 */
package com.norrato.android.myfuelup.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ProductList implements Serializable {

	private static final long serialVersionUID = -6833250291694682155L;
	
	/**
	 * A missing total key leaves the float at 0, which cannot be told apart from a real zero.
	 */
	@SerializedName("full_protein")
	private float fullProtein;
	
	@SerializedName("full_calories")
	private float fullCalories;
	
	@SerializedName("full_total_carbohydrate")
	private float fullTotalCarbohydrate;
	
	@SerializedName("full_total_fat")
	private float fullTotalFat;
	
	@SerializedName("full_dietary_fiber")
	private float fullDietaryFiber;
	
	/**
	 * Null when "products_list" is absent, since the field has no starting value.
	 */
	@SerializedName("products_list")
	private List<Product> productsList;
	
	public float getFullProtein() {
		return fullProtein;
	}
	public void setFullProtein(float fullProtein) {
		this.fullProtein = fullProtein;
	}
	public float getFullCalories() {
		return fullCalories;
	}
	public void setFullCalories(float fullCalories) {
		this.fullCalories = fullCalories;
	}
	public float getFullTotalCarbohydrate() {
		return fullTotalCarbohydrate;
	}
	public void setFullTotalCarbohydrate(float fullTotalCarbohydrate) {
		this.fullTotalCarbohydrate = fullTotalCarbohydrate;
	}
	public float getFullTotalFat() {
		return fullTotalFat;
	}
	public void setFullTotalFat(float fullTotalFat) {
		this.fullTotalFat = fullTotalFat;
	}
	public float getFullDietaryFiber() {
		return fullDietaryFiber;
	}
	public void setFullDietaryFiber(float fullDietaryFiber) {
		this.fullDietaryFiber = fullDietaryFiber;
	}
	public List<Product> getProductsList() {
		return productsList;
	}
	public void setProductsList(List<Product> productsList) {
		this.productsList = productsList;
	}
	
	
}
