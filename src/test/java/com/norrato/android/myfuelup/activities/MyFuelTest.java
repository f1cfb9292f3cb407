/*
 * Robolectric tests of My Fuel and the screens it opens: the diet survey, meal and item facts,
 * daily totals, the item swap and the profile. Most checks compare shown, one line per list child,
 * with planned, the lines built from MyFuelUpApplication.dietPlan for one carb level. today()
 * picks the day type for the current weekday from WEEK. Several helpers use reflection: they reach
 * the private plans and meals that TestServer.backend keeps for a user, which tests reorder or
 * clear to change what the server returns, along with the activity's colour rules, its
 * DropdownHandler and a WheelView's adapter.
 */
package com.norrato.android.myfuelup.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.norrato.android.myfuelup.AppFlow;
import com.norrato.android.myfuelup.MyFuelUpApplication;
import com.norrato.android.myfuelup.R;
import com.norrato.android.myfuelup.TestServer;
import com.norrato.android.myfuelup.constants.DefaultAlarmTime;
import com.norrato.android.myfuelup.model.Component;
import com.norrato.android.myfuelup.model.Meal;
import com.norrato.android.myfuelup.model.Supplement;
import com.norrato.android.myfuelup.server.BackendServer;
import com.norrato.android.myfuelup.widget.WheelView;
import com.norrato.android.myfuelup.widget.adapters.ArrayWheelAdapter;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** The diet survey, My Fuel's plan, facts, daily totals and ingredient swap, and the profile. */
@RunWith(RobolectricTestRunner.class)
public class MyFuelTest {

    /** A new user's day types, Monday first. */
    private static final String[] WEEK = { "high_carb", "low_carb", "med_carb", "low_carb", "high_carb", "low_carb", "med_carb" };
    /**
     * The swap request path. TestServer.last reads the body of the latest request sent there.
     */
    private static final String SWAP = "/rsvc/v1/meal/shuffleindividualdropdown";

    @Test
    public void theSurveyMakesThePlanAndRegeneratingReplacesIt() throws Exception {
        // Signing up lands on the survey web view, loaded with the user's id as a query parameter.
        WebGenerateDietActivity survey = AppFlow.signUp("diet@myfuel.test", "secret1");
        assertEquals(AppFlow.server() + "/mobilesurvey?userid=diet@myfuel.test",
                shadowOf((WebView) survey.findViewById(R.id.webView)).getLastLoadedUrl());
        MyFuelActivity myFuel = AppFlow.completeSurvey(survey, AppFlow.SURVEY);
        // Kept so the test can prove that regenerating gives a plan with a new id.
        String firstPlan = MyFuelUpApplication.dietPlan.getId();
        assertEquals(planned(WEEK[today()]), shown(myFuel));

        myFuel.findViewById(R.id.lblGenerateDiet).performClick();
        myFuel = AppFlow.completeSurvey(AppFlow.next(myFuel, WebGenerateDietActivity.class),
                AppFlow.SURVEY.replace("mealsPerDay=4", "mealsPerDay=6").replace("=3days", "=none"));
        assertNotEquals(firstPlan, MyFuelUpApplication.dietPlan.getId());
        assertEquals(planned(WEEK[today()]), shown(myFuel));
        assertTrue(shown(myFuel).contains("prebed 09:00 PM"));
        assertEquals("Plan A", text(myFuel.findViewById(R.id.btnNonWorkoutDay)));
    }

    @Test
    public void myFuelShowsTodaysMealsAndEachWeekday() throws Exception {
        MyFuelActivity myFuel = AppFlow.newUser("meals@myfuel.test");
        ViewGroup list = (ViewGroup) myFuel.findViewById(R.id.listFood);
        assertEquals(planned(WEEK[today()]), shown(myFuel));
        assertEquals("Non-Workout Day Standard Workout Day Tough Workout Day", text(myFuel.findViewById(R.id.btnNonWorkoutDay))
                + " " + text(myFuel.findViewById(R.id.btnStandardWorkoutDay)) + " " + text(myFuel.findViewById(R.id.btnToughWorkoutDay)));
        // shown has one line per child, so an index in it is also a child index. Supplement rows
        // are disabled and drawn in their own colour.
        View supplement = list.getChildAt(shown(myFuel).indexOf("Multivitamin 1 tablet"));
        assertFalse(supplement.isEnabled());
        assertEquals(myFuel.getResources().getColor(R.color.my_fuel_supplement),
                ((TextView) supplement.findViewById(R.id.txtName)).getCurrentTextColor());
        assertWeek(myFuel, WEEK);

        View first = list.getChildAt(0);
        // assertWeek last tapped Sunday (index 6). The refresh keeps that day, so the rebuilt list
        // is WEEK[6], not today.
        myFuel.onRefresh();
        TestServer.waitFor(() -> list.getChildCount() > 0 && list.getChildAt(0) != first);
        assertEquals(planned(WEEK[6]), shown(myFuel));
    }

    @Test
    public void mealsAreSplitByCarbLevelAndSortedAndKetogenicUsersGetTheirWeek() throws Exception {
        MyFuelActivity myFuel = AppFlow.completeSurvey(AppFlow.signUp("keto@myfuel.test", "secret1"),
                AppFlow.SURVEY.replace("=standard", "=ketogenic"));
        // Reverses the live list held by TestServer.backend, so the server now sends the meals in
        // the opposite order.
        Collections.reverse(serverMeals("keto@myfuel.test"));
        // under a new plan id, so the meal times are laid out anew for meals in this order
        Object plan = serverPlans("keto@myfuel.test").get(0);
        Field id = plan.getClass().getDeclaredField("id");
        id.setAccessible(true);
        id.set(plan, "reversed");
        // Logging out and back in makes the app fetch the reordered plan.
        myFuel.findViewById(R.id.lblLogout).performClick();
        AppFlow.next(myFuel, LoginActivity.class);
        myFuel = AppFlow.signIn("keto@myfuel.test", "secret1");
        assertEquals("Refeed Day", text(myFuel.findViewById(R.id.btnToughWorkoutDay)));
        // A ketogenic user's week, Monday first, with one high-carb day on Sunday.
        String[] week = { "low_carb", "med_carb", "low_carb", "med_carb", "low_carb", "med_carb", "high_carb" };
        assertEquals(planned(week[today()]), shown(myFuel));
        assertWeek(myFuel, week);
    }

    @Test
    public void mealFactsItemFactsAndRecipe() throws Exception {
        MyFuelActivity myFuel = AppFlow.newUser("facts@myfuel.test");
        ViewGroup list = (ViewGroup) myFuel.findViewById(R.id.listFood);
        Meal meal = meal(WEEK[today()], "breakfast");
        // Calories are 4 per gram of protein and carbs plus 9 per gram of fat.
        double calories = 4 * Double.parseDouble(meal.getProteinG()) + 4 * Double.parseDouble(meal.getCarbsG())
                + 9 * Double.parseDouble(meal.getFatG());
        list.getChildAt(0).findViewById(R.id.txtHeader).performClick();
        Dialog facts = AppFlow.dialog();
        // The calorie figure is rounded half up to one decimal and then loses trailing zeros:
        // 412.25 shows as "412.3" and 410.0 as "410".
        assertEquals("Nutrition (Avg Across Brands)\nbreakfast\n\nProtein (g): " + meal.getProteinG() + "\nCarbs (g): "
                + meal.getCarbsG() + "\nFat (g): " + meal.getFatG() + "\nFiber (g): " + meal.getFiberG() + "\nSodium (mg): "
                + meal.getSodium() + "\nPotassium (mg): " + meal.getPotassium() + "\nCalories: "
                + BigDecimal.valueOf(calories).setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
                + "\nApprox. Cost: $" + meal.getCost(), content(facts));

        View row = list.getChildAt(1);
        // The first tap selects the row. The tap on its unit opens the item facts. Row 1 is
        // component 0, because row 0 is the meal heading.
        row.performClick();
        row.findViewById(R.id.txtUnit).performClick();
        Component item = meal.getComponents().get(0);
        assertTrue(content(AppFlow.dialog()).startsWith("Nutrition (Avg Across Brands)\n" + item.getName() + "("
                + item.getServingDisplay() + " " + item.getUnit() + ")\n\nProtein (g): " + item.getProteinG() + "\n"));

        list.getChildAt(shown(myFuel).indexOf("Lemon Herb Quinoa Salad(R) 1 Serving")).performClick();
        // The recipe text is fetched from the server, so the dialog is polled until it starts with
        // the ingredients.
        TestServer.waitFor(() -> content(AppFlow.dialog()).startsWith("Recipe ingredients:"));
        String recipe = content(AppFlow.dialog());
        assertTrue(recipe, recipe.contains("Cooked quinoa (1/2 cup)\n") && recipe.contains("Salt and pepper to taste\n")
                && recipe.contains("Chef's instructions:") && recipe.contains("Toss the quinoa with cucumber and parsley."));
    }

    @Test
    public void sodiumAndPotassiumBands() throws Exception {
        MyFuelActivity myFuel = AppFlow.newUser("bands@myfuel.test"); // 4 meals: 625 mg sodium, 1250 mg potassium a meal
        // String values call the per-meal rules and float values the daily-total ones. The sodium
        // values probe where none turns to yellow (937) and yellow to red (950).
        assertEquals("none yellow red red red", colours(myFuel, "getDisplaySodium", "625", "937", "950", "1250", "1300"));
        // Potassium runs the other way: a lower value moves from none to yellow at 625 and to red
        // at 624.
        assertEquals("none yellow red", colours(myFuel, "getDisplayPotasium", "1250", "625", "624"));
        // Daily totals are green inside a band and yellow just outside it: sodium 1000 is red,
        // 1001 yellow, 1500 to 2500 green, 2501 yellow.
        assertEquals("red yellow green green yellow red",
                colours(myFuel, "getDisplaySodiumForDailyTotal", 1000f, 1001f, 1500f, 2500f, 2501f, 3500f));
        assertEquals("red yellow green green yellow red",
                colours(myFuel, "getDisplayPotasiumForDailyTotal", 3500f, 4499f, 4500f, 6500f, 7499f, 7500f));
    }

    @Test
    public void dailyTotalsOfADayTypeOrTheServersMessage() throws Exception {
        MyFuelActivity myFuel = AppFlow.newUser("totals@myfuel.test");
        myFuel.findViewById(R.id.btnStandardWorkoutDay).performClick();
        // The totals dialog is filled from the server, so the test waits for its heading.
        TestServer.waitFor(() -> content(AppFlow.dialog()).startsWith("Daily Statistics"));
        String totals = content(AppFlow.dialog());
        assertTrue(totals, totals.matches("Daily Statistics\n\nStandard Workout Day\n\nProtein \\(g\\): .+%\\)\nCarbohydrate "
                + "\\(g\\): .+%\\)\nFat .+%\\)\nFiber .+\nSodium .+\nPotassium .+\nCalories: .+\nApprox. Cost: \\$.+"));
        // Adds the carbs of the med_carb meals. The Standard Workout Day total must equal this sum
        // to within 0.5 g.
        float carbs = 0;
        for (Meal meal : MyFuelUpApplication.dietPlan.getMealList()) {
            carbs += meal.getCarbLevel().equals("med_carb") ? Float.parseFloat(meal.getCarbsG()) : 0;
        }
        assertEquals(carbs, Float.parseFloat(totals.replaceAll("(?s).*Carbohydrate \\(g\\): ([0-9.]+).*", "$1")), 0.5);

        // With no plans on the server, the Non-Workout Day button reports the low_carb day type in
        // the error.
        serverPlans("totals@myfuel.test").clear();
        assertEquals("No diet plan found for low_carb", alertAfter(myFuel.findViewById(R.id.btnNonWorkoutDay)));
    }

    @Test
    public void aPremiumUserSwapsAnItemForGood() throws Exception {
        // Signed up with the promo code: Premium with no plan yet, so My Fuel opens the survey.
        LoginWithEmailActivity screen = AppFlow.submitEmail("swap@myfuel.test", "secret1", AppFlow.validPromoCode());
        // The promo sign-up raises two prompts, answered Ok and Yes. The Premium user has no plan
        // yet, so My Fuel opens the survey.
        AppFlow.waitForNextActivity(screen, "Ok", "Yes");
        MyFuelActivity noPlan = AppFlow.next(screen, MyFuelActivity.class);
        AppFlow.waitForNextActivity(noPlan);
        MyFuelActivity myFuel = AppFlow.completeSurvey(AppFlow.next(noPlan, WebGenerateDietActivity.class), AppFlow.SURVEY);
        ViewGroup list = (ViewGroup) myFuel.findViewById(R.id.listFood);
        BackendServer.User user = TestServer.backend.user("swap@myfuel.test");
        // While the user is ketogenic, the fruit row at child 2 has no alternatives.
        user.lifeStyle = "ketogenic";
        View fruit = list.getChildAt(2);
        fruit.performClick();
        assertEquals("There are no alternative items for " + text(fruit.findViewById(R.id.txtName)),
                alertAfter(fruit.findViewById(R.id.imgSelected)));

        user.lifeStyle = "standard";
        list.getChildAt(1).performClick();
        // The first tap selects row 1. The tap on its selected icon requests the alternatives and
        // shows the wheels.
        list.getChildAt(1).findViewById(R.id.imgSelected).performClick();
        WheelView groups = (WheelView) myFuel.findViewById(R.id.wheelGroupName);
        WheelView names = (WheelView) myFuel.findViewById(R.id.wheelDropdown);
        TestServer.waitFor(() -> names.getVisibility() == View.VISIBLE);
        // The empty string forces string concatenation of the three lists' toString forms. A name
        // counts as in the plan if it appears anywhere in that text.
        String inPlan = planned("low_carb") + "" + planned("med_carb") + planned("high_carb");
        String picked = null;
        // Walks each group and its names and stops at the first name not found in the plan. If
        // every name is in the plan, picked is the last name visited.
        for (int g = 0; g < items(groups).size() && (picked == null || inPlan.contains(picked)); g++) {
            groups.setCurrentItem(g);
            for (int i = 0; i < items(names).size() && (picked == null || inPlan.contains(picked)); i++) {
                names.setCurrentItem(i);
                picked = items(names).get(i);
            }
        }
        myFuel.findViewById(R.id.btnDone).performClick();
        // A swap must be confirmed with OK before it is sent.
        assertTrue(AppFlow.message().startsWith("This will permanently alter all "));
        AppFlow.answer("OK");
        String swapped = picked;
        TestServer.waitFor(() -> text(list.getChildAt(1).findViewById(R.id.txtName)).equals(swapped));
        // planned reads dietPlan again, so the list must match the plan after it takes the new
        // item.
        assertEquals(planned(WEEK[today()]), shown(myFuel));

        myFuel.findViewById(R.id.lblGrocery).performClick();
        GroceryListActivity grocery = AppFlow.next(myFuel, GroceryListActivity.class);
        // The swapped name must also reach the grocery list.
        TestServer.waitFor(() -> texts(grocery.findViewById(R.id.listGrocery)).contains(swapped));
    }

    @Test
    public void theItemSentIsTheOnePickedAfterTheWheelSortsTheNames() throws Exception {
        MyFuelActivity myFuel = AppFlow.newUser("wheel@myfuel.test");
        ((ViewGroup) myFuel.findViewById(R.id.listFood)).getChildAt(1).performClick();
        // Builds the private inner handler for this activity and gives it a fixed reply. The names
        // arrive unsorted: Turkey Jerky, Chicken Breast, Turkey Breast.
        Constructor<?> dropdownHandler = Class.forName(MyFuelActivity.class.getName() + "$DropdownHandler")
                .getDeclaredConstructor(MyFuelActivity.class);
        dropdownHandler.setAccessible(true);
        ((JsonHttpResponseHandler) dropdownHandler.newInstance(myFuel)).onSuccess(200, new Header[0], new JSONObject(
                "{Dropdown:{DropdownGroups:[{GroupName:Poultry,Components:[{Name:'Turkey Jerky',Serving:1,FoodItemGUID:1018},"
                + "{Name:'Chicken Breast',Serving:5,FoodItemGUID:1001},{Name:'Turkey Breast',Serving:4,FoodItemGUID:1002}]}]}}"));
        WheelView names = (WheelView) myFuel.findViewById(R.id.wheelDropdown);
        assertEquals(Arrays.asList("Chicken Breast", "Turkey Breast", "Turkey Jerky"), items(names));
        // After sorting, item 1 is Turkey Breast (id 1002, serving 4). In server order it would
        // have been Chicken Breast, so the sent body shows which index was used.
        names.setCurrentItem(1);
        myFuel.findViewById(R.id.btnDone).performClick();
        AppFlow.answer("OK");
        TestServer.waitFor(() -> TestServer.last(SWAP) != null && TestServer.last(SWAP).bodyText().contains("wheel@myfuel.test"));
        assertTrue(TestServer.last(SWAP).bodyText().contains("excludeFoodId:\"1002\",excludeServing:\"4\""));
    }

    @Test
    public void aSwapOnADayWithMoreMealsThanMealTimesShowsTheDay() throws Exception {
        AppFlow.newUser("more@myfuel.test");
        List<Object> meals = serverMeals("more@myfuel.test");
        // Appending a copy doubles the meals, giving a day more meals than there are default meal
        // times. Signing in again loads them.
        meals.addAll(new ArrayList<>(meals));
        MyFuelActivity myFuel = AppFlow.signIn("more@myfuel.test", "secret1");
        ViewGroup list = (ViewGroup) myFuel.findViewById(R.id.listFood);
        list.getChildAt(1).performClick();
        list.getChildAt(1).findViewById(R.id.imgSelected).performClick();
        AppFlow.answer("Continue");
        WheelView names = (WheelView) myFuel.findViewById(R.id.wheelDropdown);
        TestServer.waitFor(() -> names.getVisibility() == View.VISIBLE);
        View first = list.getChildAt(0);
        myFuel.findViewById(R.id.btnDone).performClick();
        AppFlow.answer("OK");
        TestServer.waitFor(() -> list.getChildCount() > 0 && list.getChildAt(0) != first);
        // After the swap and reload, the day is still listed, including a dinner heading.
        assertTrue(shown(myFuel).contains("dinner "));
    }

    @Test
    public void theProfileShowsEveryFieldWithTheServersLabels() throws Exception {
        MyFuelActivity myFuel = AppFlow.completeSurvey(AppFlow.signUp("profile@myfuel.test", "secret1"),
                AppFlow.SURVEY + "&allergies=peanut&allergies=eggs");
        myFuel.findViewById(R.id.lblUserProfile).performClick();
        UserProfileActivity profile = AppFlow.next(myFuel, UserProfileActivity.class);
        // The profile is filled from the server. The gender label is the last thing awaited.
        TestServer.waitFor(() -> text(profile.findViewById(R.id.lblGender)).equals("Male"));
        List<String> shown = new ArrayList<>();
        for (int id : new int[] { R.id.lblHeight, R.id.lblWeight, R.id.lblAge, R.id.lblBodyType, R.id.lblMealsDay,
                R.id.lblResistance, R.id.lblJobType, R.id.lblTrainingTime, R.id.lblPrimeryGoal, R.id.lblLifestyle,
                R.id.lblOctane, R.id.lblAppVersion, R.id.lblExpirationDate, R.id.lblLastActivityDate, R.id.lblSignupDate,
                R.id.lblMethodOfDiscovery }) {
            shown.add(text(profile.findViewById(id)));
        }
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Matched by position against the id array above: lblOctane shows "89", lblAppVersion
        // "Basic", lblExpirationDate is empty, and both date labels show today.
        assertEquals(Arrays.asList("70 in.", "180 lbs.", "30", "Mesomorph", "4", "3days", "desk", "Morning", "Maintain weight",
                "Standard", "89", "Basic", "", today, today, "Friend/Word of Mouth"), shown);
        ListAdapter allergies = ((ListView) profile.findViewById(R.id.allergiesView)).getAdapter();
        // The survey's values peanut and eggs show as the server's labels Peanuts and Eggs.
        assertEquals(Arrays.asList("Peanuts", "Eggs"), Arrays.asList(allergies.getItem(0), allergies.getItem(1)));
    }

    private static int today() {
        // Calendar numbers Sunday 1 to Saturday 7. Adding 5 mod 7 maps Monday (2) to 0, Saturday
        // (7) to 5 and Sunday (1) to 6, matching WEEK's Monday-first order.
        return (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String content(Dialog dialog) {
        // Returns "" when no dialog or no txtContent is shown, so polling lambdas can call
        // startsWith without null checks.
        View content = dialog == null ? null : dialog.findViewById(R.id.txtContent);
        return content == null ? "" : text(content);
    }

    /** Taps the view; returns the message of the alert that then shows. */
    private static String alertAfter(View view) {
        // Compares dialog identity. The wait ends only when a different dialog object is current,
        // so the tap must open a new alert.
        Dialog before = AppFlow.dialog();
        view.performClick();
        TestServer.waitFor(() -> AppFlow.dialog() != before);
        return AppFlow.message();
    }

    /**
     * Collects depth first, including every TextView subclass such as buttons and edit fields.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(text(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** The lines My Fuel shows: each meal's type and time, then each row's name and amount. */
    private static List<String> shown(MyFuelActivity myFuel) {
        ViewGroup list = (ViewGroup) myFuel.findViewById(R.id.listFood);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i);
            // A heading child gives meal type and time. An item child gives name and unit text.
            lines.add(view.findViewById(R.id.txtHeader) != null
                    ? text(view.findViewById(R.id.txtHeader)) + " " + text(view.findViewById(R.id.edtTime))
                    : text(view.findViewById(R.id.txtName)) + " " + text(view.findViewById(R.id.txtUnit)));
        }
        return lines;
    }

    /**
     * Returns the first meal of that carb level and type in the plan, or null if there is none.
     */
    private static Meal meal(String carbLevel, String mealType) {
        for (Meal meal : MyFuelUpApplication.dietPlan.getMealList()) {
            if (meal.getCarbLevel().equals(carbLevel) && meal.getMealType().equals(mealType)) {
                return meal;
            }
        }
        return null;
    }

    /** The lines of the loaded plan's meals of a carb level, in the default meal order, at default times. */
    private static List<String> planned(String carbLevel) {
        List<String> lines = new ArrayList<>();
        // Follows DefaultAlarmTime's declared order and its default times, skipping types with no
        // meal. Within a meal, components come first, then the recipe, then supplements.
        for (DefaultAlarmTime type : DefaultAlarmTime.values()) {
            Meal meal = meal(carbLevel, type.getName());
            if (meal == null) {
                continue;
            }
            lines.add(type.getName() + " " + type.getTime());
            for (Component component : meal.getComponents()) {
                lines.add(component.getName() + " " + component.getServingDisplay() + " " + component.getUnit());
            }
            if (meal.getRecipe() != null) {
                lines.add(meal.getRecipe().getRecipeName() + "(R) " + meal.getRecipeServings() + " Serving");
            }
            // A null supplement list counts as empty.
            for (Supplement supplement : meal.getSupplements() == null ? new ArrayList<Supplement>() : meal.getSupplements()) {
                lines.add(supplement.getName() + " " + supplement.getQuantity() + " " + supplement.getUnit());
            }
        }
        return lines;
    }

    /** Taps Mon to Sun; each shows the meals of its day type. */
    private static void assertWeek(MyFuelActivity myFuel, String[] week) {
        for (int day = 0; day < 7; day++) {
            ((ViewGroup) myFuel.findViewById(R.id.layoutWeekday)).getChildAt(day).performClick();
            assertEquals("day " + day, planned(week[day]), shown(myFuel));
        }
    }

    /** The colour My Fuel's rule gives each value, or "none". */
    private static String colours(MyFuelActivity myFuel, String rule, Object... values) throws Exception {
        StringBuilder colours = new StringBuilder();
        for (Object value : values) {
            // The parameter type is chosen from the value: String.class for strings, primitive
            // float.class otherwise. invoke unboxes the Float.
            Method method = MyFuelActivity.class.getDeclaredMethod(rule, value instanceof String ? String.class : float.class);
            method.setAccessible(true);
            String html = (String) method.invoke(myFuel, value);
            // 13 is the length of "<font color='". The colour runs from there to the next quote,
            // and any other start counts as none.
            colours.append(html.startsWith("<font color='") ? html.substring(13, html.indexOf('\'', 13)) : "none").append(' ');
        }
        return colours.toString().trim();
    }

    private static List<String> items(WheelView wheel) throws Exception {
        // Reads the private adapter field, which must hold an ArrayWheelAdapter or the cast
        // throws.
        Field field = WheelView.class.getDeclaredField("adapter");
        field.setAccessible(true);
        ArrayWheelAdapter<?> adapter = (ArrayWheelAdapter<?>) field.get(wheel);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getItemsCount(); i++) {
            items.add(adapter.getItemText(i));
        }
        return items;
    }

    /** The meals of the stand-in's newest plan of a user, in the order the server sends them. */
    @SuppressWarnings("unchecked")
    static List<Object> serverMeals(String email) throws Exception {
        // Index 0 is the newest plan. The list returned is the one held in the plan, so changes to
        // it alter what the server sends.
        Object plan = serverPlans(email).get(0);
        Field meals = plan.getClass().getDeclaredField("meals");
        meals.setAccessible(true);
        return (List<Object>) meals.get(plan);
    }

    /** The server stand-in's plans of a user, newest first. */
    static List<?> serverPlans(String email) throws Exception {
        // Returns the user's own plans list from TestServer.backend. Clearing it removes the plans
        // from the server.
        Field plans = BackendServer.User.class.getDeclaredField("plans");
        plans.setAccessible(true);
        return (List<?>) plans.get(TestServer.backend.user(email));
    }
}
