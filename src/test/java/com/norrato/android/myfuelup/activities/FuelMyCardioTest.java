/*
 * Robolectric tests of the cardio fuel screen. Each test opens FuelMyCardioActivity through the
 * helpers shared with FindAlternativeTest and fills activity rows with fill, which calls choose,
 * which calls touch: the field takes focus, a wheel is turned and Done is pressed. Pressing
 * Shuffle then fills the fuel label, and the meal text arrives later from TestServer, so the tests
 * poll for it. The last test calls CardioUtil.calculateFuelRequired directly with the same person
 * as the screen tests.
 */
package com.norrato.android.myfuelup.activities;

import static com.norrato.android.myfuelup.activities.FindAlternativeTest.ketoUser;
import static com.norrato.android.myfuelup.activities.FindAlternativeTest.open;
import static com.norrato.android.myfuelup.activities.FindAlternativeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrato.android.myfuelup.AppFlow;
import com.norrato.android.myfuelup.R;
import com.norrato.android.myfuelup.TestServer;
import com.norrato.android.myfuelup.util.CardioUtil;
import com.norrato.android.myfuelup.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FuelMyCardioTest {

    /** Categories and activities as the wheels list them: Running is category 2, Jogging its activity 0. */
    private static final int RUNNING = 2, WALKING = 5;

    /**
     * Casts the found view to TextView, so the id must name a text-bearing view inside the given
     * row.
     */
    private static String shown(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A tap on a field: it takes the focus, then hears the touch. */
    private static void touch(FuelMyCardioActivity screen, View field) {
        // Focus is set before the event reaches the field. The event is a lone ACTION_UP at 0,0
        // with no matching ACTION_DOWN.
        shadowOf(screen).setCurrentFocus(field);
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Turns a wheel to the item, then Done; item 0 is the one a wheel opens on. */
    private static void choose(FuelMyCardioActivity screen, View field, int wheel, int item) {
        touch(screen, field);
        ((WheelView) screen.findViewById(wheel)).setCurrentItem(item);
        // Done moves the wheel's current item into the field, and the asserts on the field's text
        // depend on it.
        screen.findViewById(R.id.btnDone).performClick();
    }

    /**
     * The row must already exist in layoutActivityHolder, because getChildAt past the end returns
     * null and the next findViewById then throws. The duration is typed straight into its field,
     * with no wheel.
     */
    private static View fill(FuelMyCardioActivity screen, int row, int category, int activity, String minutes) {
        View view = ((ViewGroup) screen.findViewById(R.id.layoutActivityHolder)).getChildAt(row);
        choose(screen, view.findViewById(R.id.spCategory), R.id.wheelCategory, category);
        choose(screen, view.findViewById(R.id.spActivity), R.id.wheelActivity, activity);
        ((TextView) view.findViewById(R.id.edtDuration)).setText(minutes);
        return view;
    }

    @Test
    public void showsTheFuelAndThePostCardioMealForAnActivity() throws Exception {
        FuelMyCardioActivity screen = open(AppFlow.newPremiumUser("cardio@example.com"),
                R.id.lblMyCardio, FuelMyCardioActivity.class);
        // Shuffle on an untouched row only raises the fill-first message.
        screen.findViewById(R.id.btnShuffle).performClick();
        assertEquals("Please fill activity data first", AppFlow.message());

        View row = fill(screen, 0, RUNNING, 0, "30");
        assertEquals("Running", shown(row, R.id.spCategory));
        assertEquals("Jogging", shown(row, R.id.spActivity));
        screen.findViewById(R.id.btnShuffle).performClick();
        // 180 lb, 70 in, 30 years, male: (180 / 2.2) * 7.0 MET * 30 / 60 = 286.4, less 37.2 at rest.
        assertEquals("249 cal", text(screen, R.id.txtFuelRequired));
        // The meal comes from the server, so this polls until the slide label mentions Calories
        // before reading the meal text.
        TestServer.waitFor(() -> text(screen, R.id.txtCurrentMealSlide).contains("Calories"));
        // With (?s) the dots also match newlines. The meal text needs some text, then " - (", then
        // more text and a closing parenthesis.
        assertTrue(text(screen, R.id.txtMeal).matches("(?s).+ - \\(.+\\).*"));
    }

    @Test
    public void eachRowKeepsTheActivityItsWheelShows() throws Exception {
        FuelMyCardioActivity screen = open(AppFlow.newPremiumUser("cardio-rows@example.com"),
                R.id.lblMyCardio, FuelMyCardioActivity.class);
        // Each tap adds a row. After two taps the link is gone, so the screen holds three rows,
        // indices 0 to 2.
        screen.findViewById(R.id.txtAddAdditional).performClick();
        screen.findViewById(R.id.txtAddAdditional).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.txtAddAdditional).getVisibility());

        // Category 2, activity 2 is "Running 6 mph (10 min/mile)". Category 5, activity 0 is
        // "Hiking".
        View first = fill(screen, 0, RUNNING, 2, "30");
        View second = fill(screen, 1, WALKING, 0, "30");
        // Reopening a wheel and pressing Done without turning it must not change the rows already
        // filled. This is checked for the category wheel, then again for the activity wheel after
        // a repeat choice.
        touch(screen, first.findViewById(R.id.spCategory));
        screen.findViewById(R.id.btnDone).performClick();
        choose(screen, first.findViewById(R.id.spActivity), R.id.wheelActivity, 2);
        touch(screen, first.findViewById(R.id.spActivity));
        screen.findViewById(R.id.btnDone).performClick();
        assertEquals("Running 6 mph (10 min/mile)", shown(first, R.id.spActivity));
        assertEquals("Hiking", shown(second, R.id.spActivity));
        screen.findViewById(R.id.btnShuffle).performClick();
        // (9.8 + 6.0 MET) * 81.8 kg * 30 / 60 = 646.4, less 74.4 at rest.
        assertEquals("572 cal", text(screen, R.id.txtFuelRequired));

        // A new row's category wheel opens on item 0, whatever the row before chose.
        View third = ((ViewGroup) screen.findViewById(R.id.layoutActivityHolder)).getChildAt(2);
        // Category item 0 shows as "Cycling".
        touch(screen, third.findViewById(R.id.spCategory));
        screen.findViewById(R.id.btnDone).performClick();
        assertEquals("Cycling", shown(third, R.id.spCategory));
    }

    @Test
    public void noMealMeetsTheSmallFuelOfAShortRunOnAKetogenicDiet() throws Exception {
        // The ketogenic user must answer a Continue prompt before the cardio screen opens.
        MyFuelActivity myFuel = ketoUser("cardio-none@example.com");
        myFuel.findViewById(R.id.lblMyCardio).performClick();
        AppFlow.answer("Continue");
        FuelMyCardioActivity screen = AppFlow.next(myFuel, FuelMyCardioActivity.class);
        // Only 5 minutes of Jogging, so the fuel is small enough that no meal is found.
        fill(screen, 0, RUNNING, 0, "5");
        screen.findViewById(R.id.btnShuffle).performClick();
        String notFound = screen.getString(R.string.cardio_not_found);
        TestServer.waitFor(() -> notFound.equals(AppFlow.message()));
    }

    @Test
    public void fuelIsWhatTheActivityBurnsAboveRest() {
        // The arguments are the burned calories, 180, 70 and two 30s. 286.36 less 37.2 at rest is
        // 249.16, giving 249 for a male. A female gets 253, so less is taken off for rest. Zero
        // burned gives 0, not -37, so the result is floored at zero.
        assertEquals(249, CardioUtil.calculateFuelRequired(286.36, 180, 70, 30, 30, "male"));
        assertEquals(253, CardioUtil.calculateFuelRequired(286.36, 180, 70, 30, 30, "female"));
        assertEquals(0, CardioUtil.calculateFuelRequired(0, 180, 70, 30, 30, "male"));
    }
}
