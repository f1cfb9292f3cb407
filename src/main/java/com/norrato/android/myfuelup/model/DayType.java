/*
 * Holds a day type's description and carb level, both read as text from the JSON keys "Desc" and
 * "CarbLevel", and is Serializable so it can be passed whole.
 */
package com.norrato.android.myfuelup.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DayType implements Serializable {

	private static final long serialVersionUID = -4817286592415977689L;

	@SerializedName("Desc")
	private String desc;
	
	@SerializedName("CarbLevel")
	private String carbLevel;

	public String getCarbLevel() {
		return carbLevel;
	}

	public void setCarbLevel(String carbLevel) {
		this.carbLevel = carbLevel;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
	
	
}
