/*
 * Robolectric tests cover the trial check, the mapping from shown meal names to meal types, and
 * the bundled cardio activity table. For the trial test, the current user id is saved first, and
 * that user's start date goes into the MyFuelUp preferences under a key ending in the user id.
 * isTrial is then expected to read the start date for whichever user is current.
 */
package com.norrato.android.myfuelup.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norrato.android.myfuelup.model.CardioData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /**
     * The same application context is used for the preference writes and for the calls under test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * days * 86400000L counts milliseconds as a long, so many days cannot overflow an int. For
     * example, 13 stores the date 13 days before today in yyyy-MM-dd form. commit() writes
     * synchronously, so the next read sees the value.
     */
    private void startedDaysAgo(String userId, int days) {
        FunctionUtils.savePrefValue(context, "userId", userId);
        context.getSharedPreferences("MyFuelUp", Context.MODE_PRIVATE).edit().putString("date_start_using_app" + userId,
                DateUtils.formatDate(new Date(System.currentTimeMillis() - days * 86400000L), "yyyy-MM-dd")).commit();
    }

    @Test
    public void theTrialLastsFourteenDaysFromTheUsersRecordedStart() {
        // A start 13 days ago is still a trial and 14 days ago is not, so the cut-off lies between
        // them.
        startedDaysAgo("ann@example.com", 13);
        assertTrue(ValidationUtils.isTrial(context));
        startedDaysAgo("bob@example.com", 14);
        assertFalse(ValidationUtils.isTrial(context));
        // This user has no recorded start date, which counts as no trial.
        FunctionUtils.savePrefValue(context, "userId", "cid@example.com");
        assertFalse(ValidationUtils.isTrial(context));
    }

    @Test
    public void shownMealNamesMapToTheirMealTypes() {
        // Shown names become lowercase types without hyphens or spaces. An unknown name such as
        // "Elevenses" comes back unchanged.
        assertEquals("preworkout", FunctionUtils.convertToRealMealName("Pre-Workout"));
        assertEquals("breakfast", FunctionUtils.convertToRealMealName("Breakfast"));
        assertEquals("postworkout", FunctionUtils.convertToRealMealName("Post Workout"));
        assertEquals("Elevenses", FunctionUtils.convertToRealMealName("Elevenses"));
    }

    @Test
    public void theCardioTableLoadsWithItsMetValues() {
        // The table must load with more than ten entries. The first is Running with a MET of 8.3,
        // compared within 0.001.
        List<CardioData> activities = FunctionUtils.loadListCardio(context);
        assertTrue(activities.size() > 10);
        CardioData first = activities.get(0);
        assertEquals("Running", first.getCategory());
        assertEquals(8.3f, first.getMet(), 0.001f);
    }
}
