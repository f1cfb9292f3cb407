/*
 * Robolectric tests of the grocery list screen. The main test renders both the screen's list
 * (shown) and the server's weekly list for the same day counts (expected) into one line format and
 * compares them, so a pass means the same items appear in the same order under the same food-group
 * headings. Other tests check that edited servings and checks survive reopening the screen, the
 * item nutrition dialog, loading with no server plan, and the day-count labels that follow from
 * the survey. Each list read goes through loaded, which waits for rows because they arrive from
 * TestServer.
 */
package com.norrato.android.myfuelup.activities;

import static com.norrato.android.myfuelup.activities.FindAlternativeTest.open;
import static com.norrato.android.myfuelup.activities.FindAlternativeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.norrato.android.myfuelup.AppFlow;
import com.norrato.android.myfuelup.MyFuelUpApplication;
import com.norrato.android.myfuelup.R;
import com.norrato.android.myfuelup.TestServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class GroceryListTest {

    /**
     * Label ids in non-workout, standard, tough order, read together by texts.
     */
    private static final int[] LABELS = { R.id.txtNonWorkoutDay, R.id.txtStandardWorkoutDay, R.id.txtToughWorkoutDay };

    /** The list as shown: a "# group" line per heading, then "name | unit | servings | default | checked" per row. */
    private static String shown(ViewGroup list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // A child holding txtHeader is a food-group heading. Any other child is an item row. A
            // row becomes, for example, "Oats | cup | 1 | 1 | false".
            if (child.findViewById(R.id.txtHeader) != null) {
                s.append("# ").append(((TextView) child.findViewById(R.id.txtHeader)).getText()).append('\n');
            } else {
                for (int id : new int[] { R.id.txtName, R.id.txtUnit, R.id.edtServings, R.id.edtDefaultServings }) {
                    s.append(((TextView) child.findViewById(id)).getText()).append(" | ");
                }
                s.append(((CheckBox) child.findViewById(R.id.checkItem)).isChecked()).append('\n');
            }
        }
        return s.toString();
    }

    /** The server's weekly list for the user's plan, in the same form. */
    private static String expected(String user, int tough, int nonWorkout, int standard) throws Exception {
        // The day counts map to the query as tough to numworkoutdays, nonWorkout to numrestdays
        // and standard to numstandarddays. The parameter order therefore differs from the order of
        // the screen's fields.
        URL url = new URL(AppFlow.server() + "/rsvc/v1/gfoodlist/retrieve?userid=" + URLEncoder.encode(user, "UTF-8")
                + "&numworkoutdays=" + tough + "&numrestdays=" + nonWorkout + "&numstandarddays=" + standard);
        // A Scanner delimited by "\\A" (start of input) returns the whole response body as one
        // token.
        JSONArray components = new JSONObject(new Scanner(url.openStream(), "UTF-8").useDelimiter("\\A").next())
                .getJSONArray("Components");
        StringBuilder s = new StringBuilder();
        String group = null;
        for (int i = 0; i < components.length(); i++) {
            JSONObject c = components.getJSONObject(i);
            // A heading is written only when the food group differs from the previous component's,
            // so the groups follow the server's order.
            if (!c.getString("FoodGroup").equals(group)) {
                s.append("# ").append(group = c.getString("FoodGroup")).append('\n');
            }
            // stripTrailingZeros then toPlainString turns "2.50" into "2.5" and "10.00" into "10",
            // not "1E+1", which matches how the screen shows servings.
            String serving = new BigDecimal(c.getString("Serving")).stripTrailingZeros().toPlainString();
            // A freshly loaded list shows servings equal to the default and every box unchecked.
            s.append(c.getString("Name") + " | " + c.getString("Unit") + " | " + serving + " | " + serving + " | false\n");
        }
        return s.toString();
    }

    private static ViewGroup loaded(GroceryListActivity screen) {
        ViewGroup list = (ViewGroup) screen.findViewById(R.id.listGrocery);
        // Returns as soon as the list has at least one child.
        TestServer.waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    /**
     * Focus, text, then the IME Done action: the same order a user's keyboard produces.
     */
    private static void done(EditText field, String value) {
        field.requestFocus();
        field.setText(value);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void showsTheWeeksListByFoodGroupAndReloadsForNewDayCounts() throws Exception {
        String user = "grocery@example.com";
        GroceryListActivity screen = open(AppFlow.newUser(user), R.id.lblGrocery, GroceryListActivity.class);
        ViewGroup list = loaded(screen);
        // The defaults are 3 non-workout, 2 standard and 2 tough days, hence expected(user, 2, 3,
        // 2) in tough, non-workout, standard order.
        assertEquals("3 2 2 Tough Workout Day", texts(screen, R.id.edtNonWorkoutDay, R.id.edtStandardWorkoutDay,
                R.id.edtToughWorkoutDay, R.id.txtToughWorkoutDay));
        assertEquals(expected(user, 2, 3, 2), shown(list));

        done((EditText) screen.findViewById(R.id.edtToughWorkoutDay), "4");
        loaded(screen);
        assertEquals(expected(user, 4, 3, 2), shown(list));
        EditText standard = (EditText) screen.findViewById(R.id.edtStandardWorkoutDay);
        standard.requestFocus();
        standard.setText("1");
        // A back key delivered before the IME also commits the day count, here 1 standard day.
        standard.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        loaded(screen);
        assertEquals(expected(user, 4, 3, 1), shown(list));

        // Child 0 is a heading, so child 1 is the first item row.
        View row = list.getChildAt(1);
        ((CheckBox) row.findViewById(R.id.checkItem)).setChecked(true);
        done((EditText) row.findViewById(R.id.edtServings), "9");
        // A lone "." is entered after 9, and the reopened list still shows 9 servings.
        done((EditText) row.findViewById(R.id.edtServings), ".");
        // a day count focused and left unchanged: a tap outside it keeps the list
        screen.findViewById(R.id.edtNonWorkoutDay).requestFocus();
        // The tap lands far outside any field while an unchanged day count has focus. assertSame
        // proves the row view was not rebuilt.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5000, 5000, 0));
        assertSame(row, list.getChildAt(1));
        screen.findViewById(R.id.lblDefault).performClick();
        assertEquals(View.GONE, row.findViewById(R.id.edtDefaultServings).getVisibility());
        GroceryListActivity again = open(screen, R.id.lblGrocery, GroceryListActivity.class);
        String edited = shown(loaded(again)).split("\n")[1];
        assertTrue(edited, edited.matches(".+ \\| 9 \\| .+ \\| true"));
        again.findViewById(R.id.txtUncheckAll).performClick();
        again.findViewById(R.id.txtResetToDefault).performClick();
        // Unchecking all and resetting to defaults returns the list to exactly the server's list.
        assertEquals(expected(user, 4, 3, 1), shown(loaded(again)));
    }

    @Test
    public void withNoPlanOnTheServerTheListOfTheStoredDietLoads() throws Exception {
        MyFuelActivity myFuel = AppFlow.newUser("grocery-noplan@example.com");
        // Clearing the user's plans on TestServer.backend leaves the screen to build the list from
        // the diet stored in the app.
        MyFuelTest.serverPlans("grocery-noplan@example.com").clear();
        open(myFuel, R.id.lblGrocery, GroceryListActivity.class);
        TestServer.waitFor(() -> MyFuelUpApplication.myGrocery != null
                && MyFuelUpApplication.myGrocery.getCurrentGroceryList() != null);
    }

    /**
     * Drops everything up to ": " and an optional "$", so "Approx. Cost: $1.25" gives 1.25. Every
     * line must end in a number, or parseFloat throws.
     */
    private static float[] numbers(String text) {
        String[] lines = text.split("\n");
        float[] values = new float[lines.length];
        for (int i = 0; i < lines.length; i++) {
            values[i] = Float.parseFloat(lines[i].replaceAll(".*: \\$?", ""));
        }
        return values;
    }

    @Test
    public void aSecondTapShowsTheFoodsNutritionForAnyUnitCount() throws Exception {
        GroceryListActivity screen = open(AppFlow.newUser("grocery-food@example.com"), R.id.lblGrocery,
                GroceryListActivity.class);
        View row = loaded(screen).getChildAt(1);
        // The first tap and the second tap differ: only after the second does the nutrition dialog
        // appear.
        row.performClick();
        row.performClick();
        TestServer.waitFor(() -> AppFlow.dialog().findViewById(R.id.txtContent2) != null);
        TextView content = (TextView) AppFlow.dialog().findViewById(R.id.txtContent2);
        EditText units = (EditText) AppFlow.dialog().findViewById(R.id.edtUnitCount);
        float[] one = numbers(content.getText().toString());
        // Only the unit count is changed. The content must update from that text change alone.
        units.setText(String.valueOf(Float.parseFloat(units.getText().toString()) * 3));
        float[] three = numbers(content.getText().toString());
        // Indices 0 to 4 and 6 scale with the unit count. The tolerance of 0.051 allows
        // one-decimal rounding.
        for (int i : new int[] { 0, 1, 2, 3, 4, 6 }) {
            assertEquals(3 * one[i], three[i], 0.051);
        }
        // Index 5 is checked as 4, 4 and 9 times the first three values, not as a simple triple.
        assertEquals(4 * three[0] + 4 * three[1] + 9 * three[2], three[5], 0.051);
    }

    @Test
    public void labelsTheDayCountsAsTheProfileImplies() throws Exception {
        // A ketogenic survey renames the tough day to "Refeed Day" and changes the default counts
        // to 3, 3, 1.
        GroceryListActivity screen = open(AppFlow.completeSurvey(AppFlow.signUp("grocery-keto@example.com", "secret1"),
                AppFlow.SURVEY.replace("lifeStyle=standard", "lifeStyle=ketogenic")), R.id.lblGrocery,
                GroceryListActivity.class);
        assertEquals("Non-Workout Day Standard Workout Day Refeed Day 3 3 1", texts(screen, LABELS[0], LABELS[1],
                LABELS[2], R.id.edtNonWorkoutDay, R.id.edtStandardWorkoutDay, R.id.edtToughWorkoutDay));

        MyFuelActivity myFuel = AppFlow.completeSurvey(AppFlow.signUp("grocery-plan@example.com", "secret1"),
                AppFlow.SURVEY.replace("resistanceTraining=3days", "resistanceTraining=none"));
        // The network is marked disconnected before the screen opens, so loading shows the
        // no-internet message. The labels still follow the profile: with no resistance training
        // they become Plan A, B and C.
        shadowOf(((ConnectivityManager) myFuel.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo())
                .setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        screen = open(myFuel, R.id.lblGrocery, GroceryListActivity.class);
        assertEquals("No internet access!", AppFlow.message());
        assertEquals("Plan A Plan B Plan C", texts(screen, LABELS));
    }

    /**
     * Joins the texts with single spaces and no leading space.
     */
    private static String texts(GroceryListActivity screen, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            s.append(s.length() > 0 ? " " : "").append(text(screen, id));
        }
        return s.toString();
    }
}
