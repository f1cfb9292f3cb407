/*
 * Renders a week of meals from the shared diet plan and lets the user change it. The plan's meals
 * are split into three lists in myFuel, keyed "low_carb", "med_carb" and "high_carb", and each
 * weekday shows the list named by its stored day event type, so several days can share one list.
 * Each meal becomes a header holding its type, alarm time and shuffle button, followed by rows for
 * its components, recipe and supplements. Tapping a component row selects it; its checkmark asks
 * the server for alternatives, which fill a group wheel and a name wheel, and confirming sends the
 * choice back, swaps the returned meal into the plan and redraws the day being viewed. Most day
 * lookups reload the user setting from UserSettingService, dayChange holds the weekday being
 * viewed, and the selected row and the dropdown arrays carry state from the dropdown request
 * through the wheels to the final shuffle request, so these steps must run in that order.
 */
package com.norrato.android.myfuelup.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norrato.android.myfuelup.MyFuelUpApplication;
import com.norrato.android.myfuelup.R;
import com.norrato.android.myfuelup.constants.DefaultAlarmTime;
import com.norrato.android.myfuelup.model.AlarmItem;
import com.norrato.android.myfuelup.model.Component;
import com.norrato.android.myfuelup.model.DailyTotals;
import com.norrato.android.myfuelup.model.DailyTotalsResult;
import com.norrato.android.myfuelup.model.DayEvent;
import com.norrato.android.myfuelup.model.DietPlan;
import com.norrato.android.myfuelup.model.DropdownGroup;
import com.norrato.android.myfuelup.model.DropdownItem;
import com.norrato.android.myfuelup.model.Ingredient;
import com.norrato.android.myfuelup.model.Meal;
import com.norrato.android.myfuelup.model.MealList;
import com.norrato.android.myfuelup.model.MyFuel;
import com.norrato.android.myfuelup.model.Recipe;
import com.norrato.android.myfuelup.model.RecipeInstructions;
import com.norrato.android.myfuelup.model.Supplement;
import com.norrato.android.myfuelup.model.UserSetting;
import com.norrato.android.myfuelup.services.RestClientService;
import com.norrato.android.myfuelup.services.ScheduleService;
import com.norrato.android.myfuelup.services.UserSettingService;
import com.norrato.android.myfuelup.util.AlertHelper;
import com.norrato.android.myfuelup.util.FunctionUtils;
import com.norrato.android.myfuelup.util.StringUtils;
import com.norrato.android.myfuelup.util.ValidationUtils;
import com.norrato.android.myfuelup.widget.OnWheelChangedListener;
import com.norrato.android.myfuelup.widget.WheelView;
import com.norrato.android.myfuelup.widget.adapters.ArrayWheelAdapter;

import java.math.BigDecimal;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class MyFuelActivity.
 */
public class MyFuelActivity extends BaseActivityWithMenu implements
		OnRefreshListener {

	/**
	 * The Class MealComparator.
	 */
	public static class MealComparator implements Comparator<Meal> {

		/**
		 * Orders meals by the order that DefaultAlarmTime gives their meal-type name. A meal type
		 * that fromName does not resolve takes breakfast's order.
		 */
		@Override
		public int compare(final Meal meal1, final Meal meal2) {
			final String name1 = meal1.getMealType();
			final String name2 = meal2.getMealType();

			final DefaultAlarmTime alarmTime1 = DefaultAlarmTime
					.fromName(name1);
			final DefaultAlarmTime alarmTime2 = DefaultAlarmTime
					.fromName(name2);

			// Two meals of the same type compare equal here, and Collections.sort is stable, so
			// such meals keep their relative order from the list being sorted.
			return alarmTime1.getOrder().compareTo(alarmTime2.getOrder());
		}
	}

	/**
	 * The Class ComponentHeader.
	 */
	private class ComponentHeader extends RelativeLayout {

		/** The meal. */
		private Meal meal;

		/** The txt header. */
		private TextView txtHeader;

		/** The edt time. */
		private EditText edtTime;

		/** The btn shuffle. */
		private Button btnShuffle;

		/**
		 * Instantiates a new component header.
		 * 
		 * @param context
		 *            the context
		 */
		public ComponentHeader(final Context context) {
			// Inflating with attachToRoot set to true makes the layout's views children of this
			// header, which is why the findViewById calls below can run on the header itself.
			super(context);

			LayoutInflater.from(context).inflate(R.layout.food_header, this,
					true);

			txtHeader = (TextView) findViewById(R.id.txtHeader);
			edtTime = (EditText) findViewById(R.id.edtTime);
			btnShuffle = (Button) findViewById(R.id.btnShuffle);

			btnShuffle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {
					// The render methods set this tag to meal.getId(), an int assigned from the
					// meal's position in the full plan list, before the header is added;
					// showConfirmDialog looks the meal up by that id across all three carb lists.
					showConfirmDialog((Integer) btnShuffle.getTag());
				}
			});

			edtTime.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {
					// The text field's tag, set by the render methods as "day_index", tells the
					// picker which stored alarm to update when a time is chosen.
					openTimePicker(edtTime);
				}
			});

			txtHeader.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {
					// Shows meal-level totals from the meal given to setMeal; the render methods
					// call setMeal before adding the header, so the field is filled by the time it
					// can be tapped.
					showNutritionDialog(buildNutritionInfor(meal));
				}
			});
		}

		/**
		 * Gets the btn shuffle.
		 * 
		 * @return the btn shuffle
		 */
		public Button getBtnShuffle() {
			return btnShuffle;
		}

		/**
		 * Gets the edt time.
		 * 
		 * @return the edt time
		 */
		public EditText getEdtTime() {
			return edtTime;
		}

		/**
		 * Gets the txt header.
		 * 
		 * @return the txt header
		 */
		public TextView getTxtHeader() {
			return txtHeader;
		}

		/**
		 * Sets the meal.
		 * 
		 * @param meal
		 *            the new meal
		 */
		public void setMeal(final Meal meal) {
			this.meal = meal;
		}
	}

	/**
	 * The Class ComponentRow.
	 */
	@SuppressLint("NewApi")
	private class ComponentRow extends RelativeLayout {

		/** The txt name. */
		private TextView txtName;

		/** The txt unit. */
		private TextView txtUnit;

		/**
		 * Checkmark that drawBackgroundRow makes visible on the selected row only; tapping it
		 * starts the alternative-item dropdown, and its visibility also decides whether tapping
		 * the unit text opens the nutrition dialog.
		 */
		private ImageView imgSelected;
		/** The meal type. */
		private String mealType;

		/** The carblevel. */
		private String carbLevel;

		/** The component. */
		private Component component;

		/** The supplement. */
		private Supplement supplement;

		/** The recipe. */
		private Recipe recipe;

		/**
		 * Food ids of the other components in this row's meal, filled by initRestDropdown with
		 * "null" in place of a zero id; processIndividualItemShuffle reads them back through
		 * lastSelectedComponentRow for the second request.
		 */
		private String[] includeFoodIds = null;

		/**
		 * Servings that run parallel to includeFoodIds, truncated to whole numbers, with "null" in
		 * place of zero.
		 */
		private String[] includeServings = null;

		/**
		 * Protein category copied from the matching plan meal by initRestDropdown and sent with
		 * both the dropdown request and the shuffle request.
		 */
		private String proteinCategory = null;

		public ImageView getImgSelected() {
			return imgSelected;
		}

		/**
		 * Instantiates a new component row.
		 * 
		 * @param context
		 *            the context
		 */
		public ComponentRow(final Context context) {
			// initAction adds the row-level listeners here; setRecipe, when called afterwards,
			// replaces the row's click listener, so recipe rows act differently from component
			// rows.
			super(context);

			LayoutInflater.from(context).inflate(R.layout.food_row, this, true);

			txtName = (TextView) findViewById(R.id.txtName);
			txtUnit = (TextView) findViewById(R.id.txtUnit);
			imgSelected = (ImageView) findViewById(R.id.imgSelected);
			initAction();
		}

		public String getProteinCategory() {
			return proteinCategory;
		}

		public String[] getIncludeFoodIds() {
			return includeFoodIds;
		}

		public String[] getIncludeServings() {
			return includeServings;
		}

		/**
		 * Sets the component.
		 * 
		 * @param component
		 *            the new component
		 */
		public void setComponent(final Component component) {
			this.component = component;
		}

		/**
		 * Sets the supplement.
		 * 
		 * @param supplement
		 *            the new supplement
		 */
		public void setSupplement(final Supplement supplement) {
			this.supplement = supplement;
		}

		/**
		 * Sets the recipe.
		 * 
		 * @param recipe
		 *            the new recipe
		 */
		public void setRecipe(final Recipe recipe) {
			this.recipe = recipe;
			// This listener replaces the one from initAction, so a recipe row does not become
			// selected and does not show its checkmark; tapping it only clears the highlight of
			// the previously selected row and fetches the recipe's instructions.
			setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {
					// lastSelectedComponentRow is left pointing at the previous row; only its
					// visible highlight is removed here.
					if (lastSelectedComponentRow != null
							&& lastSelectedComponentRow != ComponentRow.this) {
						lastSelectedComponentRow.getTxtUnit()
								.setBackgroundDrawable(null);
						lastSelectedComponentRow.getImgSelected().setVisibility(
								View.GONE);
						lastSelectedComponentRow.setBackgroundDrawable(null);

					}
					// RecipeHandler parses the response and opens the recipe dialog with the
					// ingredients and the instructions.
					RestClientService.getInstructions(recipe.getId(),
							new RecipeHandler());
				}
			});
		}

		private void initAction() {
			// Selecting a row highlights it and closes any wheel still open for another row, so
			// the dropdown never stays on screen for a row that is no longer selected.
			setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {

					drawBackgroundRow();

					wheelName.setVisibility(View.GONE);
					btnDone.setVisibility(View.GONE);
					btnCancel.setVisibility(View.GONE);
					layoutWheel.setVisibility(View.GONE);
				}
			});
			// The checkmark click follows one of three paths: a first-time notice for a trial user
			// without premium, the premium screen for a user who has neither premium nor a trial,
			// or straight to the dropdown in every other case.
			imgSelected.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View view) {
					// A private preference file named "MyFuelUp" holds the per-user flag that
					// records whether the premium notice has been shown.
					final SharedPreferences prefs = getApplicationContext()
							.getSharedPreferences("MyFuelUp",
									Context.MODE_PRIVATE);
					final String userId = FunctionUtils.loadPrefValue(
							MyFuelActivity.this, "userId");
					// The key includes the user id, so each account on the device sees the notice
					// once; a missing key reads as true, meaning this is the first use.
					final boolean isFirstTimeUsing = prefs.getBoolean(
							"is_first_time_using_dropdown_" + userId, true);
					// The flag is cleared and committed before the alert appears, so even if the
					// alert is dismissed another way, the next tap goes straight to the dropdown
					// branch.
					if (isFirstTimeUsing && !ValidationUtils.isPremiumVersion(MyFuelActivity.this) && ValidationUtils.isTrial(MyFuelActivity.this)) {
						// commit writes synchronously, so the flag is stored before the dialog is
						// shown.
						final SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean(
								"is_first_time_using_dropdown_" + userId, false);
						editor.commit();
						AlertHelper.showMessageAlertWithIcon(
								MyFuelActivity.this,
								"MyFuelUp",
								getResources().getString(
										R.string.first_time_using_premium_feature),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											final DialogInterface dialog,
											final int which) {
										dialog.dismiss();
										foodName = txtName.getText().toString();
										initRestDropdown();
									}
								}, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											final DialogInterface dialog,
											final int which) {
										dialog.dismiss();
										final Intent premium = new Intent(MyFuelActivity.this, PremiumDialog.class);
										startActivity(premium);
									}
								});
					} else if(!ValidationUtils.isPremiumVersion(MyFuelActivity.this) && !ValidationUtils.isTrial(MyFuelActivity.this)){
						final Intent premium = new Intent(MyFuelActivity.this, PremiumDialog.class);
						startActivity(premium);
					} else {
						// foodName keeps the tapped row's display name so that DropdownHandler can
						// use it in its "no alternative items" warnings.
						foodName = txtName.getText().toString();
						initRestDropdown();
					}
				}
			});

			txtUnit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (imgSelected.getVisibility() == View.VISIBLE) {
						showNutritionDialog(buildNutritionInfor(component));
					}
				}
			});
		}

		private void initRestDropdown() {
			// Works on the shared plan's full meal list, not on myFuel's per-level lists, to find
			// the meal this row belongs to.
			final List<Meal> meals = MyFuelUpApplication.dietPlan.getMealList();
			final String userId = FunctionUtils.loadPrefValue(
					MyFuelActivity.this, "userId");
			final String componentName = txtName.getText().toString();
			String excludeFoodId = null;
			String excludeServing = null;
			Meal currentMeal = null;
			// Takes the first meal in the plan whose type and carb level both match this row;
			// later matches are ignored.
			for (int i = 0; i < meals.size(); i++) {
				if (meals.get(i).getMealType().equals(mealType)
						&& meals.get(i).getCarbLevel().equals(carbLevel)) {
					currentMeal = meals.get(i);
					break;
				}
			}
			// If no meal matches, proteinCategory and the include arrays keep whatever they held
			// before (null at first), and Arrays.toString of a null array yields the string
			// "null".
			if (currentMeal != null) {
				proteinCategory = currentMeal.getProteincategory();
				final List<String> arrayFoods = new ArrayList<String>();
				final List<String> arrayServing = new ArrayList<String>();
				// The component whose name equals the row text is the one being replaced and goes
				// to the exclude values; every other component goes to the include lists. For
				// example, with components A (id 12, serving 2) and B (id 0, serving 1) and A
				// tapped, excludeFoodId is "12", excludeServing is "2", and the include strings
				// become "[null]" and "[1]".
				for (final Component component : currentMeal.getComponents()) {
					if (!componentName.equals(component.getName())) {
						// The int casts drop fractions, so a serving of 1.5 is sent as 1.
						final int foodItemId = (int) component.getFoodItemGUID();
						final int serving = (int) component.getServing();
						// A zero id or serving is sent as the literal text "null" rather than "0".
						arrayFoods.add(foodItemId == 0 ? "null" : String.valueOf(foodItemId));
						arrayServing.add(serving == 0 ? "null" : String.valueOf(serving));
					} else {
						excludeFoodId = String.valueOf((int) component
								.getFoodItemGUID());
						excludeServing = String.valueOf((int) component
								.getServing());
					}
				}
				// Stored on the row, not kept local, because processIndividualItemShuffle sends
				// them again after the user picks from the wheel.
				includeFoodIds = arrayFoods.toArray(new String[arrayFoods.size()]);
				includeServings = arrayServing.toArray(new String[arrayServing
						.size()]);
			}

			// The include arrays go out as bracketed, comma-separated strings built by
			// Arrays.toString, for example "[12, 34]"; DropdownHandler fills the wheels from the
			// response.
			RestClientService.getDropdown(userId, mealType, carbLevel,
					excludeFoodId, excludeServing, proteinCategory,
					Arrays.toString(includeFoodIds),
					Arrays.toString(includeServings), new DropdownHandler());
		}

		/**
		 * Draw background row.
		 */
		private void drawBackgroundRow() {
			// Both drawables are loaded again on each tap; the deprecated setBackgroundDrawable is
			// used throughout, which the class-level NewApi suppression covers.
			final Drawable drawable = getResources().getDrawable(
					R.drawable.background_row_fuel_selected);
			final Drawable drawableUnit = getResources().getDrawable(
					R.drawable.background_fuel_unit);

			// Only one row is highlighted at a time: the previous row loses its background, unit
			// background and checkmark before this row takes them.
			if (lastSelectedComponentRow != null
					&& lastSelectedComponentRow != this) {
				lastSelectedComponentRow.getTxtUnit().setBackgroundDrawable(
						null);
				lastSelectedComponentRow.getImgSelected().setVisibility(
						View.GONE);
				lastSelectedComponentRow.setBackgroundDrawable(null);

			}

			// Highlight order: row background, unit background, then checkmark.
			setBackgroundDrawable(drawable);

			txtUnit.setBackgroundDrawable(drawableUnit);
			imgSelected.setVisibility(View.VISIBLE);

			// This reference is what processIndividualItemShuffle, DropdownIndividualHandler and
			// the recipe rows use to find the current selection.
			lastSelectedComponentRow = this;
		}

		/**
		 * Gets the txt name.
		 * 
		 * @return the txt name
		 */
		public TextView getTxtName() {
			return txtName;
		}

		/**
		 * Gets the txt unit.
		 * 
		 * @return the txt unit
		 */
		public TextView getTxtUnit() {
			return txtUnit;
		}

		/**
		 * Gets the meal type.
		 * 
		 * @return the meal type
		 */
		public String getMealType() {
			return mealType;
		}

		/**
		 * Sets the meal type.
		 * 
		 * @param mealType
		 *            the new meal type
		 */
		public void setMealType(final String mealType) {
			this.mealType = mealType;
		}

		/**
		 * Gets the carb level.
		 * 
		 * @return the carb level
		 */
		public String getCarbLevel() {
			return carbLevel;
		}

		/**
		 * Sets the carb level.
		 * 
		 * @param carbLevel
		 *            the new carb level
		 */
		public void setCarbLevel(final String carbLevel) {
			this.carbLevel = carbLevel;
		}

	}

	/**
	 * The Class DisplayMyFuelTask.
	 */
	private class DisplayMyFuelTask extends AsyncTask<String, String, String> {

		/** The day. */
		int day = 0;

		/** The current meal list. */
		MealList currentMealList;

		/** The current day event. */
		DayEvent currentDayEvent;

		/** The current diet id. */
		String currentDietId;

		/**
		 * Instantiates a new display my fuel task.
		 * 
		 * @param isInit
		 *            the is init
		 */
		public DisplayMyFuelTask(final boolean isInit) {
			// Day index 0 is Monday and 6 is Sunday. The initial load starts with today's index,
			// and a refresh switches to dayChange, so a swipe redraws the weekday being viewed
			// instead of jumping back to today.
			day = getDayByCurrentDayOfWeek();
			if (!isInit) {
				day = dayChange;
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, so the progress dialog shows while the
			// lists are rebuilt.
			progDlg.setText(getString(R.string.my_fuel_loading));
			progDlg.show();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected String doInBackground(final String... params) {
			// split meal into 3 meal list
			final List<Meal> meals = MyFuelUpApplication.dietPlan.getMealList();
			final MealList lowCarbMealList = new MealList();
			final MealList medCarbMealList = new MealList();
			final MealList highCarbMealList = new MealList();
			int id = 0;

			// Ids follow each meal's position in the full plan list, so they are unique across all
			// three carb levels; they become the shuffle-button tags and part of the alarm names.
			// A meal whose level matches none of the three keys gets an id but goes into no list.
			for (final Meal meal : meals) {
				meal.setId(id);
				if (meal.getCarbLevel().equals("low_carb")) {
					lowCarbMealList.getMealList().add(meal);
				}
				if (meal.getCarbLevel().equals("med_carb")) {
					medCarbMealList.getMealList().add(meal);
				}
				if (meal.getCarbLevel().equals("high_carb")) {
					highCarbMealList.getMealList().add(meal);
				}
				id++;
			}

			// Each put replaces the previous list for that key, so meals from an earlier build do
			// not pile up.
			myFuel.getMealLists().put("low_carb", lowCarbMealList);
			myFuel.getMealLists().put("med_carb", medCarbMealList);
			myFuel.getMealLists()
					.put("high_carb", highCarbMealList);

			// Both lookups reload userSetting from storage and index its day events by day, so the
			// stored events must cover index 0 to 6.
			currentMealList = getMealListForSelectedDay(day);
			currentDayEvent = getDayEventForSelectedDay(day);
			currentDietId = userSetting.getDietId();
			// When the stored diet id is missing or differs from the plan's id, the alarm lists
			// are rebuilt with default times. currentDietId keeps the value read before that
			// update, so onPostExecute takes the default-time branch on this same run.
			if (currentDietId == null
					|| !currentDietId.equals(MyFuelUpApplication.dietPlan
							.getId())) {
				// fill default time for alarm
				fillDefaultAlarmListForUser();

				// Storing the new id makes later draws use the saved alarm times instead of the
				// defaults.
				userSetting.setDietId(MyFuelUpApplication.dietPlan.getId());

				UserSettingService.saveUserSetting(userSetting,
						getApplicationContext());
			}
			// The task reports through its fields, not through its result.
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			// Clears the rows of the previous draw before the rebuilt ones are added.
			listFood.removeAllViews();

			changeButtonWorkoutOnSelectDay(day);

			final List<Meal> mealList = currentMealList.getMealList();
			// Sorts the MealList held in myFuel in place, so header index i lines up with alarm
			// index i, which fillDefaultAlarmListForUser builds in the same sorted order.
			Collections.sort(mealList, new MealComparator());

			final List<ComponentHeader> headers = new ArrayList<ComponentHeader>();

			for (int i = 0; i < mealList.size(); i++) {
				final Meal meal = mealList.get(i);
				final ComponentHeader header = new ComponentHeader(
						getApplicationContext());
				header.getTxtHeader().setText(meal.getMealType());

				if (currentDietId != null
						&& currentDietId.equals(MyFuelUpApplication.dietPlan
								.getId())) {
					// When there are fewer stored alarms than meals, the extra headers get no
					// time, and calculateLastPassedMeal skips them.
					if (i < currentDayEvent.getListAlarm().size()) {
						header.getEdtTime()
								.setText(
										currentDayEvent.getListAlarm().get(i)
												.getTime());
					}
				} else {
					// With a new plan the header shows the default for its meal type, matching the
					// alarms that doInBackground has just rebuilt.
					header.getEdtTime().setText(
							DefaultAlarmTime.fromName(meal.getMealType())
									.getTime());
				}
				// A tag such as "2_1" means Wednesday, second meal; openTimePicker splits it on
				// "_" to find the alarm to save.
				header.getEdtTime().setTag(day + "_" + i);

				// The tag is autoboxed to Integer, which the shuffle button's click listener casts
				// it back from.
				header.getBtnShuffle().setTag(meal.getId());
				header.setMeal(meal);

				listFood.addView(header);

				headers.add(header);
				for (final Component component : meal.getComponents()) {
					final ComponentRow componentRow = new ComponentRow(
							getApplicationContext());
					// Components with a null or empty name are skipped; the row built above for
					// them is never added.
					if (component == null || component.getName() == null
							|| component.getName().equals("")) {
						continue;
					}
					// Html.fromHtml decodes markup and entities in the name, so the row shows
					// plain text.
					final String name = Html.fromHtml(component.getName())
							.toString();
					// For example, a serving display of "1.5" and a unit of "cup" give "1.5 cup".
					final String unit = component.getServingDisplay() + " "
							+ component.getUnit();
					componentRow.getTxtName().setText(name);
					componentRow.getTxtUnit().setText(unit);

					componentRow.setMealType(meal.getMealType());
					componentRow.setCarbLevel(meal.getCarbLevel());
					componentRow.setComponent(component);

					listFood.addView(componentRow);
				}

				final Recipe recipe = meal.getRecipe();
				// A recipe row is added only when the recipe has a non-empty id, which
				// RestClientService.getInstructions needs when the row is tapped.
				if (recipe != null && recipe.getId() != null
						&& !recipe.getId().equals("")) {
					final ComponentRow componentRow = new ComponentRow(
							getApplicationContext());

					final String name = Html.fromHtml(recipe.getRecipeName())
							.toString();
					String unit = meal.getRecipeServings() + " Serving";
					// Adds the plural once the parsed servings exceed one: "1" stays "1 Serving",
					// while "1.5" and "2" become "1.5 Servings" and "2 Servings". A value that
					// cannot be parsed throws NumberFormatException.
					if (Float.valueOf(meal.getRecipeServings()) > 1) {
						unit = unit + "s";
					}
					// The "(R)" suffix marks recipe rows in the list.
					componentRow.getTxtName().setText(name + "(R)");
					componentRow.getTxtUnit().setText(unit);

					componentRow.setMealType(meal.getMealType());
					componentRow.setCarbLevel(meal.getCarbLevel());
					componentRow.setRecipe(recipe);

					listFood.addView(componentRow);
				}

				final List<Supplement> supplements = meal.getSupplements();
				if (supplements != null) {
					for (final Supplement supplement : supplements) {
						if (supplement == null || supplement.getName() == null
								|| supplement.getName().equals("")) {
							continue;
						}
						final ComponentRow componentRow = new ComponentRow(
								getApplicationContext());
						final String name = Html
								.fromHtml(supplement.getName()).toString();
						final String unit = supplement.getQuantity() + " "
								+ supplement.getUnit();
						componentRow.getTxtName().setText(name);
						componentRow.getTxtUnit().setText(unit);

						// Supplement rows are tinted to set them apart from food rows.
						componentRow.getTxtName().setTextColor(
								getApplicationContext().getResources()
										.getColor(R.color.my_fuel_supplement));
						componentRow.getTxtUnit().setTextColor(
								getApplicationContext().getResources()
										.getColor(R.color.my_fuel_supplement));

						// Disabling the row stops taps from reaching its click listener, so a
						// supplement can't be selected or shuffled.
						componentRow.setEnabled(false);

						componentRow.setMealType(meal.getMealType());
						componentRow.setCarbLevel(meal.getCarbLevel());
						componentRow.setSupplement(supplement);

						listFood.addView(componentRow);
					}
				}
			}

			// Shows the sections that initData hid until a plan was drawn.
			layoutWorkoutDay.setVisibility(View.VISIBLE);
			layoutWeekday.setVisibility(View.VISIBLE);
			contents.setVisibility(View.VISIBLE);

			listFood.invalidate();
			listFood.refreshDrawableState();
			// The swipe spinner is reset in the same branch as the dialog, so it is stopped only
			// when the progress dialog is still showing.
			if (progDlg != null && progDlg.isShowing()) {
				progDlg.dismiss();
				swipeView.setRefreshing(false);
			}
			// Scrolls to the notification's meal, to today's last passed meal, or to the top for
			// other days.
			focusMealScrollTop(headers, day);
		}
	}

	/**
	 * The Class DropdownHandler.
	 */
	private class DropdownHandler extends JsonHttpResponseHandler {

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.loopj.android.http.TextHttpResponseHandler#onFailure(int,
		 * org.apache.http.Header[], java.lang.String, java.lang.Throwable)
		 */
		@Override
		public void onFailure(final int statusCode, final Header[] headers,
				final String responseString, final Throwable throwable) {
			// The failure overrides pass straight to the library; onFinish below dismisses the
			// progress dialog after the request ends, whether it succeeded or failed.
			super.onFailure(statusCode, headers, responseString, throwable);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.loopj.android.http.JsonHttpResponseHandler#onFailure(int,
		 * org.apache.http.Header[], java.lang.Throwable, org.json.JSONArray)
		 */
		@Override
		public void onFailure(final int statusCode, final Header[] headers,
				final Throwable throwable, final JSONArray errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.loopj.android.http.JsonHttpResponseHandler#onFailure(int,
		 * org.apache.http.Header[], java.lang.Throwable,
		 * org.json.JSONObject)
		 */
		@Override
		public void onFailure(final int statusCode, final Header[] headers,
				final Throwable throwable, final JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.loopj.android.http.JsonHttpResponseHandler#parseResponse(byte[])
		 */
		@Override
		protected Object parseResponse(final byte[] responseBody)
				throws JSONException {
			return super.parseResponse(responseBody);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.loopj.android.http.AsyncHttpResponseHandler#onFinish()
		 */
		@Override
		public void onFinish() {
			// The isShowing check guards against the dialog having already been dismissed by
			// another handler.
			super.onFinish();
			if (progDlg != null && progDlg.isShowing()) {
				progDlg.dismiss();
			}
		}

		@Override
		public void onStart() {
			super.onStart();
			// The shared progress dialog is reused with a dropdown-specific message.
			progDlg.setText(getString(R.string.dropdown_loading));
			progDlg.show();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.loopj.android.http.JsonHttpResponseHandler#onSuccess(int,
		 * org.apache.http.Header[], org.json.JSONObject)
		 */
		@Override
		public void onSuccess(final int statusCode, final Header[] headers,
				final JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			// Gson maps the whole response object onto DropdownItem.
			final Gson gson = new Gson();
			dropdownItem = gson.fromJson(response.toString(), DropdownItem.class);

			// The wheels are filled only when the response carries a non-empty group list;
			// otherwise the user gets a warning naming the tapped food.
			if (dropdownItem != null && (dropdownItem.getDropdown().getDropdownGroups() != null && !dropdownItem.getDropdown().getDropdownGroups().isEmpty())) {

				for (final DropdownGroup dropdownGroup : dropdownItem.getDropdown().getDropdownGroups()) {
					dropdownGroup.setGroupName(dropdownGroup.getGroupName());
				}

				// Kept in the activity so that loadDropdownName can reread the groups each time
				// the group wheel moves.
				dropdownGroups = dropdownItem.getDropdown().getDropdownGroups();
				groupNameArray = loadDropdownGroupName();

				if (groupNameArray.length != 0) {
					// The group wheel is not sorted, so its positions match groupNameArray
					// indexes, which loadDropdownName depends on.
					initWheel(wheelGroupName, groupNameArray, false);
					// Setting the group wheel to 0 can fire the changing listener from initAction,
					// which reloads the names; the names are loaded again directly afterwards
					// either way.
					wheelGroupName.setCurrentItem(0);
					// Group names stay in server order, while item names are sorted.
					initWheel(wheelName, loadDropdownName(), true);
					// Shows the wheel area together with the Done and Cancel buttons that act on
					// the pick.
					wheelName.setVisibility(View.VISIBLE);
					btnDone.setVisibility(View.VISIBLE);
					btnCancel.setVisibility(View.VISIBLE);
					layoutWheel.setVisibility(View.VISIBLE);
					wheelName.setCurrentItem(0);
				} else {
					// groupNameArray has one entry per group, so this branch is taken only if the
					// group list is empty.
					AlertHelper.showWarningMessageAlertLight(MyFuelActivity.this, "There are no alternative items for " + foodName);
				}
			} else {
				AlertHelper.showWarningMessageAlertLight(MyFuelActivity.this, "There are no alternative items for " + foodName);
			}
		}
	}

	/**
	 * The Class DropdownIndividualHandler.
	 */
	private class DropdownIndividualHandler extends JsonHttpResponseHandler {

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.loopj.android.http.TextHttpResponseHandler#onFailure(int,
		 * org.apache.http.Header[], java.lang.String, java.lang.Throwable)
		 */
		@Override
		public void onFailure(final int statusCode, final Header[] headers,
				final String responseString, final Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.loopj.android.http.JsonHttpResponseHandler#onFailure(int,
		 * org.apache.http.Header[], java.lang.Throwable, org.json.JSONArray)
		 */
		@Override
		public void onFailure(final int statusCode, final Header[] headers,
				final Throwable throwable, final JSONArray errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.loopj.android.http.JsonHttpResponseHandler#onFailure(int,
		 * org.apache.http.Header[], java.lang.Throwable,
		 * org.json.JSONObject)
		 */
		@Override
		public void onFailure(final int statusCode, final Header[] headers,
				final Throwable throwable, final JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.loopj.android.http.JsonHttpResponseHandler#parseResponse(byte[])
		 */
		@Override
		protected Object parseResponse(final byte[] responseBody)
				throws JSONException {
			return super.parseResponse(responseBody);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.loopj.android.http.AsyncHttpResponseHandler#onFinish()
		 */
		@Override
		public void onFinish() {
			super.onFinish();
			if (progDlg != null && progDlg.isShowing()) {
				progDlg.dismiss();
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.loopj.android.http.AsyncHttpResponseHandler#onStart()
		 */
		@Override
		public void onStart() {
			super.onStart();
			// The message shows that the chosen substitute is being sent.
			progDlg.setText(getString(R.string.dropdown_submitting));
			progDlg.show();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.loopj.android.http.JsonHttpResponseHandler#onSuccess(int,
		 * org.apache.http.Header[], org.json.JSONObject)
		 */
		@Override
		public void onSuccess(final int statusCode, final Header[] headers,
				final JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			final Gson gson = new Gson();
			// The response is read as a MealList, and only its first meal is used.
			final MealList mealList = gson.fromJson(response.toString(),
					MealList.class);

			if (mealList != null && mealList.getMealList() != null
					&& !mealList.getMealList().isEmpty()) {
				final Meal meal = mealList.getMealList().get(0);

				// Writes the returned meal into the shared plan in place of every meal with the
				// same carb level and type.
				initDietPlan(meal);
				// Rebuilds myFuel's three lists from the updated plan; this also appends views to
				// listFood, which displayMyFuelShuff clears straight after.
				displayMyFuel(MyFuelUpApplication.dietPlan);
				// Uses the type and level of the row tapped before the dropdown, which is still
				// lastSelectedComponentRow unless another row was selected in the meantime.
				displayMyFuelShuff(lastSelectedComponentRow.getMealType(),
						lastSelectedComponentRow.getCarbLevel(), meal);
				// Sets the shared flag on MyFuelUpApplication after a successful shuffle.
				MyFuelUpApplication.justUsedDropdown = true;
			} else {
				AlertHelper.showWarningMessageAlertLight(MyFuelActivity.this, "Cannot find a substitute for this meal under the current constraints. Please relax constraints and try again.");
			}
		}

	}

	/**
	 * The Class DailyTotalsHandler.
	 */
	private class DailyTotalsHandler extends JsonHttpResponseHandler {

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.loopj.android.http.TextHttpResponseHandler#onFailure(int,
		 * org.apache.http.Header[], java.lang.String, java.lang.Throwable)
		 */
		@Override
		public void onFailure(final int statusCode, final Header[] headers,
				final String responseString, final Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.loopj.android.http.JsonHttpResponseHandler#onFailure(int,
		 * org.apache.http.Header[], java.lang.Throwable, org.json.JSONArray)
		 */
		@Override
		public void onFailure(final int statusCode, final Header[] headers,
				final Throwable throwable, final JSONArray errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.loopj.android.http.JsonHttpResponseHandler#onFailure(int,
		 * org.apache.http.Header[], java.lang.Throwable,
		 * org.json.JSONObject)
		 */
		@Override
		public void onFailure(final int statusCode, final Header[] headers,
				final Throwable throwable, final JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.loopj.android.http.JsonHttpResponseHandler#parseResponse(byte[])
		 */
		@Override
		protected Object parseResponse(final byte[] responseBody)
				throws JSONException {
			return super.parseResponse(responseBody);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.loopj.android.http.AsyncHttpResponseHandler#onFinish()
		 */
		@Override
		public void onFinish() {
			super.onFinish();
			if (progDlg != null && progDlg.isShowing()) {
				progDlg.dismiss();
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.loopj.android.http.AsyncHttpResponseHandler#onStart()
		 */
		@Override
		public void onStart() {
			super.onStart();
			// Unlike the other handlers, this message is a literal and not a string resource.
			progDlg.setText("Retrieving daily statistics...");
			progDlg.show();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.loopj.android.http.JsonHttpResponseHandler#onSuccess(int,
		 * org.apache.http.Header[], org.json.JSONObject)
		 */
		@Override
		public void onSuccess(final int statusCode, final Header[] headers,
				final JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			final Gson gson = new Gson();
			// Gson maps the response onto DailyTotals, whose status decides between the totals
			// dialog and the server's message.
			final DailyTotals dailyTotals = gson.fromJson(response.toString(),
					DailyTotals.class);
			// If the status is false, the server's message is shown in a warning instead of the
			// totals.
			final boolean status = dailyTotals.getStatus();
			if (status) {
				final DailyTotalsResult dailyTotalsResult = dailyTotals
						.getResult();
				// The dialog heading reads the plan field, which the workout button's click
				// listener set before sending the request.
				showDailyTotalsDialog(buildDailyTotalsInfor(dailyTotalsResult));
			} else {
				AlertHelper.showWarningMessageAlertLight(MyFuelActivity.this, dailyTotals.getMessage());
			}
		}

	}

	/**
	 * Fetches and shows a recipe's ingredients and instructions when a recipe row is tapped; the
	 * parsed result is also kept in recipeInstructions.
	 */
	private class RecipeHandler extends JsonHttpResponseHandler {

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.loopj.android.http.TextHttpResponseHandler#onFailure(int,
		 * org.apache.http.Header[], java.lang.String, java.lang.Throwable)
		 */
		@Override
		public void onFailure(final int statusCode, final Header[] headers,
				final String responseString, final Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
		}

		/*
		 * (non-Javadoc)
		 */
		@Override
		public void onFailure(final int statusCode, final Header[] headers,
				final Throwable throwable, final JSONArray errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
		}

		/*
		 * (non-Javadoc)
		 */
		@Override
		public void onFailure(final int statusCode, final Header[] headers,
				final Throwable throwable, final JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.loopj.android.http.JsonHttpResponseHandler#parseResponse(byte[])
		 */
		@Override
		protected Object parseResponse(final byte[] responseBody)
				throws JSONException {
			return super.parseResponse(responseBody);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.loopj.android.http.AsyncHttpResponseHandler#onFinish()
		 */
		@Override
		public void onFinish() {
			super.onFinish();
			if (progDlg != null && progDlg.isShowing()) {
				progDlg.dismiss();
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.loopj.android.http.AsyncHttpResponseHandler#onStart()
		 */
		@Override
		public void onStart() {
			super.onStart();
			progDlg.setText(getString(R.string.recipe_loading));
			progDlg.show();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.loopj.android.http.JsonHttpResponseHandler#onSuccess(int,
		 * org.apache.http.Header[], org.json.JSONObject)
		 */
		@Override
		public void onSuccess(final int statusCode, final Header[] headers,
				final JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			final Gson gson = new Gson();
			// The parsed instructions are stored in the field and passed straight to the dialog
			// builder.
			recipeInstructions = gson.fromJson(response.toString(),
					RecipeInstructions.class);
			displayInstructions(recipeInstructions);
		}

	}

	/** The contents. */
	private ScrollView contents;

	/** The btn mon. */
	private Button btnMon;

	/** The btn tue. */
	private Button btnTue;

	/** The btn wed. */
	private Button btnWed;

	/** The btn thu. */
	private Button btnThu;

	/** The btn fri. */
	private Button btnFri;

	/** The btn sat. */
	private Button btnSat;

	/** The btn sun. */
	private Button btnSun;

	/** The btn non workout day. */
	private Button btnNonWorkoutDay;

	/** The btn standard workout day. */
	private Button btnStandardWorkoutDay;

	/** The btn tough workout day. */
	private Button btnToughWorkoutDay;

	/** The list food. */
	private LinearLayout listFood;

	/** The layout workout day. */
	private LinearLayout layoutWorkoutDay;

	/** The layout weekday. */
	private LinearLayout layoutWeekday;

	/** The wheel name. */
	private WheelView wheelName;

	/**
	 * Group wheel of the dropdown; its entries keep server order, so its current position indexes
	 * groupNameArray.
	 */
	private WheelView wheelGroupName;

	/** The layout wheel. */
	private RelativeLayout layoutWheel;

	/** The btn done. */
	private Button btnDone;

	/** The btn cancel. */
	private Button btnCancel;

	/** The my fuel. */
	private MyFuel myFuel = new MyFuel();

	/** The current day. */
	private int currentDay;

	/** The last selected day button. */
	private Button lastSelectedDayButton;

	/** The last selected workout button. */
	private Button lastSelectedWorkoutButton;

	/** The day buttons. */
	private Button dayButtons[];

	/** The last selected component row. */
	private ComponentRow lastSelectedComponentRow;

	/** The dropdown item. */
	private DropdownItem dropdownItem;

	/** The day type. */
	private String dayType;

	/** The food name. */
	private String foodName;

	/** The swipe view. */
	private SwipeRefreshLayout swipeView;

	/** The user setting. */
	private UserSetting userSetting;

	/** The notification meal name. */
	private String notificationMealName;

	/** The from notification. */
	private boolean fromNotification;

	/** The recipe instructions. */
	private RecipeInstructions recipeInstructions;

	/** The name dropdowns. */
	private String[] nameDropdowns = null;

	/** The group name array. */
	private String[] groupNameArray = null;

	/**
	 * Servings of the current group's items, in server order and parallel to nameDropdowns and
	 * foodItemGUIDs.
	 */
	private String[] servingArray = null;

	/**
	 * Food ids of the current group's items, parallel to nameDropdowns;
	 * processIndividualItemShuffle maps the wheel's sorted position back into this array.
	 */
	private String[] foodItemGUIDs = null;

	/** The plan. */
	private String plan = null;

	/** The day change. */
	private int dayChange = 0;

	/**
	 * Groups from the last dropdown response, read again by loadDropdownGroupName and
	 * loadDropdownName.
	 */
	private List<DropdownGroup> dropdownGroups;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.norrato.android.myfuelup.activities.BaseActivityWithMenu#setupView()
	 */
	@Override
	protected void setupView() {
		// The views are looked up first because initData and initAction dereference them.
		setContentView(R.layout.my_fuel);
		btnMon = (Button) findViewById(R.id.btnMon);
		btnTue = (Button) findViewById(R.id.btnTue);
		btnWed = (Button) findViewById(R.id.btnWed);
		btnThu = (Button) findViewById(R.id.btnThu);
		btnFri = (Button) findViewById(R.id.btnFri);
		btnSat = (Button) findViewById(R.id.btnSat);
		btnSun = (Button) findViewById(R.id.btnSun);

		btnNonWorkoutDay = (Button) findViewById(R.id.btnNonWorkoutDay);
		btnStandardWorkoutDay = (Button) findViewById(R.id.btnStandardWorkoutDay);
		btnToughWorkoutDay = (Button) findViewById(R.id.btnToughWorkoutDay);
		listFood = (LinearLayout) findViewById(R.id.listFood);
		layoutWorkoutDay = (LinearLayout) findViewById(R.id.layoutWorkoutDay);
		layoutWeekday = (LinearLayout) findViewById(R.id.layoutWeekday);
		contents = (ScrollView) findViewById(R.id.contents);

		swipeView = (SwipeRefreshLayout) findViewById(R.id.swipe);
		// The activity itself handles pull-to-refresh through onRefresh, which redraws the day
		// being viewed.
		swipeView.setOnRefreshListener(this);

		// The refresh spinner cycles through these five colors.
		swipeView.setColorSchemeColors(Color.GRAY, Color.GREEN, Color.BLUE,
				Color.RED, Color.CYAN);

		swipeView.setSize(SwipeRefreshLayout.DEFAULT);

		// When the activity is launched from a notification, these extras name the meal to scroll
		// to.
		notificationMealName = getIntent().getStringExtra(
				UserSettingService.MEAL_NAME);
		fromNotification = getIntent().getBooleanExtra(
				ScheduleService.FROM_NOTIFICATION, false);

		// Dropdown widgets: a group wheel, a name wheel, and the Done and Cancel buttons inside
		// layoutWheel.
		wheelName = (WheelView) findViewById(R.id.wheelDropdown);
		wheelGroupName = (WheelView) findViewById(R.id.wheelGroupName);
		btnDone = (Button) findViewById(R.id.btnDone);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		layoutWheel = (RelativeLayout) findViewById(R.id.layoutWheel);

		// initData runs first because it sets lastSelectedDayButton, which the day button
		// listeners compare against, and the workout button labels, which the click listeners
		// later copy into plan and dayType.
		initData();
		initAction();


		// When no plan is held in memory, the inherited loadMyFuel is called instead of starting
		// the display task.
		if(MyFuelUpApplication.dietPlan == null) {
			loadMyFuel();
		} else {
			final DisplayMyFuelTask displayMyFuelTask = new DisplayMyFuelTask(
					true);
			displayMyFuelTask.execute();
		}
	}

	/**
	 * Inits the data.
	 */
	private void initData() {
		// The sections stay hidden until a plan has been drawn.
		layoutWorkoutDay.setVisibility(View.GONE);
		layoutWeekday.setVisibility(View.GONE);
		contents.setVisibility(View.GONE);

		// DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7) and is read once here, so currentDay
		// does not move past midnight while the activity is open.
		final Calendar cal = Calendar.getInstance();
		// get now day of week
		currentDay = cal.get(Calendar.DAY_OF_WEEK);

		// dayChange starts at today's index, so a refresh before any day button is tapped redraws
		// today.
		dayChange = getDayByCurrentDayOfWeek();

		// Highlights today's button and records it as the selected one; DAY_OF_WEEK is always
		// between 1 and 7, so one case always matches.
		switch (currentDay) {
		case Calendar.MONDAY:
			btnMon.setTextColor(getApplicationContext().getResources()
					.getColor(R.color.my_fuel_date_active));
			lastSelectedDayButton = btnMon;
			break;
		case Calendar.TUESDAY:
			btnTue.setTextColor(getApplicationContext().getResources()
					.getColor(R.color.my_fuel_date_active));
			lastSelectedDayButton = btnTue;
			break;
		case Calendar.WEDNESDAY:
			btnWed.setTextColor(getApplicationContext().getResources()
					.getColor(R.color.my_fuel_date_active));
			lastSelectedDayButton = btnWed;
			break;
		case Calendar.THURSDAY:
			btnThu.setTextColor(getApplicationContext().getResources()
					.getColor(R.color.my_fuel_date_active));
			lastSelectedDayButton = btnThu;
			break;
		case Calendar.FRIDAY:
			btnFri.setTextColor(getApplicationContext().getResources()
					.getColor(R.color.my_fuel_date_active));
			lastSelectedDayButton = btnFri;
			break;
		case Calendar.SATURDAY:
			btnSat.setTextColor(getApplicationContext().getResources()
					.getColor(R.color.my_fuel_date_active));
			lastSelectedDayButton = btnSat;
			break;
		case Calendar.SUNDAY:
			btnSun.setTextColor(getApplicationContext().getResources()
					.getColor(R.color.my_fuel_date_active));
			lastSelectedDayButton = btnSun;
			break;
		default:
			break;
		}

		// Labels depend on the profile: a resistance of "none" gets the plan A/B/C labels, a
		// ketogenic lifestyle gets the refeed label on the third button, and anyone else gets the
		// tough-workout label. These labels later appear as the daily totals heading and in the
		// shuffle warning.
		if (StringUtils.isNotEmpty(LoginWithEmailActivity.getUserProfile(this)
				.getResistance())
				&& LoginWithEmailActivity.getUserProfile(this).getResistance()
						.equalsIgnoreCase("none")) {
			btnNonWorkoutDay.setText(getString(R.string.plan_A));
			btnStandardWorkoutDay.setText(getString(R.string.plan_B));
			btnToughWorkoutDay.setText(getString(R.string.plan_C));
		} else if (StringUtils.isNotEmpty(LoginWithEmailActivity
				.getUserProfile(this).getLifestyle())
				&& LoginWithEmailActivity.getUserProfile(this).getLifestyle()
						.equalsIgnoreCase("ketogenic")) {
			btnNonWorkoutDay.setText(getString(R.string.non_workout_day));
			btnStandardWorkoutDay
					.setText(getString(R.string.standard_workout_day));
			btnToughWorkoutDay.setText(getString(R.string.refeed_workout_day));
		} else {
			btnNonWorkoutDay.setText(getString(R.string.non_workout_day));
			btnStandardWorkoutDay
					.setText(getString(R.string.standard_workout_day));
			btnToughWorkoutDay.setText(getString(R.string.tough_workout_day));
		}

		// Index 0 is Monday through 6 for Sunday, the same order as dayChange and the stored day
		// events.
		dayButtons = new Button[7];
		dayButtons[0] = btnMon;
		dayButtons[1] = btnTue;
		dayButtons[2] = btnWed;
		dayButtons[3] = btnThu;
		dayButtons[4] = btnFri;
		dayButtons[5] = btnSat;
		dayButtons[6] = btnSun;
	}

	/**
	 * Show warning individual item shuffle.
	 */
	private void showWarningIndividualItemShuffle() {
		// The dialog theme follows the API level: Holo light dialog from Honeycomb on, and the
		// plain light theme before it.
		ContextThemeWrapper themedContext;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			themedContext = new ContextThemeWrapper(this,
					android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		} else {
			themedContext = new ContextThemeWrapper(this,
					android.R.style.Theme_Light_NoTitleBar);
		}

		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				themedContext);
		alertDialogBuilder.setTitle("Warning");
		// The message ends with dayType, the label of the viewed day's workout button, because a
		// change applies to the shared list for that carb level. The dialog can't be cancelled, so
		// the user must pick one of the buttons.
		alertDialogBuilder
				.setMessage("This will permanently alter all " + dayType)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog,
							final int id) {
						// OK sends the shuffle request, which uses the wheel's current position.
						processIndividualItemShuffle();
						dialog.dismiss();
					}
				})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									final int id) {
								// Cancel hides the whole dropdown, the same as the Cancel button
								// next to the wheel.
								wheelName.setVisibility(View.GONE);
								btnDone.setVisibility(View.GONE);
								btnCancel.setVisibility(View.GONE);
								layoutWheel.setVisibility(View.GONE);
								dialog.cancel();
							}
						});

		final AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Process individual item shuffle.
	 */
	private void processIndividualItemShuffle() {
		// Both stay null when any of the three arrays is empty, and the request then goes out
		// without a chosen item.
		String foodItemGUID = null;
		String serving = null;
		// The wheel shows the names sorted: the picked name gives the index in server order.
		if (nameDropdowns.length != 0 && foodItemGUIDs.length != 0 && servingArray.length != 0) {
			// Worked example: server order ["Rice", "Oats", "Bread"] is sorted to ["Bread",
			// "Oats", "Rice"]; at wheel position 1 the shown name is "Oats", indexOf returns 1,
			// and foodItemGUIDs[1] and servingArray[1] are sent.
			final String[] shownNames = nameDropdowns.clone();
			Arrays.sort(shownNames, Collator.getInstance());
			// With duplicate names, indexOf returns the first one in server order.
			final int i = Arrays.asList(nameDropdowns).indexOf(shownNames[wheelName.getCurrentItem()]);
			foodItemGUID = foodItemGUIDs[i];
			serving = servingArray[i];
		}
		// The wheel is hidden before the request, so the progress dialog from
		// DropdownIndividualHandler takes its place.
		wheelName.setVisibility(View.GONE);
		btnDone.setVisibility(View.GONE);
		layoutWheel.setVisibility(View.GONE);

		// The include lists and protein category come from the selected row, as initRestDropdown
		// stored them, and the exclude values become the chosen item.
		RestClientService.getShuffleIndividualDropdown(
				FunctionUtils.loadPrefValue(this, "userId"),
				lastSelectedComponentRow.getMealType(),
				lastSelectedComponentRow.getCarbLevel(), foodItemGUID, serving,
				lastSelectedComponentRow.getProteinCategory(),
				Arrays.toString(lastSelectedComponentRow.getIncludeFoodIds()),
				Arrays.toString(lastSelectedComponentRow.getIncludeServings()),
				new DropdownIndividualHandler());
	}

	/**
	 * Inits the action.
	 */
	private void initAction() {
		// Moving the group wheel reloads the name wheel with that group's sorted names and resets
		// it to the top.
		wheelGroupName.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(final WheelView wheel, final int oldValue,
					final int newValue) {
				initWheel(wheelName, loadDropdownName(), true);
				wheelName.setCurrentItem(0);
			}
		});

		// Done asks for confirmation before anything is sent.
		btnDone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				showWarningIndividualItemShuffle();
			}
		});

		// Cancel hides the dropdown without sending anything.
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				wheelName.setVisibility(View.GONE);
				btnDone.setVisibility(View.GONE);
				btnCancel.setVisibility(View.GONE);
				layoutWheel.setVisibility(View.GONE);
			}
		});

		// Each day button ignores taps on the day already selected; otherwise it updates the text
		// colors and the workout toggle, redraws that day's meals, and then records the day in
		// dayChange for refreshes and shuffles.
		btnMon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// lastSelectedDayButton is set in initData, so it is not null when a tap arrives.
				if (!lastSelectedDayButton.equals(btnMon)) {
					changeButtonDayColorOnPressed((Button) v);
					changeButtonWorkoutOnSelectDay(0);
					displayMyFuelByDay(0);
					// Updated after the redraw because displayMyFuelByDay takes the day as a
					// parameter and does not read dayChange.
					dayChange = 0;
				}
			}
		});
		btnTue.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				if (!lastSelectedDayButton.equals(btnTue)) {
					changeButtonDayColorOnPressed((Button) v);
					changeButtonWorkoutOnSelectDay(1);
					displayMyFuelByDay(1);
					dayChange = 1;
				}
			}
		});
		btnWed.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				if (!lastSelectedDayButton.equals(btnWed)) {
					changeButtonDayColorOnPressed((Button) v);
					changeButtonWorkoutOnSelectDay(2);
					displayMyFuelByDay(2);
					dayChange = 2;
				}
			}
		});
		btnThu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				if (!lastSelectedDayButton.equals(btnThu)) {
					changeButtonDayColorOnPressed((Button) v);
					changeButtonWorkoutOnSelectDay(3);
					displayMyFuelByDay(3);
					dayChange = 3;
				}
			}
		});
		btnFri.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				if (!lastSelectedDayButton.equals(btnFri)) {
					changeButtonDayColorOnPressed((Button) v);
					changeButtonWorkoutOnSelectDay(4);
					displayMyFuelByDay(4);
					dayChange = 4;
				}
			}
		});
		btnSat.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				if (!lastSelectedDayButton.equals(btnSat)) {
					changeButtonDayColorOnPressed((Button) v);
					changeButtonWorkoutOnSelectDay(5);
					displayMyFuelByDay(5);
					dayChange = 5;
				}
			}
		});
		// Sunday is index 6, matching getDayByCurrentDayOfWeek.
		btnSun.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (!lastSelectedDayButton.equals(btnSun)) {
					changeButtonDayColorOnPressed((Button) v);
					changeButtonWorkoutOnSelectDay(6);
					displayMyFuelByDay(6);
					dayChange = 6;
				}
			}
		});

		// The workout buttons do not change the day's type; each one asks for daily totals at its
		// carb level, and the answer opens the statistics dialog.
		btnNonWorkoutDay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// The label is saved first so that buildDailyTotalsInfor can use it as the dialog
				// heading.
				plan = btnNonWorkoutDay.getText().toString();
				final RequestParams params = new RequestParams();

				// The params are empty; the user id and carb level go in as separate arguments.
				RestClientService.getDailyTotals(getApplicationContext(),
						FunctionUtils.loadPrefValue(MyFuelActivity.this,
								"userId"), "low_carb", params,
						new DailyTotalsHandler());
			}
		});

		btnStandardWorkoutDay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				plan = btnStandardWorkoutDay.getText().toString();
				final RequestParams params = new RequestParams();

				RestClientService.getDailyTotals(getApplicationContext(),
						FunctionUtils.loadPrefValue(MyFuelActivity.this,
								"userId"), "med_carb", params,
						new DailyTotalsHandler());
			}
		});

		btnToughWorkoutDay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				plan = btnToughWorkoutDay.getText().toString();
				final RequestParams params = new RequestParams();

				RestClientService.getDailyTotals(getApplicationContext(),
						FunctionUtils.loadPrefValue(MyFuelActivity.this,
								"userId"), "high_carb", params,
						new DailyTotalsHandler());
			}
		});

		// Initial toggle: the two other buttons get the fixed size from dimens and the left button
		// gets the active background.
		final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.width = (int) getApplicationContext().getResources()
				.getDimension(R.dimen.my_fuel_workout_button_width);
		layoutParams.height = (int) getApplicationContext().getResources()
				.getDimension(R.dimen.my_fuel_workout_button_height);
		btnStandardWorkoutDay.setLayoutParams(layoutParams);
		btnToughWorkoutDay.setLayoutParams(layoutParams);

		btnNonWorkoutDay
				.setBackgroundResource(R.drawable.toggle_workout_round_left_active);
		btnStandardWorkoutDay
				.setBackgroundResource(R.drawable.toggle_workout_round_center_normal);
		btnToughWorkoutDay
				.setBackgroundResource(R.drawable.toggle_workout_round_right_normal);

		// lastSelectedWorkoutButton is still null here, so no previous button is turned black; the
		// call gives the left button white text and weight 1.
		changeButtonWorkoutColorOnPressed(btnNonWorkoutDay);
		// The call above has already set this field, so this assignment leaves it unchanged.
		lastSelectedWorkoutButton = btnNonWorkoutDay;
	}

	/**
	 * Switch workout button.
	 * 
	 * @param carbLevel
	 *            the carb level
	 */
	private void switchWorkoutButton(final String carbLevel) {
		// Maps the carb key to a button index; an unknown key gives -1 and leaves the toggle as it
		// is.
		int i = 0;
		final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT);

		// A switch on strings needs Java 7 or later; a null carbLevel would throw
		// NullPointerException here.
		switch (carbLevel) {
		case "low_carb":
			i = 0;
			break;
		case "med_carb":
			i = 1;
			break;
		case "high_carb":
			i = 2;
			break;
		default:
			i = -1;
			break;
		}

		// Each case first checks whether its button is already active, because
		// changeButtonWorkoutColorOnPressed would otherwise turn that button's text black.
		switch (i) {
		case 0:
			// The inactive buttons get fixed-size params, the active one gets the active
			// background, and changeButtonWorkoutColorOnPressed stretches it with weight 1.
			if (!lastSelectedWorkoutButton.equals(btnNonWorkoutDay)) {
				layoutParams.width = (int) getApplicationContext()
						.getResources().getDimension(
								R.dimen.my_fuel_workout_button_width);
				layoutParams.height = (int) getApplicationContext()
						.getResources().getDimension(
								R.dimen.my_fuel_workout_button_height);
				// One LayoutParams instance is shared by both inactive buttons.
				btnStandardWorkoutDay.setLayoutParams(layoutParams);
				btnToughWorkoutDay.setLayoutParams(layoutParams);

				btnNonWorkoutDay
						.setBackgroundResource(R.drawable.toggle_workout_round_left_active);
				btnStandardWorkoutDay
						.setBackgroundResource(R.drawable.toggle_workout_round_center_normal);
				btnToughWorkoutDay
						.setBackgroundResource(R.drawable.toggle_workout_round_right_normal);

				changeButtonWorkoutColorOnPressed(btnNonWorkoutDay);
			}
			break;
		case 1:
			if (!lastSelectedWorkoutButton.equals(btnStandardWorkoutDay)) {
				layoutParams.width = (int) getApplicationContext()
						.getResources().getDimension(
								R.dimen.my_fuel_workout_button_width);
				layoutParams.height = (int) getApplicationContext()
						.getResources().getDimension(
								R.dimen.my_fuel_workout_button_height);
				btnNonWorkoutDay.setLayoutParams(layoutParams);
				btnToughWorkoutDay.setLayoutParams(layoutParams);

				btnNonWorkoutDay
						.setBackgroundResource(R.drawable.toggle_workout_round_left_normal);
				btnStandardWorkoutDay
						.setBackgroundResource(R.drawable.toggle_workout_round_center_active);
				btnToughWorkoutDay
						.setBackgroundResource(R.drawable.toggle_workout_round_right_normal);

				changeButtonWorkoutColorOnPressed(btnStandardWorkoutDay);

			}
			break;
		case 2:
			if (!lastSelectedWorkoutButton.equals(btnToughWorkoutDay)) {
				layoutParams.width = (int) getApplicationContext()
						.getResources().getDimension(
								R.dimen.my_fuel_workout_button_width);
				layoutParams.height = (int) getApplicationContext()
						.getResources().getDimension(
								R.dimen.my_fuel_workout_button_height);
				btnNonWorkoutDay.setLayoutParams(layoutParams);
				btnStandardWorkoutDay.setLayoutParams(layoutParams);

				btnNonWorkoutDay
						.setBackgroundResource(R.drawable.toggle_workout_round_left_normal);
				btnStandardWorkoutDay
						.setBackgroundResource(R.drawable.toggle_workout_round_center_normal);
				btnToughWorkoutDay
						.setBackgroundResource(R.drawable.toggle_workout_round_right_active);

				changeButtonWorkoutColorOnPressed(btnToughWorkoutDay);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Change button workout on select day.
	 * 
	 * @param day
	 *            the day
	 */
	private void changeButtonWorkoutOnSelectDay(final int day) {
		// Reads the day's type from freshly loaded settings and syncs both the toggle and dayType,
		// which the shuffle warning text uses.
		final DayEvent currentDayEvent = getDayEventForSelectedDay(day);
		switch (currentDayEvent.getType()) {
		case "low_carb":
			switchWorkoutButton("low_carb");
			dayType = btnNonWorkoutDay.getText().toString();
			break;
		case "med_carb":
			switchWorkoutButton("med_carb");
			dayType = btnStandardWorkoutDay.getText().toString();
			break;
		case "high_carb":
			switchWorkoutButton("high_carb");
			dayType = btnToughWorkoutDay.getText().toString();
			break;
		// An unknown type leaves both the toggle and dayType as they were.
		default:
			break;
		}
	}

	/**
	 * Change button day color on pressed.
	 * 
	 * @param button
	 *            the button
	 */
	private void changeButtonDayColorOnPressed(final Button button) {

		// The new day turns active before the old one is reset; the null check covers a call made
		// before initData has set a selection.
		button.setTextColor(getApplicationContext().getResources().getColor(
				R.color.my_fuel_date_active));
		if (lastSelectedDayButton != null) {
			lastSelectedDayButton.setTextColor(getApplicationContext()
					.getResources().getColor(R.color.my_fuel_date_normal));
		}
		lastSelectedDayButton = button;
	}

	/**
	 * Change button workout color on pressed.
	 * 
	 * @param button
	 *            the button
	 */
	private void changeButtonWorkoutColorOnPressed(final Button button) {
		// The active workout button gets white text, and the previous one gets black.
		button.setTextColor(getApplicationContext().getResources().getColor(
				android.R.color.white));

		final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Width 0 with weight 1 lets the active button take up the space left in its LinearLayout,
		// while the others keep their fixed width.
		layoutParams.weight = 1.0f;
		layoutParams.height = (int) getApplicationContext().getResources()
				.getDimension(R.dimen.my_fuel_workout_button_height);

		// setWidth(0) clears any fixed pixel width so that the weighted params can size the
		// button.
		button.setWidth(0);
		button.setLayoutParams(layoutParams);

		// Callers must skip this method for the button that is already active, or the step below
		// would turn that button's text black.
		if (lastSelectedWorkoutButton != null) {
			lastSelectedWorkoutButton.setTextColor(getApplicationContext()
					.getResources().getColor(R.color.black));
		}
		// Records the button that switchWorkoutButton compares against.
		lastSelectedWorkoutButton = button;
	}

	/**
	 * Inits the diet plan.
	 * 
	 * @param newMeal
	 *            the new meal
	 */
	private void initDietPlan(final Meal newMeal) {
		// Builds a new list in place of editing the old one, then sets it on the shared plan.
		final List<Meal> meals = MyFuelUpApplication.dietPlan.getMealList();
		final List<Meal> newMeals = new ArrayList<Meal>();

		int id = 0;
		for (final Meal meal : meals) {
			// Ids are assigned again by position; the incoming meal is not given an id here, and
			// displayMyFuel numbers it when it rebuilds the lists.
			meal.setId(id);
			// Every meal matching the new meal's carb level and type is replaced, so several
			// matches would all point to the same new meal object.
			if (meal.getCarbLevel().equals(newMeal.getCarbLevel())
					&& meal.getMealType().equals(newMeal.getMealType())) {
				newMeals.add(newMeal);
			} else {
				newMeals.add(meal);
			}

			id++;
		}
		// Only the shared plan is changed here; myFuel's lists and the stored settings are updated
		// later, by displayMyFuel.
		MyFuelUpApplication.dietPlan.setMealList(newMeals);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.norrato.android.myfuelup.activities.BaseActivityWithMenu#handleInCaseHavingDiet
	 * (java.util.List)
	 */
	@Override
	protected void handleInCaseHavingDiet(final List<DietPlan> dietPlans) {

		// Expects at least one plan and uses the first one.
		final DietPlan dietPlan = dietPlans.get(0);

		// Drawn from the argument before it is stored as the shared plan; displayMyFuel does not
		// read MyFuelUpApplication.dietPlan.
		displayMyFuel(dietPlan);

		// Storing the plan lets later taps, refreshes and shuffles work on it without loading it
		// again.
		MyFuelUpApplication.dietPlan = dietPlan;
		UserSettingService.saveUserSetting(userSetting, this);
	}

	/**
	 * Display my fuel.
	 * 
	 * @param dietPlan
	 *            the diet plan
	 */
	private void displayMyFuel(final DietPlan dietPlan) {

		// Draws today's meals, not dayChange's, and appends to listFood without clearing it first;
		// after a shuffle, displayMyFuelShuff clears and redraws straight afterwards.
		final List<Meal> meals = dietPlan.getMealList();
		final int day = getDayByCurrentDayOfWeek();

		// Same splitting as in DisplayMyFuelTask, including ids by position in the full plan list.
		final MealList lowCarbMealList = new MealList();
		final MealList medCarbMealList = new MealList();
		final MealList highCarbMealList = new MealList();
		int id = 0;

		for (final Meal meal : meals) {
			meal.setId(id);
			if (meal.getCarbLevel().equals("low_carb")) {
				lowCarbMealList.getMealList().add(meal);
			}
			if (meal.getCarbLevel().equals("med_carb")) {
				medCarbMealList.getMealList().add(meal);
			}
			if (meal.getCarbLevel().equals("high_carb")) {
				highCarbMealList.getMealList().add(meal);
			}

			id++;
		}

		myFuel.getMealLists().put("low_carb", lowCarbMealList);
		myFuel.getMealLists().put("med_carb", medCarbMealList);
		myFuel.getMealLists().put("high_carb", highCarbMealList);

		// These lookups reload userSetting, so the diet id read below is the stored value.
		final MealList currentMealList = getMealListForSelectedDay(day);
		final DayEvent currentDayEvent = getDayEventForSelectedDay(day);

		// Syncs the workout toggle and dayType with today's type.
		changeButtonWorkoutOnSelectDay(day);

		// Read before the alarms are rebuilt below, so on a new plan this draw shows default
		// times, the same as the alarms about to be saved.
		final String currentDietId = userSetting.getDietId();
		final List<ComponentHeader> headers = new ArrayList<ComponentHeader>();
		final List<Meal> mealList = currentMealList.getMealList();
		Collections.sort(mealList, new MealComparator());

		for (int i = 0; i < mealList.size(); i++) {
			final Meal meal = mealList.get(i);
			final ComponentHeader header = new ComponentHeader(this);
			header.getTxtHeader().setText(meal.getMealType());

			// The stored alarm times apply only when they belong to this plan; otherwise the meal
			// type's default time is shown.
			if (currentDietId != null && currentDietId.equals(dietPlan.getId())) {
				if (i < currentDayEvent.getListAlarm().size()) {
					header.getEdtTime().setText(
							currentDayEvent.getListAlarm().get(i).getTime());
				}
			} else {
				header.getEdtTime().setText(
						DefaultAlarmTime.fromName(meal.getMealType()).getTime());
			}
			// A tag such as "4_0" means Friday, first meal; openTimePicker uses it as day and
			// alarm index.
			header.getEdtTime().setTag(day + "_" + i);
			header.getBtnShuffle().setTag(meal.getId());
			header.setMeal(meal);

			listFood.addView(header);

			headers.add(header);
			for (final Component component : meal.getComponents()) {
				if (component == null || component.getName() == null || component.getName().equals("")) {
					continue;
				}
				final ComponentRow componentRow = new ComponentRow(this);
				final String name = Html.fromHtml(component.getName()).toString();
				final String unit = component.getServingDisplay() + " "
						+ component.getUnit();
				componentRow.getTxtName().setText(name);
				componentRow.getTxtUnit().setText(unit);

				componentRow.setMealType(meal.getMealType());
				componentRow.setCarbLevel(meal.getCarbLevel());
				componentRow.setComponent(component);

				listFood.addView(componentRow);
			}

			final Recipe recipe = meal.getRecipe();
			if (recipe != null && recipe.getId() != null
					&& !recipe.getId().equals("")) {
				final ComponentRow componentRow = new ComponentRow(this);

				final String name = Html.fromHtml(recipe.getRecipeName()).toString();
				String unit = meal.getRecipeServings() + " Serving";
				if (Float.valueOf(meal.getRecipeServings()) > 1) {
					unit = unit + "s";
				}
				componentRow.getTxtName().setText(name + "(R)");
				componentRow.getTxtUnit().setText(unit);

				componentRow.setMealType(meal.getMealType());
				componentRow.setCarbLevel(meal.getCarbLevel());
				componentRow.setRecipe(recipe);

				listFood.addView(componentRow);
			}

			final List<Supplement> supplements = meal.getSupplements();
			if (supplements != null) {
				for (final Supplement supplement : supplements) {
					if (supplement == null || supplement.getName() == null || supplement.getName().equals("")) {
						continue;
					}
					final ComponentRow componentRow = new ComponentRow(this);
					final String name = Html.fromHtml(supplement.getName()).toString();
					final String unit = supplement.getQuantity() + " " + supplement.getUnit();
					componentRow.getTxtName().setText(name);
					componentRow.getTxtUnit().setText(unit);

					componentRow.getTxtName().setTextColor(
							getApplicationContext().getResources().getColor(
									R.color.my_fuel_supplement));
					componentRow.getTxtUnit().setTextColor(
							getApplicationContext().getResources().getColor(
									R.color.my_fuel_supplement));

					componentRow.setEnabled(false);

					componentRow.setMealType(meal.getMealType());
					componentRow.setCarbLevel(meal.getCarbLevel());
					componentRow.setSupplement(supplement);

					listFood.addView(componentRow);
				}
			}
		}

		// After drawing, a new plan gets fresh default alarms and its id is saved, so later draws
		// read the stored times.
		if (currentDietId == null || !currentDietId.equals(dietPlan.getId())) {
			// filldefault time for Alarm
			fillDefaultAlarmListForUser();

			userSetting.setDietId(dietPlan.getId());
			UserSettingService.saveUserSetting(userSetting, this);
		}

		layoutWorkoutDay.setVisibility(View.VISIBLE);
		layoutWeekday.setVisibility(View.VISIBLE);
		contents.setVisibility(View.VISIBLE);

		listFood.invalidate();
		listFood.refreshDrawableState();
		// Dismisses a progress dialog left open by an earlier request; the handlers' onFinish does
		// the same.
		if (progDlg != null && progDlg.isShowing()) {
			progDlg.dismiss();
		}
		// Scrolls to the notification's meal if there is one, otherwise to the last meal whose
		// time has passed today.
		focusMeal(headers);
	}

	/**
	 * Display my fuel shuff.
	 * 
	 * @param mealType
	 *            the meal type
	 * @param carbLevel
	 *            the carb level
	 * @param currentMeal
	 *            the current meal
	 */
	private void displayMyFuelShuff(final String mealType,
			final String carbLevel, final Meal currentMeal) {
		// Clears the list because this redraw replaces all rows, including those appended by
		// displayMyFuel.
		listFood.removeAllViews();

		// Draws the day being viewed, so the user stays on the day where the shuffle was started.
		final MealList currentMealList = getMealListForSelectedDay(dayChange);
		final DayEvent currentDayEvent = getDayEventForSelectedDay(dayChange);

		changeButtonWorkoutOnSelectDay(dayChange);

		final List<ComponentHeader> headers = new ArrayList<ComponentHeader>();
		// If no list exists for the day's type, nothing is drawn and the list stays empty.
		if (currentMealList != null) {
			final List<Meal> mealList = currentMealList.getMealList();
			Collections.sort(mealList, new MealComparator());

			for (int i = 0; i < mealList.size(); i++) {
				Meal meal = mealList.get(i);
				// A meal with the shuffled carb level and type is drawn from the server's meal and
				// not from the list entry.
				if (meal.getCarbLevel().equals(carbLevel)
						&& meal.getMealType().equals(mealType)) {
					meal = currentMeal;
				}
				final ComponentHeader header = new ComponentHeader(this);
				header.getTxtHeader().setText(meal.getMealType());
				// As in displayMyFuelByDay, a meal past the end of the alarm list shows no time.
				if (i < currentDayEvent.getListAlarm().size()) {
					header.getEdtTime().setText(
							currentDayEvent.getListAlarm().get(i).getTime());
				}
				// The tags use dayChange, the same day index as the stored alarm lists.
				header.getEdtTime().setTag(dayChange + "_" + i);
				header.getBtnShuffle().setTag(meal.getId());
				header.setMeal(meal);

				listFood.addView(header);

				headers.add(header);
				for (final Component component : meal.getComponents()) {
					if (component == null || component.getName() == null
							|| component.getName().equals("")) {
						continue;
					}

					final ComponentRow componentRow = new ComponentRow(this);
					final String name = Html.fromHtml(component.getName())
							.toString();
					final String unit = component.getServingDisplay() + " "
							+ component.getUnit();
					componentRow.getTxtName().setText(name);
					componentRow.getTxtUnit().setText(unit);

					componentRow.setMealType(meal.getMealType());
					componentRow.setCarbLevel(meal.getCarbLevel());
					componentRow.setComponent(component);

					listFood.addView(componentRow);
				}

				final Recipe recipe = meal.getRecipe();
				if (recipe != null && recipe.getId() != null
						&& !recipe.getId().equals("")) {
					final ComponentRow componentRow = new ComponentRow(this);

					final String name = Html.fromHtml(recipe.getRecipeName())
							.toString();
					String unit = meal.getRecipeServings() + " Serving";
					if (Float.valueOf(meal.getRecipeServings()) > 1) {
						unit = unit + "s";
					}
					componentRow.getTxtName().setText(name + "(R)");
					componentRow.getTxtUnit().setText(unit);

					componentRow.setMealType(meal.getMealType());
					componentRow.setCarbLevel(meal.getCarbLevel());
					componentRow.setRecipe(recipe);

					listFood.addView(componentRow);
				}

				final List<Supplement> supplements = meal.getSupplements();
				if (supplements != null) {
					for (final Supplement supplement : supplements) {
						if (supplement == null || supplement.getName() == null
								|| supplement.getName().equals("")) {
							continue;
						}
						final ComponentRow componentRow = new ComponentRow(this);
						final String name = Html.fromHtml(supplement.getName())
								.toString();
						final String unit = supplement.getQuantity() + " "
								+ supplement.getUnit();
						componentRow.getTxtName().setText(name);
						componentRow.getTxtUnit().setText(unit);

						componentRow
								.getTxtName()
								.setTextColor(
										getApplicationContext()
												.getResources()
												.getColor(
														R.color.my_fuel_supplement));
						componentRow
								.getTxtUnit()
								.setTextColor(
										getApplicationContext()
												.getResources()
												.getColor(
														R.color.my_fuel_supplement));

						componentRow.setEnabled(false);

						componentRow.setMealType(meal.getMealType());
						componentRow.setCarbLevel(meal.getCarbLevel());
						componentRow.setSupplement(supplement);

						listFood.addView(componentRow);
					}
				}

			}

			layoutWorkoutDay.setVisibility(View.VISIBLE);
			layoutWeekday.setVisibility(View.VISIBLE);
			contents.setVisibility(View.VISIBLE);

			listFood.invalidate();
			listFood.refreshDrawableState();

			focusMealScrollTop(headers, dayChange);
		}
	}

	/**
	 * Display my fuel by day.
	 * 
	 * @param day
	 *            the day
	 */
	private void displayMyFuelByDay(final int day) {
		// Unlike the initial load, this path does not check the diet id; it shows the stored alarm
		// times directly.
		listFood.removeAllViews();

		final MealList currentMealList = getMealListForSelectedDay(day);
		final DayEvent currentDayEvent = getDayEventForSelectedDay(day);

		final List<ComponentHeader> headers = new ArrayList<ComponentHeader>();
		// A day whose type has no list in myFuel draws nothing and leaves the list cleared.
		if (currentMealList != null) {
			final List<Meal> mealList = currentMealList.getMealList();
			Collections.sort(mealList, new MealComparator());

			for (int i = 0; i < mealList.size(); i++) {
				final Meal meal = mealList.get(i);
				final ComponentHeader header = new ComponentHeader(this);
				header.getTxtHeader().setText(meal.getMealType());
				// Meals beyond the end of the alarm list get no time shown.
				if (currentDayEvent.getListAlarm().size() > i) {
					header.getEdtTime().setText(
							currentDayEvent.getListAlarm().get(i).getTime());
				}
				// The day is encoded in the tag so that a time edited on a day other than today
				// updates that day's alarm.
				header.getEdtTime().setTag(day + "_" + i);
				header.getBtnShuffle().setTag(meal.getId());
				header.setMeal(meal);

				listFood.addView(header);

				headers.add(header);
				for (final Component component : meal.getComponents()) {
					if (component == null || component.getName() == null
							|| component.getName().equals("")) {
						continue;
					}

					final ComponentRow componentRow = new ComponentRow(this);
					final String name = Html.fromHtml(component.getName())
							.toString();
					final String unit = component.getServingDisplay() + " "
							+ component.getUnit();
					componentRow.getTxtName().setText(name);
					componentRow.getTxtUnit().setText(unit);

					componentRow.setMealType(meal.getMealType());
					componentRow.setCarbLevel(meal.getCarbLevel());
					componentRow.setComponent(component);

					listFood.addView(componentRow);
				}

				final Recipe recipe = meal.getRecipe();
				if (recipe != null && recipe.getId() != null
						&& !recipe.getId().equals("")) {
					final ComponentRow componentRow = new ComponentRow(this);

					final String name = Html.fromHtml(recipe.getRecipeName())
							.toString();
					String unit = meal.getRecipeServings() + " Serving";
					if (Float.valueOf(meal.getRecipeServings()) > 1) {
						unit = unit + "s";
					}
					componentRow.getTxtName().setText(name + "(R)");
					componentRow.getTxtUnit().setText(unit);

					componentRow.setMealType(meal.getMealType());
					componentRow.setCarbLevel(meal.getCarbLevel());
					componentRow.setRecipe(recipe);

					listFood.addView(componentRow);
				}

				final List<Supplement> supplements = meal.getSupplements();
				if (supplements != null) {
					for (final Supplement supplement : supplements) {
						if (supplement == null || supplement.getName() == null
								|| supplement.getName().equals("")) {
							continue;
						}
						final ComponentRow componentRow = new ComponentRow(this);
						final String name = Html.fromHtml(supplement.getName())
								.toString();
						final String unit = supplement.getQuantity() + " "
								+ supplement.getUnit();
						componentRow.getTxtName().setText(name);
						componentRow.getTxtUnit().setText(unit);

						componentRow
								.getTxtName()
								.setTextColor(
										getApplicationContext()
												.getResources()
												.getColor(
														R.color.my_fuel_supplement));
						componentRow
								.getTxtUnit()
								.setTextColor(
										getApplicationContext()
												.getResources()
												.getColor(
														R.color.my_fuel_supplement));

						componentRow.setEnabled(false);

						componentRow.setMealType(meal.getMealType());
						componentRow.setCarbLevel(meal.getCarbLevel());
						componentRow.setSupplement(supplement);

						listFood.addView(componentRow);
					}
				}

			}

			layoutWorkoutDay.setVisibility(View.VISIBLE);
			layoutWeekday.setVisibility(View.VISIBLE);
			contents.setVisibility(View.VISIBLE);

			listFood.invalidate();
			listFood.refreshDrawableState();

			focusMealScrollTop(headers, day);
		}
	}

	/**
	 * Calculate last passed meal.
	 * 
	 * @param headers
	 *            the headers
	 * @return the component header
	 */
	private ComponentHeader calculateLastPassedMeal(
			final List<ComponentHeader> headers) {
		// Builds the current time as hour followed by a two-digit minute, so 9:05 gives "905" and
		// 14:30 gives "1430"; once parsed, these compare in time order.
		final Calendar calendar = Calendar.getInstance();
		final String now = ""
				+ calendar.get(Calendar.HOUR_OF_DAY)
				+ (calendar.get(Calendar.MINUTE) < 10 ? "0"
						+ calendar.get(Calendar.MINUTE) : calendar
						.get(Calendar.MINUTE));

		ComponentHeader result = null;
		final List<ComponentHeader> headersNoEmpty = new ArrayList<ComponentHeader>();

		for (int i = 0; i < headers.size(); i++) {
			final String time = headers.get(i).getEdtTime().getText()
					.toString();
			if (!StringUtils.isEmpty(time)) {
				final String[] timeArr = time.split(" ");
				// Header times use the "hh:mm AM" or "hh:mm PM" form, and dropping the colon gives
				// a number: "07:30 PM" becomes 730.
				int time24h = Integer.valueOf(timeArr[0].replace(":", ""));
				// PM hours before noon get 1200 added, so 730 becomes 1930, while "12:15 PM" stays
				// 1215.
				if (timeArr[1].equals("PM") && time24h < 1200) {
					time24h = time24h + 1200;
				}
				// The first header whose time is later than now stops the scan, and the header
				// before it is chosen. For example, with 08:00 AM, 12:30 PM and 07:00 PM at 13:00,
				// the third header stops the scan and the 12:30 PM meal is chosen; if the first
				// header is still ahead, the first header is chosen.
				if (Integer.valueOf(now) - time24h < 0) {
					if (i == 0) {
						result = headers.get(0);
					} else {
						result = headers.get(i - 1);
					}
					break;
				} else {
					// Headers whose time has passed are collected for the fallback below.
					headersNoEmpty.add(headers.get(i));
				}
			}
		}

		// When no time lies ahead, the last passed header is chosen; this needs at least one
		// header with a non-empty time.
		if (result == null) {
			result = headersNoEmpty.get(headersNoEmpty.size() - 1);
		}

		// The meal type of the chosen header is stored in the shared lastPassedTime.
		MyFuelUpApplication.lastPassedTime = DefaultAlarmTime.fromName(result
				.getTxtHeader().getText().toString());

		return result;
	}

	private void fillDefaultAlarmListForUser() {
		// Loads the latest stored setting before editing its day events.
		userSetting = UserSettingService.getUserSetting(this,
				FunctionUtils.loadPrefValue(this, "userId"));

		final List<DayEvent> dayEvents = userSetting.getDayEvents();
		for (int i = 0; i < dayEvents.size(); i++) {
			final DayEvent dayEvent = dayEvents.get(i);
			// getMealListForSelectedDay reloads and replaces userSetting on each pass, so the
			// dayEvents list taken above can end up belonging to an earlier copy.
			final MealList currentMealList = getMealListForSelectedDay(i);

			// Each day's alarms are rebuilt from scratch, so alarm times edited earlier are
			// replaced by the defaults.
			dayEvent.getListAlarm().clear();

			// Alarm names combine the meal type with the plan-wide id. The list follows the meal
			// order the headers use, so the header at index i reads and edits alarm i.
			Collections.sort(currentMealList.getMealList(), new MealComparator());
			for (final Meal meal : currentMealList.getMealList()) {
				final AlarmItem alarmItem = new AlarmItem();
				// With the plan-wide id, the name is unique even when two days share a carb level;
				// for example, "Lunch_4".
				alarmItem.setName(meal.getMealType() + "_" + meal.getId());
				alarmItem.setTime(DefaultAlarmTime.fromName(
						meal.getMealType()).getTime());
				dayEvent.getListAlarm().add(alarmItem);
			}

		}

		// Sets the edited list back on whatever object userSetting holds after the loop, so the
		// edits are part of what gets saved.
		userSetting.setDayEvents(dayEvents);
		UserSettingService.saveUserSetting(userSetting, this);
	}

	/**
	 * Gets the meal list for selected day.
	 * 
	 * @param day
	 *            the day
	 * @return the meal list for selected day
	 */
	private MealList getMealListForSelectedDay(final int day) {
		// Reloads userSetting as a side effect; every caller that reads the field afterwards sees
		// the stored copy.
		userSetting = UserSettingService.getUserSetting(this,
				FunctionUtils.loadPrefValue(this, "userId"));

		// day must be within the stored day events, 0 for Monday to 6 for Sunday.
		final DayEvent dayEvent = userSetting.getDayEvents().get(day);
		// The day's type is the map key, so days with the same type share one MealList; a type
		// with no list gives null.
		final MealList mealList = myFuel.getMealLists().get(dayEvent.getType());

		return mealList;
	}

	/**
	 * Gets the day event for selected day.
	 * 
	 * @param day
	 *            the day
	 * @return the day event for selected day
	 */
	private DayEvent getDayEventForSelectedDay(final int day) {
		// Also reloads userSetting, so a change made through another path is seen on the next
		// lookup.
		userSetting = UserSettingService.getUserSetting(this,
				FunctionUtils.loadPrefValue(this, "userId"));

		final DayEvent dayEvent = userSetting.getDayEvents().get(day);

		return dayEvent;
	}

	/**
	 * Gets the day by current day of week.
	 * 
	 * @return the day by current day of week
	 */
	private int getDayByCurrentDayOfWeek() {
		// Turns Calendar's Sunday-first numbering into a Monday-first index: MONDAY (2) gives 0,
		// SATURDAY (7) gives 5, and SUNDAY (1) gives 1 + 5 = 6.
		final int day = currentDay == Calendar.SUNDAY ? currentDay + 5 : currentDay - 2;
		return day;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener#onRefresh
	 * ()
	 */
	@Override
	public void onRefresh() {
		// Passing false makes the task draw dayChange, the weekday being viewed.
		final DisplayMyFuelTask displayMyFuelTask = new DisplayMyFuelTask(false);
		displayMyFuelTask.execute();

	}

	/**
	 * Inits the wheel.
	 * 
	 * @param wheel
	 *            the wheel
	 * @param datas
	 *            the datas
	 */
	private void initWheel(final WheelView wheel, String[] datas,
			final boolean performSort) {
		// Only the name wheel is sorted; the group wheel keeps server order so its positions map
		// directly to groupNameArray.
		if (performSort) {
			final List<String> dataAsList = Arrays.asList(datas);
			// Arrays.asList is backed by datas, so sorting also reorders the caller's array.
			Collections.sort(dataAsList, Collator.getInstance());
			datas = dataAsList.toArray(new String[dataAsList.size()]);
		}

		// The adapter gets the sorted array, which is the order the wheel positions refer to.
		final ArrayWheelAdapter<String> arrayWheelAdapter = new ArrayWheelAdapter<String>(
				this, datas);
		arrayWheelAdapter.setTextAlign(Gravity.CENTER);
		// Entries are centered and drawn at size 14.
		arrayWheelAdapter.setTextSize(14);
		wheel.setViewAdapter(arrayWheelAdapter);
	}

	/**
	 * Open time picker.
	 * 
	 * @param editText
	 *            the edit text
	 */
	private void openTimePicker(final EditText editText) {
		int hour = 0;
		int minute = 0;

		// An empty field opens the picker at 00:00; otherwise the "hh:mm AM/PM" text is turned
		// into a 24-hour hour for the picker.
		final String time = editText.getText().toString();
		if (StringUtils.isNotEmpty(time)) {
			final String timeStr = time.split(" ")[0];
			final String extension = time.split(" ")[1];

			// For example, "07:45 PM" gives hour 7 and minute 45, and the PM step below turns the
			// hour into 19.
			hour = Integer.valueOf(timeStr.split(":")[0]);
			minute = Integer.valueOf(timeStr.split(":")[1]);

			// 12 PM is already noon in 24-hour form
			if (extension.equals("PM") && hour < 12) {
				hour = hour + 12;
			}
		}

		// The false argument shows a 12-hour picker, matching the AM/PM text the header shows.
		final TimePickerDialog mTimePicker = new TimePickerDialog(this,
				AlertDialog.THEME_HOLO_LIGHT,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(final TimePicker view,
							final int hourOfDay, final int minute) {
						final String extension;
						int hour = hourOfDay;
						// Converts the picked 24-hour time back to the header's format: 13 becomes
						// "01" PM, 12 stays "12" PM, and 0 is written as "00" AM.
						if (hourOfDay > 12) {
							hour = hourOfDay - 12;
							extension = "PM";
						} else {
							// Noon counts as PM with the hour left at 12.
							extension = hourOfDay == 12 ? "PM" : "AM";
						}

						// Pads to two digits, so 7:05 becomes "07:05", which
						// calculateLastPassedMeal and this picker can parse again.
						final String hourStr = String.valueOf(hour < 10 ? "0"
								+ hour : hour);
						final String minuteStr = String
								.valueOf(minute < 10 ? "0" + minute : minute);
						final String time = hourStr + ":" + minuteStr + " "
								+ extension;
						editText.setText(time);

						// The tag "day_index" set by the render methods selects which stored alarm
						// this header edits.
						final String[] tagArr = ((String) editText.getTag())
								.split("_");

						userSetting = UserSettingService.getUserSetting(
								MyFuelActivity.this,
								FunctionUtils.loadPrefValue(
										MyFuelActivity.this, "userId"));

						// Edits the alarm in a freshly loaded setting and saves it right away, so
						// the time lasts across redraws.
						final AlarmItem alarmItem = userSetting
								.getDayEvents().get(Integer.parseInt(tagArr[0]))
								.getListAlarm().get(Integer.parseInt(tagArr[1]));
						alarmItem.setTime(editText.getText().toString());

						UserSettingService.saveUserSetting(userSetting,
								MyFuelActivity.this);

					}
				}, hour, minute, false);
		mTimePicker.setTitle(getString(R.string.select_time));
		// The Cancel button dismisses the picker without changing anything.
		mTimePicker.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog,
							final int which) {
						mTimePicker.dismiss();
					}
				});
		mTimePicker.show();
	}

	/**
	 * Show confirm dialog.
	 * 
	 * @param mealId
	 *            the meal id
	 */
	private void showConfirmDialog(final int mealId) {
		Meal selectedMeal = null;

		// Searches all three carb lists for the id; the break leaves only the inner loop, and
		// because ids are unique across the plan at most one meal matches.
		for (final String key : myFuel.getMealLists().keySet()) {
			for (Meal meal : myFuel.getMealLists().get(key).getMealList()) {
				if (meal.getId() == mealId) {
					selectedMeal = meal;
					// The meal is placed in the shared MyFuelUpApplication.selectedMeal before
					// FindAlternativeActivity is started.
					MyFuelUpApplication.selectedMeal = selectedMeal;
					break;
				}
			}
		}

		final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					final Intent intent = new Intent(MyFuelActivity.this,
							FindAlternativeActivity.class);
					startActivity(intent);
					break;

				 case DialogInterface.BUTTON_NEGATIVE:
					// No button clicked
					break;
				}
			}
		};

		// Only the Yes button starts FindAlternativeActivity; No closes the dialog.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);

		// The message view exists only once the dialog is shown, so show() is called before the
		// view is looked up.
		final TextView textView = (TextView) builder
				.setMessage(getString(R.string.find_an_alternative))
				.setPositiveButton(getString(R.string.yes), dialogClickListener)
				.setNegativeButton(getString(R.string.no), dialogClickListener)
				.show()
				.findViewById(android.R.id.message);
		// Centers the message text.
		textView.setGravity(Gravity.CENTER);

	}

	/**
	 * Focus on view.
	 * 
	 * @param view
	 *            the view
	 */
	private void focusOnView(final View view) {
		// Posting waits until after layout, when getTop returns the header's final position in the
		// scroll view.
		contents.post(new Runnable() {
			@Override
			public void run() {
				// Scrolls so that the header sits at the top of the visible area.
				contents.scrollTo(0, view.getTop());
			}
		});
	}

	/**
	 * Focus meal.
	 * 
	 * @param headers
	 *            the headers
	 */
	private void focusMeal(final List<ComponentHeader> headers) {
		// A day with no meals has no header to scroll to.
		if (headers.isEmpty()) {
			return;
		}
		// A launch from a notification first looks for the header whose type text matches the
		// notified meal and falls back to the last passed meal.
		if (fromNotification) {
			ComponentHeader focusHeader = null;
			boolean isMealFound = false;

			for (final ComponentHeader header : headers) {
				// A TextView returns CharSequence, and equals compares it with the String extra;
				// for plain text the two compare by content.
				if (header.getTxtHeader().getText().equals(notificationMealName)) {
					focusHeader = header;
					isMealFound = true;
					break;
				}
			}

			if (isMealFound) {
				focusOnView(focusHeader);
			} else {
				focusOnView(calculateLastPassedMeal(headers));
			}
		} else {
			focusOnView(calculateLastPassedMeal(headers));
		}
	}

	/**
	 * Focus meal scroll top.
	 * 
	 * @param headers
	 *            the headers
	 * @param day
	 *            the day
	 */
	private void focusMealScrollTop(final List<ComponentHeader> headers,
			final int day) {
		// A day with no meals has no header to scroll to.
		if (headers.isEmpty()) {
			return;
		}
		if (fromNotification) {
			ComponentHeader focusHeader = null;
			boolean isMealFound = false;

			for (final ComponentHeader header : headers) {
				if (header.getTxtHeader().getText().equals(notificationMealName)) {
					focusHeader = header;
					isMealFound = true;
					break;
				}
			}

			if (isMealFound) {
				focusOnView(focusHeader);
			} else {
				focusOnView(calculateLastPassedMeal(headers));
			}
		} else {
			// Without a notification, today's view scrolls to the last passed meal and any other
			// day opens at its first meal.
			final int today = getDayByCurrentDayOfWeek();
			if (today == day) {
				focusOnView(calculateLastPassedMeal(headers));
			} else {
				// For days other than today, time of day doesn't decide the scroll position.
				focusOnView(headers.get(0));
			}
		}
	}

	private String[] loadDropdownGroupName() {

		// Names are copied in server order, one entry per group.
		String[] result = new String[dropdownGroups.size()];

		for (int i = 0; i < dropdownGroups.size(); i++) {
			result[i] = dropdownGroups.get(i).getGroupName();
		}

		return result;
	}

	/**
	 * Load dropdown name.
	 * 
	 * @return the string[]
	 */
	private String[] loadDropdownName() {
		// The group wheel is unsorted, so its position indexes groupNameArray directly.
		final String groupName = groupNameArray[wheelGroupName.getCurrentItem()];


		final List<String> name = new ArrayList<>();
		final List<String> serving = new ArrayList<>();
		final List<String> foodItemGUIDs = new ArrayList<>();

		for (int i = 0; i < dropdownGroups.size(); i++) {
			final DropdownGroup dropdownGrItem = dropdownGroups.get(i);
			// Every group with the chosen name contributes items, so duplicate group names are
			// merged into one list.
			if (dropdownGrItem.getGroupName().equals(groupName)) {
				for (Component component : dropdownGrItem.getComponents()) {
					name.add(component.getName());
					// Servings and food ids are truncated to int text, for example 2.0 becomes
					// "2", the same form initRestDropdown sends.
					serving.add(String.valueOf((int) component.getServing()));
					foodItemGUIDs.add(String.valueOf((int) component
							.getFoodItemGUID()));
				}
			}
		}

		// The three arrays stay parallel in server order; processIndividualItemShuffle maps the
		// sorted wheel position back to them.
		servingArray = serving.toArray(new String[serving.size()]);
		nameDropdowns = name.toArray(new String[name.size()]);
		this.foodItemGUIDs = foodItemGUIDs.toArray(new String[foodItemGUIDs
				.size()]);

		// The wheel sorts the copy it gets; these stay in server order.
		return nameDropdowns.clone();
	}

	/**
	 * Builds the nutrition infor.
	 * 
	 * @param meal
	 *            the meal
	 * @return the string
	 */
	private String buildNutritionInfor(final Meal meal) {
		// Calories use 4 per gram of protein and of carbs and 9 per gram of fat; for example, 30 g
		// protein, 40 g carbs and 10 g fat give 120 + 160 + 90 = 370. The meal values are strings,
		// and non-numeric text throws NumberFormatException.
		final double calories = (Double.parseDouble(meal.getProteinG()) * 4)
				+ (Double.parseDouble(meal.getCarbsG()) * 4)
				+ (9 * Double.parseDouble(meal.getFatG()));

		// Rounded half-up to one decimal place before StringUtils.trailingZero formats it.
		final BigDecimal caloriesB = BigDecimal.valueOf(calories).setScale(1,
				BigDecimal.ROUND_HALF_UP);

		// The float conversion passes the rounded value to StringUtils.trailingZero.
		final String caloriesStr = StringUtils.trailingZero(caloriesB
				.floatValue());

		final String mealType = meal.getMealType();
		final String proteinLine = "Protein (g): " + meal.getProteinG();
		final String carbsLine = "Carbs (g): " + meal.getCarbsG();
		final String fatLine = "Fat (g): " + meal.getFatG();
		final String fiberLine = "Fiber (g): " + meal.getFiberG();
		// Sodium and potassium are wrapped in font tags colored against per-meal targets.
		final String sodiumLine = "Sodium (mg): "
				+ getDisplaySodium(meal.getSodium());
		final String potassiumLine = "Potassium (mg): "
				+ getDisplayPotasium(meal.getPotassium());

		final String caloriesLine = "<b>Calories: " + caloriesStr + "</b>";
		final String costLine = "<b>Approx. Cost: $" + meal.getCost() + "</b>";
		// The result is HTML that showNutritionDialog renders through Html.fromHtml.
		final String rs = "<b><u><big>Nutrition (Avg Across Brands)</big></b></u>"
				+ "<br/>"
				+ mealType
				+ "<br/><br/>"
				+ proteinLine
				+ "<br/>"
				+ carbsLine
				+ "<br/>"
				+ fatLine
				+ "<br/>"
				+ fiberLine
				+ "<br/>"
				+ sodiumLine
				+ "<br/>"
				+ potassiumLine
				+ "<br/>"
				+ caloriesLine + "<br/>" + costLine;
		return rs;
	}

	/**
	 * Builds the nutrition infor.
	 * 
	 * @param component
	 *            the component
	 * @return the string
	 */
	private String buildNutritionInfor(final Component component) {
		// Same 4/4/9 formula as the meal version, applied to the component's numeric getters.
		final double calories = (component.getProteinG() * 4)
				+ (component.getCarbsG() * 4) + (9 * component.getFatG());

		final BigDecimal caloriesB = BigDecimal.valueOf(calories).setScale(1,
				BigDecimal.ROUND_HALF_UP);

		final String caloriesStr = StringUtils.trailingZero(caloriesB
				.floatValue());

		// Unlike the meal version, sodium and potassium are printed without colors here.
		final StringBuffer result = new StringBuffer();
		result.append("<b><u><big>Nutrition (Avg Across Brands)</big></b></u>");
		result.append("<br/>");
		result.append(component.getName() + "("
				+ component.getServingDisplay() + " " + component.getUnit()
				+ ")");
		result.append("<br/><br/>");
		result.append("Protein (g): " + component.getProteinG());
		result.append("<br/>");
		result.append("Carbs (g): " + component.getCarbsG());
		result.append("<br/>");
		result.append("Fat (g): " + component.getFatG());
		result.append("<br/>");
		result.append("Fiber (g): " + component.getFiberG());

		result.append("<br/>");
		// The component line above shows name, serving display and unit, for example "Oats(1
		// cup)".
		result.append("Sodium (mg): " + component.getSodium());
		result.append("<br/>");
		result.append("Potassium (mg): " + component.getPotassium());
		result.append("<br/>");
		result.append("<b>Calories: " + caloriesStr + "</b>");
		result.append("<br/>");
		result.append("<b>Approx. Cost: $" + component.getCost() + "</b>");

		return result.toString();
	}

	/**
	 * Gets the display sodium.
	 * 
	 * @param sodium
	 *            the sodium
	 * @return the display sodium
	 */
	private String getDisplaySodium(final String sodium) {
		final StringBuilder builder = new StringBuilder();
		// The per-meal target splits 2500 mg across the profile's meals per day; with 4 meals the
		// target is 625. A text that can't be parsed throws NumberFormatException.
		final float sodiumF = Float.parseFloat(sodium);
		// The target depends on the profile's meals per day, read fresh on each call.
		final float sodiumTarget = 2500
						/ LoginWithEmailActivity.getUserProfile(this).getMealsDay();
		final float result = sodiumF / sodiumTarget;

		// Ratio bands: up to 1.0 is unstyled, above 1.0 up to 1.5 is yellow, and above 1.5 is red;
		// with a 625 target, 600 stays unstyled, 700 (1.12) is yellow and 1000 (1.6) is red.
		if (result <= 1.0f) {
			builder.append("<font>");
		}

		if (result > 1.0f && result <= 1.5) {
			builder.append("<font color='yellow'>");
		}

		if (result > 1.5f) {
			builder.append("<font color='red'>");
		}

		builder.append(sodium);
		builder.append("</font>");
		return builder.toString();
	}

	/**
	 * Gets the display sodium for daily total.
	 * 
	 * @param sodium
	 *            the sodium
	 * @return the display sodium for daily total
	 */
	private String getDisplaySodiumForDailyTotal(final float sodium) {
		// Light red 0
		// < sodium <= 1000

		// Yellow 1000
		// < sodium < 1500

		// Green 1500
		// <= sodium <= 2500

		// Yellow 2500
		// < sodium < 3500

		// Light red >= 3500

		final StringBuilder builder = new StringBuilder();

		// The bands don't overlap; for example, 1200 is yellow, 2500 green and 3500 red, with the
		// boundaries assigned exactly as the listed conditions say.
		if (sodium <= 1000) {
			builder.append("<font color='red'>");
		}

		if (1000 < sodium && sodium < 1500) {
			builder.append("<font color='yellow'>");
		}

		if (1500 <= sodium && sodium <= 2500) {
			builder.append("<font color='green'>");
		}

		if (2500 < sodium && sodium < 3500) {
			builder.append("<font color='yellow'>");
		}

		if (sodium >= 3500) {
			builder.append("<font color='red'>");
		}

		// Appending a float prints it with a decimal point, for example "1200.0".
		builder.append(sodium);
		builder.append("</font>");
		return builder.toString();
	}

	/**
	 * Gets the display potasium.
	 * 
	 * @param potassium
	 *            the potassium
	 * @return the display potasium
	 */
	private String getDisplayPotasium(final String potassium) {
		// 1.0 or > - no format. < 1.0 - yellow. < .5 - red.
		final StringBuilder builder = new StringBuilder();
		// Potassium text is parsed to compare against a per-meal target of 5000 mg split across
		// the day's meals.
		final float potassiumF = Float.parseFloat(potassium);
		// With 4 meals per day the target is 1250.
		final float potassiumTarget = 5000
						/ LoginWithEmailActivity.getUserProfile(this).getMealsDay();
		final float result = potassiumF / potassiumTarget;

		// With a 1250 target, 1300 (1.04) stays unstyled, 900 (0.72) is yellow and 500 (0.4) is
		// red.
		if (result >= 1.0f) {
			builder.append("<font>");
		}

		if (result < 1.0f && result >= .5) {
			builder.append("<font color='yellow'>");
		}

		if (result < .5) {
			builder.append("<font color='red'>");
		}

		builder.append(potassium);
		builder.append("</font>");
		return builder.toString();
	}

	/**
	 * Gets the display potasium for daily total.
	 * 
	 * @param potassium
	 *            the potassium
	 * @return the display potasium for daily total
	 */
	private String getDisplayPotasiumForDailyTotal(final float potassium) {
		// Light red 0
		// < potassium <= 3500

		// Yellow 3500
		// < potassium < 4500

		// Green 4500
		// <= potassium <= 6500

		// Yellow 6500
		// < potassium < 7500

		// Light red >= 7500

		final StringBuilder builder = new StringBuilder();

		// For example, 4000 is yellow, 4500 and 6500 are green, and 7500 is red.
		if (potassium <= 3500) {
			builder.append("<font color='red'>");
		}

		if (3500 < potassium && potassium < 4500) {
			builder.append("<font color='yellow'>");
		}

		if (4500 <= potassium && potassium <= 6500) {
			builder.append("<font color='green'>");
		}

		if (6500 < potassium && potassium < 7500) {
			builder.append("<font color='yellow'>");
		}

		if (potassium >= 7500) {
			builder.append("<font color='red'>");
		}

		builder.append(potassium);
		builder.append("</font>");
		return builder.toString();
	}

	/**
	 * Gets the display fiber for daily total.
	 * 
	 * @param fiberG
	 *            the fiber g
	 * @return the display fiber for daily total
	 */
	private String getDisplayFiberForDailyTotal(final float fiberG) {
		final StringBuilder builder = new StringBuilder();

		// A gender starting with F, in either case, uses the lower bands; any other value uses the
		// higher ones.
		if (LoginWithEmailActivity.getUserProfile(this).getGender()
				.toUpperCase().startsWith("F")) {
			// Lower bands: under 10 red, 10 to under 20 yellow, 20 to under 40 green, 40 to under
			// 50 yellow, 50 and up red.
			if (fiberG < 10) {
				builder.append("<font color='red'>");
			}

			if (10 <= fiberG && fiberG < 20) {
				builder.append("<font color='yellow'>");
			}

			if (20 <= fiberG && fiberG < 40) {
				builder.append("<font color='green'>");
			}

			if (40 <= fiberG && fiberG < 50) {
				builder.append("<font color='yellow'>");
			}

			if (fiberG >= 50) {
				builder.append("<font color='red'>");
			}

		} else {
			// Higher bands: under 15 red, 15 to under 30 yellow, 30 to under 50 green, 50 to under
			// 65 yellow, 65 and up red; for example, 25 g is green in the lower bands and yellow
			// here.
			if (fiberG < 15) {
				builder.append("<font color='red'>");
			}

			if (15 <= fiberG && fiberG < 30) {
				builder.append("<font color='yellow'>");
			}

			if (30 <= fiberG && fiberG < 50) {
				builder.append("<font color='green'>");
			}

			if (50 <= fiberG && fiberG < 65) {
				builder.append("<font color='yellow'>");
			}

			if (fiberG >= 65) {
				builder.append("<font color='red'>");
			}
		}
		// Printed as a float, for example "25.0".
		builder.append(fiberG);
		builder.append("</font>");
		return builder.toString();
	}

	/**
	 * Show nutrition dialog.
	 * 
	 * @param content
	 *            the content
	 */
	private void showNutritionDialog(final String content) {
		final Dialog dialogNutrition = new Dialog(this);
		// The title feature has to be requested before setContentView, or Android throws.
		dialogNutrition.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogNutrition.setContentView(R.layout.nutrition_info_dialog);

		final TextView buttonOk = (TextView) dialogNutrition.findViewById(R.id.btnOk);

		buttonOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				dialogNutrition.dismiss();
			}
		});

		final TextView txtContent = (TextView) dialogNutrition
				.findViewById(R.id.txtContent);
		txtContent.setText(Html.fromHtml(content));

		// A transparent window background lets the layout's own background shape show without the
		// default dialog frame.
		dialogNutrition.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		dialogNutrition.show();
	}

	/**
	 * Show daily totals dialog.
	 * 
	 * @param content
	 *            the content
	 */
	private void showDailyTotalsDialog(final String content) {
		// Uses the same layout as the nutrition dialog, and its content is the daily statistics
		// HTML.
		final Dialog dialogNutrition = new Dialog(this);
		dialogNutrition.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogNutrition.setContentView(R.layout.nutrition_info_dialog);

		final TextView buttonOk = (TextView) dialogNutrition.findViewById(R.id.btnOk);

		buttonOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				dialogNutrition.dismiss();
			}
		});

		final TextView txtContent = (TextView) dialogNutrition
				.findViewById(R.id.txtContent);
		txtContent.setText(Html.fromHtml(content));
		dialogNutrition.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialogNutrition.show();
	}

	/**
	 * Builds the daily totals infor.
	 * 
	 * @param dailyTotalsResult
	 *            the daily totals result
	 * @return the string
	 */
	private String buildDailyTotalsInfor(
			final DailyTotalsResult dailyTotalsResult) {
		// Macro lines show grams with the server's percentage, while fiber, sodium and potassium
		// are colored by the daily-total bands.
		final StringBuffer result = new StringBuffer();
		result.append("<b><big>Daily Statistics</big></b>");
		result.append("<br/>");
		result.append("<br/>");
		// The heading shows the label of the workout button that started this request.
		result.append("<big>" + plan + "</big>");
		result.append("<br/><br/>");
		result.append("Protein (g): " + dailyTotalsResult.getProteinG() + " ("
				+ dailyTotalsResult.getProteinPercents() + "%)");
		result.append("<br/>");
		result.append("Carbohydrate (g): " + dailyTotalsResult.getCarbsG()
				+ " (" + dailyTotalsResult.getCarbsPercents() + "%)");
		result.append("<br/>");
		result.append("Fat (g): " + dailyTotalsResult.getFatG() + " ("
				+ dailyTotalsResult.getFatPercents() + "%)");
		result.append("<br/>");
		result.append("Fiber (g): "
				+ getDisplayFiberForDailyTotal(dailyTotalsResult.getFiberG()));
		result.append("<br/>");
		result.append("Sodium (mg): "
				+ getDisplaySodiumForDailyTotal(dailyTotalsResult.getSodium()));

		result.append("<br/>");
		result.append("Potassium (mg): "
				+ getDisplayPotasiumForDailyTotal(dailyTotalsResult
						.getPotassium()));
		result.append("<br/>");
		result.append("Calories: " + dailyTotalsResult.getCalories());
		result.append("<br/>");
		result.append("Approx. Cost: $" + dailyTotalsResult.getCost());
		return result.toString();
	}

	/**
	 * Display instructions.
	 * 
	 * @param recipeInstructions
	 *            the recipe instructions
	 */
	private void displayInstructions(final RecipeInstructions recipeInstructions) {
		// Builds the HTML text and opens it in the recipe dialog.
		showRecipeDialog(buildInstructions(recipeInstructions));
	}

	/**
	 * Builds the instructions.
	 * 
	 * @param recipeInstructions
	 *            the recipe instructions
	 * @return the string
	 */
	private String buildInstructions(final RecipeInstructions recipeInstructions) {

		final StringBuffer result = new StringBuffer();
		result.append("<b>Recipe ingredients:</b> ");
		result.append("<br/>");

		// Each ingredient is printed on its own indented line in small text.
		for (final Ingredient ingredient : recipeInstructions.getResult()
				.getIngredients()) {
			// A blank unit prints only the name; otherwise the quantity and unit follow in
			// parentheses.
			if (ingredient.getUnit() != null
					&& ingredient.getUnit().trim().equals("")) {
				result.append("&nbsp;&nbsp;&nbsp;<small>"
						+ ingredient.getName() + "</small>");
			} else {
				result.append("&nbsp;&nbsp;&nbsp;<small>" + ingredient.getName()
						+ " (" + ingredient.getQuantity() + " "
						+ ingredient.getUnit() + ")</small>");
			}
			result.append("<br/>");
		}
		result.append("<br/>");
		result.append("<b>Chef's instructions:</b> ");
		result.append("<br/>");
		result.append("&nbsp;&nbsp;&nbsp;<small>"
				+ recipeInstructions.getResult().getRecipeInstructions()
				+ "</small>");
		result.append("<br/>");
		return result.toString();
	}

	/**
	 * Show recipe dialog.
	 * 
	 * @param content
	 *            the content
	 */
	private void showRecipeDialog(final String content) {
		// Same structure as the nutrition dialog, with the recipe layout.
		final Dialog dialogNutrition = new Dialog(this);
		dialogNutrition.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogNutrition.setContentView(R.layout.recipe_info_dialog);

		final TextView buttonOk = (TextView) dialogNutrition.findViewById(R.id.btnOk);

		buttonOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				dialogNutrition.dismiss();
			}
		});

		final TextView txtContent = (TextView) dialogNutrition
				.findViewById(R.id.txtContent);
		txtContent.setText(Html.fromHtml(content));

		dialogNutrition.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		dialogNutrition.show();
	}

}
