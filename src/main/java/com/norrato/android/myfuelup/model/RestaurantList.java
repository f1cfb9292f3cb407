package com.norrato.android.myfuelup.model;

import java.util.List;

/**
 * The reply of a restaurant search near a location.
 */
public class RestaurantList {

	private boolean success;
	/**
	 * Null when the reply has no data key.
	 */
	private List<Restaurant> data;

	public boolean getSuccess() {
		return success;
	}

	public List<Restaurant> getData() {
		return data;
	}
}
