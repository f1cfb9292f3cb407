package com.norrato.android.myfuelup.model;

/**
 * The day of tracking data that is sent to the server for one user.
 */
public class TrackingDataSubmit {

	/**
	 * Spelled in lower case as the key it is sent under; renaming the field changes the request.
	 */
	private String userid;
	private TrackingDataContent trackingData;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public TrackingDataContent getTrackingData() {
		return trackingData;
	}

	public void setTrackingData(TrackingDataContent trackingData) {
		this.trackingData = trackingData;
	}
}
