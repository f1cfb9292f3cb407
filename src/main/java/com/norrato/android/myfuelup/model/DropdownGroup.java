/*
 * Holds one named group of Component entries, which Gson reads from the "GroupName" and
 * "Components" keys; the list has no setter here, so it comes from the parsed data.
 */
package com.norrato.android.myfuelup.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

/**
 * A group of substitute components offered for one component.
 */
public class DropdownGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("GroupName")
	private String groupName;
	@SerializedName("Components")
	private List<Component> components;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public List<Component> getComponents() {
		return components;
	}
}
