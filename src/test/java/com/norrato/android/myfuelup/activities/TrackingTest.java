/*
 * Covers the daily tracking screen, its result screen and the day score rules under Robolectric. A
 * premium user fills in meals, weight, unit, body fat and mood through track, which saves and
 * returns the TrackingResult screen. The test then checks the local TrackingDao row and the day as
 * serverDay gets it from the server. It also reopens the screen and expects the same values back
 * from the row and, once the rows are deleted, from the server. saves filters TestServer's
 * recorded requests down to the submit and update paths.
 */
package com.norrato.android.myfuelup.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.norrato.android.myfuelup.AppFlow;
import com.norrato.android.myfuelup.R;
import com.norrato.android.myfuelup.TestServer;
import com.norrato.android.myfuelup.data.TrackingDao;
import com.norrato.android.myfuelup.model.TrackingData;
import com.norrato.android.myfuelup.services.RestClientService;
import com.norrato.android.myfuelup.util.DateUtils;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    /**
     * Request paths that a save may use; saves matches recorded requests against these exact
     * strings.
     */
    static final String SUBMIT = "/rsvc/v1/trackingdata/submit";
    static final String UPDATE = "/rsvc/v1/trackingdata/update";

    @Test
    public void aPremiumUserTracksTheDayAndSeesTheScores() throws Exception {
        String user = "track-day@example.com";
        MyFuelActivity myFuel = AppFlow.newPremiumUser(user);
        myFuel.findViewById(R.id.lblMyTracking).performClick();
        MyTrackingActivity tracking = AppFlow.next(myFuel, MyTrackingActivity.class);
        // The screen opens on today as dd.MM.yyyy, and the same string keys the DAO lookup and the
        // server request below.
        String today = DateUtils.formatDate(new Date(), "dd.MM.yyyy");
        assertEquals(today, text(tracking, R.id.txtDate));
        // Meal positions 1, 2, 4 and 1, unit position 1 and mood position 3. With snack at 4, the
        // value that also drops dinner in the score test, today scores 75, and yesterday has no
        // score, so it shows Incomplete.
        TrackingResult result = track(tracking, new int[] { 1, 2, 4, 1 }, "80", 1, "20", 3);
        assertEquals("75% (B) Incomplete 75% (B)", scores(result));
        List<String> saves = saves();
        // The last save must go to the submit path, not the update path.
        assertEquals(SUBMIT, saves.get(saves.size() - 1));

        // Meals as name:position, then weight, unit label, body fat and mood item, the format that
        // shown builds from the screen.
        String shown = "breakfast:1,lunch:2,snack:4,dinner:1 80 kg 20 3";
        TrackingDao dao = new TrackingDao(tracking);
        TrackingData local = dao.getTrackingData(user, DateUtils.parseDate(today, "dd.MM.yyyy"));
        assertEquals(shown, local.getChoices() + " " + local.getWeight() + " " + local.getWeightElement() + " "
                + local.getBodyFat() + " " + local.getMood());
        JSONObject day = serverDay(user, today);
        assertEquals("{\"unit\":\"kg\",\"weight\":80,\"score\":75,\"bodyFat\":20,\"mood\":3}",
                day.getJSONObject("dailyStats").toString());
        // Index 2 is the third meal, snack, which must carry choice 4.
        assertEquals(4, day.getJSONArray("dailyActions").getJSONObject(2).getInt("action"));

        // the day again: from the local row, and from the server's day when there is none (another device)
        tracking.findViewById(R.id.lblMyTracking).performClick();
        assertEquals(shown, shown(AppFlow.next(tracking, MyTrackingActivity.class)));
        dao.deleteAll();
        tracking.findViewById(R.id.lblMyTracking).performClick();
        MyTrackingActivity fromServer = AppFlow.next(tracking, MyTrackingActivity.class);
        // The server copy fills in later, so the test waits for the weight field before reading
        // the screen.
        TestServer.waitFor(() -> text(fromServer, R.id.txtWeight).length() > 0);
        assertEquals(shown, shown(fromServer));
    }

    /**
     * Four meals with one at 4 give 75 and two meals with one at 5 give 50. A negative value or
     * null choices give -1.
     */
    @Test
    public void theDayScoreCountsMealsNeitherCheatNorSkippedAndNeedsEveryAnswer() {
        assertEquals(75f, MyTrackingActivity.getScore("breakfast:1,lunch:2,snack:3,dinner:4"), 0.01);
        assertEquals(50f, MyTrackingActivity.getScore("breakfast:5,lunch:1"), 0.01);
        assertEquals(-1f, MyTrackingActivity.getScore("breakfast:1,lunch:-11"), 0.01);
        assertEquals(-1f, MyTrackingActivity.getScore(null), 0.01);
    }

    /**
     * Fractions are dropped (49.9 shows 49%). Traced bands: below 50 is F, 50 is D, 69 is C, 70 is
     * C+, 79 is B, 84 is B+, 89 is A, 94 is A+, and 95 and 100 are A++. A score of -1 shows
     * Incomplete in the under-50 color.
     */
    @Test
    public void theResultGradesEachScoreAndItsButtonsLeadOn() {
        assertEquals("49% (F) 50% (D) 69% (C)", scores(result(49.9f, 50, 69)));
        assertEquals("70% (C+) 79% (B) 84% (B+)", scores(result(70, 79, 84)));
        assertEquals("89% (A) 94% (A+) 95% (A++)", scores(result(89, 94, 95)));
        TrackingResult result = result(-1, 100, 0);
        assertEquals("Incomplete 100% (A++) 0% (F)", scores(result));
        assertEquals(result.getResources().getColor(R.color.tracking_result_under_50),
                ((TextView) result.findViewById(R.id.lblTodayScore)).getCurrentTextColor());
        assertEquals(result.getResources().getColor(R.color.tracking_result_from_95_to_100),
                ((TextView) result.findViewById(R.id.lblYesterdayScore)).getCurrentTextColor());

        result.findViewById(R.id.btnInfo).performClick();
        assertEquals(result.getString(R.string.tracking_result_info), AppFlow.message());
        // The chart button must start MyProgress and finish the result screen, and the finish
        // button must finish it too.
        result.findViewById(R.id.btnChart).performClick();
        assertEquals(MyProgress.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        assertTrue(result.isFinishing());
        result = result(80, 80, 80);
        result.findViewById(R.id.btnFinish).performClick();
        assertTrue(result.isFinishing());
    }

    /**
     * The three scores travel as float extras under TrackingResult's keys, so callers passing int
     * literals are widened to float.
     */
    private static TrackingResult result(float today, float yesterday, float average) {
        return Robolectric.buildActivity(TrackingResult.class, new Intent().putExtra(TrackingResult.TODAY_SCORE, today)
                .putExtra(TrackingResult.YESTERDAY_SCORE, yesterday).putExtra(TrackingResult.AVERAGE_SCORE, average))
                .setup().get();
    }

    private static String scores(TrackingResult result) {
        return text(result, R.id.lblTodayScore) + " " + text(result, R.id.lblYesterdayScore) + " "
                + text(result, R.id.lblAverage);
    }

    /** The meals with their choices, the weight, unit, body fat and mood the screen shows. */
    private static String shown(MyTrackingActivity tracking) {
        // Each meal row gives its label text and its spinner's position, joined by commas in row
        // order.
        String meals = "";
        for (int i = 0; i < ((LinearLayout) tracking.findViewById(R.id.listMeal)).getChildCount(); i++) {
            meals += (i > 0 ? "," : "") + ((TextView) meal(tracking, i).getChildAt(0)).getText() + ":"
                    + ((Spinner) meal(tracking, i).getChildAt(1)).getSelectedItemPosition();
        }
        return meals + " " + text(tracking, R.id.txtWeight) + " " + ((Spinner) tracking.findViewById(R.id.cmbWeight))
                .getSelectedItem() + " " + text(tracking, R.id.txtBodyFat) + " "
                + ((Spinner) tracking.findViewById(R.id.cmbMood)).getSelectedItem();
    }

    static LinearLayout meal(MyTrackingActivity tracking, int index) {
        // Rows are the children of listMeal; each row is a LinearLayout with the meal label at
        // child 0 and the choice spinner at child 1.
        return (LinearLayout) ((LinearLayout) tracking.findViewById(R.id.listMeal)).getChildAt(index);
    }

    /** Fills in the day (choice positions, weight, unit position, body fat, mood), saves it; returns the result screen. */
    static TrackingResult track(MyTrackingActivity tracking, int[] choices, String weight, int unit, String bodyFat, int mood) {
        // Only the first choices.length meals are set, and the others keep their current
        // selection.
        for (int i = 0; i < choices.length; i++) {
            ((Spinner) meal(tracking, i).getChildAt(1)).setSelection(choices[i]);
        }
        ((TextView) tracking.findViewById(R.id.txtWeight)).setText(weight);
        ((Spinner) tracking.findViewById(R.id.cmbWeight)).setSelection(unit);
        ((TextView) tracking.findViewById(R.id.txtBodyFat)).setText(bodyFat);
        ((Spinner) tracking.findViewById(R.id.cmbMood)).setSelection(mood);
        tracking.findViewById(R.id.btnSave).performClick();
        // Saving leads to the result screen, so the test waits for the next activity before taking
        // it.
        AppFlow.waitForNextActivity(tracking);
        return AppFlow.next(tracking, TrackingResult.class);
    }

    /** Picks the day in the date picker just opened. */
    static void pickDate(Calendar day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The listener is called directly with the calendar's fields, and the month stays
        // zero-based as both Calendar and DatePickerDialog expect.
        shadowOf(picker).getOnDateSetListenerCallback().onDateSet(picker.getDatePicker(),
                day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }

    /** The days sent to the server so far, as submit or update paths in order. */
    static List<String> saves() {
        // Keeps TestServer's recording order, so the last element is the most recent save.
        return TestServer.requests.stream().map(r -> r.path).filter(p -> p.equals(SUBMIT) || p.equals(UPDATE))
                .collect(Collectors.toList());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The user's day as the server gives it to the app. */
    static JSONObject serverDay(String user, String date) throws Exception {
        // A one-element array lets the anonymous handler store the body. A failure stores {} so
        // the wait still ends, though reading trackingData from it then throws JSONException.
        String[] body = { null };
        RestClientService.getTrackingData(user, date, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                body[0] = new String(responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                body[0] = "{}";
            }
        });
        TestServer.waitFor(() -> body[0] != null);
        // Only the first entry of trackingData is returned.
        return new JSONObject(body[0]).getJSONArray("trackingData").getJSONObject(0);
    }
}
