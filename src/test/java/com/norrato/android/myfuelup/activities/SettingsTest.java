/*
 * Checks under Robolectric that the workout-day type picked for a weekday in Settings carries
 * through to the grocery list counts and to the My Fuel day toggle. The helpers move between
 * screens by clicking drawer labels. Each helper turns the intent that the current screen recorded
 * into a built activity. myFuel returns My Fuel only once its weekday layout is visible, so
 * callers never read a screen whose day has not been shown yet.
 */
package com.norrato.android.myfuelup.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.norrato.android.myfuelup.AppFlow;
import com.norrato.android.myfuelup.R;
import com.norrato.android.myfuelup.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Both colors are full ARGB values compared with getCurrentTextColor, so the alpha byte is
     * part of each constant and must stay.
     */
    private static final int ACTIVE = 0xFFE65100;
    private static final int INACTIVE = 0xFF757575;

    /**
     * Under Robolectric the click only records the intent, so Settings exists only after
     * buildActivity replays that intent and setup drives create, start and resume.
     */
    static ActivityController<SettingActivity> openSettings(Activity from) {
        from.findViewById(R.id.lblSetting).performClick();
        return Robolectric.buildActivity(SettingActivity.class, shadowOf(from).getNextStartedActivity()).setup();
    }

    /** Leaves Settings for My Fuel through the drawer. */
    static MyFuelActivity leave(ActivityController<SettingActivity> settings) {
        settings.get().findViewById(R.id.lblMyFuel).performClick();
        // Settings is paused and stopped after the click, as leaving the screen would do, before
        // the next screen is looked up.
        settings.pause().stop();
        return myFuel(settings.get());
    }

    /** My Fuel as the screen started it, once it shows the day. */
    static MyFuelActivity myFuel(Activity from) {
        MyFuelActivity myFuel = AppFlow.next(from, MyFuelActivity.class);
        // TestServer.waitFor holds the caller until the weekday layout is visible, so the returned
        // screen already shows its day.
        TestServer.waitFor(() -> myFuel.findViewById(R.id.layoutWeekday).getVisibility() == View.VISIBLE);
        return myFuel;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int color(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    /**
     * Monday starts as a tough day, and clicking its non-workout label moves the active color
     * between the two labels. The grocery list then counts 4 non-workout days and 1 tough day, and
     * My Fuel shows Monday with the active left toggle.
     */
    @Test
    public void dayTypeChosenInSettingsDrivesMyFuelAndGrocery() throws Exception {
        MyFuelActivity myFuel = AppFlow.newUser("daytype@example.com");
        ActivityController<SettingActivity> controller = openSettings(myFuel);
        SettingActivity settings = controller.get();
        assertEquals("Non-Workout Day", text(settings, R.id.type1));
        assertEquals("Standard Workout Day", text(settings, R.id.type2));
        assertEquals("Tough Workout Day", text(settings, R.id.type3));

        // Checking the starting state first shows that the click below is a real change and not a
        // repeat of the default.
        assertEquals(ACTIVE, color(settings, R.id.lblToughWorkdayMon));
        settings.findViewById(R.id.lblNonworkDayMon).performClick();
        assertEquals(ACTIVE, color(settings, R.id.lblNonworkDayMon));
        assertEquals(INACTIVE, color(settings, R.id.lblToughWorkdayMon));
        settings.findViewById(R.id.lblGrocery).performClick();
        controller.pause().stop();
        GroceryListActivity grocery = AppFlow.next(settings, GroceryListActivity.class);
        // The grocery counts are filled in later than the screen is built, so the test waits for a
        // non-empty field before comparing.
        TestServer.waitFor(() -> text(grocery, R.id.edtNonWorkoutDay).length() > 0);
        assertEquals("4", text(grocery, R.id.edtNonWorkoutDay));
        assertEquals("1", text(grocery, R.id.edtToughWorkoutDay));

        grocery.findViewById(R.id.lblMyFuel).performClick();
        MyFuelActivity monday = myFuel(grocery);
        // Selecting Monday makes My Fuel show its day type, which is read from the resource id the
        // toggle's background drawable was created from.
        monday.findViewById(R.id.btnMon).performClick();
        assertEquals(R.drawable.toggle_workout_round_left_active,
                shadowOf(monday.findViewById(R.id.btnNonWorkoutDay).getBackground()).getCreatedFromResId());
    }
}
