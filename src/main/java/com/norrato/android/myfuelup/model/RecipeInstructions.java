package com.norrato.android.myfuelup.model;

import java.util.List;

/**
 * The reply of a recipe instructions request.
 */
public class RecipeInstructions {

	private Result result;

	public Result getResult() {
		return result;
	}

	/**
	 * A recipe's ingredients and the chef's instructions (HTML).
	 */
	public static class Result {
		private List<Ingredient> ingredients;
		/**
		 * Holds HTML as sent. Show it through an HTML renderer, or the tags appear as text.
		 */
		private String recipeInstructions;

		public List<Ingredient> getIngredients() {
			return ingredients;
		}

		public String getRecipeInstructions() {
			return recipeInstructions;
		}
	}
}
