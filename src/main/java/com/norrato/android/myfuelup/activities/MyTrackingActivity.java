/*
 * loadDay rebuilds the meal rows for a date from the diet plan and the user's day types, and fills
 * them from the local row. It then asks the server, whose day fills only what is still blank. Save
 * writes the local row and sends the day as a new or an updated submission depending on isNewData.
 * Once the server accepts it, scores are computed from local rows. mealNames and mealChoices are
 * rebuilt together so that index i names the same meal in both, while notes is keyed by meal name.
 * CaptureActivity hands its note back through static fields.
 */
package com.norrato.android.myfuelup.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.norrato.android.myfuelup.MyFuelUpApplication;
import com.norrato.android.myfuelup.R;
import com.norrato.android.myfuelup.data.TrackingDao;
import com.norrato.android.myfuelup.model.Meal;
import com.norrato.android.myfuelup.model.SubmitTrackingDataResult;
import com.norrato.android.myfuelup.model.TrackingDailyStats;
import com.norrato.android.myfuelup.model.TrackingData;
import com.norrato.android.myfuelup.model.TrackingDataContent;
import com.norrato.android.myfuelup.model.TrackingDataDailyAction;
import com.norrato.android.myfuelup.model.TrackingDataResult;
import com.norrato.android.myfuelup.model.TrackingDataSubmit;
import com.norrato.android.myfuelup.model.UserSetting;
import com.norrato.android.myfuelup.services.RestClientService;
import com.norrato.android.myfuelup.services.UserSettingService;
import com.norrato.android.myfuelup.util.DateUtils;
import com.norrato.android.myfuelup.util.FunctionUtils;
import com.norrato.android.myfuelup.util.StringUtils;
import com.norrato.android.myfuelup.util.TrackingDataSubmitHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * The day's tracking: a choice for each meal of the day's plan, plus weight, body fat and mood.
 * Save stores the day locally and on the server, then shows the scores on TrackingResult.
 */
public class MyTrackingActivity extends BaseActivityWithMenu {

    /**
     * Request code for CaptureActivity. onActivityResult reacts only to this code.
     */
    private static final int CAPTURE_REQUEST = 1;
    /**
     * The position of a choice is its code; position 0 is "no answer" (-11).
     */
    private static final String[] CHOICES = { "No answer", "Plan", "Alternative", "Restaurant",
            "Cheat", "Skipped" };
    /**
     * The position of a mood is its value; position 0 is no mood (0).
     */
    private static final String[] MOODS = { "-", "1", "2", "3", "4", "5" };

    private EditText txtDate, txtWeight, txtBodyFat;
    private Spinner cmbWeight, cmbMood;
    private LinearLayout listMeal;

    /**
     * Read from the "userId" preference. It keys the local rows and every server call here.
     */
    private String userId;
    private Date selectedDate;
    /**
     * selectedDate formatted with TRACKING_DATE_FORMAT. It is matched against server replies and
     * passed to CaptureActivity as the date.
     */
    private String sDate;
    /**
     * Kept parallel with mealChoices: index i of each list is the same meal, in the order
     * buildMealRows adds them.
     */
    private final ArrayList<String> mealNames = new ArrayList<String>();
    private final List<Spinner> mealChoices = new ArrayList<Spinner>();
    /**
     * Notes by meal name, either entered through CaptureActivity or taken from the server. The map
     * is emptied whenever a day is loaded.
     */
    private final Map<String, String> notes = new HashMap<String, String>();
    /**
     * The stored row for the shown day, or null when there is none. It decides between insert and
     * update on save.
     */
    private TrackingData localData;
    /**
     * True until a local row, a server day, a capture save or an accepted submission shows that
     * this day exists. It chooses between submit and update when sending.
     */
    private boolean isNewData;
    /**
     * The meal whose Note/Photo button was tapped last. onActivityResult files the returned note
     * under it.
     */
    private String captureMeal;

    @Override
    protected void setupView() {
        setContentView(R.layout.my_tracking);
        txtDate = (EditText) findViewById(R.id.txtDate);
        txtWeight = (EditText) findViewById(R.id.txtWeight);
        txtBodyFat = (EditText) findViewById(R.id.txtBodyFat);
        cmbWeight = (Spinner) findViewById(R.id.cmbWeight);
        cmbMood = (Spinner) findViewById(R.id.cmbMood);
        listMeal = (LinearLayout) findViewById(R.id.listMeal);
        userId = FunctionUtils.loadPrefValue(this, "userId");

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.weight_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cmbWeight.setAdapter(adapter);
        cmbMood.setAdapter(buildAdapter(MOODS));

        txtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                // The picker opens on the day that is already shown.
                cal.setTime(selectedDate);
                new DatePickerDialog(MyTrackingActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar picked = Calendar.getInstance();
                        // clear() zeroes the time fields, so the picked day has the same midnight
                        // form as the first load.
                        picked.clear();
                        picked.set(year, monthOfYear, dayOfMonth);
                        loadDay(picked.getTime());
                    }
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDay();
            }
        });

        // today at midnight, as the local rows are keyed by day
        loadDay(DateUtils.parseDate(DateUtils.formatDate(new Date(), RestClientService.TRACKING_DATE_FORMAT),
                RestClientService.TRACKING_DATE_FORMAT));
    }

    /**
     * CaptureActivity sets no result: a save leaves its note or image path set, Back clears both.
     * A save has also sent the day to the server.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAPTURE_REQUEST && (StringUtils.isNotEmpty(CaptureActivity.note)
                || StringUtils.isNotEmpty(CaptureActivity.imagePath))) {
            // The note is filed under captureMeal even when only an image path was set, in which
            // case the note may be empty.
            notes.put(captureMeal, CaptureActivity.note);
            isNewData = false;
        }
    }

    /**
     * The day's score from its choices "meal:code,...": the share of meals neither Cheat (4),
     * Skipped (5) nor unanswered, times 100. -1 when there is no day or a meal has no answer (-11).
     */
    static float getScore(String choices) {
        if (StringUtils.isEmpty(choices)) {
            return -1;
        }
        // For example, "Breakfast:1,Lunch:4,Dinner:2" scores 2 of 3 meals, giving 66.67.
        // "Breakfast:1,Lunch:-11" returns -1 as soon as it reaches Lunch.
        String[] meals = choices.split(",");
        int point = 0;
        for (String meal : meals) {
            int code = Integer.parseInt(meal.split(":")[1]);
            if (code == -11) {
                return -1;
            }
            if (code != 4 && code != 5) {
                point++;
            }
        }
        // point is cast to float before the division, so 2 / 3 does not truncate to 0.
        return (float) point / meals.length * 100;
    }

    private ArrayAdapter<String> buildAdapter(String[] items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * The spinner position of a choice code or a mood: 1 to 5 as they are, anything else 0.
     */
    private int toPosition(int value) {
        // So -11, the stored no-answer code, and mood 0 both land on position 0.
        return value >= 1 && value <= 5 ? value : 0;
    }

    private int getChoiceCode(int meal) {
        int position = mealChoices.get(meal).getSelectedItemPosition();
        // Position 0 is stored as -11, and toPosition turns -11 back into 0, so "no answer"
        // survives the round trip.
        return position == 0 ? -11 : position;
    }

    /**
     * The rows are rebuilt before anything is selected, because the selections index into the new
     * mealChoices. Local values show at once, and the server reply may fill gaps later.
     */
    private void loadDay(Date date) {
        selectedDate = date;
        sDate = DateUtils.formatDate(date, RestClientService.TRACKING_DATE_FORMAT);
        txtDate.setText(sDate);
        buildMealRows();
        // Emptied so that the previous day's notes cannot be saved under this day.
        notes.clear();
        TrackingDao dao = new TrackingDao(this);
        localData = dao.getTrackingData(userId, date);
        dao.close();
        isNewData = localData == null;
        // With no row, an empty TrackingData is shown, so the fields are overwritten instead of
        // keeping the previous day's values.
        TrackingData shown = isNewData ? new TrackingData() : localData;
        if (StringUtils.isNotEmpty(shown.getChoices())) {
            for (String choice : shown.getChoices().split(",")) {
                // Stored entries are matched by meal name. A meal that is not in this day's plan
                // is skipped.
                int meal = mealNames.indexOf(choice.split(":")[0]);
                if (meal >= 0) {
                    mealChoices.get(meal).setSelection(toPosition(Integer.parseInt(choice.split(":")[1])));
                }
            }
        }
        txtWeight.setText(shown.getWeight());
        txtBodyFat.setText(shown.getBodyFat());
        // Only "kg" selects position 1. Any other or missing unit selects position 0.
        cmbWeight.setSelection("kg".equals(shown.getWeightElement()) ? 1 : 0);
        cmbMood.setSelection(toPosition(shown.getMood()));

        // Sent on every load, including the first. Until the reply arrives, the screen shows only
        // local data.
        RestClientService.getTrackingData(userId, sDate, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                TrackingDataResult result = new Gson().fromJson(new String(responseBody),
                        TrackingDataResult.class);
                if (result.getTrackingData() != null) {
                    for (TrackingDataContent content : result.getTrackingData()) {
                        // the reply may come after another date was picked
                        if (sDate.equals(content.getDate())) {
                            fillFromServer(content);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // the local row stays as shown
            }
        });
    }

    /**
     * Meals of the day = the plan's meals of the weekday's day type, in meal time order.
     */
    private void buildMealRows() {
        UserSetting userSetting = UserSettingService.getUserSetting(this, userId);
        Calendar cal = Calendar.getInstance();
        cal.setTime(selectedDate);
        // Calendar numbers Sunday 1 through Saturday 7, so Monday (2) maps to 0 and Sunday to 6.
        // For example, Wednesday, which is 4, gives index 2.
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        // day events are indexed from Monday (0) to Sunday (6)
        String dayType = userSetting.getDayEvents().get(dayOfWeek == Calendar.SUNDAY ? 6 : dayOfWeek - 2).getType();
        List<Meal> meals = new ArrayList<Meal>();
        // This reads the shared plan, which must already be loaded. A meal belongs to the day when
        // its carb level equals the day type.
        for (Meal meal : MyFuelUpApplication.dietPlan.getMealList()) {
            if (meal.getCarbLevel().equals(dayType)) {
                meals.add(meal);
            }
        }
        Collections.sort(meals, new MyFuelActivity.MealComparator());

        // The views and both lists are cleared together, so the lists keep matching the rows on
        // screen.
        listMeal.removeAllViews();
        mealNames.clear();
        mealChoices.clear();
        for (Meal meal : meals) {
            // Final so the button's listener can capture it; each button opens capture for its own
            // meal.
            final String mealName = meal.getMealType();
            LinearLayout row = new LinearLayout(this);
            row.setGravity(Gravity.CENTER_VERTICAL);
            TextView lblMeal = new TextView(this);
            lblMeal.setText(mealName);
            // Zero width with weight 1 lets the label take whatever space the spinner and the
            // button leave.
            row.addView(lblMeal, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            Spinner cmbChoice = new Spinner(this);
            cmbChoice.setAdapter(buildAdapter(CHOICES));
            row.addView(cmbChoice);
            Button btnNote = new Button(this);
            btnNote.setText("Note/Photo");
            btnNote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCapture(mealName);
                }
            });
            row.addView(btnNote);
            listMeal.addView(row);
            mealNames.add(mealName);
            mealChoices.add(cmbChoice);
        }
    }

    /**
     * Fills in the choices, notes and stats the screen does not have yet from the server's day.
     */
    private void fillFromServer(TrackingDataContent content) {
        // A day found on the server must be updated, not submitted again.
        isNewData = false;
        if (content.getDailyActions() != null) {
            for (TrackingDataDailyAction action : content.getDailyActions()) {
                for (int i = 0; i < mealNames.size(); i++) {
                    String mealName = mealNames.get(i);
                    // Server meal types are compared after convertToRealMealName, the same
                    // conversion used when sending.
                    if (FunctionUtils.convertToRealMealName(mealName).equals(action.getMealType())) {
                        // Only a row still on "No answer" takes the server's code, so choices
                        // already on screen win.
                        if (mealChoices.get(i).getSelectedItemPosition() == 0) {
                            mealChoices.get(i).setSelection(toPosition(action.getAction()));
                        }
                        if (!notes.containsKey(mealName) && StringUtils.isNotEmpty(action.getNote())) {
                            notes.put(mealName, action.getNote());
                        }
                    }
                }
            }
        }
        TrackingDailyStats stats = content.getDailyStats();
        if (stats != null) {
            // A field counts as missing only when it is empty. The unit is taken from the server
            // only when the weight is.
            if (txtWeight.getText().length() == 0 && stats.getWeight() > 0) {
                txtWeight.setText(StringUtils.trailingZero(stats.getWeight()));
                cmbWeight.setSelection("kg".equals(stats.getUnit()) ? 1 : 0);
            }
            if (txtBodyFat.getText().length() == 0 && stats.getBodyFat() > 0) {
                txtBodyFat.setText(StringUtils.trailingZero(stats.getBodyFat()));
            }
            // The server's mood applies only while the spinner is still on "-".
            if (cmbMood.getSelectedItemPosition() == 0) {
                cmbMood.setSelection(toPosition(stats.getMood()));
            }
        }
    }

    /**
     * Captures the screen as a local row. Choices are stored as "meal:code" pairs joined by
     * commas, the form that getScore and loadDay parse. The mood is the spinner position, which
     * equals its value.
     */
    private TrackingData buildTrackingData() {
        TrackingData data = new TrackingData();
        data.setUsername(userId);
        data.setSelectedDate(selectedDate);
        List<String> choices = new ArrayList<String>();
        for (int i = 0; i < mealNames.size(); i++) {
            choices.add(mealNames.get(i) + ":" + getChoiceCode(i));
        }
        data.setChoices(TextUtils.join(",", choices));
        data.setWeight(txtWeight.getText().toString());
        // The unit is stored as the spinner's text, which loadDay later compares with "kg".
        data.setWeightElement(cmbWeight.getSelectedItem().toString());
        data.setBodyFat(txtBodyFat.getText().toString());
        data.setMood(cmbMood.getSelectedItemPosition());
        return data;
    }

    /**
     * Passes the current screen state to CaptureActivity, including unsaved choices and the
     * new-or-update flag, so its own save can send the whole day.
     */
    private void openCapture(String mealName) {
        captureMeal = mealName;
        Intent intent = new Intent(this, CaptureActivity.class);
        intent.putExtra(CaptureActivity.MEAL_NAME, mealName);
        intent.putExtra(CaptureActivity.SELECTED_DATE, sDate);
        intent.putStringArrayListExtra(CaptureActivity.LIST_MEAL_NAME, new ArrayList<String>(mealNames));
        intent.putExtra(CaptureActivity.NOTE, notes.get(mealName));
        intent.putExtra(CaptureActivity.TRACKING_DATA, buildTrackingData());
        intent.putExtra(CaptureActivity.IS_NEW_DATA, isNewData);
        startActivityForResult(intent, CAPTURE_REQUEST);
    }

    private void saveDay() {
        // The local row is written first, so it is kept even if the request fails.
        final TrackingData data = buildTrackingData();
        TrackingDao dao = new TrackingDao(this);
        if (localData == null) {
            dao.insertTrackingData(data);
        } else {
            dao.updateTrackingData(data);
        }
        dao.close();
        // From here on a second save updates the local row instead of inserting it.
        localData = data;

        TrackingDataSubmitHandler responseHandler = new TrackingDataSubmitHandler(this, progDlg) {
            @Override
            protected void onSubmitted(SubmitTrackingDataResult result) {
                // Cleared only once the server has accepted the day, and the result screen opens
                // only then.
                isNewData = false;
                showResult(data);
            }
        };
        responseHandler.setFromCaptureActivity(false);
        TrackingDataSubmit trackingDataSubmit = buildTrackingToSubmit(data);
        responseHandler.setTrackingDataSubmit(trackingDataSubmit);
        // After a failed submission the row is already stored locally but isNewData is still true,
        // so the next save updates locally and submits again.
        if (isNewData) {
            RestClientService.submitTrackingData(this, trackingDataSubmit, responseHandler);
        } else {
            RestClientService.updateTrackingData(this, trackingDataSubmit, responseHandler);
        }
    }

    private TrackingDataSubmit buildTrackingToSubmit(TrackingData data) {
        TrackingDataSubmit result = new TrackingDataSubmit();
        result.setUserid(userId);
        TrackingDataContent trackingData = new TrackingDataContent();
        trackingData.setDate(sDate);

        TrackingDailyStats dailyStats = new TrackingDailyStats();
        dailyStats.setUnit(data.getWeightElement());
        // Weight and body fat are parsed only when filled, so empty fields leave the stats
        // defaults in place.
        if (StringUtils.isNotEmpty(data.getWeight())) {
            dailyStats.setWeight(Float.parseFloat(data.getWeight()));
        }
        if (StringUtils.isNotEmpty(data.getBodyFat())) {
            dailyStats.setBodyFat(Float.parseFloat(data.getBodyFat()));
        }
        dailyStats.setMood(data.getMood());
        // This is the same getScore value that the result screen shows for today.
        dailyStats.setScore(getScore(data.getChoices()));
        trackingData.setDailyStats(dailyStats);

        List<TrackingDataDailyAction> dailyActions = new ArrayList<TrackingDataDailyAction>();
        for (int i = 0; i < mealNames.size(); i++) {
            TrackingDataDailyAction item = new TrackingDataDailyAction();
            // Each meal is sent under its converted name, paired by the same index with its code
            // and its note.
            item.setMealType(FunctionUtils.convertToRealMealName(mealNames.get(i)));
            item.setAction(getChoiceCode(i));
            item.setNote(notes.get(mealNames.get(i)));
            dailyActions.add(item);
        }
        trackingData.setDailyActions(dailyActions);

        result.setTrackingData(trackingData);
        return result;
    }

    /**
     * Today's and yesterday's scores and the mean of the scored days among the last seven, from
     * the local rows.
     */
    private void showResult(TrackingData today) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(selectedDate);
        cal.add(Calendar.DATE, -1);
        TrackingDao dao = new TrackingDao(this);
        TrackingData yesterday = dao.getTrackingData(userId, cal.getTime());
        // Going back 1 day reaches yesterday, then 5 more reaches six days before selectedDate.
        // For example, if the 10th is selected, the range runs from the 4th to the 10th.
        cal.add(Calendar.DATE, -5);
        List<TrackingData> week = dao.getListTrackingData(userId, cal.getTime(), selectedDate);
        dao.close();
        float sum = 0;
        int days = 0;
        // Days with an unanswered meal score -1 and are left out of the mean. For example, scores
        // of 100, 50 and -1 average to 75.
        for (TrackingData day : week) {
            float score = getScore(day.getChoices());
            if (score >= 0) {
                sum += score;
                days++;
            }
        }

        Intent intent = new Intent(this, TrackingResult.class);
        intent.putExtra(TrackingResult.TODAY_SCORE, getScore(today.getChoices()));
        intent.putExtra(TrackingResult.YESTERDAY_SCORE,
                getScore(yesterday == null ? null : yesterday.getChoices()));
        // -1 marks that no day was scored, the same way getScore marks a day it cannot score.
        intent.putExtra(TrackingResult.AVERAGE_SCORE, days == 0 ? -1f : sum / days);
        startActivity(intent);
    }
}
