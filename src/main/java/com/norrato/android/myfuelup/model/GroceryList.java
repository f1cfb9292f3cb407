package com.norrato.android.myfuelup.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

/**
 * The week's grocery list as sent by the server.
 */
public class GroceryList implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Mapped from the capitalized key; it stays null when the reply has no Components.
	 */
	@SerializedName("Components")
	private List<Component> components;

	public List<Component> getComponents() {
		return components;
	}
}
