/*
 * Shows one meal from the user's diet plan next to a suggested alternative, and lets the user log
 * that alternative. The meal is either the one already selected in MyFuelUpApplication or, when
 * that does not apply, one that displayMeal picks from today's schedule by the current time;
 * handleDisplayMeal then fills the meal views and stores the values later searches use. The
 * shuffle button asks RestClientService for an alternative, either from the app's own meals or,
 * with the location toggle on, from a restaurant chosen in GPSActivity and returned through
 * onActivityResult. The two response handlers parse the JSON with Gson and pass results to display
 * methods that build HTML text. The option toggles are kept mutually exclusive, and the
 * macros/calories pair sets the restaurant search mode.
 */
package com.norrato.android.myfuelup.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norrato.android.myfuelup.MyFuelUpApplication;
import com.norrato.android.myfuelup.R;
import com.norrato.android.myfuelup.constants.AppConstants;
import com.norrato.android.myfuelup.constants.DefaultAlarmTime;
import com.norrato.android.myfuelup.model.Component;
import com.norrato.android.myfuelup.model.DayEvent;
import com.norrato.android.myfuelup.model.DietPlan;
import com.norrato.android.myfuelup.model.Meal;
import com.norrato.android.myfuelup.model.MealList;
import com.norrato.android.myfuelup.model.MyFuel;
import com.norrato.android.myfuelup.model.Product;
import com.norrato.android.myfuelup.model.ProductList;
import com.norrato.android.myfuelup.model.Recipe;
import com.norrato.android.myfuelup.model.SearchResult;
import com.norrato.android.myfuelup.model.UserSetting;
import com.norrato.android.myfuelup.services.RestClientService;
import com.norrato.android.myfuelup.services.UserSettingService;
import com.norrato.android.myfuelup.util.AlertHelper;
import com.norrato.android.myfuelup.util.FunctionUtils;
import com.norrato.android.myfuelup.util.StringUtils;
import com.norrato.android.myfuelup.util.ValidationUtils;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class FindAlternativeActivity extends BaseActivityWithMenu {

	/**
	 * Request code for GPSActivity. onActivityResult reads the chosen AppConstants.RESTAURANT_NAME only when
	 * the result carries this code.
	 */
	public static final int FIND_RESTAURANT_REQUEST_CODE = 999;

	/**
	 * Each panel has a collapsed tab (the slide*Panel view) and the full panel; tapping one hides
	 * it and shows the other through the slide animations wired in initAction.
	 */
	private View slideMealPanel;
	private View slideAlternativePanel;
	private View mealPanel;
	private View alternativePanel;

	private ImageView imgLog;
	private ImageView btnShuffle;
	private ToggleButton btnLocation;
	private ToggleButton btnBlend;
	private ToggleButton btnOnthego;
	private ToggleButton btnChef;
	private ToggleButton btnMacros;
	private ToggleButton btnCalories;

	private TextView txtAlternativeType;
	private TextView txtCurrentMeal;
	private TextView txtCurrentMealSlide;
	private TextView txtMeal;
	private TextView txtAlternative;
	private TextView txtAlternativeSlide;

	/**
	 * Each panel gets its own pair of Animation objects because an Animation holds a single
	 * listener, and the listeners here toggle different views; with one shared instance the later
	 * setAnimationListener call would replace the earlier one.
	 */
	private Animation mealSlideLeft;
	private Animation mealSlideRight;
	private Animation alternativeSlideLeft;
	private Animation alternativeSlideRight;

	/**
	 * Goal type sent to the restaurant search: "byNutritiens" while macros is chosen, "byCalories"
	 * while calories is chosen. The two mode toggle listeners keep it in step with
	 * isMacrosSelected.
	 */
	private String searchGoalType;
	/**
	 * Protein target copied from the displayed meal by handleDisplayMeal and sent as is in macros
	 * mode.
	 */
	private String searchProteins;
	/**
	 * Restaurant name returned by GPSActivity; while it is empty the restaurant search only shows
	 * an alert.
	 */
	private String searchBrand;

	/**
	 * Overwritten on every restaurant search: the meal's grams in macros mode, empty strings in
	 * calories mode.
	 */
	private String searchCarbs;
	private String searchFat;
	private String searchFiber;
	private String searchCalories;

	/**
	 * Meal that alternatives are searched for. While it is null the shuffle button and the
	 * restaurant search do nothing.
	 */
	private Meal currentMeal;
	/**
	 * Raw Calendar.DAY_OF_WEEK value, where Sunday is 1; set only when the meal is picked by time.
	 */
	private int currentDay;

	/**
	 * Holds the carb-level meal lists keyed "low_carb", "med_carb" and "high_carb". displayMeal
	 * fills them, and a day event's type selects one.
	 */
	private MyFuel myFuel = new MyFuel();

	/**
	 * Shown while the location toggle is on and hidden when it is turned off.
	 */
	private View optionSelectView;
	/**
	 * True in macros mode and false in calories mode; it starts true to match btnMacros being
	 * checked in setupView.
	 */
	private boolean isMacrosSelected = true;

	@Override
	protected void setupView() {
		setContentView(R.layout.find_alternative);

		// Starts in macros mode, matching the initial toggle states set below.
		searchGoalType = "byNutritiens";

		imgLog = (ImageView) findViewById(R.id.imgLog);
		btnShuffle = (ImageView) findViewById(R.id.btnShuffle);
		btnLocation = (ToggleButton) findViewById(R.id.btnLocation);
		btnBlend = (ToggleButton) findViewById(R.id.btnBlend);
		btnOnthego = (ToggleButton) findViewById(R.id.btnOnthego);
		btnChef = (ToggleButton) findViewById(R.id.btnChef);
		txtMeal = (TextView) findViewById(R.id.txtMeal);
		txtAlternativeType = (TextView) findViewById(R.id.txtAlternativeType);
		txtCurrentMeal = (TextView) findViewById(R.id.txtCurrentMeal);
		txtCurrentMealSlide = (TextView) findViewById(R.id.txtCurrentMealSlide);
		txtAlternative = (TextView) findViewById(R.id.txtAlternative);
		txtAlternativeSlide = (TextView) findViewById(R.id.txtAlternativeSlide);

		slideMealPanel = findViewById(R.id.slideMealPanel);
		slideAlternativePanel = findViewById(R.id.slideAlternativePanel);
		optionSelectView = findViewById(R.id.optionSelectView);
		mealPanel = findViewById(R.id.mealPanel);
		alternativePanel = findViewById(R.id.alternativePanel);

		btnMacros = (ToggleButton) findViewById(R.id.btnMacros);
		btnCalories = (ToggleButton) findViewById(R.id.btnCalories);

		mealSlideLeft = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_left);
		mealSlideRight = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_right);
		alternativeSlideLeft = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.slide_left);
		alternativeSlideRight = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.slide_right);

		// These run before initAction attaches the listeners, so the setChecked calls fire no
		// listener.
		btnMacros.setTextColor(getResources().getColor(R.color.white));
		btnMacros.setChecked(true);
		btnCalories.setTextColor(getResources().getColor(R.color.black));
		btnCalories.setChecked(false);

		// A meal chosen elsewhere in the app is used unless the screen was opened straight from
		// the menu; otherwise the meal is picked from today's schedule by the current time.
		if (MyFuelUpApplication.selectedMeal != null
				&& !isGoFindAlternativeStraightFromMenu) {
			currentMeal = MyFuelUpApplication.selectedMeal;
			handleDisplayMeal(getDefaultMeal());
		} else {
			Calendar calendar = Calendar.getInstance();
			currentDay = calendar.get(Calendar.DAY_OF_WEEK);

			loadLastPassedMeal();

		}

		initAction();
	}

	/**
	 * Needs MyFuelUpApplication.dietPlan to be set, because displayMeal reads its meal list at
	 * once.
	 */
	private void loadLastPassedMeal() {
		DietPlan dietPlan = MyFuelUpApplication.dietPlan;
		displayMeal(dietPlan);
	}

	private Meal getDefaultMeal() {
		return currentMeal;
	}

	/**
	 * Wires every click, toggle and animation listener. It runs after the first meal is shown, so
	 * the toggle states set earlier in setupView trigger nothing.
	 */
	private void initAction() {
		imgLog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logging is offered only once an alternative has been written to txtAlternative.
				if (!TextUtils.isEmpty(txtAlternative.getText())) {
					ContextThemeWrapper themedContext;
					// The Holo dialog theme exists from API 11; older devices fall back to the
					// plain light theme.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						themedContext = new ContextThemeWrapper(
								FindAlternativeActivity.this,
								android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
					} else {
						themedContext = new ContextThemeWrapper(
								FindAlternativeActivity.this,
								android.R.style.Theme_Light_NoTitleBar);
					}

					AlertDialog.Builder alertbox = new AlertDialog.Builder(
							themedContext);

					TextView txtMessage = new TextView(
							FindAlternativeActivity.this);
					txtMessage.setText("Log this alternative?");
					txtMessage.setGravity(Gravity.CENTER_HORIZONTAL);
					txtMessage.setTextSize(18);
					txtMessage.setPadding(20, 20, 20, 20);
					txtMessage.setTextColor(Color.BLACK);
					alertbox.setView(txtMessage);

					alertbox.setNeutralButton("Yes",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Opens CaptureActivity with the alternative's component list
									// as the "note" extra, then closes the dialog.
									Intent captureIntent = new Intent(
											FindAlternativeActivity.this,
											CaptureActivity.class);
									captureIntent.putExtra("note",
											txtAlternative.getText().toString());
									startActivity(captureIntent);
									dialog.dismiss();
								}
							});

					alertbox.setPositiveButton("Cancel",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});

					alertbox.show();
				}
			}
		});

		slideMealPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the collapsed tab slides the meal panel in. The panel becomes visible in
				// mealSlideLeft's start listener.
				mealPanel.startAnimation(mealSlideLeft);
				slideMealPanel.setVisibility(View.GONE);
			}
		});

		slideAlternativePanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alternativePanel.startAnimation(alternativeSlideLeft);
				slideAlternativePanel.setVisibility(View.GONE);
			}
		});

		mealPanel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the open panel slides it out; mealSlideRight's end listener then hides
				// the panel and shows the tab again.
				mealPanel.startAnimation(mealSlideRight);
			}
		});

		alternativePanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alternativePanel.startAnimation(alternativeSlideRight);
			}
		});

		mealSlideLeft.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// Made visible when the animation starts, not when it ends, so the panel can be
				// seen while it slides in.
				mealPanel.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

		mealSlideRight.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mealPanel.setVisibility(View.GONE);
				slideMealPanel.setVisibility(View.VISIBLE);
			}
		});

		alternativeSlideLeft.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				alternativePanel.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

		alternativeSlideRight
				.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						alternativePanel.setVisibility(View.GONE);
						slideAlternativePanel.setVisibility(View.VISIBLE);
					}
				});

		btnShuffle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing happens until a current meal exists. With the location toggle on, the
				// restaurant search runs. Otherwise the app's alternative-meal service is asked,
				// using the meal's carb level and type plus the blend and on-the-go flags; the
				// params object is sent empty.
				if (getDefaultMeal() != null) {
					RequestParams params = new RequestParams();

					if (btnLocation.isChecked()) {
						handleSearchViaRestaurant();
					} else {
						FindAlternativeHandler responseHandler = new FindAlternativeHandler();
						RestClientService.findAlternativeMeal(
								FindAlternativeActivity.this,
								FunctionUtils.loadPrefValue(
										FindAlternativeActivity.this,
										"userId"),
								getDefaultMeal().getCarbLevel(),
								getDefaultMeal().getMealType(),
								btnBlend.isChecked(), btnOnthego.isChecked(),
								params, responseHandler);
					}
				}
			}
		});

		btnLocation
				.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							final boolean isChecked) {
						SharedPreferences prefs = getApplicationContext()
								.getSharedPreferences("MyFuelUp",
										Context.MODE_PRIVATE);

						String userId = FunctionUtils.loadPrefValue(FindAlternativeActivity.this,
								"userId");
						// The first-use flag is stored per user id in the "MyFuelUp" preferences
						// and defaults to true, so each user id gets the notice at most once.
						boolean isFirstTimeUsing = prefs.getBoolean("is_first_time_using_restaurant_search_" + userId, true);
						// Three cases. A trial user without premium who turns the toggle on for
						// the first time sees a notice. A user with neither premium nor trial is
						// sent to PremiumDialog. Everyone else, and every turn-off, takes the
						// normal path in the last branch.
						if (isChecked
								&& isFirstTimeUsing
								&& !ValidationUtils
										.isPremiumVersion(FindAlternativeActivity.this)
								&& ValidationUtils
										.isTrial(FindAlternativeActivity.this)) {
							// The flag is cleared before the notice is shown, so the notice does
							// not come back whichever choice the user makes.
							SharedPreferences.Editor editor = prefs.edit();
							editor.putBoolean("is_first_time_using_restaurant_search_" + userId, false);
							editor.commit();

							AlertHelper
									.showMessageAlertWithIcon(
											FindAlternativeActivity.this,
											"MyFuelUp",
											getResources()
													.getString(
															R.string.first_time_using_premium_feature),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();

													// Same steps as the normal path below: pick a
													// restaurant in GPSActivity and turn off the other
													// option toggles.
													if (isChecked) {
														optionSelectView
																.setVisibility(View.VISIBLE);
														Intent intent = new Intent(
																FindAlternativeActivity.this,
																GPSActivity.class);
														startActivityForResult(
																intent,
																FIND_RESTAURANT_REQUEST_CODE);
													} else {
														optionSelectView
																.setVisibility(View.GONE);
													}
													handleToggles(isChecked,
															false, false, false);

												}
											},
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													// Turning the toggle off fires this listener again
													// with isChecked false, which takes the last branch
													// and hides optionSelectView.
													btnLocation.setChecked(false);
													Intent intent = new Intent(
															FindAlternativeActivity.this,
															PremiumDialog.class);
													startActivity(intent);
												}
											});
						} else if (isChecked
								&& !ValidationUtils
										.isPremiumVersion(FindAlternativeActivity.this)
								&& !ValidationUtils
										.isTrial(FindAlternativeActivity.this)) {

							Intent intent = new Intent(
									FindAlternativeActivity.this,
									PremiumDialog.class);
							startActivity(intent);
							// Unchecking after the launch re-enters this listener in the last
							// branch, which hides optionSelectView.
							btnLocation.setChecked(false);
						} else {
							if (isChecked) {
								optionSelectView.setVisibility(View.VISIBLE);
								Intent intent = new Intent(
										FindAlternativeActivity.this,
										GPSActivity.class);
								// The restaurant name comes back in onActivityResult, which then
								// runs the search.
								startActivityForResult(intent,
										FIND_RESTAURANT_REQUEST_CODE);
							} else {
								optionSelectView.setVisibility(View.GONE);
							}
							// When isChecked is false this call changes no toggle, because
							// handleToggles acts only on a true argument.
							handleToggles(isChecked, false, false, false);

						}

					}
				});

		btnBlend.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Unchecking passes all false, which leaves the other toggles as they are.
				handleToggles(false, isChecked, false, false);

			}
		});

		btnOnthego.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				handleToggles(false, false, isChecked, false);

			}
		});

		// This option is not available
		btnChef.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Forces the chef toggle back off whenever it changes. The repeated callback that
				// setChecked(false) triggers sets it to false again, which is no change.
				btnChef.setChecked(false);
			}
		});

		// The macros and calories toggles act as a pair. Each listener sets the mode, swaps the
		// text colours and sets the other toggle to the opposite state. The other toggle's
		// listener then tries to set this one to the state it already has; a CompoundButton only
		// notifies on a real change, so the chain stops after one hop.
		btnMacros.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					searchGoalType = "byNutritiens";
					btnMacros
							.setTextColor(getResources()
									.getColorStateList(R.color.white));
					btnCalories
							.setTextColor(getResources()
									.getColorStateList(R.color.black));
				} else {
					searchGoalType = "byCalories";
					btnMacros
							.setTextColor(getResources()
									.getColorStateList(R.color.black));
					btnCalories
							.setTextColor(getResources()
									.getColorStateList(R.color.white));
				}

				isMacrosSelected = isChecked;
				btnCalories.setChecked(isChecked ? false : true);
			}
		});

		btnCalories.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					searchGoalType = "byCalories";
					btnCalories.setTextColor(getResources().getColorStateList(
							R.color.white));
					btnMacros.setTextColor(getResources().getColorStateList(
							R.color.black));
				} else {
					searchGoalType = "byNutritiens";
					btnCalories.setTextColor(getResources().getColorStateList(
							R.color.black));
					btnMacros.setTextColor(getResources().getColorStateList(
							R.color.white));
				}

				isMacrosSelected = !isChecked;
				btnMacros.setChecked(isChecked ? false : true);
			}
		});
	}

	private void handleSearchViaRestaurant() {
		// Needs a current meal and a chosen restaurant. Macros mode sends the shown meal's
		// protein, carbs, fat and fiber with an empty calories value; calories mode sends only the
		// computed calories and clears the gram fields.
		if (getDefaultMeal() != null) {

			SearchHandler responseHandler = new SearchHandler();
			RequestParams params = new RequestParams();

			String searchProteinValue = "";
			String searchCaloriesValue = "";

			if (TextUtils.isEmpty(searchBrand)) {
				AlertHelper.showMessageAlert(FindAlternativeActivity.this,
						"Error", "Please select a restaurant first.");
			} else {
				if (isMacrosSelected) {
					searchProteinValue = searchProteins;
					searchCarbs = getDefaultMeal().getCarbsG();
					searchFat = getDefaultMeal().getFatG();
					searchFiber = getDefaultMeal().getFiberG();
				} else {
					searchCaloriesValue = calculateCaloriesValue();
					searchCarbs = "";
					searchFat = "";
					searchFiber = "";
				}

				RestClientService.searchMeal(FindAlternativeActivity.this,
						searchBrand, searchGoalType, searchProteinValue,
						searchCaloriesValue, searchCarbs, searchFat,
						searchFiber, params, responseHandler);
			}
		}
	}

	/**
	 * Counts 4 kcal per gram of protein and of carbs, and 9 per gram of fat. For 30 g protein, 40
	 * g carbs and 10 g fat: (30 + 40) * 4 + 10 * 9 = 370, returned as "370.0" because the float is
	 * concatenated without formatting. If any value fails to parse, the result is an empty string.
	 */
	private String calculateCaloriesValue() {
		String result = "";
		try {
			float protein = Float.parseFloat(getDefaultMeal().getProteinG());

			float carbs = Float.parseFloat(getDefaultMeal().getCarbsG());

			float fat = Float.parseFloat(getDefaultMeal().getFatG());

			result = "" + ((protein + carbs) * 4 + fat * 9 );
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Keeps the location, blend, on-the-go and chef toggles mutually exclusive. The first true
	 * argument wins and the other three toggles are unchecked. With all arguments false nothing
	 * changes, which stops the listeners fired by these setChecked calls from looping.
	 */
	private void handleToggles(boolean locationChecked, boolean blendChecked,
			boolean onthegoChecked, boolean chefChecked) {
		if (locationChecked) {
			btnBlend.setChecked(false);
			btnOnthego.setChecked(false);
			btnChef.setChecked(false);
		} else {
			if (blendChecked) {
				btnLocation.setChecked(false);
				btnOnthego.setChecked(false);
				btnChef.setChecked(false);
			} else {
				if (onthegoChecked) {
					btnLocation.setChecked(false);
					btnBlend.setChecked(false);
					btnChef.setChecked(false);
				} else {
					if (chefChecked) {
						btnLocation.setChecked(false);
						btnBlend.setChecked(false);
						btnOnthego.setChecked(false);
					}
				}
			}
		}
	}

	/**
	 * Shows only the first meal of the list. The nutrient summary goes to txtAlternativeSlide and
	 * the component list to txtAlternative, both built as HTML with <br/> breaks. With an empty or
	 * null list the summary is cleared and txtAlternative keeps its previous text.
	 */
	private void handleDisplayAlternative(MealList mealList) {

		StringBuilder alternativeContent = new StringBuilder();

		List<Meal> listMeals = mealList.getMealList();
		Meal meal = null;

		if (listMeals != null && !listMeals.isEmpty()) {
			meal = listMeals.get(0);

			alternativeContent.append("Protein (g): " + meal.getProteinG());
			alternativeContent.append("<br/>");

			alternativeContent.append("Carbs (g): " + meal.getCarbsG());
			alternativeContent.append("<br/>");

			alternativeContent.append("Fat (g): " + meal.getFatG());
			alternativeContent.append("<br/>");

			alternativeContent.append("Fiber (g): "
					+ getDisplayFiber(meal.getFiberG()));
			alternativeContent.append("<br/>");

			alternativeContent.append("Sodium (mg): "
					+ getDisplaySodium(meal.getSodium()));
			alternativeContent.append("<br/>");

			alternativeContent.append("Potassium (mg): "
					+ getDisplayPotasium(meal.getPotassium()));
			alternativeContent.append("<br/>");

			alternativeContent.append("Calories: " + getCalories(meal));
			alternativeContent.append("<br/>");

			alternativeContent.append("Total cost: $" + meal.getCost());
			alternativeContent.append("<br/>");

			StringBuilder componentContent = new StringBuilder();
			// Components missing a name or a unit are skipped. Each name is HTML-decoded first and
			// appended as plain characters; the whole list is then parsed as HTML again for the
			// line breaks.
			for (Component component : meal.getComponents()) {
				if (StringUtils.isNotEmpty(component.getName())
						&& StringUtils.isNotEmpty(component.getUnit())) {

					componentContent.append(Html
							.fromHtml(component.getName()));

					componentContent.append(" - (");

					componentContent.append(component
							.getServingDisplay());

					componentContent.append(" ");
					componentContent
							.append(component.getUnit());
					componentContent.append(")<br/>");
				}
			}

			// RECIPE
			Recipe recipe = meal.getRecipe();
			// A recipe is listed only when it has a non-empty id. It gets an "(R)" marker and its
			// serving count, made plural above 1: "2 Servings", but "1 Serving" or "0.5 Serving".
			// getRecipeServings must parse as a float.
			if (recipe != null && recipe.getId() != null
					&& !recipe.getId().equals("")) {
				String name = Html.fromHtml(recipe.getRecipeName())
						.toString();
				String unit = meal.getRecipeServings() + " Serving";
				if (Float.valueOf(meal.getRecipeServings()) > 1) {
					unit = unit + "s";
				}

				componentContent.append(Html.fromHtml(name) + "(R)");
				componentContent.append(" - (");
				componentContent.append(unit);
				componentContent.append(")<br/>");
			}

			// The log button is shown once there is something to log; nothing here hides it again.
			if (!TextUtils.isEmpty(componentContent.toString())) {
				imgLog.setVisibility(View.VISIBLE);
			}

			txtAlternative.setText(Html.fromHtml(componentContent.toString()));
		} else {
			alternativeContent.append("");
		}

		txtAlternativeSlide
				.setText(Html.fromHtml(alternativeContent.toString()));
	}

	private String getDisplayFiber(String fiberG) {
		return fiberG;
	}

	/**
	 * Wraps sodium in a font tag chosen by how it compares with the meal's share of a 2500 mg
	 * daily amount. With 4 meals a day the share is 625. A meal with 800 mg gives a ratio of 1.28,
	 * which is yellow. A ratio above 1.5 is red.
	 */
	private String getDisplaySodium(String sodium) {

		StringBuilder builder = new StringBuilder();
		float sodiumF = Float.parseFloat(sodium);
		// sodium must parse as a float or this line throws. The three branches below cover every
		// ratio, so exactly one opening font tag is written.
		float x = 2500
				/ LoginWithEmailActivity.getUserProfile(
						FindAlternativeActivity.this).getMealsDay();

		float result = sodiumF / x;
		// Ratio of the meal's sodium to the per-meal share of the daily amount

		// no color
		if (result <= 1) {
			builder.append("<font>");
		}
		// yellow
		if (result > 1 && result <= 1.5) {
			builder.append("<font color='yellow'>");
		}
		// red
		if (result > 1.5f) {
			builder.append("<font color='red'>");
		}

		builder.append(sodium);
		builder.append("</font>");

		return builder.toString();
	}

	/**
	 * Colours potassium the opposite way to sodium, since more is better here. The share is 5000
	 * mg divided by meals per day. A ratio of 1 or more is plain, 0.5 up to 1 is yellow, and below
	 * 0.5 is red. With 4 meals the share is 1250, so 900 mg gives 0.72 (yellow) and 500 mg gives
	 * 0.4 (red).
	 */
	private String getDisplayPotasium(String potassium) {
		StringBuilder builder = new StringBuilder();
		float potassiumF = Float.parseFloat(potassium);
		float x = 5000
				/ LoginWithEmailActivity.getUserProfile(
						FindAlternativeActivity.this).getMealsDay();

		float result = potassiumF / x;
		// Ratio of the meal's potassium to the per-meal share of the daily amount

		// no color
		if (result >= 1f) {
			builder.append("<font>");
		}
		// yellow
		if (result < 1f && result >= 0.5f) {
			builder.append("<font color='yellow'>");
		}
		// red
		if (result < 0.5f) {
			builder.append("<font color='red'>");
		}

		builder.append(potassium);
		builder.append("</font>");

		return builder.toString();
	}

	/**
	 * Same 4/4/9 rule as calculateCaloriesValue, but passed through format, so 30 g protein, 40 g
	 * carbs and 10 g fat show as "370". Each gram value must parse as a float.
	 */
	private String getCalories(Meal meal) {
		float proteinG = Float.parseFloat(meal.getProteinG());
		float carbG = Float.parseFloat(meal.getCarbsG());
		float fatG = Float.parseFloat(meal.getFatG());

		return format((proteinG + carbG) * 4 + fatG * 9);
	}

	/**
	 * Shows a restaurant search result. The product list's precomputed totals go to
	 * txtAlternativeSlide, and each product's name, portion and serving unit go to txtAlternative.
	 * An empty or null product list shows the no-result warning and leaves both views unchanged.
	 */
	private void handleDisplayAlternativeFromResult(ProductList productList) {

		StringBuilder alternativeContent = new StringBuilder();

		List<Product> listProducts = productList.getProductsList();

		if (listProducts != null && !listProducts.isEmpty()) {

			alternativeContent.append("Protein (g): "
					+ format(productList.getFullProtein()));
			alternativeContent.append("<br/>");

			alternativeContent.append("Carbs (g): "
					+ format(productList.getFullTotalCarbohydrate()));
			alternativeContent.append("<br/>");

			alternativeContent.append("Fat (g): "
					+ format(productList.getFullTotalFat()));
			alternativeContent.append("<br/>");

			alternativeContent.append("Fiber (g): "
					+ format(productList.getFullDietaryFiber()));
			alternativeContent.append("<br/>");

			alternativeContent.append("Calories: "
					+ format(productList.getFullCalories()));

			StringBuilder componentContent = new StringBuilder();
			for (Product product : productList.getProductsList()) {
				componentContent.append(product.getItemName());

				componentContent.append(" - (");

				componentContent.append(getPortionDisplay(product.getPortion()));

				componentContent.append(" ");
				componentContent.append(product.getServingSizeUnit());
				componentContent.append(")<br/>");
			}

			if (!TextUtils.isEmpty(componentContent.toString())) {
				imgLog.setVisibility(View.VISIBLE);
			}

			txtAlternative.setText(Html.fromHtml(componentContent.toString()));

			txtAlternativeSlide.setText(Html.fromHtml(alternativeContent
					.toString()));

		} else {
			alternativeContent.append("");
			AlertHelper
					.showWarningMessageAlert(FindAlternativeActivity.this,
							getResources()
									.getString(R.string.find_alternative_no_result));
		}

	}

	/**
	 * The common fractions are spelled out and 1 shows as "Full"; anything else goes through
	 * format, so 1.5 shows "1.5" and 2 shows "2". The exact comparisons work because 0.25, 0.5 and
	 * 0.75 are exact in binary floating point.
	 */
	private String getPortionDisplay(float portion) {
		return portion == 0.25 ? "1/4" : portion == 0.5 ? "1/2"
				: portion == 0.75 ? "3/4" : portion == 1 ? "Full" : format(portion);
	}

	/**
	 * Fills the current-meal views: nutrients go into txtCurrentMealSlide, components and recipe
	 * into txtCurrentMeal, and the meal type into txtMeal. It also stores the protein value that
	 * the macros restaurant search sends. A null meal leaves everything unchanged.
	 */
	private void handleDisplayMeal(Meal meal) {
		if (meal != null) {
			String protein = "Protein (g): " + meal.getProteinG();
			String carb = "Carbs (g): " + meal.getCarbsG();
			String fat = "Fat (g): " + meal.getFatG();

			String fiber = "Fiber (g): " + getDisplayFiber(meal.getFiberG());

			String sodium = "Sodium (mg): " + getDisplaySodium(meal.getSodium());
			String potassium = "Potassium (mg): " + getDisplayPotasium(meal.getPotassium());

			String calories = "Calories: " + getCalories(meal);

			String cost = "Total cost: $" + meal.getCost();

			String mealContent = protein + "<br/>" + carb + "<br/>" + fat
					+ "<br/>" + fiber + "<br/>" + sodium + "<br/>" + potassium
					+ "<br/>" + calories + "<br/>" + cost + "<br/>";
			txtCurrentMealSlide.setText(Html.fromHtml(mealContent));

			searchProteins = meal.getProteinG();
			searchCalories = meal.getCarbsG();

			StringBuilder componentContent = new StringBuilder();
			for (Component component : meal.getComponents()) {
				if (StringUtils.isNotEmpty(component.getName())
						&& StringUtils.isNotEmpty(component.getUnit())) {

					componentContent.append(Html
							.fromHtml(component.getName()));

					componentContent.append(" - (");

					componentContent.append(component.getServingDisplay());

					componentContent.append(" ");
					componentContent
							.append(component.getUnit());
					componentContent.append(")<br/>");
				}
			}

			// RECIPE
			Recipe recipe = meal.getRecipe();
			if (recipe != null && recipe.getId() != null
					&& !recipe.getId().equals("")) {
				String name = Html.fromHtml(recipe.getRecipeName())
						.toString();
				String unit = meal.getRecipeServings() + " Serving";
				if (Float.valueOf(meal.getRecipeServings()) > 1) {
					unit = unit + "s";
				}

				componentContent.append(Html.fromHtml(name) + "(R)");
				componentContent.append(" - (");
				componentContent.append(unit);
				componentContent.append(")<br/>");
			}

			txtCurrentMeal.setText(Html.fromHtml(componentContent.toString()));

			txtMeal.setText(meal.getMealType());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null data means GPSActivity returned nothing, for example when the user backed out;
		// nothing is searched then.
		if (FIND_RESTAURANT_REQUEST_CODE == requestCode && data != null) {

			// searchBrand is replaced even when the extra is missing or empty; the search then
			// only shows the "select a restaurant first" alert.
			searchBrand = data.getStringExtra(AppConstants.RESTAURANT_NAME);
			if (StringUtils.isNotEmpty(searchBrand)) {
				txtAlternativeType.setText(searchBrand);

			}

			handleSearchViaRestaurant();
		}
	}

	/**
	 * Picks which meal to show from the diet plan. Each plan meal gets its position as id and is
	 * grouped by carb level into myFuel, and today's day event chooses which carb-level list
	 * applies. That list is sorted and walked against the current time to find the latest meal
	 * whose time has passed.
	 */
	private void displayMeal(DietPlan dietPlan) {
		List<Meal> meals = dietPlan.getMealList();

		if (meals != null) {
			MealList lowCarbMealList = new MealList();
			MealList medCarbMealList = new MealList();
			MealList highCarbMealList = new MealList();
			int id = 0;
			for (Meal meal : meals) {
				meal.setId(id);
				// A meal whose carb level matches none of the three keys is left out of every
				// list. getCarbLevel must not return null.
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

			// set meal to myfuel object.
			myFuel.getMealLists().put("low_carb", lowCarbMealList);
			myFuel.getMealLists().put("med_carb", medCarbMealList);
			myFuel.getMealLists().put("high_carb", highCarbMealList);

			MealList currentMealList = getMealListForSelectedDay(getDayByCurrentDayOfWeek());
			DayEvent currentDayEvent = getDayEventForSelectedDay(getDayByCurrentDayOfWeek());

			// sort meal list by ordering time
			final List<Meal> mealList = currentMealList.getMealList();
			// Sorts, in place, the list stored in myFuel; MyFuelActivity.MealComparator decides
			// the order.
			Collections.sort(mealList,
					new MyFuelActivity.MealComparator());

			// Present meal picker depended on current time
			UserSetting userSetting = UserSettingService.getUserSetting(this,
					FunctionUtils.loadPrefValue(this, "userId"));
			final String currentDietId = userSetting.getDietId();

			Calendar calendar = Calendar.getInstance();
			// Builds the time as an HHMM number string, padding only the minutes: 9:05 becomes
			// "905" and 14:30 becomes "1430", which can be compared with the parsed alarm times
			// below.
			String now = "" + calendar.get(Calendar.HOUR_OF_DAY)
					+ ((calendar.get(Calendar.MINUTE) < 10) ? "0"
							+ calendar.get(Calendar.MINUTE) : calendar
							.get(Calendar.MINUTE));

			// FOR DISPLAY
			int firstEmptyTime = -1;
			// Fallbacks for when no meal lies ahead of now: the index of the first meal with no
			// time, and the last meal seen that has a time.
			Meal previousValidMeal = null;

			for (int i = 0; i < mealList.size(); i++) {
				String time;
				Meal meal = mealList.get(i);
				// The user's own alarm times are used only when their active diet is this plan.
				// Otherwise each meal type's default time is used. A meal past the end of the
				// alarm list has no time, as on My Fuel.
				if (currentDietId != null
						&& currentDietId.equals(dietPlan.getId())) {
					time = i < currentDayEvent.getListAlarm().size() ? currentDayEvent.getListAlarm().get(i).getTime() : "";
				} else {
					time = DefaultAlarmTime.fromName(meal.getMealType())
							.getTime();
				}

				// FOR DISPLAY LOGIC
				if (StringUtils.isEmpty(time)) {
					if (firstEmptyTime == -1) {
						firstEmptyTime = i;
					}
					continue;
				} else {
					previousValidMeal = mealList.get(i);
				}

				// stop at the meal pass the current time
				String[] timeArr = time.split(" ");
				// Times are expected as "h:mm AM" or "h:mm PM". "1:15 PM" parses to 115 and
				// becomes 1315. "12:30 PM" stays 1230 because it is not below 1200. AM times keep
				// their value, so "8:30 AM" is 830.
				int time24h = Integer.valueOf(timeArr[0].replace(":", ""));
				if (timeArr[1].equals("PM") && time24h < 1200) {
					time24h += 1200;
				}

				// The first meal still ahead of now ends the walk. If it is the first meal of the
				// day, that meal is shown; otherwise the nearest earlier meal with a time is
				// shown. When that lookup finds nothing, currentMeal stays null and the fallback
				// below still runs.
				if (Integer.valueOf(now) - time24h < 0) {
					if (i == 0) {
						// The first one, pick then first
						currentMeal = mealList.get(0);
					} else {
						// pick the last previous one
						currentMeal = getLastPreviousMealWithTime(mealList,
								dietPlan, currentDayEvent, currentDietId, i);
					}
					handleDisplayMeal(getDefaultMeal());
					break;
				}

			}

			// DISPLAY THE PICKED MEAL
			if (currentMeal == null) {
				// Reached when every meal time has passed, when no meal has a time, or when the
				// lookup above found nothing. The last meal seen with a time is preferred, then
				// the first meal with no time, then the last meal. An empty list leaves
				// currentMeal null, and nothing is displayed.
				if (previousValidMeal != null) {
					// pick the previous valid one
					currentMeal = previousValidMeal;
				} else if (firstEmptyTime != -1) {
					// pick the first empty
					currentMeal = mealList.get(firstEmptyTime);
				} else if (!mealList.isEmpty()) {
					// pick the last
					currentMeal = mealList.get(mealList.size() - 1);
				}
				handleDisplayMeal(getDefaultMeal());
			}

		}
	}

	/**
	 * Walks back from the meal before currentPosition and returns the first one with a non-empty
	 * time, or null if there is none. In the user-alarm case the index stays in range: the meal at
	 * currentPosition had a time, and displayMeal gives a time only to positions inside the alarm
	 * list.
	 */
	private Meal getLastPreviousMealWithTime(List<Meal> mealList,
			DietPlan dietPlan, DayEvent currentDayEvent,
			final String currentDietId, int currentPosition) {
		Meal result = null;
		for (int i = currentPosition - 1; i >= 0 && result == null; i--) {
			String time;
			if (currentDietId != null
					&& currentDietId.equals(dietPlan.getId())) {
				// if activated, pick the user setting
				time = currentDayEvent.getListAlarm().get(i).getTime();
			} else {
				// if not activated, pick the default
				time = DefaultAlarmTime.fromName(mealList.get(i).getMealType())
						.getTime();
			}

			if (StringUtils.isNotEmpty(time)) {
				// pick the last previous one
				result = mealList.get(i);
			}
		}
		return result;
	}

	/**
	 * Returns the carb-level list named by the day event's type, so displayMeal must fill myFuel
	 * first. day is the Monday-based index from getDayByCurrentDayOfWeek.
	 */
	private MealList getMealListForSelectedDay(final int day) {
		UserSetting userSetting = UserSettingService.getUserSetting(this,
				FunctionUtils.loadPrefValue(this, "userId"));
		DayEvent dayEvent = userSetting.getDayEvents().get(day);
		MealList mealList = myFuel.getMealLists().get(dayEvent.getType());
		return mealList;
	}

	/**
	 * Reads the same day event as getMealListForSelectedDay; displayMeal indexes its alarm list by
	 * position in the sorted meal list.
	 */
	private DayEvent getDayEventForSelectedDay(final int day) {
		UserSetting userSetting = UserSettingService.getUserSetting(this,
				FunctionUtils.loadPrefValue(this, "userId"));
		DayEvent dayEvent = userSetting.getDayEvents().get(day);
		return dayEvent;
	}

	/**
	 * Turns Calendar's Sunday-first numbering into a Monday-first index: Monday (2) gives 0,
	 * Saturday (7) gives 5 and Sunday (1) gives 6.
	 */
	private int getDayByCurrentDayOfWeek() {
		// monday = 0
		return currentDay == Calendar.SUNDAY ? currentDay + 5 : currentDay - 2;
	}

	/**
	 * Handles the app's alternative-meal request. It shows the progress dialog while the request
	 * runs, parses the reply into a MealList with Gson and shows its first meal. On failure or an
	 * empty list it shows the no-result warning.
	 */
	private class FindAlternativeHandler extends JsonHttpResponseHandler {
		@Override
		public void onFinish() {
			super.onFinish();
			// Dismissed only if it is still showing; onFinish follows both success and failure.
			if(progDlg != null && progDlg.isShowing()) {
				progDlg.dismiss();
			}
		}

		@Override
		public void onStart() {
			super.onStart();
			progDlg.setText("Finding Alternatives...");
			progDlg.show();
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			AlertHelper
					.showWarningMessageAlert(FindAlternativeActivity.this, getResources()
							.getString(R.string.find_alternative_no_result));
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);

			Gson gson = new Gson();
			MealList mealList = gson.fromJson(response.toString(),
					MealList.class);

			if (mealList == null || mealList.getMealList() == null
					|| mealList.getMealList().isEmpty()) {
				AlertHelper
						.showWarningMessageAlert(FindAlternativeActivity.this,
								getResources()
										.getString(
												R.string.find_alternative_no_result));
			} else {
				handleDisplayAlternative(mealList);
			}
		}
	}

	/**
	 * Handles the restaurant search. The reply is parsed into a SearchResult. A null result or the
	 * server's known empty-result message leads to handleEmptyData, any other failure message is
	 * shown as is, and product data is displayed.
	 */
	private class SearchHandler extends JsonHttpResponseHandler {
		SearchResult searchResult;

		@Override
		public void onFinish() {
			super.onFinish();
			if(progDlg != null && progDlg.isShowing()) {
				progDlg.dismiss();
			}
		}

		@Override
		public void onStart() {
			super.onStart();
			progDlg.setText("Finding Alternatives...");
			progDlg.show();
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			AlertHelper
					.showWarningMessageAlert(FindAlternativeActivity.this, getResources()
							.getString(R.string.find_alternative_no_result));
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);

			Gson gson = new Gson();
			searchResult = gson.fromJson(response.toString(), SearchResult.class);

			if (searchResult == null) {
				AlertHelper
						.showWarningMessageAlert(FindAlternativeActivity.this,
								getResources()
										.getString(
												R.string.find_alternative_no_result));
				handleEmptyData();
			} else {
				// A failure that carries no message falls through to the data check below. The
				// empty-result message is compared case-insensitively after trimming.
				if (!searchResult.isSuccess() && searchResult.getMessage() != null) {
					if (getResources()
							.getString(R.string.find_alternative_empty_error)
							.equalsIgnoreCase(searchResult.getMessage().trim())) {
						handleEmptyData();
					} else {
						AlertHelper.showWarningMessageAlert(
								FindAlternativeActivity.this,
								searchResult.getMessage());
					}
				} else {
					if (searchResult.getData() == null
							|| (searchResult.getData() != null && searchResult.getData()
									.getProductsList().isEmpty())) {

						handleEmptyData();
					} else {
						handleDisplayAlternativeFromResult(searchResult.getData());
					}
				}
			}
		}

		/**
		 * Offers a next step when a search found nothing. In macros mode, accepting switches to
		 * calories mode and searches the same restaurant again. In calories mode it reopens
		 * GPSActivity to choose another restaurant. Declining does nothing.
		 */
		private void handleEmptyData() {
			String message = getResources().getString(
					R.string.question_search_by_macro_no_result);

			if (isMacrosSelected) {
				message = getResources().getString(
						R.string.question_search_by_macro_no_result);
			} else {
				message = getResources().getString(
						R.string.question_search_by_calories_no_result);

			}

			DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (isMacrosSelected) {
						// Checking btnCalories first runs its listener, which sets
						// isMacrosSelected to false and the goal type to calories, so the search
						// below runs in calories mode. With the two lines swapped, the macros
						// search would simply repeat.
						btnCalories.setChecked(true);
						handleSearchViaRestaurant();
					} else {
						Intent intent = new Intent(FindAlternativeActivity.this,
								GPSActivity.class);
						startActivityForResult(
								intent,
								FIND_RESTAURANT_REQUEST_CODE);
					}
				}
			};

			DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			};

			AlertHelper.createAndShowConfirmationDialog(
					FindAlternativeActivity.this,
					getResources().getString(R.string.app_name), message,
					"Yes", "No", positiveListener, negativeListener, false);
		}
	}

	/**
	 * Prints whole numbers with no decimals and anything else with at most one decimal through
	 * "###.#": 370.0 gives "370", 7.5 gives "7.5" and 3.14 gives "3.1".
	 */
	private static String format(double n) {
		String text;
		if (n == (long) n) {
			text = String.format("%d", (long) n);
		} else {
			DecimalFormat dFormat = new DecimalFormat("###.#");
			text = dFormat.format(n);
		}

		return text;
	}
}
