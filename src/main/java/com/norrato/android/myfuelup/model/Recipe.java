/*
 * Names a recipe by the id and name that Gson reads from the capitalised "Id" and "RecipeName"
 * keys; both fields are read-only.
 */
package com.norrato.android.myfuelup.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * The recipe a meal is made from.
 */
public class Recipe implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("Id")
	private String id;
	@SerializedName("RecipeName")
	private String recipeName;

	public String getId() {
		return id;
	}

	public String getRecipeName() {
		return recipeName;
	}
}
