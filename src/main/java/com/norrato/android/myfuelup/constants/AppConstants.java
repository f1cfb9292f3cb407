/*
 * Holds the app-wide constants: shared-preference key names, the preference file name and mode,
 * and the string codes for profile choices. Those choices cover gender, fitness goal, lifestyle,
 * body type, activity level, allergies, meal type, carb level and training window. There are also
 * a few numeric settings: trial length, search radius, distance factors and octane grades. The
 * class is final and every field is public static final, so callers reach the values only through
 * static references. Preference keys name the slot a value is stored under, so renaming one leaves
 * earlier saved data under the old key.
 */
package com.norrato.android.myfuelup.constants;

import android.content.Context;

public final class AppConstants {
    /**
     * Preference key names start here; each string is the name a value is saved under, not the
     * value itself.
     */
    public static final String DATE_START_USING_APP = "date_start_using_app";
    public static final String WORKOUT_LEVEL = "workout";
    public static final String NO_WORKOUT_LEVEL = "no_workout";
    public static final String USER_ID = "userId";
    public static final String BODYTYPE = "bodyType";
    public static final String FITNESSGOAL = "fitnessGoal";
    public static final String TRAININGTIME = "trainingTime";
    public static final String GENDER = "gender";
    public static final String EMAIL = "email";
    public static final String PASSWORD = "password";
    public static final String LIFESTYLE = "lifeStyle";
    public static final String IS_FIRST_TIME_USING_APP = "is_first_time_using_app";
    public static final String IS_STORE_PASSWORD = "is_store_password";

    /**
     * Trial length in whole days, kept as an int.
     */
    public static final int TOTAL_TRIAL_DAY = 14;

    public static final String PREFERENCE_NAME = "MyFuelUp";
    /**
     * MODE_PRIVATE makes the preference file readable only by this app, or by apps that share its
     * user ID.
     */
    public static final int PREFERENCE_MODE = Context.MODE_PRIVATE;

    public static final String GENDER_FEMALE = "female";
    public static final String GENDER_MALE = "male";
    /**
     * Fitness goal codes, compared as exact lowercase strings.
     */
    public static final String FITNESS_GOAL_EMAINT = "emaint";
    public static final String FITNESS_GOAL_MAINT = "maint";
    public static final String FITNESS_GOAL_FLOSS = "floss";
    public static final String FITNESS_GOAL_HMAINT = "hmaint";
    public static final String FITNESS_GOAL_MGAIN = "mgain";

    public static final String LIFESTYLE_STANDARD = "standard";
    public static final String LIFESTYLE_VEGETERIAN = "vegeterian";
    public static final String LIFESTYLE_VEGAN = "vegan";
    public static final String LIFESTYLE_PESCATARIAN = "pescatarian";
    public static final String LIFESTYLE_KETOGENIC = "ketogenic";
    public static final String LIFESTYLE_PALEOLITHIC = "paleolithic";

    public static final String BODY_TYPE_ECTO = "ecto";
    public static final String BODY_TYPE_ENDO = "endo";
    public static final String BODY_TYPE_MESO = "meso";
    public static final String BODY_TYPE_MESO_ECTO = "meso_ecto";
    public static final String BODY_TYPE_MESO_ENDO = "meso_endo";

    /**
     * The desc_ prefix keeps these activity-level description keys apart from the plain level
     * codes below.
     */
    public static final String ACTIVITY_LEVEL_DESC_LIGHT = "desc_light";
    public static final String ACTIVITY_LEVEL_DESC_MODERATE = "desc_moderate";
    public static final String ACTIVITY_LEVEL_DESC_HIGH = "desc_high";

    /**
     * The plain, phy_ and vphy_ variants are separate codes, so each has to be matched exactly,
     * e.g. moderate and phy_moderate are different values.
     */
    public static final String ACTIVITY_LEVEL_LIGHT = "light";
    public static final String ACTIVITY_LEVEL_MODERATE = "moderate";
    public static final String ACTIVITY_LEVEL_PHY_MODERATE = "phy_moderate";
    public static final String ACTIVITY_LEVEL_HIGH = "high";
    public static final String ACTIVITY_LEVEL_PHY_HIGH = "phy_high";
    public static final String ACTIVITY_LEVEL_VHIGH = "vhigh";
    public static final String ACTIVITY_LEVEL_PHY_VHIGH = "phy_vhigh";
    public static final String ACTIVITY_LEVEL_EHIGH = "ehigh";
    public static final String ACTIVITY_LEVEL_VPHY_HIGH = "vphy_high";
    public static final String ACTIVITY_LEVEL_VPHY_VHIGH = "vphy_vhigh";
    public static final String ACTIVITY_LEVEL_VPHY_EHIGH = "vphy_ehigh";

    public static final String UNDEFINED = "undefined";

    /**
     * Read once, when the class is first loaded, from the system property myfuelup.survey, with
     * the built-in survey address used when that property is unset. The value ends in userid= so a
     * user id can be appended directly, giving a query ending userid=42 for id 42.
     */
    public static final String GENERATE_NEW_DIET_URL = System.getProperty("myfuelup.survey", "https://www.mealplanner.example/mobilesurvey?userid=");

    /**
     * Default tracking reminder time in 24-hour HH:mm form, here eight in the evening.
     */
    public static final String DEFAULT_TRACKING_ALARM = "20:00";

    /**
     * These on/off settings are stored as the strings true and false rather than as booleans, so
     * comparisons must use string equality.
     */
    public static final String BLENDER_TRUE = "true";
    public static final String BLENDER_FALSE = "false";

    public static final String ONTHEGO_TRUE = "true";
    public static final String ONTHEGO_FALSE = "false";

    public static final String OPTIMIZECOST_TRUE = "true";
    public static final String OPTIMIZECOST_FALSE = "false";

    public static final String ALLERGIES = "allergies";
    public static final String ALLERGIES_GLUTEN = "gluten";
    public static final String ALLERGIES_LACTOSE = "lactose";
    public static final String ALLERGIES_PEANUT = "peanut";
    public static final String ALLERGIES_TREENUTS = "treenuts";
    public static final String ALLERGIES_WHEAT = "wheat";
    public static final String ALLERGIES_MILK = "milk";
    public static final String ALLERGIES_EGGS = "eggs";
    public static final String ALLERGIES_SOY = "soy";
    public static final String ALLERGIES_SHELLFISH = "shellfish";
    public static final String ALLERGIES_FISH = "fish";

    public static final String SUPPLEMENTS_YES = "yes";
    public static final String SUPPLEMENTS_NO = "no";

    public static final String MEAL_TYPE_BREAKFAST = "breakfast";
    public static final String MEAL_TYPE_BRUNCH = "brunch";
    public static final String MEAL_TYPE_LUNCH = "lunch";
    public static final String MEAL_TYPE_SNACK = "snack";
    public static final String MEAL_TYPE_DINNER = "dinner";
    public static final String MEAL_TYPE_PREBED = "prebed";
    public static final String MEAL_TYPE_PREWORKOUT = "preworkout";
    public static final String MEAL_TYPE_POSTWORKOUT = "postworkout";


    public static final String CARB_LEVEL_HIGH = "high_carb";
    public static final String CARB_LEVEL_MED = "med_carb";
    public static final String CARB_LEVEL_LOW = "low_carb";

    /**
     * The search goal codes choose between searching by nutrient targets and searching by
     * calories; the strings are used exactly as written.
     */
    public static final String SEARCH_GOAL_TYPE_BY_NUTRITION = "byNutritiens";
    public static final String SEARCH_GOAL_TYPE_BY_CALORIES = "byCalories";

    public static final String TRAINING_WINDOW_MORNING = "morning";
    public static final String TRAINING_WINDOW_AFTERNOON = "afternoon";
    public static final String TRAINING_WINDOW_EVENING = "evening";
    public static final String TRAINING_WINDOW_NONE = "none";

    public static final String RESTAURANT_NAME = "restaurant_name";
    public static final String PROMO_CODE = "promo_code";

    /**
     * The first string is the preference key for whether a daily note image exists; the second is
     * the name used for that image.
     */
    public static final String PREFS_DAILY_NOTE_IMG_CHECK = "isExistDailyImgOfNote";
    public static final String DAILY_NOTE_IMG_NAME = "dailyNoteImgMyfuelUp";

    /**
     * Base address of a venue info page; it ends in a slash so a venue id can be appended
     * directly.
     */
    public static final String GPS_RESTAURANT_INFO_BASE_URL = "https://foursquare.com/v/";

    /**
     * Default search radius, declared as a long. If it is read as meters, multiplying by
     * DISTANCE_FACTOR_MET_TO_MI gives about 3.11 miles.
     */
    public static final long DEFAULT_RADIUS = 5000;

    public static final String MEAL_ALARM_SETTING = "meal_alarm_setting";

    public static final String IS_DISABLE_MENU = "disable_menu";

    /**
     * Multiply a distance in meters by one of these factors: 1000 m gives 0.62137 mi and 3280.8
     * ft.
     */
    public static final double DISTANCE_FACTOR_MET_TO_MI = 0.00062137; // from meter to mile
    public static final double DISTANCE_FACTOR_MET_TO_FT = 3.2808; // from meter to feet

    /**
     * Fuel octane grades, kept as plain int values rather than strings.
     */
    public static final int OCTANE_87 = 87;
    public static final int OCTANE_89 = 89;
    public static final int OCTANE_92 = 92;

    public static final String STANDARD_LEVEL = "standard_level";
    public static final String TOUGH_LEVEL = "tough_level";
    /**
     * The app edition names are capitalised, unlike most codes here, so any comparison must keep
     * that case.
     */
    public static final String BASIC_APP = "Basic";
    public static final String PREMIUM_APP = "Premium";

    /**
     * Per-feature first-use preference keys, one for each feature they name.
     */
    public static final String IS_FIRST_TIME_USING_DROPDOWN = "is_first_time_using_dropdown";
    public static final String IS_FIRST_TIME_USING_TRACKING = "is_first_time_using_tracking";

	public static final String GPS_ALLOW = "gps_allow";
	
	public static final String IS_FIRST_TIME_USING_RESTAURANT_SEARCH = "is_first_time_using_restaurant_search";
	public static final String IS_FIRST_TIME_USING_FUEL_CARDIO = "is_first_time_using_fuel_cardio";

}
