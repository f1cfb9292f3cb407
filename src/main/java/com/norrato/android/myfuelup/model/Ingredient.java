/*
 * A read-only holder of an ingredient's name, quantity and unit, all kept as strings, with no
 * setters.
 */
package com.norrato.android.myfuelup.model;

import java.io.Serializable;

/**
 * One ingredient line of a recipe.
 */
public class Ingredient implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String quantity;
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
