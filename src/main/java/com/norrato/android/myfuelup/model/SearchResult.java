/*
 * Wraps a search reply in a success flag, a message and the products found, all read-only.
 */
package com.norrato.android.myfuelup.model;

/**
 * The reply of a restaurant search.
 */
public class SearchResult {

	private boolean success;
	private String message;
	private ProductList data;

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public ProductList getData() {
		return data;
	}
}
