/*
 * Carries a list of TrackingDataContent entries in addition to whatever AbstractTrackingDataResult
 * provides.
 */
package com.norrato.android.myfuelup.model;

import java.util.List;

public class TrackingDataResult extends AbstractTrackingDataResult {
	private List<TrackingDataContent> trackingData;

	public List<TrackingDataContent> getTrackingData() {
		return trackingData;
	}

	public void setTrackingData(List<TrackingDataContent> trackingData) {
		this.trackingData = trackingData;
	}
}
