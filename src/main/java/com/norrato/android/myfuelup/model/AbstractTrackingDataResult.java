package com.norrato.android.myfuelup.model;

/**
 * The status fields every tracking data reply carries.
 */
public abstract class AbstractTrackingDataResult {
	/**
	 * There are no setters; these fields are only filled from the reply JSON.
	 */
	private String statusCode;
	private String statusMessage;

	public String getStatusCode() {
		return statusCode;
	}

	public String getStatusMessage() {
		return statusMessage;
	}
}
