package com.norrato.android.myfuelup.activities;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norrato.android.myfuelup.MyFuelUpApplication;
import com.norrato.android.myfuelup.R;
import com.norrato.android.myfuelup.model.CardioData;
import com.norrato.android.myfuelup.model.Component;
import com.norrato.android.myfuelup.model.Meal;
import com.norrato.android.myfuelup.model.MealList;
import com.norrato.android.myfuelup.services.RestClientService;
import com.norrato.android.myfuelup.util.AlertHelper;
import com.norrato.android.myfuelup.util.CardioUtil;
import com.norrato.android.myfuelup.util.FunctionUtils;
import com.norrato.android.myfuelup.util.StringUtils;
import com.norrato.android.myfuelup.widget.OnWheelChangedListener;
import com.norrato.android.myfuelup.widget.WheelView;
import com.norrato.android.myfuelup.widget.adapters.ArrayWheelAdapter;

import java.text.Collator;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FuelMyCardioActivity extends BaseActivityWithMenu {
	private LinearLayout layoutActivityHolder;
	private RelativeLayout layoutWheel;
	private TextView txtAddNewActivity;
	private Button btnDone;
	private TextView txtCurrentMealSlide;
	private WheelView wheelActivity, wheelCategory;
	private View slideMealPanel;
	private ImageView btnShuffle;
	private View mealPanel ;
	private TextView txtFuelRequired;
	private ToggleButton btnBlend;
	private TextView txtMeal;
	/**
	 * Animation slide left and slide right of the panel
	 * */
	private Animation mealSlideLeft, mealSlideRight;
	private ScrollView scrollView;
	private ImageView imgTop, imgBottom;
	private List<CardioData> allCardioDatas;
	private String[] categories;
	private int fuelRequierd;
	private CardioActivity currentTouchedCardioActivity;
	private List<CardioActivity> cardioActivities = new ArrayList<CardioActivity>();

	@Override
	protected void setupView() {
		setContentView(R.layout.my_cardio);
		layoutActivityHolder = (LinearLayout)findViewById(R.id.layoutActivityHolder);
		layoutWheel = (RelativeLayout)findViewById(R.id.layoutWheel);
		txtAddNewActivity = (TextView)findViewById(R.id.txtAddAdditional);
		btnDone = (Button) findViewById(R.id.btnDone);
		txtCurrentMealSlide = (TextView) findViewById(R.id.txtCurrentMealSlide);
		wheelActivity = (WheelView) findViewById(R.id.wheelActivity);
		wheelCategory = (WheelView) findViewById(R.id.wheelCategory);
		slideMealPanel = findViewById(R.id.slideMealPanel);
		btnShuffle = (ImageView)findViewById(R.id.btnShuffle);
		mealPanel = findViewById(R.id.mealPanel);
		txtFuelRequired = (TextView)findViewById(R.id.txtFuelRequired);
		btnBlend = (ToggleButton)findViewById(R.id.btnBlend);
		txtMeal = (TextView)findViewById(R.id.txtMeal);
		scrollView = (ScrollView)findViewById(R.id.scrollView);
		imgTop = (ImageView)findViewById(R.id.imgTop);
		imgBottom = (ImageView)findViewById(R.id.imgBottom);
		
		mealSlideLeft = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.slide_left);
		mealSlideRight = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.slide_right);
		
		initData();
		initAction();

	}
	
	/**
	 * Scroll onto y
	 * @param y The position where scroll to
	 */
	private void scrollActivities(int y){
		scrollView.scrollTo(0, y);
	}
	
	/**
	 * Init necessary data for the activity at first time
	 */
	private void initData(){
		// Init the first CardioActivity
		addNewActivity();
		// The shared list on the application is reused when present. Otherwise the list is loaded
		// here.
		if (MyFuelUpApplication.listCardioDatas == null){
			allCardioDatas = FunctionUtils.loadListCardio(this);
		} else {
			allCardioDatas = MyFuelUpApplication.listCardioDatas;
		}
		categories = loadCategory(this);
		initWheel(wheelCategory,categories);
	}

	/**
	 * InitItems
	 */
	private void initAction() {
		// Scroll to top
		imgTop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				scrollActivities(0);
			}
		});
		
		// Scroll to bottom
		imgBottom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Scrolls to the ScrollView's bottom coordinate.
				scrollActivities(scrollView.getBottom());
			}
		});
		
		// Event open meal panel
		slideMealPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mealPanel.setVisibility(View.VISIBLE);
				// The meal panel opens and closes by sliding and swaps visibility with its tab.
				mealPanel.startAnimation(mealSlideLeft);
				
				slideMealPanel.setVisibility(View.GONE);
			} 
		});
		
		// Event close meal panel
		mealPanel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mealPanel.startAnimation(mealSlideRight);
				mealPanel.setVisibility(View.GONE);
				slideMealPanel.setVisibility(View.VISIBLE);
			}
		});
		
		// Event shuffle meal at the upper right corner
		btnShuffle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(currentTouchedCardioActivity != null){
					/**
					 * The alert is shown only if no activity has all of its fields filled
					 */
					boolean isShowAlert = true;
					for (int i = 0; i < cardioActivities.size(); i++) {
						if(!StringUtils.isEmpty(cardioActivities.get(i).getSpActivity().getText().toString()) &&
								!StringUtils.isEmpty(cardioActivities.get(i).getSpCategory().getText().toString()) 
								&& !StringUtils.isEmpty(cardioActivities.get(i).getDuration())){
							isShowAlert = false;
						}
					}
					if(isShowAlert){
						//If no activity is filled completely
						AlertHelper.showMessageAlert(FuelMyCardioActivity.this, "Error", "Please fill activity data first");
					}
					// The calculation runs even after the alert is shown. With no complete row,
					// the sums are zero.
					currentTouchedCardioActivity.calculateActivity();
				}else{
					// If no field was touched
					AlertHelper.showMessageAlert(FuelMyCardioActivity.this, "Error", "Please fill activity data first");
				}
			}
		});
		
		// Add onClick action on button 
		txtAddNewActivity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				//Add a new view
				addNewActivity();
				// At three rows, the add control is hidden, so no more rows can be added.
				if(cardioActivities.size() == 3){
					txtAddNewActivity.setVisibility(View.GONE);
				}
			}
		});
		
		// Add onClick action on button done
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Landing on item 0 produces no change event from the wheel, so Done applies the
				// first entry explicitly. Any other item was already applied by the changing
				// listener.
				if (wheelActivity.getCurrentItem() == 0 
						&& wheelActivity.getVisibility() == View.VISIBLE 
						&& currentTouchedCardioActivity.getCardioDatasByCategory().size() != 0) {
					// Action for wheel activity

					// Store the current met value for calculate caloried burnt later.
					currentTouchedCardioActivity.setMet(currentTouchedCardioActivity.getCardioDatasByCategory().get(0).getMet());
					currentTouchedCardioActivity.getSpActivity().setText(currentTouchedCardioActivity.getCardioDatasByCategory().get(0).getName());
				}

				// This has the same purpose for the category wheel. Item 0 is applied here because
				// no change event fires for it.
				if (wheelCategory.getCurrentItem() == 0 
						&& wheelCategory.getVisibility() == View.VISIBLE  
						&& categories.length != 0) {
					// Action for wheel category
					/**
					 * Listen if user settle down the wheel</br> 
					 * Case 1: user setle down the default item</br> 
					 * Case 2: user setle down the category</br> 
					 * */
					String selectedCategory = categories[0];
					currentTouchedCardioActivity.setActivities(currentTouchedCardioActivity.loadActivitiesByCurrentCategory(selectedCategory));
					currentTouchedCardioActivity.getSpCategory().setText(selectedCategory);
					wheelActivity.setCurrentItem(0);
					currentTouchedCardioActivity.getSpActivity().setText("");
				}

				// Hide wheel and button :)
				wheelActivity.setVisibility(View.GONE);
				wheelCategory.setVisibility(View.GONE);
				btnDone.setVisibility(View.GONE);
				// Hide the black and transparent background 
				layoutWheel.setVisibility(View.GONE);
			}
		});

		wheelActivity.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
					// Change of activity
					currentTouchedCardioActivity.setMet(currentTouchedCardioActivity.getCardioDatasByCategory().get(newValue).getMet());
					currentTouchedCardioActivity.getSpActivity().setText(currentTouchedCardioActivity.getCardioDatasByCategory().get(newValue).getName());
			}
		});

		wheelCategory.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
					// A new category reloads that row's activity list and clears the chosen
					// activity, because the old activity belongs to another category.
					String selectedCategory = categories[newValue];
					currentTouchedCardioActivity.setActivities(currentTouchedCardioActivity.loadActivitiesByCurrentCategory(selectedCategory));
					currentTouchedCardioActivity.getSpCategory().setText(selectedCategory);
					wheelActivity.setCurrentItem(0);
					currentTouchedCardioActivity.getSpActivity().setText("");
			}
		});
	}

	/**
	 * Call the webservice to get the fuel my cardio request
	 */
	private void getFuelMyCardio(){
		// No request is sent when the required fuel is zero.
		if (fuelRequierd != 0) {
			// Example: fuelRequierd 400 gives carbGoal 0.75 * 400 / 4 = 75 and proteinGoal 0.25 *
			// 400 / 4 = 25. The split is 75/25 and each goal is divided by 4.
			double carbGoal = (0.75 * fuelRequierd) / 4;
			double proteinGoal = (0.25 * fuelRequierd) / 4;
			CardioHandler responseHandler = new CardioHandler();
			RequestParams params = new RequestParams();
			RestClientService.retrieveFuelMyCardio(this,
					FunctionUtils.loadPrefValue(this, "userId"),
					btnBlend.isChecked(), String.valueOf(carbGoal),
							String.valueOf(proteinGoal), params, responseHandler);
		}
	}

	/**
	 * Handle the json data result of fuel my cardio request
	 */
	private class CardioHandler extends JsonHttpResponseHandler {

		@Override
		public void onFinish() {
			super.onFinish();
			// The progress dialog is dismissed on finish, whether the request succeeded or failed.
			if (progDlg != null && progDlg.isShowing()) {
				progDlg.dismiss();
			}
		}

		@Override
		public void onStart() {
			super.onStart();
			progDlg.setText("Getting meal from server...");
			progDlg.show();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONArray errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Gson gson = new Gson();
			// An empty or missing meal list shows the "not found" warning instead of the panel.
			MealList mealList = gson.fromJson(response.toString(), MealList.class);
			if (mealList == null || 
					mealList.getMealList() == null || 
					mealList.getMealList().isEmpty()) {
				AlertHelper.showWarningMessageAlert(FuelMyCardioActivity.this,
						getResources().getString(R.string.cardio_not_found));
			} else {
				handleDisplayAlternative(mealList);
			}
		}

		@Override
		protected Object parseResponse(byte[] responseBody) throws JSONException {
			return super.parseResponse(responseBody);
			
		}

	}

	/**
	 * Get the sodium value
	 * @param sodium The sodium String value.
	 * @return The sodium string value unchanged.
	 */
	private String getDisplaySodium(String sodium){
		return sodium;
	}

	/**
	 * Get the potasium value
	 * @param potassium The potasium String value.
	 * @return The potasium string value unchanged.
	 */
	private String getDisplayPotasium(String potassium){
		return potassium;
	}
	
	/**
	 * Get the fiber value
	 * @param fiberG The fiber String value.
	 * @return The fiber string value unchanged.
	 */
	private String getDisplayFiber(String fiberG){
		return fiberG;
	}
	
	/**
	 * Handle to display the meal, nutrients and components
	 * @param mealList The meal list store in the MealList object
	 */
	private void handleDisplayAlternative(MealList mealList){
		StringBuilder singleCardioContent = new StringBuilder();
		List<Meal> listMeals = mealList.getMealList();
		if (listMeals != null && !listMeals.isEmpty()) {
			// Only the first meal in the response is shown.
			Meal meal = listMeals.get(0);
			singleCardioContent.append("Protein (g): " + meal.getProteinG());
			singleCardioContent.append("<br/>");
			singleCardioContent.append("Carbs (g): " + meal.getCarbsG());
			singleCardioContent.append("<br/>");
			singleCardioContent.append("Fat (g): " + meal.getFatG());
			singleCardioContent.append("<br/>");
			singleCardioContent.append("Fiber (g): " + getDisplayFiber(meal.getFiberG()));
			singleCardioContent.append("<br/>");
			singleCardioContent.append("Sodium (mg): " + getDisplaySodium(meal.getSodium()));
			singleCardioContent.append("<br/>");
			singleCardioContent.append("Potassium (mg): " + getDisplayPotasium(meal.getPotassium()));
			singleCardioContent.append("<br/>");
			singleCardioContent.append("Calories: " + getCalories(meal));
			singleCardioContent.append("<br/>");
			singleCardioContent.append("Total cost: $" + meal.getCost());
			singleCardioContent.append("<br/>");

		} else {
			singleCardioContent.append("");
		}
		txtCurrentMealSlide.setText(Html.fromHtml(singleCardioContent.toString()));

		if (listMeals.get(0).getComponents() != null &&
				listMeals.get(0).getComponents().size() != 0) {

			StringBuilder result = new StringBuilder();
			for (Component component : listMeals.get(0).getComponents()) {
				if (component.getName() != null) {
					StringBuilder line = new StringBuilder();
					line.append(component.getName());
					line.append(" - (");
					line.append(component.getServingDisplay());
					line.append(" ");
					line.append(component.getUnit());
					line.append(")");
					line.append("<br/>");
					result.append(line);
				}
			}
			if (!StringUtils.isEmpty(result.toString())) {
				// Drops the trailing "<br/>" (5 characters) after the last component line, so no
				// blank line follows it.
				txtMeal.setText(Html.fromHtml(result.substring(0,
						result.length() - 5)));
			} else {
				txtMeal
						.setText("No alternative meal could be found that fits the given constraints.");
			}
		} else {
			txtMeal
					.setText("No alternative meal could be found that fits the given constraints.");
		}
	}
	
	/**
	 * Get the calories
	 * @param meal The meal information object
	 * @return String value of calories
	 */
	private String getCalories(Meal meal) {
		// Example: protein "10", carbs "20" and fat "5" give (10 + 20) * 4 + 5 * 9 = 165,
		// formatted as "165". Each macro string must parse as a float.
		float proteinG = Float.parseFloat(meal.getProteinG());
		float carbG = Float.parseFloat(meal.getCarbsG());
		float fatG = Float.parseFloat(meal.getFatG());
		return format((proteinG + carbG) * 4.0f + fatG * 9.0f);
	}

	private void addNewActivity() {
		CardioActivity cardioActivity = new CardioActivity(this);
		cardioActivity.getTxtTitle().setText(getString(R.string.activity_default) + " " + layoutActivityHolder.getChildCount());
		// Inserts before the holder's last child, so existing rows keep their order above it. The
		// title number is the child count before insertion.
		layoutActivityHolder.addView(cardioActivity,layoutActivityHolder.getChildCount() -1);
		cardioActivities.add(cardioActivity);
	}

	private static String format(double d) {
		String s;
		// return an integer format if this is a whole number
		if (d == (long) d) {
			s = String.format("%d", (long) d);
		} else {
			DecimalFormat dFormat = new DecimalFormat("###.#");
			s = dFormat.format(d);
		}
		return s;
	}
	
	/**
	 * Init the wheel with the data
	 * @param wheel The WheelView object to display
	 * @param datas The data to be displayed into the wheel
	 */
	private void initWheel(WheelView wheel, String[] datas){
		List<String> dataAsList = Arrays.asList(datas);
		// Arrays.asList is backed by the passed array, so this sort also reorders the caller's
		// array in place. That keeps wheel positions lined up with the indexes into categories and
		// activities that the listeners use.
		Collections.sort(dataAsList,Collator.getInstance());
		// The array holds the same elements in the same order. The adapter gets the sorted copy.
		datas = dataAsList.toArray(new String[dataAsList.size()]);
		ArrayWheelAdapter<String> arrayWheelAdapter = new ArrayWheelAdapter<String>(this, datas);
		arrayWheelAdapter.setTextAlign(Gravity.CENTER);
		wheel.setViewAdapter(arrayWheelAdapter);
	}

	/**
	 * load category from list cardio
	 * @param context The Context object
	 * @return Categories from the list cardio
	 */
	private String [] loadCategory(Context context){
		// The HashSet removes duplicate categories. Its order is unspecified until initWheel sorts
		// the array.
		HashSet<String> categories = new HashSet<String>();
		for (CardioData cardioData : allCardioDatas) {
			categories.add(cardioData.getCategory());
		}
		return categories.toArray(new String[categories.size()]);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Recalculates when the hardware keyboard is hidden. This needs a row to have been touched
		// already.
		if(newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES){
			currentTouchedCardioActivity.calculateActivity();
		}
	}
	
	/**
	 * The activity of cardio
	 */
	private class CardioActivity extends LinearLayout{
		private List<CardioData> cardioDatasByCategory ;
		private TextView txtTitle;
		private EditText spActivity, spCategory, edtDuration;
		private String[] activities;
		private float met;
		
		public CardioActivity(Context context) {
			super(context);
			LayoutInflater.from(context).inflate(R.layout.my_cardio_frm, this, true);
			txtTitle = (TextView) findViewById(R.id.txtTitle);
			spActivity = (EditText) findViewById(R.id.spActivity);
			spCategory = (EditText) findViewById(R.id.spCategory);
			edtDuration = (EditText) findViewById(R.id.edtDuration);
			cardioDatasByCategory = new ArrayList<CardioData>();
			initAction();
		}

		public TextView getTxtTitle() {
			return txtTitle;
		}
		
		private void	initAction(){
			spActivity.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_UP){
						hideSoftKeyboard(FuelMyCardioActivity.this);
						
						// Input is set to TYPE_NULL only while the native handler runs. The touch
						// still moves focus and cursor, but no soft keyboard opens, and then the
						// original type is restored.
						int inType = spActivity.getInputType(); // backup the input type
						spActivity.setInputType(InputType.TYPE_NULL); // disable soft input
						spActivity.onTouchEvent(event); // call native handler
						spActivity.setInputType(inType); // restore input type
						/**
						 * Init the wheel activity with activities
						 */
						if(activities != null){
							initWheel(wheelActivity,activities);
						}
						// The activity wheel opens only after a category is chosen. Until then,
						// the tap hides the keyboard and does nothing else.
						if(!TextUtils.isEmpty(spCategory.getText())){
							String currentActivity = spActivity.getText().toString();
							// Records which row the wheels and the Done button act on.
							currentTouchedCardioActivity = CardioActivity.this;
							if(activities != null && activities.length != 0)
							for (int i = 0; i < activities.length; i++) {
								if(activities[i].equals(currentActivity)){
									wheelActivity.setCurrentItem(i);
									break;
								}
							}
							// Show wheel and button
							wheelActivity.setVisibility(View.VISIBLE);
							wheelCategory.setVisibility(View.GONE);
							btnDone.setVisibility(View.VISIBLE);
							// Show the black and transparent background 
							layoutWheel.setVisibility(View.VISIBLE);
						}
						return true; // consume touch event
					}
					return false;
				}
			});
			
			spCategory.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideSoftKeyboard(FuelMyCardioActivity.this);
					// This does the same input-type swap as the activity field. The wheel replaces
					// the keyboard for choosing a category.
					int inType = spCategory.getInputType(); // backup the input type
					spCategory.setInputType(InputType.TYPE_NULL); // disable soft input
					spCategory.onTouchEvent(event); // call native handler
					spCategory.setInputType(inType); // restore input type

					currentTouchedCardioActivity = CardioActivity.this;
					String currentCategory = spCategory.getText().toString();
					// A row with no category yet opens the wheel on item 0, which Done applies.
					if (TextUtils.isEmpty(currentCategory)) {
						initWheel(wheelCategory, categories);
					}
					for (int i = 0; i < categories.length; i++) {
						if(categories[i].equals(currentCategory)){
							wheelCategory.setCurrentItem(i);
							break;
						}
					}
					// Show wheel and button
					wheelCategory.setVisibility(View.VISIBLE);
					wheelActivity.setVisibility(View.GONE);
					btnDone.setVisibility(View.VISIBLE);
					// Show the black and transparent background 
					layoutWheel.setVisibility(View.VISIBLE);
					return true; // consume touch event
				}
			});
			
			edtDuration.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Hide wheel and button
					wheelCategory.setVisibility(View.GONE);
					wheelActivity.setVisibility(View.GONE);
					btnDone.setVisibility(View.GONE);
					// Hide the black and transparent background 
					layoutWheel.setVisibility(View.GONE);
					return false;
				}
			});
			
			spActivity.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
				}
			});
			spCategory.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
				}
			});
			
			edtDuration.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
				}
			});
			
			edtDuration.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						return false;
				}
			});
		}
		
		/**
		 * The method for calculating the active items in the current cardio activity view
		 */
		private void calculateActivity() {
			int weight = LoginWithEmailActivity.getUserProfile(FuelMyCardioActivity.this).getWeight();
			int height = LoginWithEmailActivity.getUserProfile(FuelMyCardioActivity.this).getHeight();
			String gender = LoginWithEmailActivity.getUserProfile(FuelMyCardioActivity.this).getGender();
			int age = LoginWithEmailActivity.getUserProfile(FuelMyCardioActivity.this).getAge();

			float sumDuration = 0.0f;
			double sumActivities = 0.0;
			for (int i = 0; i < cardioActivities.size(); i++) {
				/**
				 * Only activities with all fields filled are counted
				 */
				if((!StringUtils.isEmpty(cardioActivities.get(i).getSpActivity().getText().toString()) &&
						!StringUtils.isEmpty(cardioActivities.get(i).getSpCategory().getText().toString()) 
						&& !StringUtils.isEmpty(cardioActivities.get(i).getDuration()))){
					float duration = Float.valueOf(cardioActivities.get(i).getDuration());
					float met = cardioActivities.get(i).getMet();
			
					// Example: weight 176 / 2.2 = 80, met 8, duration 30 gives 80 * 8 * 30 / 60 =
					// 320. Only complete rows count, and a duration that isn't numeric makes
					// Float.valueOf throw.
					sumActivities += ((weight / 2.2) * met * duration) / 60;
					sumDuration += duration;
				}
			}

			fuelRequierd = CardioUtil.calculateFuelRequired(
				sumActivities, weight, height, age, sumDuration, gender);
			
			// The required fuel is shown as a whole number of calories, and then the meal request
			// is sent.
			txtFuelRequired.setText(String.format("%d cal", fuelRequierd));
			
			getFuelMyCardio();
		}
		
		public void hideSoftKeyboard(Activity activity) {
			InputMethodManager inputMethodManager = 
			    (InputMethodManager) activity.getSystemService(
			        INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(
			    activity.getCurrentFocus().getWindowToken(), 0);
			}
		
		/**
		 * load all activities by current category
		 * @param category The category string value
		 * @return The set of activity
		 */
		public String [] loadActivitiesByCurrentCategory(String category){
			List<String> activities = new ArrayList<String>();
			cardioDatasByCategory.clear();
			for (CardioData cardioData : allCardioDatas) {
				if(cardioData.getCategory().equals(category)){
					activities.add(cardioData.getName());
					cardioDatasByCategory.add(cardioData);
				}
			}
			// In the order initWheel shows the names, so index i on the activity wheel maps to
			// cardioDatasByCategory.get(i) when the met and name are read.
			Collections.sort(cardioDatasByCategory, new Comparator<CardioData>() {
				@Override
				public int compare(CardioData lhs, CardioData rhs) {
					return Collator.getInstance().compare(lhs.getName(), rhs.getName());
				}
			});
			return activities.toArray(new String[activities.size()]);
		}

		/**
		 * @param activities current the activity
		 */
		public void setActivities(String[] activities) {
			this.activities = activities;
		}

		/**
		 * @return The metabolic equivalent value
		 */
		public float getMet() {
			return met;
		}

		/**
		 * @param met The metabolic equivalent value
		 */
		public void setMet(float met) {
			this.met = met;
		}

		/**
		 * @return The list of cardioData by category
		 */
		public List<CardioData> getCardioDatasByCategory() {
			return cardioDatasByCategory;
		}
		
		/**
		 * @return duration of the activites
		 */
		public String getDuration(){
			return edtDuration.getText().toString();
		}
		
		public EditText getSpActivity() {
			return spActivity;
		}
		
		public EditText getSpCategory() {
			return spCategory;
		}
 	}
}
