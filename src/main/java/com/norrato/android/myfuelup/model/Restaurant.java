package com.norrato.android.myfuelup.model;

/**
 * A restaurant near the user, with its distance in metres.
 */
public class Restaurant {

	private String id;
	private String name;
	/**
	 * In metres as sent; any other unit must be converted for display.
	 */
	private float distance;
	private String address;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public float getDistance() {
		return distance;
	}

	public String getAddress() {
		return address;
	}
}
