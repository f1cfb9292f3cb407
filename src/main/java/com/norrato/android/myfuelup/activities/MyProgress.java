/*
 * Shows a user's tracked meal choices and body readings over a chosen date range, either as a
 * graph or as a table of percentages. setupView finds the views and records the screen size.
 * initData then sets a default last-seven-days range and builds the graph and the table. Only
 * after that does initAction attach listeners. Each rebuild reads the range back out of the two
 * date fields and queries TrackingDao again. buildGraphData feeds TrackerGraph, while
 * buildDataTable relies on getMealNames to fill mapData, mapMeal and rangeDays before any row is
 * made. The selection flags are shared state: listeners change them and then redraw, and weight,
 * body fat and mood are kept mutually exclusive.
 */
package com.norrato.android.myfuelup.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norrato.android.myfuelup.R;
import com.norrato.android.myfuelup.customcontrols.TrackerGraph;
import com.norrato.android.myfuelup.customcontrols.VerticalTextView;
import com.norrato.android.myfuelup.data.TrackingDao;
import com.norrato.android.myfuelup.model.TrackingData;
import com.norrato.android.myfuelup.model.TrackingGraphData;
import com.norrato.android.myfuelup.util.AlertHelper;
import com.norrato.android.myfuelup.util.DateUtils;
import com.norrato.android.myfuelup.util.FunctionUtils;
import com.norrato.android.myfuelup.util.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyProgress extends BaseActivityWithMenu {
	
	/**
	 * Link to the tracking screen; it is shown only while the table is visible.
	 */
	private TextView txtTracker;
	private TextView lblOverallScore;
	private TextView lblDataRecorded;
	private EditText txtFromDate;
	private EditText txtToDate;
	private ToggleButton btnChart;
	private ToggleButton btnData;
	private View chartView;
	private ToggleButton btnAdherence;
	private Spinner cmbWeight;
	private ToggleButton btnWeight;
	private ToggleButton btnBodyFat;
	private ToggleButton btnMood;
	private TrackerGraph graph;
	private View dataView;
	private TableLayout tableData;
	
	/**
	 * True for chart mode, false for table mode; the date listeners read it to decide which view
	 * to rebuild.
	 */
	private boolean isChartSelected = true;
	/**
	 * Series flags read by buildGraphData. After any toggle listener runs, at most one of weight,
	 * body fat and mood is true.
	 */
	private boolean isAdherenceSelected = false;
	private boolean isWeightSelected = false;
	private boolean isBodyFatSelected = false;
	private boolean isMoodSelected = false;
	
	/**
	 * Set by the unit spinner, where position 0 means pounds; it reaches the graph only while
	 * weight is plotted.
	 */
	private boolean isLbs = true;
	
	private LinearLayout otherGraphLableContainer;
	private LinearLayout adherenceGraphLabelContainer;
	private TextView otherGrphLabel;
	private View chkAdherence;
	private View chkWeight;
	private View chkBodyFat;
	private View chkMood;
	
	
	/**
	 * Ids passed to showDialog and switched on in onCreateDialog.
	 */
	static final int FROM_DATE_DIALOG_ID = 0;
	static final int TO_DATE_DIALOG_ID = 1;
	/**
	 * Today's date, with the month zero-based as Calendar gives it; it seeds the To picker. The
	 * listeners' own year, month and day parameters shadow these fields, so picking a date never
	 * changes them.
	 */
	private int year;
	private int month;
	private int day;
	/**
	 * Six days before today; it seeds the From picker.
	 */
	private int previousyear;
	private int previousmonth;
	private int previousday;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Inclusive number of days in the range, set by buildDataRecordedNumber and used as the
	 * divisor for every table percentage.
	 */
	private int rangeDays;
	
	/**
	 * Meal name mapped to a map of choice code to how many times that code was recorded in the
	 * range; rebuilt by getMealNames.
	 */
	private Map<String, Map<Integer, Integer>> mapData = new HashMap<String, Map<Integer,Integer>>();
	/**
	 * Meal name mapped to the total number of choices recorded for that meal in the range,
	 * whatever their codes.
	 */
	private Map<String, Integer> mapMeal = new HashMap<String, Integer>();
	
	@Override
	protected void setupView(){
		// FLAG_SECURE keeps the window contents out of screenshots and off non-secure displays.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		setContentView(R.layout.my_progress);
		txtFromDate=(EditText)findViewById(R.id.txtFromDate);
		txtToDate=(EditText)findViewById(R.id.txtToDate);
		
		btnChart=(ToggleButton)findViewById(R.id.btnChart);
		btnData=(ToggleButton)findViewById(R.id.btnData);
		
		chartView=findViewById(R.id.chartView);
		btnAdherence=(ToggleButton)findViewById(R.id.btnAdherence);
		cmbWeight=(Spinner)findViewById(R.id.cmbWeight);
		btnWeight=(ToggleButton)findViewById(R.id.btnWeight);
		btnBodyFat=(ToggleButton)findViewById(R.id.btnBodyFat);
		btnMood=(ToggleButton)findViewById(R.id.btnMood);
		graph=(TrackerGraph)findViewById(R.id.graph);
		// Views that do not draw skip onDraw, so the custom graph must opt in before it can paint.
		graph.setWillNotDraw(false);
		otherGraphLableContainer=(LinearLayout)findViewById(R.id.otherGraphLableContainer);
		adherenceGraphLabelContainer=(LinearLayout)findViewById(R.id.adherenceGraphLabelContainer);
		otherGrphLabel=(TextView)findViewById(R.id.otherGrphLabel);
		chkAdherence=findViewById(R.id.chkAdherence);
		chkWeight=findViewById(R.id.chkWeight);
		chkBodyFat=findViewById(R.id.chkBodyFat);
		chkMood=findViewById(R.id.chkMood);
		
		dataView=findViewById(R.id.dataView);
		tableData=(TableLayout)findViewById(R.id.tableData);
		lblOverallScore=(TextView)findViewById(R.id.lblOverallScore);
		lblDataRecorded=(TextView)findViewById(R.id.lblDataRecorded);
		txtTracker=(TextView)findViewById(R.id.txtTracker);
		
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;
		
		// initData must run after every findViewById above, because it writes into these views and
		// builds the graph and table right away.
		initData();
		initAction();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Drawing is switched back on each time the activity returns to the foreground.
		chartView.setWillNotDraw(false);
		graph.setWillNotDraw(false);
	}
	
	private void initData() {
		// Adherence is plotted by default, and chart mode is the starting view.
		isAdherenceSelected=true;
		isChartSelected=true;

		final Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		day = cal.get(Calendar.DAY_OF_MONTH);
		month = cal.get(Calendar.MONTH);
		year = cal.get(Calendar.YEAR);
		
		// Going back six days from today gives a seven-day range that includes today.
		Calendar previousCal = Calendar.getInstance();
		previousCal.setTime(cal.getTime());
		previousCal.add(Calendar.DATE, -6);
		previousday = previousCal.get(Calendar.DAY_OF_MONTH);
		previousmonth = previousCal.get(Calendar.MONTH);
		previousyear = previousCal.get(Calendar.YEAR);

		// display the default date range (last seven days)
		txtFromDate.setText(previousday + "-" +(previousmonth + 1) + "-" + previousyear);
		// The date fields are the only place the range is kept; buildGraphData and getMealNames
		// parse this text back with the "dd-MM-yyyy" pattern.
		txtToDate.setText(day + "-" +(month + 1) + "-" + year);
		
		btnChart.setChecked(isChartSelected);
		btnData.setChecked(!isChartSelected);
		btnAdherence.setChecked(isAdherenceSelected);
		adherenceGraphLabelContainer.setVisibility(View.VISIBLE);
		
		// The unit choices come from the weight_array resource, and the listener treats the first
		// entry as pounds.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
		        this, R.array.weight_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cmbWeight.setAdapter(adapter);
		cmbWeight.setSelection(Integer.MIN_VALUE, false);
		// The unit listener only flips isLbs and redraws.
		cmbWeight.setOnItemSelectedListener(new MyOnItemSelectedListener());

		// At this point isWeightSelected is still false, so this first graph holds only adherence;
		// the doDrawGraph call at the end rebuilds it once weight is on.
		buildGraphData();
		buildDataTable();
		// No listener is attached yet (initAction runs after initData), so the block below clears
		// body fat and mood itself.
		btnWeight.setChecked(true);
		
		if(btnWeight.isChecked())
		{
			isBodyFatSelected=false;
			isMoodSelected=false;
			btnBodyFat.setChecked(isBodyFatSelected);
			btnMood.setChecked(isMoodSelected);
			otherGrphLabel.setText(((TextView) chkWeight).getText());
		}
		isWeightSelected = btnWeight.isChecked();
		
		// The label row for the second series is shown only while weight, body fat or mood is
		// selected.
		setDisplayOfOtherGraphLableContainer(isWeightSelected || isBodyFatSelected || isMoodSelected);
		doDrawGraph();
	}
	
	/**
	 * Builds the day axis for the range, then fills per-day values from the stored records and
	 * hands them to the graph along with flags for which series to draw. Days are keyed as
	 * "MM/dd/yyyy" strings, so records match axis days by calendar date only. For example,
	 * 1-3-2020 to 3-3-2020 gives the keys 03/01/2020, 03/02/2020 and 03/03/2020, labelled "Mar 01"
	 * to "Mar 03".
	 */
	private void buildGraphData() {
		Date fromDate = DateUtils.parseDate(txtFromDate.getText().toString(), "dd-MM-yyyy");
		Date toDate = DateUtils.parseDate(txtToDate.getText().toString(), "dd-MM-yyyy");
		TrackingDao trackingDao = new TrackingDao(this);
		List<TrackingData> trackingDataList = trackingDao.getListTrackingData(FunctionUtils.loadPrefValue(this, "userId"), fromDate, toDate);
		trackingDao.close();
		
		TrackingGraphData graphData = new TrackingGraphData();
		Calendar currentCal = Calendar.getInstance();
		currentCal.setTime(fromDate);
		String day;
		// A do-while always adds at least the start day, even when the end date is not after the
		// start date.
		do {
			day = DateUtils.formatDate(currentCal.getTime(), "MM/dd/yyyy");
			graphData.addDay(day);
			graphData.addDisplayDay(DateUtils.formatDate(currentCal.getTime(), "MMM dd"));
			currentCal.add(Calendar.DATE, 1);
		} while (currentCal.getTime().compareTo(toDate) <= 0);
		// Both value maps are keyed by day, so a later record for the same day replaces an earlier
		// one.
		Map<String, Float> adherenceValue = new HashMap<String, Float>();
		Map<String, Float> otherValue = new HashMap<String, Float>();
		Map<String, String> weightUnits = new HashMap<String, String>();
		float minValue = 0;
		float maxValue = 0;
		for (TrackingData trackingData : trackingDataList) {
			// -1 stands for no reading; only positive values are stored below.
			float otherVal = -1;
			day = DateUtils.formatDate(trackingData.getSelectedDate(), "MM/dd/yyyy");
			if (isAdherenceSelected)
				adherenceValue.put(day, buildAdherenceValue(trackingData));
			
			// The checks run in order weight, then body fat, then mood, so only the first selected
			// series with a value is used for each record.
			if (isWeightSelected && StringUtils.isNotEmpty(trackingData.getWeight())) {
				switch (trackingData.getWeightElement()) {
				case "kg":
					// Kilogram readings are divided by 0.453 so every plotted value is in pounds.
					// Example: 80 kg becomes about 176.6.
					otherVal = Float.parseFloat(trackingData.getWeight())/ 0.453f;
					break;
				default:
					otherVal = Float.parseFloat(trackingData.getWeight());
					break;
				}
			} else if (isBodyFatSelected && StringUtils.isNotEmpty(trackingData.getBodyFat())) {
				otherVal = Float.parseFloat(trackingData.getBodyFat());
			} else if (isMoodSelected) {
				otherVal = trackingData.getMood();
			}
			// Tracks the largest plotted value so the graph can scale its second axis.
			if (otherVal > maxValue)
				maxValue = otherVal;
			if (otherVal < minValue && otherVal > 0)
				minValue = otherVal;
			// The unit stored per day is the record's weight unit, whichever series is plotted.
			if (otherVal > 0) {
				otherValue.put(day, otherVal);
				weightUnits.put(day, trackingData.getWeightElement());
			}
		}
		graphData.setAdherenceValue(adherenceValue);
		graphData.setOtherValue(otherValue);
		graphData.setMinOtherValue(minValue);
		graphData.setMaxOtherValue(maxValue);
		// Only weight is held in pounds; body fat and mood are drawn as they are.
		graphData.setIsLbs(isLbs || !isWeightSelected);
		graphData.setWeightUnits(weightUnits);
		graph.setGraphData(graphData);
		
		// Weight and body fat points are joined by a line; mood points are not.
		graph.setConnectedLine(isBodyFatSelected || isWeightSelected);
		graph.setDrawAdherence(isAdherenceSelected);
		graph.setDrawOther(isBodyFatSelected || isMoodSelected || isWeightSelected);
		
		graph.setBackgroundColor(Color.WHITE);
		// Both the container and the graph are invalidated so the new data is drawn at once.
		chartView.invalidate();
		graph.invalidate();
	}
	
	/**
	 * Scores one record as the percentage of its choices that count as adherent. The choices
	 * string holds comma-separated "meal:code" pairs. For example, "B:1,L:4,D:2" gives 2 adherent
	 * out of 3, which is about 66.7. An entry without a colon makes the [1] index throw, and a
	 * non-numeric code throws NumberFormatException.
	 */
	private float buildAdherenceValue(TrackingData trackingData) {
		String[] choices = trackingData.getChoices().split(",");
		int point = 0;
		for (String choice : choices) {
			int choiceValue = Integer.parseInt(choice.split(":")[1]);
			// skipped (5), cheat (4) and no answer (-11) don't count as adherent
			if (choiceValue != 5 && choiceValue != 4 && choiceValue != -11)
				point++;
		}
		// The cast to float comes before the division, so the result is not cut down to a whole
		// number.
		return (float)point /choices.length*100;
	}
	
	/**
	 * Rebuilds the table from scratch: header first, then one row per meal. getMealNames must run
	 * before any row is built, because it refills mapData and mapMeal and sets rangeDays. The name
	 * column takes one seventh of the screen width and each of the six value columns one eighth;
	 * on a 1080-pixel screen that is 154 and 135 pixels.
	 */
	private void buildDataTable() {
		tableData.removeAllViews();
		buildHeaderRow();//header row holds the choice columns
		List<String> mealNames = getMealNames();
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int headerWidth =  displaymetrics.widthPixels/7;
		int cellWidth =  displaymetrics.widthPixels/8;
		int rowNumber = 0;
		for(String mealName : mealNames){
			// Every name returned by getMealNames has an entry here, so unboxing the count is safe
			// for these rows.
			int currentMealChoice = mapMeal.get(mealName);
			// Percentages are taken out of the days in the chosen range.
			int totalMealChoice = rangeDays;
			TableRow row = new TableRow(this);
			TableRow.LayoutParams rowParams = new TableRow.LayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
			TextView rowName = new TextView(this);
			TableRow.LayoutParams rowNameParams = new TableRow.LayoutParams(headerWidth, (int)getResources().getDimension(R.dimen.row_height));
			rowNameParams.setMargins(0, 0, 5, 0);
			rowName.setTextColor(getResources().getColor(R.color.black));
			rowName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.row_name_size));
			rowName.setLayoutParams(rowNameParams);
			rowName.setGravity(Gravity.CENTER);
			rowName.setText(mealName);
			TextView plan = new TextView(this);
			// Code 1 counts as plan, and codes 2 to 5 feed the alternative, restaurant, cheat and
			// skipped columns below. A code the meal never recorded gives 0.
			int planChoice = mapData.get(mealName).containsKey(1) ? mapData.get(mealName).get(1) : 0;
			
			TableRow.LayoutParams planParams = new TableRow.LayoutParams(cellWidth, (int)getResources().getDimension(R.dimen.row_height));
			plan.setTextColor(getResources().getColor(R.color.black));
			plan.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
			plan.setGravity(Gravity.CENTER);
			plan.setLayoutParams(planParams);
			// Border styles frame the whole table: the first row gets top edges, the last row
			// bottom edges, and the outer columns get the corners. With a single row, the top
			// style wins.
			if(rowNumber == 0){
				plan.setBackgroundResource(R.drawable.top_left_orange_border_transparent_background);
			} else if (rowNumber == mealNames.size() -1){
				plan.setBackgroundResource(R.drawable.bottom_left_orange_border_transparent_background);
			} else {
				plan.setBackgroundResource(R.drawable.left_orange_border_transparent_background);
			}
			plan.setPadding(10, 0, 0, 0);
			
			// Example: a plan count of 3 over a 7-day range is 42.857, which shows as "42.9%".
			plan.setText(format((float)planChoice/totalMealChoice*100) + "%");
			
			TextView alternative = new TextView(this);
			int alterChoice = mapData.get(mealName).containsKey(2) ? mapData.get(mealName).get(2) : 0;
			TableRow.LayoutParams alternativeParams = new TableRow.LayoutParams(cellWidth, (int)getResources().getDimension(R.dimen.row_height));
			alternative.setTextColor(getResources().getColor(R.color.black));
			alternative.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
			alternative.setLayoutParams(alternativeParams);
			alternative.setGravity(Gravity.CENTER);
			if (rowNumber == 0) {
			    alternative.setBackgroundResource(R.drawable.top_orange_border_transparent_background);
			} else if (rowNumber == mealNames.size() -1){
				alternative.setBackgroundResource(R.drawable.bottom_orange_border_transparent_background);
			}
			alternative.setText(format((float)alterChoice/totalMealChoice*100) + "%");
			
			TextView restaurant = new TextView(this);
			int restaurantChoice = mapData.get(mealName).containsKey(3) ? mapData.get(mealName).get(3) : 0;
			TableRow.LayoutParams restaurantParams = new TableRow.LayoutParams(cellWidth, (int)getResources().getDimension(R.dimen.row_height));
			restaurant.setTextColor(getResources().getColor(R.color.black));
			restaurant.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
			restaurant.setLayoutParams(restaurantParams);
			restaurant.setGravity(Gravity.CENTER);
			if (rowNumber == 0) {
			    restaurant.setBackgroundResource(R.drawable.top_orange_border_transparent_background);
			} else if (rowNumber == mealNames.size() -1){
				restaurant.setBackgroundResource(R.drawable.bottom_orange_border_transparent_background);
			}
			restaurant.setText(format((float)restaurantChoice/totalMealChoice*100) + "%");
			
			TextView cheat = new TextView(this);
			int cheatChoice = mapData.get(mealName).containsKey(4) ? mapData.get(mealName).get(4) : 0;
			TableRow.LayoutParams cheatParams = new TableRow.LayoutParams(cellWidth, (int)getResources().getDimension(R.dimen.row_height));
			cheat.setTextColor(getResources().getColor(R.color.black));
			cheat.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
			cheat.setLayoutParams(cheatParams);
			cheat.setGravity(Gravity.CENTER);
			if (rowNumber == 0) {
			    cheat.setBackgroundResource(R.drawable.top_orange_border_transparent_background);
			} else if (rowNumber == mealNames.size() -1){
				cheat.setBackgroundResource(R.drawable.bottom_orange_border_transparent_background);
			}
			cheat.setText(format((float)cheatChoice/totalMealChoice*100) + "%");
			
			TextView skipped = new TextView(this);
			int skippedChoice = mapData.get(mealName).containsKey(5) ? mapData.get(mealName).get(5) : 0;
			TableRow.LayoutParams skippedParams = new TableRow.LayoutParams(cellWidth, (int)getResources().getDimension(R.dimen.row_height));
			skipped.setTextColor(getResources().getColor(R.color.black));
			skipped.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
			skipped.setLayoutParams(skippedParams);
			skipped.setGravity(Gravity.CENTER);
			if (rowNumber == 0) {
			    skipped.setBackgroundResource(R.drawable.top_orange_border_transparent_background);
			} else if (rowNumber == mealNames.size() -1){
				skipped.setBackgroundResource(R.drawable.bottom_orange_border_transparent_background);
			}
			skipped.setText(format((float)skippedChoice/totalMealChoice*100) + "%");
			
			TextView noAnswer = new TextView(this);
			// "Did not answer" is whatever is left of the range's days after the meal's recorded picks,
			// so it is not counted from the -11 code.
			int noChoice = totalMealChoice - currentMealChoice;
			TableRow.LayoutParams noAnswerParams = new TableRow.LayoutParams(cellWidth, (int)getResources().getDimension(R.dimen.row_height));
			noAnswer.setTextColor(getResources().getColor(R.color.black));
			noAnswer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
			noAnswer.setLayoutParams(noAnswerParams);
			noAnswer.setGravity(Gravity.CENTER);
			if(rowNumber == 0){
				noAnswer.setBackgroundResource(R.drawable.top_right_orange_border_transparent_background);
			} else if (rowNumber == mealNames.size() -1){
				noAnswer.setBackgroundResource(R.drawable.bottom_right_orange_border_transparent_background);
			} else {
				noAnswer.setBackgroundResource(R.drawable.right_orange_border_transparent_background);
			}
			noAnswer.setText(format((float)noChoice/totalMealChoice*100) + "%");
			
			// Cells are added in the same order as the header labels in buildHeaderRow.
			row.setLayoutParams(rowParams);
			row.addView(rowName);
			row.addView(plan);
			row.addView(alternative);
			row.addView(restaurant);
			row.addView(cheat);
			row.addView(skipped);
			row.addView(noAnswer);
			tableData.addView(row);
			
			rowNumber ++;
		}
	}
	
	/**
	 * Whole numbers print without a decimal point, and anything else gets at most one decimal
	 * place. For example, 50.0 gives "50", and 42.857 gives "42.9".
	 */
	private String format(float value){
		if(value==(long)value)
		    return String.format("%d",(long)value);
		else{
			DecimalFormat dFormat = new DecimalFormat("###.#");
			return dFormat.format(value);
		}
	}
	
	/**
	 * Queries the range, refills mapData and mapMeal, and returns each meal name once, in the
	 * order it is first seen. As side effects it sets the overall score label, the days-recorded
	 * label and rangeDays, so buildDataTable depends on calling it before reading any of them.
	 */
	private List<String> getMealNames(){
		List<String> result = new ArrayList<String>();
		mapData.clear();
		mapMeal.clear();
		Date fromDate = DateUtils.parseDate(txtFromDate.getText().toString(), "dd-MM-yyyy");
		Date toDate = DateUtils.parseDate(txtToDate.getText().toString(), "dd-MM-yyyy");
		TrackingDao trackingDao = new TrackingDao(this);
		List<TrackingData> trackingDataList = trackingDao.getListTrackingData(FunctionUtils.loadPrefValue(this, "userId"), fromDate, toDate);
		trackingDao.close();
		int point = 0;
		int total = 0;
		for (TrackingData data : trackingDataList) {
			String choice = data.getChoices();
			String[] choices = choice.split(",");
			// Every choice counts toward the total, including non-adherent ones, so the score is
			// adherent choices over all choices.
			total += choices.length;
			for (String singleChoice : choices) {
				String mealName = singleChoice.split(":")[0];
				int choiceValue = Integer.parseInt(singleChoice.split(":")[1]);
				// Uses the same adherence rule as buildAdherenceValue: codes 5, 4 and -11 do not
				// score.
				if (choiceValue != 5 && choiceValue != 4 && choiceValue != -11)
					point++;
				// Counts this code for this meal, creating the meal's inner map on first sight.
				if(mapData.containsKey(mealName)) {
					Map<Integer, Integer> mapMealValue = mapData.get(mealName);
					if(mapMealValue.containsKey(choiceValue))
						mapMealValue.put(choiceValue, mapMealValue.get(choiceValue)+1);
					else mapMealValue.put(choiceValue, 1);
				}else {
					Map<Integer, Integer> mapMealValue = new HashMap<Integer, Integer>();
					mapMealValue.put(choiceValue, 1);
					mapData.put(mealName, mapMealValue);
				}
				
				// Counts every choice for the meal; buildDataTable subtracts this from rangeDays
				// to get the "Did Not Answer" figure.
				if(mapMeal.containsKey(mealName)){
					int totalMealChoices = mapMeal.get(mealName);
					totalMealChoices++;
					mapMeal.put(mealName, totalMealChoices);
				} else {
					mapMeal.put(mealName, 1);
				}
				if(!result.contains(mealName))
					result.add(mealName);
			}
		}
		
		// Example: 10 adherent choices out of 14 gives 71.43, which handleDisplayValue shows as
		// "71% (B)".
		float overralResult = (float)point / total *100;
		handleDisplayValue(lblOverallScore, overralResult);
		buildDataRecordedNumber(fromDate, toDate, trackingDataList);
		return result;
	}
	
	/**
	 * Sets rangeDays and shows the number of records over the number of days in the range. The
	 * numerator counts records, not distinct days.
	 */
	private void buildDataRecordedNumber(Date fromDate,Date toDate, List<TrackingData> trackingDataList) {
		Calendar fromCal = Calendar.getInstance();
		fromCal.setTime(fromDate);
		Calendar toCal = Calendar.getInstance();
		toCal.setTime(toDate);
			
		// Counts days between the two midnights, rounded so a daylight-saving hour gained or lost
		// does not change the count. The +1 below makes the range inclusive, so the default range
		// shows "n/7 days".
		long dayCount = Math.round((toCal.getTimeInMillis() - fromCal.getTimeInMillis())
					/ (24 * 60 * 60 * 1000.0));
		
		rangeDays = (int) dayCount + 1;
		lblDataRecorded.setText(trackingDataList.size() + "/" + (dayCount + 1) + " days");
	}
	
	/**
	 * Truncates the score toward zero, then picks a letter grade and colour. Each band includes
	 * its upper bound, so 80.9 becomes 80 and shows B+, while 81 shows A. Scores up to 60 share
	 * the same colour. A NaN score casts to 0 and shows F.
	 */
	private void handleDisplayValue(TextView lblScore, float scoreToDisplay) {
		int score = (int) scoreToDisplay;
		if(score <= 50) {
			lblScore.setText(score + "% (F)");
			lblScore.setTextColor(getResources().getColor(R.color.tracking_result_under_50));
		} else if(score > 50 && score <= 60) {
			lblScore.setText(score + "% (D)");
			lblScore.setTextColor(getResources().getColor(R.color.tracking_result_under_50));
		}  else if(score > 60 && score <= 65) {
			lblScore.setText(score + "% (C)");
			lblScore.setTextColor(getResources().getColor(R.color.tracking_result_from_60_to_65));
		} else if(score > 65 && score <= 70) {
			lblScore.setText(score + "% (C+)");
			lblScore.setTextColor(getResources().getColor(R.color.tracking_result_from_65_to_70));
		} else if(score > 70 && score <= 75) {
			lblScore.setText(score + "% (B)");
			lblScore.setTextColor(getResources().getColor(R.color.tracking_result_from_70_to_75));
		} else if(score > 75 && score <= 80) {
			lblScore.setText(score + "% (B+)");
			lblScore.setTextColor(getResources().getColor(R.color.tracking_result_from_75_to_80));
		} else if(score > 80 && score <= 90) {
			lblScore.setText(score + "% (A)");
			lblScore.setTextColor(getResources().getColor(R.color.tracking_result_from_80_to_90));
		} else if(score > 90 && score <= 95) {
			lblScore.setText(score + "% (A+)");
			lblScore.setTextColor(getResources().getColor(R.color.tracking_result_from_90_to_95));
		} else if(score > 95) {
			lblScore.setText(score + "% (A++)");
			lblScore.setTextColor(getResources().getColor(R.color.tracking_result_from_95_to_100));
		} 
	}

	/**
	 * Builds the header row. A 10-by-10 empty view sits over the meal-name column, followed by six
	 * vertical labels, each one eighth of the screen wide. The left padding is half a cell minus
	 * 10dp in pixels, and the top padding is half of that. For example, a 135-pixel cell at
	 * density 3 gives 67 - 30 = 37 left and 18 top, and "Alternative" gets a quarter, 9.
	 */
	private void buildHeaderRow(){
		TableRow row = new TableRow(this);
		TableRow.LayoutParams rowParams = new TableRow.LayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
		row.setLayoutParams(rowParams);
		View emptyView = new View(this);
		emptyView.setLayoutParams(new TableRow.LayoutParams(10, 10));
		row.addView(emptyView);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		
		int cellWidth =  displaymetrics.widthPixels/8;
		Resources resources = getResources();
		int paddingTop = cellWidth/2 - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,10f,resources.getDisplayMetrics());
		VerticalTextView lblPlan = new VerticalTextView(this);
		TableRow.LayoutParams planParams = new TableRow.LayoutParams(cellWidth, (int)getResources().getDimension(R.dimen.header_height));
		planParams.setMargins(0, 0, 0,0);
		lblPlan.setLayoutParams(planParams);
		lblPlan.setText("Plan");
		lblPlan.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
		lblPlan.setTextColor(getResources().getColor(R.color.black));
		lblPlan.setPadding(paddingTop, paddingTop/2, 0, 0);
		row.addView(lblPlan);
		
		VerticalTextView lblAlternative = new VerticalTextView(this);
		TableRow.LayoutParams alternativeParams = new TableRow.LayoutParams(cellWidth, (int)getResources().getDimension(R.dimen.header_height));
		lblAlternative.setLayoutParams(alternativeParams);
		lblAlternative.setText("Alternative");
		lblAlternative.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
		lblAlternative.setTextColor(getResources().getColor(R.color.black));
		lblAlternative.setPadding(paddingTop, paddingTop/2/2, 0, 0);
		row.addView(lblAlternative);
		
		VerticalTextView lblRestaurant = new VerticalTextView(this);
		TableRow.LayoutParams restaurantParams = new TableRow.LayoutParams(cellWidth, (int)getResources().getDimension(R.dimen.header_height));
		lblRestaurant.setLayoutParams(restaurantParams);
		lblRestaurant.setText("Restaurant");
		lblRestaurant.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
		lblRestaurant.setTextColor(getResources().getColor(R.color.black));
		lblRestaurant.setPadding(paddingTop, paddingTop/2, 0, 0);
		row.addView(lblRestaurant);
		
		VerticalTextView lblCheat = new VerticalTextView(this);
		TableRow.LayoutParams cheatParams = new TableRow.LayoutParams(cellWidth, (int)getResources().getDimension(R.dimen.header_height));
		lblCheat.setLayoutParams(cheatParams);
		lblCheat.setText("Cheat");
		lblCheat.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
		lblCheat.setTextColor(getResources().getColor(R.color.black));
		lblCheat.setPadding(paddingTop, paddingTop/2, 0, 0);
		row.addView(lblCheat);
		
		VerticalTextView lblSkipped = new VerticalTextView(this);
		TableRow.LayoutParams skippedParams = new TableRow.LayoutParams(cellWidth, (int)getResources().getDimension(R.dimen.header_height));
		lblSkipped.setLayoutParams(skippedParams);
		lblSkipped.setText("Skipped");
		lblSkipped.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
		lblSkipped.setTextColor(getResources().getColor(R.color.black));
		lblSkipped.setPadding(paddingTop, paddingTop/2, 0, 0);
		row.addView(lblSkipped);
		
		VerticalTextView lblNotAnswer = new VerticalTextView(this);
		TableRow.LayoutParams notAnswerParams = new TableRow.LayoutParams(cellWidth, (int)getResources().getDimension(R.dimen.header_height));
		lblNotAnswer.setLayoutParams(notAnswerParams);
		lblNotAnswer.setText("Did Not Answer");
		lblNotAnswer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
		lblNotAnswer.setTextColor(getResources().getColor(R.color.black));
		lblNotAnswer.setPadding(paddingTop, paddingTop/2, 0, 0);
		row.addView(lblNotAnswer);
				
		tableData.addView(row);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case FROM_DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, fromDateSetListener, previousyear,
				previousmonth, previousday);
			break;
		case TO_DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, toDateSetListener, year, month,
				day);
			break;
		}
		
		return dialog;
	}
	
	// updates the date in the EditText
	private DatePickerDialog.OnDateSetListener fromDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			String date = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
			txtFromDate.setText(date);
			Date fromDate = DateUtils.parseDate(date, "dd-MM-yyyy");
			Date toDate = DateUtils.parseDate(txtToDate.getText().toString(), "dd-MM-yyyy");
			if (fromDate.before(toDate)) {
				if(isChartSelected)
					buildGraphData();
				else
					buildDataTable();
			} else {
				AlertHelper.showMessageAlert(MyProgress.this, "Error", "Start date must be before end date.");
			}
		}
	};
		
	// updates the date in the EditText
	private DatePickerDialog.OnDateSetListener toDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
							  int dayOfMonth) {
			String date = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
			txtToDate.setText(date);
			Date toDate = DateUtils.parseDate(date, "dd-MM-yyyy");
			Date fromDate = DateUtils.parseDate(txtFromDate.getText().toString(), "dd-MM-yyyy");
			if (fromDate.before(toDate)) {
				if(isChartSelected)
					buildGraphData();
				else
					buildDataTable();
			} else {
				AlertHelper.showMessageAlert(MyProgress.this, "Error", "Start date must be before end date.");
			}
		}
	};
		
	private void initAction(){
		// Opens the tracking screen and finishes this one, so Back does not return here.
		txtTracker.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyProgress.this, MyTrackingActivity.class);
				startActivity(intent);
				finish();
			}
		});
		txtFromDate.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(View v) {
				showDialog(FROM_DATE_DIALOG_ID);
			}
		});
		
		// With no key listener, the To date can change only through its picker.
		txtToDate.setKeyListener(null);
		txtToDate.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(View v) {
				showDialog(TO_DATE_DIALOG_ID);
			}
		});
		
		// Checking one mode button unchecks the other. That setChecked call runs the peer's
		// listener, which sets the same mode. setChecked notifies only on an actual change, so the
		// chain stops after one round.
		btnChart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
				if(isChecked){
					btnChart.setTextColor(getResources().getColorStateList(R.color.white));
					btnData.setTextColor(getResources().getColorStateList(R.color.black));
				} else {
					btnChart.setTextColor(getResources().getColorStateList(R.color.black));
					btnData.setTextColor(getResources().getColorStateList(R.color.white));
				}
				isChartSelected = isChecked;
				btnData.setChecked(!isChartSelected);
				// Table mode also shows the link to the tracking screen.
				if(isChartSelected){
					chartView.setVisibility(View.VISIBLE);
					dataView.setVisibility(View.GONE);
					txtTracker.setVisibility(View.GONE);
					buildGraphData();
				} else {
					chartView.setVisibility(View.GONE);
					dataView.setVisibility(View.VISIBLE);
					txtTracker.setVisibility(View.VISIBLE);
					buildDataTable();
				}
			}
		});
		
		btnData.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
				if(isChecked){
					btnData.setTextColor(getResources().getColorStateList(R.color.white));
					btnChart.setTextColor(getResources().getColorStateList(R.color.black));
				} else {
					btnData.setTextColor(getResources().getColorStateList(R.color.black));
					btnChart.setTextColor(getResources().getColorStateList(R.color.white));
				}
				isChartSelected = !isChecked;
				btnChart.setChecked(!isChecked);
				
				if(isChartSelected){
					chartView.setVisibility(View.VISIBLE);
					dataView.setVisibility(View.GONE);
					txtTracker.setVisibility(View.GONE);
					buildGraphData();
				} else {
					chartView.setVisibility(View.GONE);
					dataView.setVisibility(View.VISIBLE);
					txtTracker.setVisibility(View.VISIBLE);
					buildDataTable();
				}
			}
		});
		
		// The label views act as second tap targets. Flipping the flag and calling setChecked also
		// runs the button's own listener, which sets the same flag and redraws.
		chkAdherence.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isAdherenceSelected =! isAdherenceSelected;
				btnAdherence.setChecked(isAdherenceSelected);
				doDrawGraph();
			}
		});
		
		chkWeight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isWeightSelected =! isWeightSelected;
				btnWeight.setChecked(isWeightSelected);
				doDrawGraph();
			}
		});
		
		chkBodyFat.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isBodyFatSelected =! isBodyFatSelected;
				btnBodyFat.setChecked(isBodyFatSelected);
				doDrawGraph();
			}
		});
		
		chkMood.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isMoodSelected =! isMoodSelected;
				btnMood.setChecked(isMoodSelected);
				doDrawGraph();
			}
		});

		// Checking weight clears body fat and mood. Their listeners then run with false, and each
		// only resets its own flag and redraws. The graph label copies the text of chkWeight,
		// which must be a TextView for the cast to work.
		btnWeight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					isBodyFatSelected=false;
					isMoodSelected=false;
					
					btnBodyFat.setChecked(isBodyFatSelected);
					btnMood.setChecked(isMoodSelected);
					
					otherGrphLabel.setText(((TextView) chkWeight).getText());
				}
				
				isWeightSelected=isChecked;
				setDisplayOfOtherGraphLableContainer(isWeightSelected || isBodyFatSelected || isMoodSelected);
				doDrawGraph();
			}
		});
		
		// Same exclusive rule as weight, with body fat as the one kept on.
		btnBodyFat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					isWeightSelected=false;
					isMoodSelected=false;
					
					btnWeight.setChecked(isWeightSelected);
					btnMood.setChecked(isMoodSelected);
					
					otherGrphLabel.setText(((TextView) chkBodyFat).getText());
				}
				
				isBodyFatSelected=isChecked;
				setDisplayOfOtherGraphLableContainer(isWeightSelected || isBodyFatSelected || isMoodSelected);
				doDrawGraph();
			}
		});
		
		// Same exclusive rule as weight, with mood as the one kept on.
		btnMood.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					isWeightSelected=false;
					isBodyFatSelected=false;
					
					btnWeight.setChecked(isWeightSelected);
					btnBodyFat.setChecked(isBodyFatSelected);
					
					otherGrphLabel.setText(((TextView) chkMood).getText());
				}
				
				isMoodSelected=isChecked;
				setDisplayOfOtherGraphLableContainer(isWeightSelected || isBodyFatSelected || isMoodSelected);
				
				doDrawGraph();
			}
		});
		
		// The adherence legend is shown only while adherence is plotted; this toggle does not
		// affect the other series.
		btnAdherence.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				isAdherenceSelected= isChecked;
				if(!isChecked){				
					adherenceGraphLabelContainer.setVisibility(View.GONE);
				}else{
					adherenceGraphLabelContainer.setVisibility(View.VISIBLE);					
				}
				doDrawGraph();
			}
		});
	}
	
	private void setDisplayOfOtherGraphLableContainer(boolean isDisPlay){
		if(isDisPlay){
			otherGraphLableContainer.setVisibility(View.VISIBLE);
		}else {
			otherGraphLableContainer.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Spinner position 0 means pounds, and any other position turns isLbs off. Either way the
	 * graph is rebuilt.
	 */
	class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

	    public void onItemSelected(AdapterView<?> parent,
	        View view, int pos, long id) {
	    	if(pos == 0){
	    		isLbs = true;
	    	} else {
	    		isLbs = false;
	    	}
	       doDrawGraph();
	    }

	    public void onNothingSelected(AdapterView parent) {
	      // Do nothing.
	    }
	}
	
	/**
	 * Every toggle and unit change goes through here, so each one queries the database again. The
	 * graph is rebuilt even while the table is showing.
	 */
	protected void doDrawGraph(){
		buildGraphData();
	}
}
