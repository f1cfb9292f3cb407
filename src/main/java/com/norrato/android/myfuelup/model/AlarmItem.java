package com.norrato.android.myfuelup.model;

import java.io.Serializable;

/**
 * A reminder slot: its name and its time of day.
 */
public class AlarmItem implements Serializable {

	/**
	 * Serialized copies read back only while this id matches, so keep it when fields change
	 * compatibly.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String time;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
