/*
 * Holds the groups of a dropdown and a protein category string parsed from JSON. Nothing gives
 * dropdownGroups a starting value, so it is null when the "DropdownGroups" key is absent.
 */
package com.norrato.android.myfuelup.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Dropdown {

	@SerializedName("DropdownGroups")
	private List<DropdownGroup> dropdownGroups;
	
	@SerializedName("Proteincategory")
	private String  proteincategory;

	public String getProteincategory() {
		return proteincategory;
	}

	public void setProteincategory(String proteincategory) {
		this.proteincategory = proteincategory;
	}

	public List<DropdownGroup> getDropdownGroups() {
		return dropdownGroups;
	}

	public void setDropdownGroups(List<DropdownGroup> dropdownGroups) {
		this.dropdownGroups = dropdownGroups;
	}
	
}
