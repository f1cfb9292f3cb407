/*
 * Robolectric tests of the reminders: meal alarms and a daily tracker are switched on in Settings,
 * edited in Settings or My Fuel, and the resulting alarms are read from the shadow AlarmManager.
 * Each alarm is told apart by the requestCode extra of the intent saved in its PendingIntent. The
 * assertions expect a meal code of day of week times ten plus the meal's slot, 0 for breakfast
 * through 3 for dinner, and code 1 for the daily tracker. The last test follows a fired alarm
 * through AlarmReceiver, ScheduleService and the posted notification, back into My Fuel.
 */
package com.norrato.android.myfuelup.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrato.android.myfuelup.AppFlow;
import com.norrato.android.myfuelup.R;
import com.norrato.android.myfuelup.TestServer;
import com.norrato.android.myfuelup.model.AlarmItem;
import com.norrato.android.myfuelup.model.UserSetting;
import com.norrato.android.myfuelup.services.AlarmReceiver;
import com.norrato.android.myfuelup.services.ScheduleService;
import com.norrato.android.myfuelup.services.UserSettingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /**
     * Repeat interval of a weekly alarm in milliseconds: seven times AlarmManager.INTERVAL_DAY.
     */
    private static final long WEEK = 7 * AlarmManager.INTERVAL_DAY;

    private static List<ScheduledAlarm> alarms() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private static int code(ScheduledAlarm alarm) {
        // Returns -1 when the saved intent has no requestCode extra.
        return shadowOf(alarm.operation).getSavedIntent().getIntExtra("requestCode", -1);
    }

    /**
     * Returns the first scheduled alarm with that code, or null when none has it.
     */
    private static ScheduledAlarm alarm(int code) {
        for (ScheduledAlarm alarm : alarms()) {
            if (code(alarm) == code) {
                return alarm;
            }
        }
        return null;
    }

    /** Switches the meal alarms on in Settings, answering the prompt, and leaves for My Fuel. */
    private static MyFuelActivity mealAlarmsOn(Activity from) {
        ActivityController<SettingActivity> settings = SettingsTest.openSettings(from);
        settings.get().findViewById(R.id.mealAlarms).performClick();
        // Switching the alarms on raises the notification prompt, and only OK leaves them on; the
        // first test shows Don't Allow unchecking the switch.
        AppFlow.answer("OK");
        return SettingsTest.leave(settings);
    }

    private static Calendar at(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    /**
     * Example: an alarm at 12:30 gives 12 * 60 + 30 = 750.
     */
    private static int minuteOfDay(ScheduledAlarm alarm) {
        Calendar time = at(alarm.triggerAtTime);
        return time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE);
    }

    private static void setTime(int hour, int minute) {
        // Expects the most recent dialog to be the time picker opened by the click just before;
        // the positive button commits the time.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void mealAlarmsAreScheduledWeeklyAtTheMealTimesAndCancelledWhenSwitchedOff() throws Exception {
        MyFuelActivity myFuel = AppFlow.newUser("reminders@example.com");
        ActivityController<SettingActivity> controller = SettingsTest.openSettings(myFuel);
        CompoundButton toggle = (CompoundButton) controller.get().findViewById(R.id.mealAlarms);
        toggle.performClick();
        // The first switch-on asks for notification permission, and declining leaves the switch
        // unchecked.
        assertEquals("\"MyFuelUp\" Would like to Send You Local Notification",
                shadowOf((AlertDialog) AppFlow.dialog()).getTitle().toString());
        AppFlow.answer("Don't Allow");
        assertFalse(toggle.isChecked());
        // Taken before the alarms are set, so every first trigger must fall within the week after
        // this moment.
        long now = System.currentTimeMillis();
        myFuel = mealAlarmsOn(SettingsTest.leave(controller));

        List<String> meals = Arrays.asList("breakfast", "lunch", "snack", "dinner");
        // Default meal times in meal order, as minutes of the day: 07:00, 12:30, 15:00 and 18:00.
        int[] mealMinutes = { 7 * 60, 12 * 60 + 30, 15 * 60, 18 * 60 };
        List<Integer> codes = new ArrayList<Integer>();
        for (ScheduledAlarm alarm : alarms()) {
            String meal = shadowOf(alarm.operation).getSavedIntent().getStringExtra("mealName");
            codes.add(code(alarm));
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
            assertEquals(WEEK, alarm.interval);
            // The tens digit is the Calendar day of week. Code 31 fires on day 3,
            // Calendar.TUESDAY, at lunch's 750 minutes.
            assertEquals(code(alarm) / 10, at(alarm.triggerAtTime).get(Calendar.DAY_OF_WEEK));
            assertEquals(mealMinutes[meals.indexOf(meal)], minuteOfDay(alarm));
            assertTrue(alarm.triggerAtTime >= now && alarm.triggerAtTime < now + WEEK);
        }
        codes.sort(null);
        // Seven days, SUNDAY (1) through SATURDAY (7), times four meals gives these 28 codes, each
        // appearing once.
        assertEquals(Arrays.asList(10, 11, 12, 13, 20, 21, 22, 23, 30, 31, 32, 33, 40, 41, 42, 43,
                50, 51, 52, 53, 60, 61, 62, 63, 70, 71, 72, 73), codes);

        controller = SettingsTest.openSettings(myFuel);
        // A second click switches the alarms off with no prompt, and leaving Settings leaves
        // nothing scheduled.
        controller.get().findViewById(R.id.mealAlarms).performClick();
        SettingsTest.leave(controller);
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void theDailyTrackerFollowsItsToggleAndTimeAndLogoutCancelsAllReminders() throws Exception {
        MyFuelActivity myFuel = mealAlarmsOn(AppFlow.newUser("tracker@example.com"));
        ActivityController<SettingActivity> settings = SettingsTest.openSettings(myFuel);
        // Turns the daily tracker on with its default row time of 20:00, scheduled as alarm code
        // 1.
        settings.get().findViewById(R.id.dailyTracking).performClick();
        LinearLayout rows = (LinearLayout) settings.get().findViewById(R.id.alarmList);
        assertEquals("20:00", ((TextView) rows.getChildAt(0).findViewById(R.id.alarmHour)).getText().toString());
        assertEquals(20 * 60, minuteOfDay(alarm(1)));

        // Clicking the row opens the time picker.
        rows.getChildAt(0).performClick();
        setTime(21, 15);
        assertEquals("21:15", ((TextView) rows.getChildAt(0).findViewById(R.id.alarmHour)).getText().toString());
        // switched off and on again, the tracker is set at the time just picked
        settings.get().findViewById(R.id.dailyTracking).performClick();
        settings.get().findViewById(R.id.dailyTracking).performClick();
        assertEquals(21 * 60 + 15, minuteOfDay(alarm(1)));
        // Captured before leaving Settings; the tracker's next trigger must fall within one day of
        // this moment.
        long now = System.currentTimeMillis();
        myFuel = SettingsTest.leave(settings);
        ScheduledAlarm tracker = alarm(1);
        assertEquals("daily tracker", shadowOf(tracker.operation).getSavedIntent().getStringExtra("mealName"));
        assertEquals(AlarmManager.INTERVAL_DAY, tracker.interval);
        assertEquals(21 * 60 + 15, minuteOfDay(tracker));
        assertTrue(tracker.triggerAtTime >= now && tracker.triggerAtTime < now + AlarmManager.INTERVAL_DAY);
        // The 28 meal alarms plus the tracker.
        assertEquals(29, alarms().size());

        myFuel.findViewById(R.id.lblLogout).performClick();
        // Logging out cancels all of them, the meal alarms included.
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void aMealTimeSetInMyFuelIsTheOneScheduled() throws Exception {
        MyFuelActivity myFuel = mealAlarmsOn(AppFlow.newUser("mealtime@example.com"));
        TextView lunch = (TextView) header(myFuel, "lunch").findViewById(R.id.edtTime);
        lunch.performClick();
        setTime(13, 5);
        // The picked 13:05 is shown in 12-hour form, and today's lunch alarm moves with it. On a
        // Wednesday (day 4) that alarm's code is 41.
        assertEquals("01:05 PM", lunch.getText().toString());
        ScheduledAlarm alarm = alarm(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) * 10 + 1);
        assertEquals("lunch", shadowOf(alarm.operation).getSavedIntent().getStringExtra("mealName"));
        assertEquals(13 * 60 + 5, minuteOfDay(alarm));
    }

    @Test
    public void aDayWithMoreAlarmSlotsThanMealsKeepsEveryAlarm() throws Exception {
        MyFuelActivity myFuel = mealAlarmsOn(AppFlow.newUser("slots@example.com"));
        UserSetting setting = UserSettingService.getUserSetting(myFuel, "slots@example.com");
        // A fifth alarm item, prebed at 09:00 PM, is added to the first day event, and saving the
        // setting reschedules the alarms.
        AlarmItem prebed = new AlarmItem();
        prebed.setName("prebed");
        prebed.setTime("09:00 PM");
        setting.getDayEvents().get(0).getListAlarm().add(prebed);
        UserSettingService.saveUserSetting(setting, myFuel);
        // 28 meal alarms plus the new one. The test expects the first day event to be Monday, so
        // the added fifth slot gets code 24 and fires at 21:00.
        assertEquals(29, alarms().size());
        assertEquals(21 * 60, minuteOfDay(alarm(Calendar.MONDAY * 10 + 4)));
    }

    @Test
    public void mealsSentOutOfOrderAreRemindedAtTheirOwnTimes() throws Exception {
        MyFuelActivity myFuel = AppFlow.newUser("order@example.com");
        // Reverses the meals held on the test server for this user, so the sign-in after logout
        // receives them in reverse order.
        Collections.reverse(MyFuelTest.serverMeals("order@example.com"));
        myFuel.findViewById(R.id.lblLogout).performClick();
        AppFlow.next(myFuel, LoginActivity.class);
        mealAlarmsOn(AppFlow.signIn("order@example.com", "secret1"));
        // Monday's slot 0 must still be breakfast, so each slot follows its meal rather than the
        // order in which the meals arrived.
        Intent breakfast = shadowOf(alarm(Calendar.MONDAY * 10).operation).getSavedIntent();
        assertEquals("breakfast", breakfast.getStringExtra("mealName"));
    }

    /** The My Fuel header that reads the meal type. */
    private static View header(MyFuelActivity myFuel, String mealType) {
        LinearLayout list = (LinearLayout) myFuel.findViewById(R.id.listFood);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.txtHeader);
            if (name != null && mealType.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no header " + mealType);
    }

    @Test
    public void aFiredMealAlarmPostsANotificationThatOpensMyFuelAtTheMeal() throws Exception {
        mealAlarmsOn(AppFlow.newUser("notify@example.com"));
        // a meal other than the one My Fuel shows by itself at this hour
        boolean morning = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 13;
        String meal = morning ? "dinner" : "breakfast";
        // Before 13:00 the dinner alarm (slot 3) is fired, otherwise breakfast (slot 0); today's
        // code is day of week times ten plus that slot.
        ScheduledAlarm alarm = alarm(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) * 10 + (morning ? 3 : 0));
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        Application app = RuntimeEnvironment.getApplication();
        // Exactly one declared receiver handles the saved intent, and the intent is then delivered
        // to AlarmReceiver by hand.
        assertEquals(1, app.getPackageManager().queryBroadcastReceivers(fired, 0).size());
        new AlarmReceiver().onReceive(app, fired);
        Intent started = shadowOf(app).getNextStartedService();
        // The service intent that the receiver started must resolve to a declared service.
        assertNotNull(app.getPackageManager().resolveService(started, 0));
        ScheduleService service = Robolectric.buildService(ScheduleService.class, started).create().get();
        // onHandleIntent is not public, so it is called through reflection and the work runs on
        // the test thread.
        Method onHandleIntent = ScheduleService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        onHandleIntent.invoke(service, started);

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // Exactly one notification, titled with the app name, whose text is the meal name.
        assertEquals(1, shown.size());
        assertEquals("MyFuelUp", shadowOf(shown.get(0)).getContentTitle().toString());
        assertEquals(meal, shadowOf(shown.get(0)).getContentText().toString());
        // The content PendingIntent may hold several intents; the last one is the screen that
        // opens on top, so My Fuel is built from it.
        Intent[] opens = shadowOf(shown.get(0).contentIntent).getSavedIntents();
        MyFuelActivity myFuel = Robolectric.buildActivity(MyFuelActivity.class, opens[opens.length - 1]).setup().get();
        View contents = myFuel.findViewById(R.id.contents);
        // The contents view is polled until it is visible. Its scroll offset must then equal the
        // top of the fired meal's header, which means My Fuel scrolled to that meal.
        TestServer.waitFor(() -> contents.getVisibility() == View.VISIBLE);
        assertEquals(header(myFuel, meal).getTop(), contents.getScrollY());
    }
}
