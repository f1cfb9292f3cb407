/*
 * Describes a supplement by name, quantity and unit, read by Gson from the capitalised "Name",
 * "Quantity" and "Unit" keys; the quantity stays text, not a number.
 */
package com.norrato.android.myfuelup.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A supplement taken with a meal.
 */
public class Supplement implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("Name")
	private String name;
	@SerializedName("Quantity")
	private String quantity;
	@SerializedName("Unit")
	private String unit;

	public String getName() {
		return name;
	}

	public String getQuantity() {
		return quantity;
	}

	public String getUnit() {
		return unit;
	}
}
