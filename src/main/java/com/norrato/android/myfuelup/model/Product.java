package com.norrato.android.myfuelup.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * One restaurant product of a search result, with the portion to eat.
 */
public class Product implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("item_name")
	private String itemName;
	/**
	 * Without an annotation, the JSON key is "portion". The other two fields use the server's
	 * snake_case keys.
	 */
	private float portion;
	@SerializedName("serving_size_unit")
	private String servingSizeUnit;

	public String getItemName() {
		return itemName;
	}

	public float getPortion() {
		return portion;
	}

	public String getServingSizeUnit() {
		return servingSizeUnit;
	}
}
