/*
 * Wraps a single Dropdown under the JSON key "Dropdown", so the object sits one level down in the
 * JSON.
 */
package com.norrato.android.myfuelup.model;

import com.google.gson.annotations.SerializedName;

public class DropdownItem {

	@SerializedName("Dropdown")
	private Dropdown dropdown;

	public Dropdown getDropdown() {
		return dropdown;
	}

	public void setDropdown(Dropdown dropdown) {
		this.dropdown = dropdown;
	}
	
	
}
