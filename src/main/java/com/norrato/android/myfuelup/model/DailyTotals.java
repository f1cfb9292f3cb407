package com.norrato.android.myfuelup.model;

/**
 * The reply of a daily totals request.
 */
public class DailyTotals {

	/**
	 * These fields are filled from the reply JSON by name; there are no setters.
	 */
	private boolean status;
	private String message;
	private DailyTotalsResult result;

	public boolean getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public DailyTotalsResult getResult() {
		return result;
	}
}
