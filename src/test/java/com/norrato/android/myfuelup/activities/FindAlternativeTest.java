/*
 * Tests the find-an-alternative screen, reached from the Shuffle button on a My Fuel meal header
 * or from the menu: its alternative meals and nutrient panel, the on-the-go and blend options,
 * logging to capture, and the restaurant search that runs the GPS screen. Users are made through
 * AppFlow. The GPS screen is driven by hand, with a fixed last known location, and its result
 * intent is fed back to the screen that asked for it.
 */
package com.norrato.android.myfuelup.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.norrato.android.myfuelup.AppFlow;
import com.norrato.android.myfuelup.R;
import com.norrato.android.myfuelup.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FindAlternativeTest {

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static <T extends Activity> T open(Activity from, int menuItem, Class<T> type) {
        // The click starts the screen, and AppFlow.next checks that it has the expected type.
        from.findViewById(menuItem).performClick();
        return AppFlow.next(from, type);
    }

    /** Taps Shuffle on the My Fuel header of a meal type and answers the question. */
    private static void shuffle(MyFuelActivity myFuel, String mealType, String answer) {
        ViewGroup list = (ViewGroup) myFuel.findViewById(R.id.listFood);
        // The meal list fills in only after the plan loads, so the search waits for at least one
        // row.
        TestServer.waitFor(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView header = (TextView) list.getChildAt(i).findViewById(R.id.txtHeader);
            // Rows without a header view are skipped, and only the first row whose header reads
            // the meal type is used.
            if (header != null && mealType.equals(header.getText().toString())) {
                list.getChildAt(i).findViewById(R.id.btnShuffle).performClick();
                // The question comes first; after Yes the tests take the screen it starts, and
                // after No they open the screen from the menu.
                assertEquals(myFuel.getString(R.string.find_an_alternative), AppFlow.message());
                AppFlow.answer(answer);
                return;
            }
        }
        throw new AssertionError("no header " + mealType);
    }

    private static String alternative(FindAlternativeActivity screen) {
        ((TextView) screen.findViewById(R.id.txtAlternative)).setText("");
        screen.findViewById(R.id.btnShuffle).performClick();
        TestServer.waitFor(() -> text(screen, R.id.txtAlternative).length() > 0);
        return text(screen, R.id.txtAlternative);
    }

    private static float value(String panel, String name) {
        // Takes the first number after the label and its colon, allowing a dollar sign; [^:]*
        // skips a unit such as (g), and (?s) lets .* cross line breaks, so Protein (g): 12.5 gives
        // 12.5.
        return Float.parseFloat(panel.replaceAll("(?s).*" + name + "[^:]*: \\$?([0-9.]+).*", "$1"));
    }

    /** Runs the GPS screen the search started, at Green Bowl Kitchen, and picks its first row; returns that row. */
    private static String pickNearest(FindAlternativeActivity screen) {
        ShadowActivity.IntentForResult gps = shadowOf(screen).getNextStartedActivityForResult();
        // The search must have started GPSActivity for a result; its intent both builds that
        // screen and routes the answer back.
        assertEquals(GPSActivity.class.getName(), gps.intent.getComponent().getClassName());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.7411);
        here.setLongitude(-73.9897);
        // The fix is set as the GPS provider's last known location before the GPS screen is built.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        GPSActivity nearby = Robolectric.buildActivity(GPSActivity.class, gps.intent).setup().get();
        ListView list = (ListView) nearby.findViewById(R.id.listRestaurant);
        // The list gets its adapter only once the nearby search has answered.
        TestServer.waitFor(() -> list.getAdapter() != null);
        String row = list.getAdapter().getItem(0).toString();
        list.performItemClick(null, 0, 0);
        // The GPS screen's result intent, set by the row click, goes to the alternative screen as
        // RESULT_OK.
        shadowOf(screen).receiveResult(gps.intent, Activity.RESULT_OK, shadowOf(nearby).getResultIntent());
        return row;
    }

    /** A trial user on a ketogenic diet, allergic to soy: meals without fruit, grains, starches or tofu. */
    static MyFuelActivity ketoUser(String email) throws Exception {
        // The answers are SURVEY with lifeStyle=standard replaced by ketogenic and an added
        // allergies=soy field; the user then signs in again and gets My Fuel with the plan loaded.
        AppFlow.completeSurvey(AppFlow.signUp(email, "secret1"), AppFlow.SURVEY.replace("=standard", "=ketogenic&allergies=soy"));
        return AppFlow.signIn(email, "secret1");
    }

    @Test
    public void showsAnAlternativeOfTheShuffledMeal() throws Exception {
        MyFuelActivity myFuel = AppFlow.newUser("alternative@example.com");
        shuffle(myFuel, "lunch", "Yes");
        FindAlternativeActivity screen = AppFlow.next(myFuel, FindAlternativeActivity.class);
        assertEquals("lunch", text(screen, R.id.txtMeal));
        assertTrue(text(screen, R.id.txtCurrentMeal).contains("(R)"));

        assertTrue(alternative(screen).contains("Lemon Herb Quinoa Salad(R)"));
        String nutrients = text(screen, R.id.txtAlternativeSlide);
        // Calories must equal 4 per gram of protein and carbs plus 9 per gram of fat, within 0.1;
        // for example 20 g protein, 30 g carbs and 10 g fat give 200 + 90 = 290.
        assertEquals((value(nutrients, "Protein") + value(nutrients, "Carbs")) * 4 + value(nutrients, "Fat") * 9,
                value(nutrients, "Calories"), 0.1);
        // Fiber, sodium and potassium must come on consecutive lines in that order.
        assertTrue(nutrients.matches("(?s).*Fiber \\(g\\): [0-9.]+\nSodium \\(mg\\): [0-9.]+\nPotassium.*"));

        CompoundButton blend = (CompoundButton) screen.findViewById(R.id.btnBlend);
        blend.performClick();
        screen.findViewById(R.id.btnOnthego).performClick();
        // Tapping on-the-go after blend leaves blend unchecked.
        assertFalse(blend.isChecked());
        String onTheGo = alternative(screen);
        // The on-the-go alternative carries no (R) mark, unlike the first one.
        assertFalse(onTheGo.contains("(R)"));

        screen.findViewById(R.id.imgLog).performClick();
        AppFlow.answer("Yes");
        Intent capture = shadowOf(screen).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        // Logging asks first; after Yes the capture screen opens with the alternative's text as
        // its note extra.
        assertEquals(onTheGo, capture.getStringExtra("note"));
    }

    @Test
    public void fromTheMenuShowsTheCurrentMealNotAnEarlierShuffle() throws Exception {
        MyFuelActivity myFuel = AppFlow.newUser("alternative-menu@example.com");
        shuffle(myFuel, "breakfast", "No");
        FindAlternativeActivity first = open(myFuel, R.id.lblAlternative, FindAlternativeActivity.class);
        MyFuelActivity again = open(first, R.id.lblMyFuel, MyFuelActivity.class);
        shuffle(again, "dinner", "No");
        FindAlternativeActivity second = open(again, R.id.lblAlternative, FindAlternativeActivity.class);
        // Both screens are opened from the menu after a No answer on different meals, so the same
        // meal on both shows that the earlier shuffle was not kept.
        assertEquals(text(first, R.id.txtMeal), text(second, R.id.txtMeal));
    }

    @Test
    public void aPlanWithNoMealsForTodayShowsNoMealToReplace() throws Exception {
        AppFlow.newUser("alternative-empty@example.com");
        // The list that MyFuelTest.serverMeals returns is emptied before signing in again, so My
        // Fuel shows no rows.
        MyFuelTest.serverMeals("alternative-empty@example.com").clear();
        MyFuelActivity myFuel = AppFlow.signIn("alternative-empty@example.com", "secret1");
        assertEquals(0, ((ViewGroup) myFuel.findViewById(R.id.listFood)).getChildCount());
        assertEquals("", text(open(myFuel, R.id.lblAlternative, FindAlternativeActivity.class), R.id.txtMeal));
    }

    @Test
    public void gpsReturnsANearbyRestaurantWhoseProductsAreShown() throws Exception {
        FindAlternativeActivity screen = open(AppFlow.newPremiumUser("restaurant@example.com"),
                R.id.lblAlternative, FindAlternativeActivity.class);
        screen.findViewById(R.id.btnLocation).performClick();
        screen.findViewById(R.id.btnCalories).performClick();
        // Location and calories are both on before the GPS round trip, and the row is the
        // address-and-name map of the first restaurant found.
        assertEquals("{address=120 Park Row, Springfield, name=Green Bowl Kitchen (0.0 mi)}", pickNearest(screen));

        TestServer.waitFor(() -> text(screen, R.id.txtAlternative).length() > 0);
        assertEquals("Green Bowl Kitchen", text(screen, R.id.txtAlternativeType));
        for (String line : text(screen, R.id.txtAlternative).trim().split("\n")) {
            // Each product line is a name, then in parentheses a portion of 1/4, 1/2, 3/4 or Full
            // followed by one word.
            assertTrue(line, line.matches(".+ - \\((1/4|1/2|3/4|Full) \\w+\\)"));
        }
    }

    @Test
    public void afterTheTrialNoticeLocationStaysOnForTheRestaurantSearch() throws Exception {
        AppFlow.newUser("restaurant-trial@example.com");
        MyFuelActivity myFuel = AppFlow.signIn("restaurant-trial@example.com", "secret1");
        FindAlternativeActivity screen = open(myFuel, R.id.lblAlternative, FindAlternativeActivity.class);
        CompoundButton location = (CompoundButton) screen.findViewById(R.id.btnLocation);
        location.performClick();
        // This user gets a first-use notice; after Continue the GPS screen starts and location
        // stays checked.
        assertEquals(screen.getString(R.string.first_time_using_premium_feature), AppFlow.message());
        AppFlow.answer("Continue");
        assertEquals(GPSActivity.class.getName(),
                shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertTrue(location.isChecked());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.optionSelectView).getVisibility());

        screen.findViewById(R.id.btnShuffle).performClick();
        // Shuffle with location on but no restaurant picked shows an alert instead of searching.
        assertEquals("Please select a restaurant first.", AppFlow.message());
    }

    @Test
    public void macrosNoRestaurantMealFitsAreRetriedByCalories() throws Exception {
        MyFuelActivity myFuel = ketoUser("restaurant-none@example.com");
        shuffle(myFuel, "breakfast", "Yes");
        FindAlternativeActivity screen = AppFlow.next(myFuel, FindAlternativeActivity.class);
        screen.findViewById(R.id.btnLocation).performClick();
        AppFlow.answer("Continue");
        pickNearest(screen);
        String question = screen.getString(R.string.question_search_by_macro_no_result);
        // After the GPS pick, no restaurant meal fits this user's macros, so the screen asks
        // whether to search by calories; after Yes the calories option is checked and an
        // alternative appears.
        TestServer.waitFor(() -> question.equals(AppFlow.message()));
        AppFlow.answer("Yes");
        TestServer.waitFor(() -> text(screen, R.id.txtAlternative).length() > 0);
        assertTrue(((CompoundButton) screen.findViewById(R.id.btnCalories)).isChecked());
    }
}
