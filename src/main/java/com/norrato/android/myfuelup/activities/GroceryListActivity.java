/*
 * Shows the user's grocery list, grouped by food group, where they can adjust servings, tick items
 * and look up nutrition. On resume, either the list cached in MyFuelUpApplication.myGrocery is
 * redrawn or two requests run in a chain: the diet plans first, to settle the current diet id,
 * then the grocery list built for that diet and the three day counts. The three day-count fields
 * drive reloads. A reload runs only when a field that had focus ends with new, non-empty text,
 * either on Done or on a touch outside it. Rows write checks and edited servings back into the
 * shared cached list, which the local redraw then reads.
 */
package com.norrato.android.myfuelup.activities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norrato.android.myfuelup.MyFuelUpApplication;
import com.norrato.android.myfuelup.R;
import com.norrato.android.myfuelup.customcontrols.AppDrawer;
import com.norrato.android.myfuelup.customcontrols.CustomEditText;
import com.norrato.android.myfuelup.model.Component;
import com.norrato.android.myfuelup.model.DayEvent;
import com.norrato.android.myfuelup.model.DietPlan;
import com.norrato.android.myfuelup.model.GroceryList;
import com.norrato.android.myfuelup.model.MyGrocery;
import com.norrato.android.myfuelup.model.NutritionInfo;
import com.norrato.android.myfuelup.model.UserSetting;
import com.norrato.android.myfuelup.services.RestClientService;
import com.norrato.android.myfuelup.services.UserSettingService;
import com.norrato.android.myfuelup.util.FunctionUtils;
import com.norrato.android.myfuelup.util.StringUtils;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroceryListActivity extends BaseActivityWithMenu {

	/**
	 * Header links: default-serving visibility toggle, uncheck-all and reset-to-default.
	 */
	private TextView lblDefault;
	private TextView uncheckAll;
	private TextView resetToDefault;

	/**
	 * Day-count inputs sent with the grocery request, in the order low_carb, med_carb, high_carb
	 * as counted by getDayTypes.
	 */
	private CustomEditText edtNonWorkoutDay;
	private CustomEditText edtStandardWorkoutDay;
	private CustomEditText edtToughWorkoutDay;

	/**
	 * Captions for the three day-count fields; initData picks their wording from the user profile.
	 */
	private TextView txtNonWorkoutDay;
	private TextView txtStandardWorkoutDay;
	private TextView txtToughWorkoutDay;
	/**
	 * Holds the header and row views, in server order; rebuilt on each redraw.
	 */
	private LinearLayout listGrocery;

	/**
	 * The day-count field that most recently gained focus; the reload checks on Done and on an
	 * outside touch act only while it still has focus.
	 */
	private EditText lastEditTextEntered;

	/**
	 * Text of lastEditTextEntered when it gained focus; a reload runs only when the current text
	 * differs from this.
	 */
	private String oldValue = "";
	private boolean isResetDefault;
	/**
	 * Row whose name is highlighted; drawBackgroundRow clears it when another row is tapped.
	 */
	private ComponentRow lastSelectedComponentRow;
	private AppDrawer appDrawer;

	@Override
	protected void setupView() {

		setContentView(R.layout.grocery_list);
		appDrawer = (AppDrawer) findViewById(R.id.full_drawer_layout);

		lblDefault = (TextView) findViewById(R.id.lblDefault);
		uncheckAll = (TextView) findViewById(R.id.txtUncheckAll);
		resetToDefault = (TextView) findViewById(R.id.txtResetToDefault);
		edtNonWorkoutDay = (CustomEditText) findViewById(R.id.edtNonWorkoutDay);
		edtStandardWorkoutDay = (CustomEditText) findViewById(R.id.edtStandardWorkoutDay);
		edtToughWorkoutDay = (CustomEditText) findViewById(R.id.edtToughWorkoutDay);

		txtNonWorkoutDay = (TextView) findViewById(R.id.txtNonWorkoutDay);
		txtStandardWorkoutDay = (TextView) findViewById(R.id.txtStandardWorkoutDay);
		txtToughWorkoutDay = (TextView) findViewById(R.id.txtToughWorkoutDay);
		listGrocery = (LinearLayout) findViewById(R.id.listGrocery);
		listGrocery.setOnTouchListener(new GroceryOnTouchOutsideListener());

		edtNonWorkoutDay.setActivity(this);
		edtStandardWorkoutDay.setActivity(this);
		edtToughWorkoutDay.setActivity(this);

		// Fills the day counts before initAction installs the focus listeners, so these initial
		// setText calls happen before any oldValue is captured.
		initData(appDrawer);
		initAction();
	}

	private void initData(AppDrawer appDrawer) {
		// Result is {low_carb, med_carb, high_carb} counts; the fields are filled in that order.
		int[] dayTypes = getDayTypes();

		edtNonWorkoutDay.setText(String.valueOf(dayTypes[0]));
		edtStandardWorkoutDay.setText(String.valueOf(dayTypes[1]));
		edtToughWorkoutDay.setText(String.valueOf(dayTypes[2]));

		// A resistance of "none" is checked first and wins over a ketogenic lifestyle; either test
		// is case-insensitive and skipped when the profile value is empty.
		if (StringUtils.isNotEmpty(LoginWithEmailActivity.getUserProfile(this).getResistance()) && LoginWithEmailActivity.getUserProfile(this).getResistance().equalsIgnoreCase("none")) {
			txtNonWorkoutDay.setText(getString(R.string.plan_A));
			txtStandardWorkoutDay.setText(getString(R.string.plan_B));
			txtToughWorkoutDay.setText(getString(R.string.plan_C));
		} else if(StringUtils.isNotEmpty(LoginWithEmailActivity.getUserProfile(this).getLifestyle()) && LoginWithEmailActivity.getUserProfile(this).getLifestyle().equalsIgnoreCase("ketogenic")) {
			txtNonWorkoutDay.setText(getString(R.string.non_workout_day));
			txtStandardWorkoutDay.setText(getString(R.string.standard_workout_day));
			txtToughWorkoutDay.setText(getString(R.string.refeed_workout_day));
		} else {
			txtNonWorkoutDay.setText(getString(R.string.non_workout_day));
			txtStandardWorkoutDay.setText(getString(R.string.standard_workout_day));
			txtToughWorkoutDay.setText(getString(R.string.tough_workout_day));
		}
	}

	private void initAction() {

		lblDefault.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideOrShowDefaultUnitCount();
			}
		});

		uncheckAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				uncheckAll();
			}
		});

		resetToDefault.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sets the flag before resetToDefault, which does its work only when a cached list
				// with components exists.
				isResetDefault = true;
				resetToDefault();
			}
		});

		// Each day-count field records itself and its current text on gaining focus, so
		// reloadGrocery and the outside-touch listener can tell whether the value changed.
		edtNonWorkoutDay.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					lastEditTextEntered = edtNonWorkoutDay;
					oldValue = lastEditTextEntered.getText().toString();
				}
			}
		});
		
		// Cursors are shown on touch here and hidden again by the Done handlers that rows install.
		edtNonWorkoutDay.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				edtNonWorkoutDay.setCursorVisible(true);
				return false;
			}
		});
		
		edtStandardWorkoutDay.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				edtStandardWorkoutDay.setCursorVisible(true);
				return false;
			}
		});
		
		edtToughWorkoutDay.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				edtToughWorkoutDay.setCursorVisible(true);
				return false;
			}
		});

		edtStandardWorkoutDay.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					lastEditTextEntered = edtStandardWorkoutDay;
					oldValue = lastEditTextEntered.getText().toString();
				}
			}
		});

		edtToughWorkoutDay.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					lastEditTextEntered = edtToughWorkoutDay;
					oldValue = lastEditTextEntered.getText().toString();
				}
			}
		});
	}

	/**
	 * Resets every cached component's edited serving to its server serving, then redraws from the
	 * cache; with no cached list or no components nothing changes.
	 */
	private void resetToDefault() {
		// Bind with model
		if (MyFuelUpApplication.myGrocery != null && MyFuelUpApplication.myGrocery.getCurrentGroceryList() != null && MyFuelUpApplication.myGrocery.getCurrentGroceryList().getComponents() != null) {
			
			// Changes the model first, because displayLocalGroceryList rebuilds every row from
			// editedServing rather than from the current row views.
			for (Component component : MyFuelUpApplication.myGrocery.getCurrentGroceryList().getComponents()) {
				component.setEditedServing(component.getServing());
			}
			// Reset UI
			displayLocalGroceryList();
		}
	}

	private void uncheckAll() {
		// Unchecking fires each row's checkbox listener, which copies the false value into the
		// matching cached component, so the model follows the views.
		int childcount = listGrocery.getChildCount();
		for (int i = 0; i < childcount; i++) {
			View child = listGrocery.getChildAt(i);
			if (child instanceof ComponentRow) {
				ComponentRow row = ((ComponentRow) child);
				row.getCheckBox().setChecked(false);
			}
		}
	}

	/**
	 * Flips each row's default-serving view on its own, so rows whose visibility already differs
	 * stay opposite after a click.
	 */
	private void hideOrShowDefaultUnitCount() {
		int childcount = listGrocery.getChildCount();
		for (int i = 0; i < childcount; i++) {
			View child = listGrocery.getChildAt(i);
			if (child instanceof ComponentRow) {
				ComponentRow row = ((ComponentRow) child);
				TextView editText = row.getEdtDefaultServings();
				if (editText.getVisibility() == View.GONE) {
					editText.setVisibility(View.VISIBLE);
				} else {
					editText.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Replaces the shared cache with an empty MyGrocery and clears the views before sending, so
	 * the old list is gone even if the request fails; MyGroceryHandler refills both on success.
	 */
	private void loadGroceryList() {

		String userId = FunctionUtils.loadPrefValue(this, "userId");
		MyFuelUpApplication.myGrocery = new MyGrocery();
		listGrocery.removeAllViews();

		RequestParams param = new RequestParams();
		MyGroceryHandler responseHandler = new MyGroceryHandler();

		// Counts are passed as tough, non-workout, standard, each taken as the raw field text.
		RestClientService.retrieveFoodlist(this, userId, UserSettingService.getUserSetting(this, userId).getDietId(),
				edtToughWorkoutDay.getText().toString(), edtNonWorkoutDay.getText().toString(),
				edtStandardWorkoutDay.getText().toString(), param, responseHandler);
	}

	/**
	 * Builds the list from a fresh server response and makes it the shared cache; each component
	 * gets an id equal to its position and an edited serving equal to its serving.
	 */
	private void displayGroceryList(GroceryList groceryList) {
		Component lastComponet = null;
		int id = 0;
		for (Component component : groceryList.getComponents()) {
			// A header is added whenever a component's food group differs from the previous one's,
			// so grouping follows server order: groups A, A, B, A give headers A, B, A.
			if (lastComponet == null || (lastComponet != null && !component.getFoodGroup().equals(lastComponet.getFoodGroup()))) {
				ComponentHeader header = new ComponentHeader(this);
				header.getTxtHeader().setText(StringUtils.formatGroupName(component.getFoodGroup()));
				listGrocery.addView(header);
			}

			ComponentRow row = new ComponentRow(this);
			row.getTxtName().setText(Html.fromHtml(component.getName()));
			row.getTxtUnit().setText(component.getUnit());
			row.getEdtServings().setText(StringUtils.trailingZero(component.getServing()));
			row.getEdtDefaultServings().setText(StringUtils.trailingZero(component.getServing()));
			// The tag is the component's id; the row's checkbox and Done listeners use it to find
			// this component in the cached list.
			row.getEdtServings().setTag(Integer.valueOf(id));
			row.setComponent(component);

			listGrocery.addView(row);
			lastComponet = component;

			// Ids start at 0 and rise by one per component, so the id of the third component is 2,
			// matching the tag set above.
			component.setId(id);
			component.setEditedServing(component.getServing());
			id++;
		}
		// The counts saved below are the field texts at response time, which
		// displayLocalGroceryList's caller puts back into the fields on the next resume.
		listGrocery.invalidate();

		// Assign to current grocery list
		MyFuelUpApplication.myGrocery.setCurrentGroceryList(groceryList);
		// Save day counts
		MyFuelUpApplication.myGrocery.setNonWorkoutDayCount(edtNonWorkoutDay.getText().toString());
		MyFuelUpApplication.myGrocery.setStandardWorkoutDayCount(edtStandardWorkoutDay.getText().toString());
		MyFuelUpApplication.myGrocery.setToughWorkoutDayCount(edtToughWorkoutDay.getText().toString());
	}

	/**
	 * Rebuilds the views from the cached list without a request, restoring the edited servings,
	 * checks and ids assigned by displayGroceryList.
	 */
	private void displayLocalGroceryList() {
		Component lastComponet = null;
		listGrocery.removeAllViews();
		GroceryList groceryList = MyFuelUpApplication.myGrocery.getCurrentGroceryList();
		for (Component component : groceryList.getComponents()) {
			if (lastComponet == null || (lastComponet != null && !component.getFoodGroup().equals(lastComponet.getFoodGroup()))) {
				ComponentHeader header = new ComponentHeader(this);
				header.getTxtHeader().setText(StringUtils.formatGroupName(component.getFoodGroup()));
				listGrocery.addView(header);
			}

			ComponentRow row = new ComponentRow(this);
			row.getTxtName().setText(Html.fromHtml(component.getName()));
			row.getTxtUnit().setText(component.getUnit());
			// The serving field shows the user's edited value while the default column keeps the
			// server serving.
			row.getEdtServings().setText(StringUtils.trailingZero(component.getEditedServing()));
			row.getEdtDefaultServings().setText(StringUtils.trailingZero(component.getServing()));
			// Reuses the stored id rather than renumbering, so tags still match the ids the
			// listeners search for.
			row.getEdtServings().setTag(Integer.valueOf(component.getId()));
			row.getCheckBox().setChecked(component.isChecked());
			row.setComponent(component);
	
			listGrocery.addView(row);
			lastComponet = component;
		}
		listGrocery.invalidate();
	}

	/**
	 * Counts the user's day events by type; types other than the three named are ignored. Events
	 * low_carb, low_carb, high_carb give {2, 0, 1}.
	 */
	private int[] getDayTypes() {
		UserSetting userSetting = UserSettingService.getUserSetting(this, FunctionUtils.loadPrefValue(this, "userId"));
		List<DayEvent> dayEvents = userSetting.getDayEvents();

		int lowLevelDayCount = 0;
		int medLevelDayCount = 0;
		int highLevelDayCount = 0;

		for (DayEvent dayEvent : dayEvents) {
			if (dayEvent.getType().equals("low_carb")) {
				lowLevelDayCount++;
			}
			if (dayEvent.getType().equals("med_carb")) {
				medLevelDayCount++;
			}
			if (dayEvent.getType().equals("high_carb")) {
				highLevelDayCount++;
			}
		}

		int[] result = { lowLevelDayCount, medLevelDayCount, highLevelDayCount };
		return result;
	}

	/**
	 * Called by the Done handlers that rows install on the day-count fields; does nothing unless
	 * the last-entered field still has focus.
	 */
	public void reloadGrocery() {
		// Reload grocery
		if (lastEditTextEntered != null && lastEditTextEntered.isFocused()) {
			// An empty field stops the reload and keeps the cached counts, so a partial edit never
			// reaches the server.
			if (TextUtils.isEmpty(edtNonWorkoutDay.getText()) || TextUtils.isEmpty(edtStandardWorkoutDay.getText()) || TextUtils.isEmpty(edtToughWorkoutDay.getText())) {
				return;
			}
			if (!oldValue.equals(lastEditTextEntered.getText().toString())) {
				// Clears focus first, so a second Done on the same field finds it unfocused and
				// sends no second request.
				lastEditTextEntered.clearFocus();
				loadGroceryList();
				// loadGroceryList has just replaced the shared MyGrocery, so these counts land on
				// the new instance.
				MyFuelUpApplication.myGrocery.setNonWorkoutDayCount(edtNonWorkoutDay.getText().toString());
				MyFuelUpApplication.myGrocery.setStandardWorkoutDayCount(edtStandardWorkoutDay.getText().toString());
				MyFuelUpApplication.myGrocery.setToughWorkoutDayCount(edtToughWorkoutDay.getText().toString());
			}
		}
	}

	/**
	 * Returns {header HTML, body HTML, unit}; showNutritionDialog reads the three entries in that
	 * order.
	 */
	private String[] buildNutritionInfor(NutritionInfo component) {
		// Build header
		StringBuffer header = new StringBuffer();
		header.append("<b><u><big>Nutrition (Avg Across Brands)</big></b></u>");
		header.append("<br/>");
		header.append(component.getName());

		// Build content

		BigDecimal protein = BigDecimal.valueOf(component.getProtein()).setScale(1, BigDecimal.ROUND_HALF_UP);
		// Each value is rounded half-up to one decimal, so 2.45 becomes 2.5 and 2.44 becomes 2.4.
		BigDecimal carbs = BigDecimal.valueOf(component.getCarbs()).setScale(1, BigDecimal.ROUND_HALF_UP);
		BigDecimal fat = BigDecimal.valueOf(component.getFat()).setScale(1, BigDecimal.ROUND_HALF_UP);
		BigDecimal sodium = BigDecimal.valueOf(component.getSodium()).setScale(1, BigDecimal.ROUND_HALF_UP);
		BigDecimal potassium = BigDecimal.valueOf(component.getPotassium()).setScale(1, BigDecimal.ROUND_HALF_UP);
		BigDecimal calories = BigDecimal.valueOf(component.getCalories()).setScale(1, BigDecimal.ROUND_HALF_UP);

		String proteinStr = StringUtils.trailingZero(protein.floatValue());
		String carbsStr = StringUtils.trailingZero(carbs.floatValue());
		String fatStr = StringUtils.trailingZero(fat.floatValue());
		String sodiumStr = StringUtils.trailingZero(sodium.floatValue());
		String potassiumStr = StringUtils.trailingZero(potassium.floatValue());
		String caloriesStr = StringUtils.trailingZero(calories.floatValue());

		// Cost arrives as a string and is parsed to a float here; a text that is not a number
		// throws.
		String cost = StringUtils.trailingZero(Float.valueOf(component.getCost()));

		StringBuffer content = new StringBuffer();
		content.append("Protein (g): " + proteinStr);
		content.append("<br/>");
		content.append("Carbs (g): " + carbsStr);
		content.append("<br/>");
		content.append("Fat (g): " + fatStr);
		content.append("<br/>");
		content.append("Sodium (mg): " + sodiumStr);
		content.append("<br/>");
		content.append("Potassium (mg): " + potassiumStr);
		content.append("<br/>");
		content.append("<b>Calories: " + caloriesStr + "</b>");
		content.append("<br/>");
		content.append("<b>Approx. Cost: $" + cost + "</b>");

		String[] result = { header.toString(), content.toString(), component.getUnit() };
		return result;
	}

	private String formatNumber(float number) {
		return String.format("%.2f", number);
	}

	/**
	 * The dialog first shows the server values, which the unit watcher treats as belonging to
	 * minQuantity units.
	 */
	private void showNutritionDialog(String[] content, final NutritionInfo component) {
		final Dialog dialogNutrition = new Dialog(this);
		dialogNutrition.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogNutrition.setContentView(R.layout.nutrition_info_grocery_dialog);

		TextView buttonOk = (TextView) dialogNutrition.findViewById(R.id.btnOk);
		buttonOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogNutrition.dismiss();
			}
		});

		// Set header
		TextView txtContentHeader = (TextView) dialogNutrition.findViewById(R.id.txtContent0);
		txtContentHeader.setText(Html.fromHtml(content[0]));

		// Set content
		final TextView txtContent = (TextView) dialogNutrition.findViewById(R.id.txtContent2);
		txtContent.setText(Html.fromHtml(content[1]));

		// Draw init data of unit count
		final EditText edtUnit = (EditText) dialogNutrition.findViewById(R.id.edtUnitCount);
		// The starting count is set before the watcher is added, so this setText does not
		// recompute the body and the server calories stay on screen until the first edit.
		edtUnit.setText(StringUtils.trailingZero(Float.valueOf(component.getMinQuantity())));

		// Init listener of text changed
		edtUnit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// Recomputes every line for the typed count by scaling the server values by count /
			// minQuantity.
			@Override
			public void afterTextChanged(Editable s) {

				// Empty text or a lone "." count as zero units, so every line shows 0.
				float newUnitCount = 0;

				if (s.length() != 0) {
					if (!s.toString().equals(".")) {
						newUnitCount = Float.valueOf(s.toString());
					}
				}

				float minQuantity = Float.valueOf(component.getMinQuantity());

				// With protein 10 g for a minQuantity of 2 and a typed count of 3, this gives 10 /
				// 2 × 3 = 15 g.
				float proteinG = (float) (component.getProtein() / minQuantity * (newUnitCount));

				float carbsG = (float) component.getCarbs() / minQuantity * newUnitCount;

				float fatG = (float) component.getFat() / minQuantity * newUnitCount;

				float sodiumMG = (float) component.getSodium() / minQuantity * newUnitCount;

				float potassiumMG =  (float) component.getPotassium() / minQuantity * newUnitCount;

				BigDecimal protein = BigDecimal.valueOf(proteinG).setScale(1, BigDecimal.ROUND_HALF_UP);
				BigDecimal carbs = BigDecimal.valueOf(carbsG).setScale(1, BigDecimal.ROUND_HALF_UP);
				BigDecimal fat = BigDecimal.valueOf(fatG).setScale(1, BigDecimal.ROUND_HALF_UP);
				BigDecimal sodium = BigDecimal.valueOf(sodiumMG).setScale(1, BigDecimal.ROUND_HALF_UP);
				BigDecimal potassium = BigDecimal.valueOf(potassiumMG).setScale(1, BigDecimal.ROUND_HALF_UP);

				String proteinStr = StringUtils.trailingZero(protein.floatValue());
				String carbsStr = StringUtils.trailingZero(carbs.floatValue());
				String fatStr = StringUtils.trailingZero(fat.floatValue());
				String sodiumStr = StringUtils.trailingZero(sodium.floatValue());
				String potassiumStr = StringUtils.trailingZero(potassium.floatValue());

				// After an edit, calories come from 4/4/9 per gram of protein, carbs and fat
				// rather than the server figure; 15 g protein, 0 g carbs and 1 g fat give 69.
				double caloriesG = 4 * proteinG + 4 * carbsG + 9 * fatG;

				BigDecimal calories = BigDecimal.valueOf(caloriesG).setScale(1, BigDecimal.ROUND_HALF_UP);

				String caloriesStr = StringUtils.trailingZero(calories.floatValue());
				
				// Cost scales the same way: 1.5 for 2 units at a count of 3 gives 2.25, formatted
				// to two decimals and then passed through trailingZero.
				float costG = Float.valueOf(component.getCost()) / minQuantity * newUnitCount;
				DecimalFormat df = new DecimalFormat("0.00");
				String cost = StringUtils.trailingZero(Float.valueOf(df.format(costG)));

				// Format string

				StringBuffer content = new StringBuffer();
				content.append("Protein (g): " + proteinStr);
				content.append("<br/>");
				content.append("Carbs (g): " + carbsStr);
				content.append("<br/>");
				content.append("Fat (g): " + fatStr);
				content.append("<br/>");
				content.append("Sodium (mg): " + sodiumStr);
				content.append("<br/>");
				content.append("Potassium (mg): " + potassiumStr);
				content.append("<br/>");
				content.append("<b>Calories: " + caloriesStr + "</b>");
				content.append("<br/>");
				content.append("<b>Approx. Cost: $" + cost + "</b>");
				
				txtContent.setText(Html.fromHtml(content.toString()));
			}
		});

		// Set unit
		TextView txtUnit = (TextView) dialogNutrition.findViewById(R.id.txtUnit);
		txtUnit.setText(Html.fromHtml(content[2]));
		// The transparent window background lets the layout's own background show as the dialog's
		// shape.
		dialogNutrition.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialogNutrition.show();
	}

	/**
	 * First step of the network path; when offline nothing is requested and the list stays empty.
	 */
	@Override
	protected void loadMyFuel() {
		if (isConnectedToInternet()) {
			RequestParams param = new RequestParams();
			MyFuelHandler responseHandler = new MyFuelHandler();
			RestClientService.retrieveAll(GroceryListActivity.this,
					FunctionUtils.loadPrefValue(this, "userId"), param, responseHandler);
		}
	}

	/**
	 * Handles the diet-plan list and then starts the grocery request, so its progress dialog stays
	 * up until MyGroceryHandler finishes.
	 */
	private class MyFuelHandler extends JsonHttpResponseHandler {

		@Override
		public void onFinish() {
			super.onFinish();
		}

		@Override
		public void onStart() {
			super.onStart();
			progDlg.setText(getString(R.string.my_grocery_loading));
			progDlg.show();
		}

		/**
		 * The response is a JSON array of DietPlan objects.
		 */
		@Override
		public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONArray response) {
			super.onSuccess(statusCode, headers, response);
			Gson gson = new Gson();
			Type listType = new TypeToken<List<DietPlan>>() {
			}.getType();
			List<DietPlan> dietPlans = gson.fromJson(response.toString(), listType);

			UserSetting userSetting = UserSettingService.getUserSetting(GroceryListActivity.this,
					FunctionUtils.loadPrefValue(GroceryListActivity.this, "userId"));
			String currentDietId = userSetting.getDietId();
			// The first diet plan in the response becomes the current diet. The setting is only
			// saved when it changed. An empty response array keeps the current diet.
			if (!dietPlans.isEmpty() && (currentDietId == null || !currentDietId.equals(dietPlans.get(0).getId()))) {
				userSetting.setDietId(dietPlans.get(0).getId());
				UserSettingService.saveUserSetting(userSetting, GroceryListActivity.this);
			}
			// Runs whether or not the diet id changed, so the list is always fetched with the id
			// now stored.
			loadGroceryList();
		}
		
		/**
		 * Each failure form dismisses the dialog here, since the chained request that would
		 * dismiss it is never started.
		 */
		@Override
        public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable throwable) {
        	super.onFailure(statusCode, headers, responseString, throwable);
        	if(progDlg != null && progDlg.isShowing()){
        		 progDlg.dismiss();
        	}
        	
        }
        @Override
        public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable,
                JSONArray errorResponse) {
        	super.onFailure(statusCode, headers, throwable, errorResponse);
        	if(progDlg != null && progDlg.isShowing()){
       		 progDlg.dismiss();
       	}
        }

        @Override
        public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable,
                JSONObject errorResponse) {
        	super.onFailure(statusCode, headers, throwable, errorResponse);
        	if(progDlg != null && progDlg.isShowing()){
        		 progDlg.dismiss();
        	}
        }
	}

	/**
	 * Parses the grocery list and draws it; its onFinish closes the progress dialog on success and
	 * failure alike.
	 */
	private class MyGroceryHandler extends JsonHttpResponseHandler {

		@Override
		public void onFinish() {
			super.onFinish();
			if(progDlg != null && progDlg.isShowing()){
	       		 progDlg.dismiss();
	       	}
		}
		
		@Override
        public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable throwable) {
        	super.onFailure(statusCode, headers, responseString, throwable);
        }
        @Override
        public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable,
                JSONArray errorResponse) {
        	super.onFailure(statusCode, headers, throwable, errorResponse);
        }

        @Override
        public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable,
                JSONObject errorResponse) {
        	super.onFailure(statusCode, headers, throwable, errorResponse);
        }
		

		@Override
		public void onStart() {
			super.onStart();
			progDlg.setText(getString(R.string.nutrition_loading));
			progDlg.show();
		}

		@Override
		public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Gson gson = new Gson();
			GroceryList groceryList = gson.fromJson(response.toString(), GroceryList.class);
			displayGroceryList(groceryList);
		}
	}

	/**
	 * Fetches one food's nutrition after a repeat tap on a row, and opens the dialog only when the
	 * response says success.
	 */
	private class NutritionInfoHandler extends JsonHttpResponseHandler {

		@Override
		public void onFinish() {
			super.onFinish();
			if(progDlg != null && progDlg.isShowing()){
	       		 progDlg.dismiss();
	       	}			
		}
		
		@Override
        public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable,
                JSONObject errorResponse) {
        	super.onFailure(statusCode, headers, throwable, errorResponse);
        }
		
		/**
		 * Shows the progress dialog without setting its text, so it keeps whatever text was set
		 * last.
		 */
		@Override
		public void onStart() {
			super.onStart();
			progDlg.show();
		}

		@Override
		public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.e("calling service", response.toString());
			boolean success;
			try {
				// A missing "success" key throws JSONException, which is printed and no dialog
				// appears; false also shows nothing.
				success = response.getBoolean("success");

				if (success) {
					Gson gson = new Gson();
					NutritionInfo nutritionInfo = gson.fromJson(response.toString(), NutritionInfo.class);
					showNutritionDialog(buildNutritionInfor(nutritionInfo), nutritionInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Ends editing of a day-count field when the list is touched outside it, hiding the keyboard
	 * and reloading when the value changed.
	 */
	private class GroceryOnTouchOutsideListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			final int x = (int) event.getRawX();
			final int y = (int) event.getRawY();

			// Only the finger-up event counts, and only while the last-entered day field still has
			// focus.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (lastEditTextEntered != null && lastEditTextEntered.isFocused()) {
					Rect outRect = new Rect();
					lastEditTextEntered.getGlobalVisibleRect(outRect);
					// Compares the raw touch point with the field's global visible rectangle; a
					// touch inside the field leaves focus and keyboard alone.
					if (!outRect.contains(x, y)) {
						lastEditTextEntered.clearFocus();
						InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

						// An empty field returns early, skipping both the reload and the saving of
						// the counts below.
						if (TextUtils.isEmpty(edtNonWorkoutDay.getText()) || TextUtils.isEmpty(edtStandardWorkoutDay.getText()) || TextUtils.isEmpty(edtToughWorkoutDay.getText())) {
							return false;
						}

						// As with Done, the list reloads only when the text differs from the
						// value captured when the field gained focus.
						if (!oldValue.equals(lastEditTextEntered.getText().toString())) {
							loadGroceryList();
						}
					}
					// Also runs for a touch inside the focused field, so the cached counts follow
					// the field text without any reload.
					MyFuelUpApplication.myGrocery.setNonWorkoutDayCount(edtNonWorkoutDay.getText().toString());
					MyFuelUpApplication.myGrocery.setStandardWorkoutDayCount(edtStandardWorkoutDay.getText().toString());
					MyFuelUpApplication.myGrocery.setToughWorkoutDayCount(edtToughWorkoutDay.getText().toString());
				}
			}
			// Never consumes the touch, so the touched child views still receive it.
			return false;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Without a cached grocery list, or right after using the dropdown, load from network
		if (!(MyFuelUpApplication.myGrocery != null && MyFuelUpApplication.myGrocery.getCurrentGroceryList() != null && MyFuelUpApplication.myGrocery.getCurrentGroceryList().getComponents() != null && MyFuelUpApplication.myGrocery.getCurrentGroceryList().getComponents().size() != 0) || MyFuelUpApplication.justUsedDropdown) {
			loadMyFuel();
			// Cleared even when loadMyFuel sends nothing because there is no connection.
			MyFuelUpApplication.justUsedDropdown = false;
		} else {
			Runnable displayRunnable = new Runnable() {
				
				@Override
				public void run() {
					progDlg.setText(getString(R.string.my_grocery_loading));
					progDlg.show();
					displayLocalGroceryList();
					progDlg.dismiss();
					
				}
			};
			// The redraw is posted to the drawer's message queue rather than run at once, so it
			// happens after onResume returns; the field texts below are set right away.
			appDrawer.post(displayRunnable);

			// And also bind if from unit count
			edtNonWorkoutDay.setText(MyFuelUpApplication.myGrocery.getNonWorkoutDayCount());
			edtStandardWorkoutDay.setText(MyFuelUpApplication.myGrocery.getStandardWorkoutDayCount());
			edtToughWorkoutDay.setText(MyFuelUpApplication.myGrocery.getToughWorkoutDayCount());
		}
	}

	/**
	 * One grocery line, whose serving edits and check state are written back to the cached
	 * component found by the tag id.
	 */
	private class ComponentRow extends RelativeLayout {

		private TextView txtName;
		private TextView txtUnit;
		private EditText edtServings;
		private TextView edtDefaultServings;
		private CheckBox checkBox;
		/**
		 * Set by setComponent after construction; drawBackgroundRow reads its food item GUID.
		 */
		private Component component;

		public ComponentRow(Context context) {
			super(context);
			LayoutInflater inflater = LayoutInflater.from(context);
			inflater.inflate(R.layout.grocery_row, this, true);
			txtName = (TextView) findViewById(R.id.txtName);
			txtUnit = (TextView) findViewById(R.id.txtUnit);
			edtServings = (EditText) findViewById(R.id.edtServings);
			edtDefaultServings = (TextView) findViewById(R.id.edtDefaultServings);
			// The default-serving column is display only.
			edtDefaultServings.setEnabled(false);
			checkBox = (CheckBox) findViewById(R.id.checkItem);
			initAction();
		}

		private void initAction() {

			// Each constructed row installs listeners on its own views and also on the activity's
			// three day-count fields.
			setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					drawBackgroundRow();

				}
			});

			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Bind checkbox data arainst with global variable
					for (Component component : MyFuelUpApplication.myGrocery.getCurrentGroceryList().getComponents()) {
						// A linear search by id that stops at the first match; with ids from
						// displayGroceryList each id is unique.
						if (component.getId() == ((Integer) getEdtServings().getTag()).intValue()) {
							component.setChecked(isChecked);
							break;
						}
					}
				}
			});

			edtServings.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Nothing to do here
				}
			});

			edtServings.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Only Done writes the serving back; text typed and left without Done is not
					// stored.
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						
						edtServings.setCursorVisible(false);
						
						// Bind unit data arainst with global variable. A lone "." is no number
						// and, like empty text, leaves the stored serving as it was.
						if (!TextUtils.isEmpty(edtServings.getText()) && !".".equals(edtServings.getText().toString())) {
							for (Component component : MyFuelUpApplication.myGrocery.getCurrentGroceryList().getComponents()) {
								if (component.getId() == ((Integer) edtServings.getTag()).intValue()) {
									// The typed text becomes the edited serving; resetToDefault
									// and displayLocalGroceryList read it back.
									component.setEditedServing(Float.valueOf(edtServings.getText().toString()));
									break;
								}
							}
						}
					}
					// Returning false lets the default Done handling still run.
					return false;
				}
			});
			
			edtServings.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					edtServings.setCursorVisible(true);
					return false;
				}
			});

			// Each new row replaces these three listeners on the day-count fields, so they exist
			// only once a row has been built, and all rows install the same behaviour.
			edtNonWorkoutDay.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

					if (actionId == EditorInfo.IME_ACTION_DONE) {
						edtNonWorkoutDay.setCursorVisible(false);
						reloadGrocery();
					}
					return false;
				}
			});

			edtStandardWorkoutDay.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

					if (actionId == EditorInfo.IME_ACTION_DONE) {
						edtStandardWorkoutDay.setCursorVisible(false);
						reloadGrocery();
					}
					return false;
				}
			});

			edtToughWorkoutDay.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

					if (actionId == EditorInfo.IME_ACTION_DONE) {
						edtToughWorkoutDay.setCursorVisible(false);
						reloadGrocery();
					}

					return false;
				}
			});
		}

		/**
		 * The first tap on a row highlights its name; a later tap on the row already highlighted
		 * finds a background and requests its nutrition.
		 */
		private void drawBackgroundRow() {
			// The previous row's highlight is cleared before this row's background is read, so
			// tapping a different row only moves the highlight.
			if (lastSelectedComponentRow != null && lastSelectedComponentRow != this) {
				lastSelectedComponentRow.getTxtName().setBackgroundDrawable(null);
			}
			Drawable background = getTxtName().getBackground();

			if (background != null) {
				// Invoke query nutrition info
				RequestParams param = new RequestParams();
				// The GUID is cast to int and sent as its decimal string.
				RestClientService.getNutritionInfo(GroceryListActivity.this, String.valueOf((int) component.getFoodItemGUID()), param, new NutritionInfoHandler());
			}

			getTxtName().setBackgroundColor(Color.parseColor("#ECCCB6"));
			lastSelectedComponentRow = this;
		}

		public TextView getTxtName() {
			return txtName;
		}

		public TextView getTxtUnit() {
			return txtUnit;
		}

		public EditText getEdtServings() {
			return edtServings;
		}

		public CheckBox getCheckBox() {
			return checkBox;
		}

		public TextView getEdtDefaultServings() {
			return edtDefaultServings;
		}

		public void setComponent(Component component) {
			this.component = component;
		}
	}

	/**
	 * Food-group heading placed before the first component of each run of one group.
	 */
	private class ComponentHeader extends RelativeLayout {
		private TextView txtHeader;

		public ComponentHeader(Context context) {
			super(context);
			LayoutInflater inflater = LayoutInflater.from(context);
			inflater.inflate(R.layout.grocery_header, this, true);
			txtHeader = (TextView) findViewById(R.id.txtHeader);
		}

		public TextView getTxtHeader() {
			return txtHeader;
		}
	}
}
