/*
 * Shows and edits the user's notification toggles, daily tracking time and weekly day types, all
 * held in one UserSetting that initInfo loads and onPause saves through UserSettingService.
 * setupView binds the layout's views, attaches every listener in initAction, and only then loads
 * and paints the screen in initInfo, so the setChecked calls in initInfo run through the toggle
 * listeners. Each weekday has three labels backed by three boolean flags; a click makes one of
 * them active and writes low_carb, med_carb or high_carb into that day's DayEvent. The tracking
 * time is kept twice: as an "HH:mm" string in settingInfo and as the hour and minute fields, which
 * seed the time picker and the alarm time.
 */
package com.norrato.android.myfuelup.activities;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.norrato.android.myfuelup.R;
import com.norrato.android.myfuelup.model.AlarmItem;
import com.norrato.android.myfuelup.model.DayEvent;
import com.norrato.android.myfuelup.model.UserSetting;
import com.norrato.android.myfuelup.services.UserSettingService;
import com.norrato.android.myfuelup.util.AlertHelper;
import com.norrato.android.myfuelup.util.FunctionUtils;
import com.norrato.android.myfuelup.util.SettingInfo;
import com.norrato.android.myfuelup.util.StringUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * The Class SettingActivity.
 *
 * Describe setting screen
 */
public class SettingActivity extends BaseActivityWithMenu {

    /** The mealAlarms. */
    private ToggleButton mealAlarms;

    /** The daily tracking. */
    private ToggleButton dailyTracking;

    /** The type1. */
    private TextView type1;

    /** The type2. */
    private TextView type2;

    /** The type3. */
    private TextView type3;

    /** alarm list */
    private LinearLayout alarmList;

    /** learn more view */
    private View learnMore;

    /** The Constant TRACKING_TIME_DIALOG. */
    static final int TRACKING_TIME_DIALOG = 0;

    /**
     * Labels of the first day-type row, one per weekday; initInfo and the click handlers colour
     * the active one with setting_active_day and the others with setting_inactive_day.
     */
    private TextView lblNonworkDayMon;
    private TextView lblNonworkDayTue;
    private TextView lblNonworkDayWed;
    private TextView lblNonworkDayThu;
    private TextView lblNonworkDayFri;
    private TextView lblNonworkDaySat;
    private TextView lblNonworkDaySun;

    /**
     * Labels of the second day-type row, matched to the DayEvent type "med_carb" in initInfo and
     * in the click handlers.
     */
    private TextView lblStandardWorkdayMon;
    private TextView lblStandardWorkdayTue;
    private TextView lblStandardWorkdayWed;
    private TextView lblStandardWorkdayThu;
    private TextView lblStandardWorkdayFri;
    private TextView lblStandardWorkdaySat;
    private TextView lblStandardWorkdaySun;

    /**
     * Labels of the third day-type row, matched to the DayEvent type "high_carb".
     */
    private TextView lblToughWorkdayMon;
    private TextView lblToughWorkdayTue;
    private TextView lblToughWorkdayWed;
    private TextView lblToughWorkdayThu;
    private TextView lblToughWorkdayFri;
    private TextView lblToughWorkdaySat;
    private TextView lblToughWorkdaySun;

    /**
     * Per-day flag for the first row; together with the matching standard and tough flags it
     * records which of the three labels is active, and the click handlers clear the other two
     * whenever one is set.
     */
    private boolean isNonworkDayMon;
    private boolean isNonworkDayTue;
    private boolean isNonworkDayWed;
    private boolean isNonworkDayThu;
    private boolean isNonworkDayFri;
    private boolean isNonworkDaySat;
    private boolean isNonworkDaySun;

    /**
     * Per-day flag for the second row; true when that day's DayEvent type was read or set as
     * "med_carb".
     */
    private boolean isStandardWorkdayMon;
    private boolean isStandardWorkdayTue;
    private boolean isStandardWorkdayWed;
    private boolean isStandardWorkdayThu;
    private boolean isStandardWorkdayFri;
    private boolean isStandardWorkdaySat;
    private boolean isStandardWorkdaySun;

    /**
     * Per-day flag for the third row; true when that day's DayEvent type was read or set as
     * "high_carb". If a DayEvent holds none of the three known types, all three flags of that day
     * stay at their default false.
     */
    private boolean isToughWorkdayMon;
    private boolean isToughWorkdayTue;
    private boolean isToughWorkdayWed;
    private boolean isToughWorkdayThu;
    private boolean isToughWorkdayFri;
    private boolean isToughWorkdaySat;
    private boolean isToughWorkdaySun;

    /** faq */
    private View faq;

    /**
     * The setting object every handler edits in place; it is null until initInfo runs, so
     * listeners that read it must not fire before then, and onPause writes it back whole.
     */
    private UserSetting settingInfo;

    /**
     * Hour of the tracking alarm in 24-hour form, parsed from the stored "HH:mm" string in
     * initInfo and replaced in onTimeSet; it seeds both the time picker and the Calendar built
     * when daily tracking is turned on.
     */
    private int hour;
    /**
     * Minute of the tracking alarm, kept in step with hour; for a stored time of "07:30" initInfo
     * sets hour 7 and minute 30.
     */
    private int minute;

    /**
     * Called when the user confirms a time in the picker. The time is written into settingInfo
     * and the hour and minute fields, and is persisted when onPause runs.
     */
    private TimePickerDialog.OnTimeSetListener dailyTrackingListener = new TimePickerDialog.OnTimeSetListener() {
        // Runs on the picker's confirm; the new time replaces the single row in the alarm list,
        // but no registerAlarm call is made here, so only a later turn-on of the daily tracking
        // toggle schedules with the new hour and minute.
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            java.util.List<AlarmItem> listAlarm = new java.util.ArrayList<AlarmItem>();
            AlarmItem alarmItem = new AlarmItem();
            // Zero-padded to two digits each, so hour 9 and minute 5 give "09:05", the same shape
            // initInfo later splits on ":" and parses back.
            String trackingAlarmTime = String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute);
            settingInfo.setTrackingAlarmTime(trackingAlarmTime);
            // The outer fields are qualified with SettingActivity.this because the parameter named
            // minute shadows the field minute inside this method.
            SettingActivity.this.hour = hourOfDay;
            SettingActivity.this.minute = minute;
            alarmItem.setTime(trackingAlarmTime);
            alarmItem.setName(trackingAlarmTime);
            listAlarm.add(alarmItem);
            // buildListAlarm clears the container first, so this one-item list replaces the shown
            // row rather than adding a second one.
            buildListAlarm(listAlarm);
        }
    };

    @Override
    protected void setupView() {
        // The layout must be set before any findViewById call, otherwise every lookup below
        // returns null.
        setContentView(R.layout.setting);
        type1 = (TextView) findViewById(R.id.type1);
        type2 = (TextView) findViewById(R.id.type2);
        type3 = (TextView) findViewById(R.id.type3);

        mealAlarms = (ToggleButton) findViewById(R.id.mealAlarms);
        dailyTracking = (ToggleButton) findViewById(R.id.dailyTracking);
        alarmList = (LinearLayout) findViewById(R.id.alarmList);
        learnMore = findViewById(R.id.learnMore);
        faq = findViewById(R.id.faq);

        lblNonworkDayMon = (TextView) findViewById(R.id.lblNonworkDayMon);
        lblNonworkDayTue = (TextView) findViewById(R.id.lblNonworkDayTue);
        lblNonworkDayWed = (TextView) findViewById(R.id.lblNonworkDayWed);
        lblNonworkDayThu = (TextView) findViewById(R.id.lblNonworkDayThu);
        lblNonworkDayFri = (TextView) findViewById(R.id.lblNonworkDayFri);
        lblNonworkDaySat = (TextView) findViewById(R.id.lblNonworkDaySat);
        lblNonworkDaySun = (TextView) findViewById(R.id.lblNonworkDaySun);

        lblStandardWorkdayMon = (TextView) findViewById(R.id.lblStandardWorkdayMon);
        lblStandardWorkdayTue = (TextView) findViewById(R.id.lblStandardWorkdayTue);
        lblStandardWorkdayWed = (TextView) findViewById(R.id.lblStandardWorkdayWed);
        lblStandardWorkdayThu = (TextView) findViewById(R.id.lblStandardWorkdayThu);
        lblStandardWorkdayFri = (TextView) findViewById(R.id.lblStandardWorkdayFri);
        lblStandardWorkdaySat = (TextView) findViewById(R.id.lblStandardWorkdaySat);
        lblStandardWorkdaySun = (TextView) findViewById(R.id.lblStandardWorkdaySun);

        lblToughWorkdayMon = (TextView) findViewById(R.id.lblToughWorkdayMon);
        lblToughWorkdayTue = (TextView) findViewById(R.id.lblToughWorkdayTue);
        lblToughWorkdayWed = (TextView) findViewById(R.id.lblToughWorkdayWed);
        lblToughWorkdayThu = (TextView) findViewById(R.id.lblToughWorkdayThu);
        lblToughWorkdayFri = (TextView) findViewById(R.id.lblToughWorkdayFri);
        lblToughWorkdaySat = (TextView) findViewById(R.id.lblToughWorkdaySat);
        lblToughWorkdaySun = (TextView) findViewById(R.id.lblToughWorkdaySun);

        // Listeners are attached before initInfo, so when initInfo calls setChecked with a value
        // different from the toggle's current one, the matching toggle listener runs as if the
        // user had switched it.
        initAction();

        // initInfo loads settingInfo before its setChecked calls, and the toggle listeners read it
        // when they fire.
        initInfo();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Stays null for any id other than TRACKING_TIME_DIALOG, which the platform treats as a
        // dialog it cannot show.
        Dialog dialog = null;

        switch (id) {
            case TRACKING_TIME_DIALOG:
                // The last argument selects a 24-hour picker, so hourOfDay arrives as 0 to 23.
                // Managed dialogs created here are kept by the Activity and reused on later
                // showDialog calls, so hour and minute are read when the dialog is first built.
                dialog = new TimePickerDialog(SettingActivity.this, dailyTrackingListener, hour, minute, true);
                break;
        }

        return dialog;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        // Saving after super.onPause means every time the screen leaves the foreground the current
        // toggles, time and day types are written, including changes made only in memory by the
        // click handlers.
        super.onPause();

        // save user setting
        UserSettingService.saveUserSetting(settingInfo, SettingActivity.this);
    }

    /**
     * Inits the info.
     */
    private void initInfo() {
        // load from setting info
        settingInfo = UserSettingService.getUserSetting(this, FunctionUtils.loadPrefValue(SettingActivity.this, "userId"));

        // alarm time
        String alarmTime = settingInfo.getTrackingAlarmTime();
        // Expects exactly "HH:mm": a string with no colon makes times[1] throw, and non-digit
        // parts make parseInt throw NumberFormatException; a null stored time fails at split.
        String[] times = alarmTime.split(":");
        this.hour = Integer.parseInt(times[0]);
        this.minute = Integer.parseInt(times[1]);

        // day type labels depend on the user profile
        if (StringUtils.isNotEmpty(LoginWithEmailActivity.getUserProfile(this).getResistance()) &&
                LoginWithEmailActivity.getUserProfile(this).getResistance().equalsIgnoreCase("none")) {
            // A profile whose resistance is "none", compared ignoring case, takes precedence over
            // the lifestyle check below, so the plan labels win even for a ketogenic lifestyle.
            type1.setText(getString(R.string.plan_A));
            type2.setText(getString(R.string.plan_B));
            type3.setText(getString(R.string.plan_C));
        } else if (StringUtils.isNotEmpty(LoginWithEmailActivity.getUserProfile(this).getLifestyle()) &&
                LoginWithEmailActivity.getUserProfile(this).getLifestyle().equalsIgnoreCase("ketogenic")) {
            // Ketogenic lifestyle keeps the first two labels of the default set and changes only
            // the third to the refeed text.
            type1.setText(getString(R.string.non_workout_day));
            type2.setText(getString(R.string.standard_workout_day));
            type3.setText(getString(R.string.refeed_workout_day));
        } else {
            // Default labels, used when neither profile value matches, including when both are
            // empty.
            type1.setText(getString(R.string.non_workout_day));
            type2.setText(getString(R.string.standard_workout_day));
            type3.setText(getString(R.string.tough_workout_day));
        }

        // DAY_OF_WEEK runs from SUNDAY as 1 to SATURDAY as 7; subtracting 2 maps Monday (2) to 0
        // and Saturday (7) to 5, and Sunday skips the branch and keeps the initial 0. For a
        // Wednesday (4) index becomes 2.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        int index = 0;
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek != Calendar.SUNDAY) {
            // convert to start with Monday
            index = dayOfWeek - 2;
        }

        // mealAlarms
        mealAlarms.setChecked(settingInfo.isActiveMealAlarm());

        // dailyTracking
        dailyTracking.setChecked(settingInfo.isActiveDailyTrackingAlarm());
        // Shows the one stored alarm row only when tracking is active; when it is off the
        // container keeps whatever the layout holds.
        if (settingInfo.isActiveDailyTrackingAlarm()) {
            java.util.List<AlarmItem> listAlarm = new java.util.ArrayList<AlarmItem>();
            AlarmItem alarmItem = new AlarmItem();
            alarmItem.setTime(alarmTime);
            alarmItem.setName(alarmTime);
            listAlarm.add(alarmItem);
            buildListAlarm(listAlarm);
        }

        // DayEvents are read from the front of the list, position 0 for Monday up to 6 for Sunday,
        // so the list needs at least seven entries or get throws IndexOutOfBoundsException.
        int idx = 0;
        // monday
        DayEvent dayEvent = settingInfo.getDayEvents().get(idx);
        // Type strings are compared ignoring case, and a null type matches none of the three
        // branches because equalsIgnoreCase returns false for a null argument.
        if ("low_carb".equalsIgnoreCase(dayEvent.getType())) {
            isNonworkDayMon = true;
            isStandardWorkdayMon = false;
            isToughWorkdayMon = false;

            // Colours are set for all three labels of the day so the screen agrees with the flags
            // just set, whatever colours the layout started with.
            lblNonworkDayMon.setTextColor(getResources().getColor(R.color.setting_active_day));
            lblStandardWorkdayMon.setTextColor(getResources().getColor(R.color.setting_inactive_day));
            lblToughWorkdayMon.setTextColor(getResources().getColor(R.color.setting_inactive_day));
        } else if ("med_carb".equalsIgnoreCase(dayEvent.getType())) {
            isNonworkDayMon = false;
            isStandardWorkdayMon = true;
            isToughWorkdayMon = false;

            lblNonworkDayMon.setTextColor(getResources().getColor(R.color.setting_inactive_day));
            lblStandardWorkdayMon.setTextColor(getResources().getColor(R.color.setting_active_day));
            lblToughWorkdayMon.setTextColor(getResources().getColor(R.color.setting_inactive_day));
        } else if ("high_carb".equalsIgnoreCase(dayEvent.getType())) {
            isNonworkDayMon = false;
            isStandardWorkdayMon = false;
            isToughWorkdayMon = true;

            lblNonworkDayMon.setTextColor(getResources().getColor(R.color.setting_inactive_day));
            lblStandardWorkdayMon.setTextColor(getResources().getColor(R.color.setting_inactive_day));
            lblToughWorkdayMon.setTextColor(getResources().getColor(R.color.setting_active_day));
        }

        // Tuesday reads position 1; the same three-way mapping of low_carb, med_carb and high_carb
        // to the three label rows repeats for every day below.
        idx++;
        // tuesday
        dayEvent = settingInfo.getDayEvents().get(idx);
        // An unknown type here leaves Tuesday's three flags false and its labels in their layout
        // colours.
        if ("low_carb".equalsIgnoreCase(dayEvent.getType())) {
            isNonworkDayTue = true;
            isStandardWorkdayTue = false;
            isToughWorkdayTue = false;

            lblNonworkDayTue.setTextColor(getResources().getColor(R.color.setting_active_day));
            lblStandardWorkdayTue.setTextColor(getResources().getColor(R.color.setting_inactive_day));
            lblToughWorkdayTue.setTextColor(getResources().getColor(R.color.setting_inactive_day));
        } else if ("med_carb".equalsIgnoreCase(dayEvent.getType())) {
            isNonworkDayTue = false;
            isStandardWorkdayTue = true;
            isToughWorkdayTue = false;

            lblNonworkDayTue.setTextColor(getResources().getColor(R.color.setting_inactive_day));
            lblStandardWorkdayTue.setTextColor(getResources().getColor(R.color.setting_active_day));
            lblToughWorkdayTue.setTextColor(getResources().getColor(R.color.setting_inactive_day));
        } else if ("high_carb".equalsIgnoreCase(dayEvent.getType())) {
            isNonworkDayTue = false;
            isStandardWorkdayTue = false;
            isToughWorkdayTue = true;

            lblNonworkDayTue.setTextColor(getResources().getColor(R.color.setting_inactive_day));
            lblStandardWorkdayTue.setTextColor(getResources().getColor(R.color.setting_inactive_day));
            lblToughWorkdayTue.setTextColor(getResources().getColor(R.color.setting_active_day));
        }

        // Wednesday reads position 2.
        idx++;
        // wednesday
        dayEvent = settingInfo.getDayEvents().get(idx);
        if ("low_carb".equalsIgnoreCase(dayEvent.getType())) {
            isNonworkDayWed = true;
            isStandardWorkdayWed = false;
            isToughWorkdayWed = false;

            lblNonworkDayWed.setTextColor(getResources().getColor(R.color.setting_active_day));
            lblStandardWorkdayWed.setTextColor(getResources().getColor(R.color.setting_inactive_day));
            lblToughWorkdayWed.setTextColor(getResources().getColor(R.color.setting_inactive_day));
        } else if ("med_carb".equalsIgnoreCase(dayEvent.getType())) {
            isNonworkDayWed = false;
            isStandardWorkdayWed = true;
            isToughWorkdayWed = false;

            lblNonworkDayWed.setTextColor(getResources().getColor(R.color.setting_inactive_day));
            lblStandardWorkdayWed.setTextColor(getResources().getColor(R.color.setting_active_day));
            lblToughWorkdayWed.setTextColor(getResources().getColor(R.color.setting_inactive_day));
        } else if ("high_carb".equalsIgnoreCase(dayEvent.getType())) {
            isNonworkDayWed = false;
            isStandardWorkdayWed = false;
            isToughWorkdayWed = true;

            lblNonworkDayWed.setTextColor(getResources().getColor(R.color.setting_inactive_day));
            lblStandardWorkdayWed.setTextColor(getResources().getColor(R.color.setting_inactive_day));
            lblToughWorkdayWed.setTextColor(getResources().getColor(R.color.setting_active_day));
        }

        // Thursday reads position 3.
        idx++;
        // thursday
        dayEvent = settingInfo.getDayEvents().get(idx);
        if ("low_carb".equalsIgnoreCase(dayEvent.getType())) {
            isNonworkDayThu = true;
            isStandardWorkdayThu = false;
            isToughWorkdayThu = false;

            lblNonworkDayThu.setTextColor(getResources().getColor(R.color.setting_active_day));
            lblStandardWorkdayThu.setTextColor(getResources().getColor(R.color.setting_inactive_day));
            lblToughWorkdayThu.setTextColor(getResources().getColor(R.color.setting_inactive_day));
        } else if ("med_carb".equalsIgnoreCase(dayEvent.getType())) {
            isNonworkDayThu = false;
            isStandardWorkdayThu = true;
            isToughWorkdayThu = false;

            lblNonworkDayThu.setTextColor(getResources().getColor(R.color.setting_inactive_day));
            lblStandardWorkdayThu.setTextColor(getResources().getColor(R.color.setting_active_day));
            lblToughWorkdayThu.setTextColor(getResources().getColor(R.color.setting_inactive_day));
        } else if ("high_carb".equalsIgnoreCase(dayEvent.getType())) {
            isNonworkDayThu = false;
            isStandardWorkdayThu = false;
            isToughWorkdayThu = true;

            lblNonworkDayThu.setTextColor(getResources().getColor(R.color.setting_inactive_day));
            lblStandardWorkdayThu.setTextColor(getResources().getColor(R.color.setting_inactive_day));
            lblToughWorkdayThu.setTextColor(getResources().getColor(R.color.setting_active_day));
        }

        // Friday reads position 4.
        idx++;
        // friday
        dayEvent = settingInfo.getDayEvents().get(idx);
        if ("low_carb".equalsIgnoreCase(dayEvent.getType())) {
            isNonworkDayFri = true;
            isStandardWorkdayFri = false;
            isToughWorkdayFri = false;

            lblNonworkDayFri.setTextColor(getResources().getColor(R.color.setting_active_day));
            lblStandardWorkdayFri.setTextColor(getResources().getColor(R.color.setting_inactive_day));
            lblToughWorkdayFri.setTextColor(getResources().getColor(R.color.setting_inactive_day));
        } else if ("med_carb".equalsIgnoreCase(dayEvent.getType())) {
            isNonworkDayFri = false;
            isStandardWorkdayFri = true;
            isToughWorkdayFri = false;

            lblNonworkDayFri.setTextColor(getResources().getColor(R.color.setting_inactive_day));
            lblStandardWorkdayFri.setTextColor(getResources().getColor(R.color.setting_active_day));
            lblToughWorkdayFri.setTextColor(getResources().getColor(R.color.setting_inactive_day));
        } else if ("high_carb".equalsIgnoreCase(dayEvent.getType())) {
            isNonworkDayFri = false;
            isStandardWorkdayFri = false;
            isToughWorkdayFri = true;

            lblNonworkDayFri.setTextColor(getResources().getColor(R.color.setting_inactive_day));
            lblStandardWorkdayFri.setTextColor(getResources().getColor(R.color.setting_inactive_day));
            lblToughWorkdayFri.setTextColor(getResources().getColor(R.color.setting_active_day));
        }

        // Saturday reads position 5.
        idx++;
        // saturday
        dayEvent = settingInfo.getDayEvents().get(idx);
        if ("low_carb".equalsIgnoreCase(dayEvent.getType())) {
            isNonworkDaySat = true;
            isStandardWorkdaySat = false;
            isToughWorkdaySat = false;

            lblNonworkDaySat.setTextColor(getResources().getColor(R.color.setting_active_day));
            lblStandardWorkdaySat.setTextColor(getResources().getColor(R.color.setting_inactive_day));
            lblToughWorkdaySat.setTextColor(getResources().getColor(R.color.setting_inactive_day));
        } else if ("med_carb".equalsIgnoreCase(dayEvent.getType())) {
            isNonworkDaySat = false;
            isStandardWorkdaySat = true;
            isToughWorkdaySat = false;

            lblNonworkDaySat.setTextColor(getResources().getColor(R.color.setting_inactive_day));
            lblStandardWorkdaySat.setTextColor(getResources().getColor(R.color.setting_active_day));
            lblToughWorkdaySat.setTextColor(getResources().getColor(R.color.setting_inactive_day));
        } else if ("high_carb".equalsIgnoreCase(dayEvent.getType())) {
            isNonworkDaySat = false;
            isStandardWorkdaySat = false;
            isToughWorkdaySat = true;

            lblNonworkDaySat.setTextColor(getResources().getColor(R.color.setting_inactive_day));
            lblStandardWorkdaySat.setTextColor(getResources().getColor(R.color.setting_inactive_day));
            lblToughWorkdaySat.setTextColor(getResources().getColor(R.color.setting_active_day));
        }

        // Sunday reads position 6, the seventh entry; the click handlers address this day as
        // size() - 1, which is the same entry only when the list holds exactly seven.
        idx++;
        // sunday
        dayEvent = settingInfo.getDayEvents().get(idx);
        if ("low_carb".equalsIgnoreCase(dayEvent.getType())) {
            isNonworkDaySun = true;
            isStandardWorkdaySun = false;
            isToughWorkdaySun = false;

            lblNonworkDaySun.setTextColor(getResources().getColor(R.color.setting_active_day));
            lblStandardWorkdaySun.setTextColor(getResources().getColor(R.color.setting_inactive_day));
            lblToughWorkdaySun.setTextColor(getResources().getColor(R.color.setting_inactive_day));
        } else if ("med_carb".equalsIgnoreCase(dayEvent.getType())) {
            isNonworkDaySun = false;
            isStandardWorkdaySun = true;
            isToughWorkdaySun = false;

            lblNonworkDaySun.setTextColor(getResources().getColor(R.color.setting_inactive_day));
            lblStandardWorkdaySun.setTextColor(getResources().getColor(R.color.setting_active_day));
            lblToughWorkdaySun.setTextColor(getResources().getColor(R.color.setting_inactive_day));
        } else if ("high_carb".equalsIgnoreCase(dayEvent.getType())) {
            isNonworkDaySun = false;
            isStandardWorkdaySun = false;
            isToughWorkdaySun = true;

            lblNonworkDaySun.setTextColor(getResources().getColor(R.color.setting_inactive_day));
            lblStandardWorkdaySun.setTextColor(getResources().getColor(R.color.setting_inactive_day));
            lblToughWorkdaySun.setTextColor(getResources().getColor(R.color.setting_active_day));
        }

        // After Sunday idx is 7; nothing below reads it.
        idx++;

    }

    /**
     * Builds the list alarm.
     *
     * @param listAlarm
     *            the list alarm
     */
    private void buildListAlarm(java.util.List<AlarmItem> listAlarm) {
        // Clearing before the empty check means a null or empty list leaves the container with no
        // rows rather than the old ones.
        alarmList.removeAllViews();
        if (listAlarm == null || listAlarm.isEmpty()) {
            return;
        }

        View alarmView;
        TextView alarmName;
        TextView alarmHour;
        for (final AlarmItem alarmItem : listAlarm) {
            // Inflated with a null parent, so the row's own root layout parameters are not
            // applied; addView below attaches it with the container's default parameters.
            alarmView = LayoutInflater.from(this).inflate(R.layout.alarm_item, null);
            alarmName = (TextView) alarmView.findViewById(R.id.alarmName);
            alarmHour = (TextView) alarmView.findViewById(R.id.alarmHour);

            alarmName.setText(alarmItem.getName());
            alarmHour.setText(alarmItem.getTime());
            alarmList.addView(alarmView);

            // Every row opens the same tracking time picker, so with several items any row edits
            // the one shared time.
            alarmView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    SettingActivity.this.showDialog(TRACKING_TIME_DIALOG);
                }
            });
        }
    }

    /**
     * Inits the action.
     */
    private void initAction() {
        // Switching on checks a flag stored under "meal_alarm_setting" in the preferences named by
        // getInstance; the daily tracking toggle reads and writes the same flag, so accepting the
        // dialog on either toggle stops it appearing for both.
        mealAlarms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // register alarm
                if (isChecked) {
                    // register alarm
                    boolean isSetPermissionBefore = SettingInfo
                            .getInstance("MyFuelUp", Context.MODE_PRIVATE)
                            .getAttributePreference(SettingActivity.this, "meal_alarm_setting", false);

                    // The dialog is asynchronous: this method continues and records isChecked as
                    // true at its end before the user answers.
                    if (!isSetPermissionBefore) {
                        DialogInterface.OnClickListener allowListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // save the user setting into SharePreference
                                SettingInfo
                                        .getInstance("MyFuelUp", Context.MODE_PRIVATE)
                                        .setAttributePreference(SettingActivity.this, true, "meal_alarm_setting");

                                // Registration here is keyed by the stored "userId" preference;
                                // when the flag was already set, the checked branch calls no
                                // registerAlarm and only the stored state below changes.
                                UserSettingService.registerAlarm(SettingActivity.this, FunctionUtils.loadPrefValue(SettingActivity.this,
                                        "userId"));
                            }
                        };
                        DialogInterface.OnClickListener donotAllowListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Unchecking the toggle runs this same listener again with
                                // isChecked false, which calls unregisterAlarm and records the
                                // meal alarm as inactive.
                                mealAlarms.setChecked(false);
                            }
                        };
                        AlertHelper.createAndShowConfirmationDialog(SettingActivity.this,
                                "\"MyFuelUp\" Would like to Send You Local Notification",
                                "Notifications may include alerts, sounds and icon badges. These can be configured in Setting", "OK",
                                "Don't Allow", allowListener, donotAllowListener, false);
                    }
                } else {
                    // unregister alarm
                    UserSettingService.unregisterAlarm(SettingActivity.this);
                }

                // set new state for meal alarms
                settingInfo.setActiveMealAlarm(isChecked);
            }
        });

        // Turning on builds today's date at the stored hour and minute and schedules it; for hour
        // 20 and minute 0 the Date is today at 20:00, with seconds and milliseconds left at the
        // current time's values.
        dailyTracking.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // register alarm
                if (isChecked) {
                    // alarm at the stored tracking time today
                    String alarmTime = settingInfo.getTrackingAlarmTime();
                    // Only the hour and minute fields are replaced, so the date part is always
                    // today even when that time has already passed.
                    Calendar currentCal = Calendar.getInstance();
                    currentCal.setTime(new Date());

                    currentCal.set(Calendar.HOUR_OF_DAY, hour);
                    currentCal.set(Calendar.MINUTE, minute);

                    // The row is built from settingInfo's string while the Calendar uses the hour
                    // and minute fields; both come from the same source in initInfo and onTimeSet,
                    // which keeps them equal.
                    java.util.List<AlarmItem> listAlarm = new java.util.ArrayList<AlarmItem>();
                    AlarmItem alarmItem = new AlarmItem();
                    alarmItem.setTime(alarmTime);
                    alarmItem.setName(alarmTime);
                    listAlarm.add(alarmItem);

                    // register alarm
                    boolean isSetPermissionBefore = SettingInfo
                            .getInstance("MyFuelUp", Context.MODE_PRIVATE)
                            .getAttributePreference(SettingActivity.this, "meal_alarm_setting", false);

                    // Same shared permission flag and dialog as the meal toggle; currentCal and
                    // listAlarm are captured by the inner listener, so the time used is the one
                    // computed when the toggle was switched on, not when the dialog is answered.
                    if (!isSetPermissionBefore) {
                        DialogInterface.OnClickListener allowListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // save the user setting into SharePreference
                                SettingInfo
                                        .getInstance("MyFuelUp", Context.MODE_PRIVATE)
                                        .setAttributePreference(SettingActivity.this, true, "meal_alarm_setting");

                                // register daily tracking alarm
                                UserSettingService.registerAlarm(SettingActivity.this, currentCal.getTime());

                                // build alarm list
                                buildListAlarm(listAlarm);
                            }
                        };
                        DialogInterface.OnClickListener donotAllowListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Unchecking re-enters this listener with false, which
                                // unregisters, empties the alarm list and records daily tracking
                                // as inactive.
                                dailyTracking.setChecked(false);
                            }
                        };
                        AlertHelper.createAndShowConfirmationDialog(SettingActivity.this,
                                "\"MyFuelUp\" Would like to Send You Local Notification",
                                "Notifications may include alerts, sounds and icon badges. These can be configured in Setting", "OK",
                                "Don't Allow", allowListener, donotAllowListener, false);
                    } else {

                        // register daily tracking alarm
                        UserSettingService.registerAlarm(SettingActivity.this, currentCal.getTime());

                        // build alarm list
                        buildListAlarm(listAlarm);
                    }
                } else {
                    // unregister daily tracking alarm
                    UserSettingService.unregisterAlarm(SettingActivity.this);

                    // clear alarm list
                    alarmList.removeAllViews();
                }

                // set new state for daily tracking alarm
                settingInfo.setActiveDailyTrackingAlarm(isChecked);
            }
        });

        // Monday
        lblNonworkDayMon.setOnClickListener(new View.OnClickListener() {
            // A click on the already active label does nothing, so a day cannot be left with no
            // type once one is chosen; inside the guard the flag flips from false to true, so the
            // inner condition always holds.
            public void onClick(View v) {
                if (!isNonworkDayMon) {
                    lblNonworkDayMon.setTextColor(getResources().getColor(R.color.setting_active_day));
                    isNonworkDayMon = !isNonworkDayMon;

                    if (isNonworkDayMon) {
                        isStandardWorkdayMon = false;
                        isToughWorkdayMon = false;

                        lblStandardWorkdayMon.setTextColor(getResources().getColor(R.color.setting_inactive_day));
                        lblToughWorkdayMon.setTextColor(getResources().getColor(R.color.setting_inactive_day));
                        // The handlers count days from the end of the list: Monday is size() - 7,
                        // so with exactly seven entries this is position 0, the same DayEvent
                        // initInfo read for Monday; the change stays in memory until onPause saves
                        // it.
                        settingInfo.getDayEvents().get(settingInfo.getDayEvents().size() - 7).setType("low_carb");
                    }
                }
            }
        });

        // Tuesday
        lblNonworkDayTue.setOnClickListener(new View.OnClickListener() {
            // Tuesday, first row; same select-and-clear pattern as Monday.
            public void onClick(View v) {
                if (!isNonworkDayTue) {
                    lblNonworkDayTue.setTextColor(getResources().getColor(R.color.setting_active_day));
                    isNonworkDayTue = !isNonworkDayTue;

                    if (isNonworkDayTue) {
                        isStandardWorkdayTue = false;
                        isToughWorkdayTue = false;

                        lblStandardWorkdayTue.setTextColor(getResources().getColor(R.color.setting_inactive_day));
                        lblToughWorkdayTue.setTextColor(getResources().getColor(R.color.setting_inactive_day));
                        // size() - 6, position 1 of a seven-entry list.
                        settingInfo.getDayEvents().get(settingInfo.getDayEvents().size() - 6).setType("low_carb");
                    }
                }
            }
        });

        // Wednesday
        lblNonworkDayWed.setOnClickListener(new View.OnClickListener() {
            // Wednesday, first row.
            public void onClick(View v) {
                if (!isNonworkDayWed) {
                    lblNonworkDayWed.setTextColor(getResources().getColor(R.color.setting_active_day));
                    isNonworkDayWed = !isNonworkDayWed;

                    if (isNonworkDayWed) {
                        isStandardWorkdayWed = false;
                        isToughWorkdayWed = false;

                        lblStandardWorkdayWed.setTextColor(getResources().getColor(R.color.setting_inactive_day));
                        lblToughWorkdayWed.setTextColor(getResources().getColor(R.color.setting_inactive_day));
                        // size() - 5, position 2 of a seven-entry list.
                        settingInfo.getDayEvents().get(settingInfo.getDayEvents().size() - 5).setType("low_carb");
                    }
                }
            }
        });

        // Thursday
        lblNonworkDayThu.setOnClickListener(new View.OnClickListener() {
            // Thursday, first row.
            public void onClick(View v) {
                if (!isNonworkDayThu) {
                    lblNonworkDayThu.setTextColor(getResources().getColor(R.color.setting_active_day));
                    isNonworkDayThu = !isNonworkDayThu;

                    if (isNonworkDayThu) {
                        isStandardWorkdayThu = false;
                        isToughWorkdayThu = false;

                        lblStandardWorkdayThu.setTextColor(getResources().getColor(R.color.setting_inactive_day));
                        lblToughWorkdayThu.setTextColor(getResources().getColor(R.color.setting_inactive_day));
                        // size() - 4, position 3 of a seven-entry list.
                        settingInfo.getDayEvents().get(settingInfo.getDayEvents().size() - 4).setType("low_carb");
                    }
                }
            }
        });

        // Friday
        lblNonworkDayFri.setOnClickListener(new View.OnClickListener() {
            // Friday, first row.
            public void onClick(View v) {
                if (!isNonworkDayFri) {
                    lblNonworkDayFri.setTextColor(getResources().getColor(R.color.setting_active_day));
                    isNonworkDayFri = !isNonworkDayFri;

                    if (isNonworkDayFri) {
                        isStandardWorkdayFri = false;
                        isToughWorkdayFri = false;

                        lblStandardWorkdayFri.setTextColor(getResources().getColor(R.color.setting_inactive_day));
                        lblToughWorkdayFri.setTextColor(getResources().getColor(R.color.setting_inactive_day));
                        // size() - 3, position 4 of a seven-entry list.
                        settingInfo.getDayEvents().get(settingInfo.getDayEvents().size() - 3).setType("low_carb");
                    }
                }
            }
        });

        // Saturday
        lblNonworkDaySat.setOnClickListener(new View.OnClickListener() {
            // Saturday, first row.
            public void onClick(View v) {
                if (!isNonworkDaySat) {
                    lblNonworkDaySat.setTextColor(getResources().getColor(R.color.setting_active_day));
                    isNonworkDaySat = !isNonworkDaySat;

                    if (isNonworkDaySat) {
                        isStandardWorkdaySat = false;
                        isToughWorkdaySat = false;

                        lblStandardWorkdaySat.setTextColor(getResources().getColor(R.color.setting_inactive_day));
                        lblToughWorkdaySat.setTextColor(getResources().getColor(R.color.setting_inactive_day));
                        // size() - 2, position 5 of a seven-entry list.
                        settingInfo.getDayEvents().get(settingInfo.getDayEvents().size() - 2).setType("low_carb");
                    }
                }
            }
        });

        // Sunday
        lblNonworkDaySun.setOnClickListener(new View.OnClickListener() {
            // Sunday, first row.
            public void onClick(View v) {
                if (!isNonworkDaySun) {
                    lblNonworkDaySun.setTextColor(getResources().getColor(R.color.setting_active_day));
                    isNonworkDaySun = !isNonworkDaySun;

                    if (isNonworkDaySun) {
                        isStandardWorkdaySun = false;
                        isToughWorkdaySun = false;

                        lblStandardWorkdaySun.setTextColor(getResources().getColor(R.color.setting_inactive_day));
                        lblToughWorkdaySun.setTextColor(getResources().getColor(R.color.setting_inactive_day));
                        // size() - 1 is always the last entry, Sunday in a seven-entry list.
                        settingInfo.getDayEvents().get(settingInfo.getDayEvents().size() - 1).setType("low_carb");
                    }
                }
            }
        });

        // Second row handlers mirror the first: clicking an inactive label makes it active, clears
        // the day's other two flags and colours, and sets the DayEvent type to "med_carb".
        lblStandardWorkdayMon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isStandardWorkdayMon) {
                    lblStandardWorkdayMon.setTextColor(getResources().getColor(R.color.setting_active_day));
                    isStandardWorkdayMon = !isStandardWorkdayMon;

                    if (isStandardWorkdayMon) {
                        isNonworkDayMon = false;
                        isToughWorkdayMon = false;

                        lblNonworkDayMon.setTextColor(getResources().getColor(R.color.setting_inactive_day));
                        lblToughWorkdayMon.setTextColor(getResources().getColor(R.color.setting_inactive_day));
                        // Monday again as size() - 7, matching the first row's handler for the
                        // same day.
                        settingInfo.getDayEvents().get(settingInfo.getDayEvents().size() - 7).setType("med_carb");
                    }
                }
            }
        });

        // Tuesday, second row.
        lblStandardWorkdayTue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isStandardWorkdayTue) {
                    lblStandardWorkdayTue.setTextColor(getResources().getColor(R.color.setting_active_day));
                    isStandardWorkdayTue = !isStandardWorkdayTue;

                    if (isStandardWorkdayTue) {
                        isNonworkDayTue = false;
                        isToughWorkdayTue = false;

                        lblNonworkDayTue.setTextColor(getResources().getColor(R.color.setting_inactive_day));
                        lblToughWorkdayTue.setTextColor(getResources().getColor(R.color.setting_inactive_day));
                        settingInfo.getDayEvents().get(settingInfo.getDayEvents().size() - 6).setType("med_carb");
                    }
                }
            }
        });

        // Wednesday, second row.
        lblStandardWorkdayWed.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isStandardWorkdayWed) {
                    lblStandardWorkdayWed.setTextColor(getResources().getColor(R.color.setting_active_day));
                    isStandardWorkdayWed = !isStandardWorkdayWed;

                    if (isStandardWorkdayWed) {
                        isNonworkDayWed = false;
                        isToughWorkdayWed = false;

                        lblNonworkDayWed.setTextColor(getResources().getColor(R.color.setting_inactive_day));
                        lblToughWorkdayWed.setTextColor(getResources().getColor(R.color.setting_inactive_day));
                        settingInfo.getDayEvents().get(settingInfo.getDayEvents().size() - 5).setType("med_carb");
                    }
                }
            }
        });

        // Thursday, second row.
        lblStandardWorkdayThu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isStandardWorkdayThu) {
                    lblStandardWorkdayThu.setTextColor(getResources().getColor(R.color.setting_active_day));
                    isStandardWorkdayThu = !isStandardWorkdayThu;

                    if (isStandardWorkdayThu) {
                        isNonworkDayThu = false;
                        isToughWorkdayThu = false;

                        lblNonworkDayThu.setTextColor(getResources().getColor(R.color.setting_inactive_day));
                        lblToughWorkdayThu.setTextColor(getResources().getColor(R.color.setting_inactive_day));
                        settingInfo.getDayEvents().get(settingInfo.getDayEvents().size() - 4).setType("med_carb");
                    }
                }
            }
        });

        // Friday, second row.
        lblStandardWorkdayFri.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isStandardWorkdayFri) {
                    lblStandardWorkdayFri.setTextColor(getResources().getColor(R.color.setting_active_day));
                    isStandardWorkdayFri = !isStandardWorkdayFri;

                    if (isStandardWorkdayFri) {
                        isNonworkDayFri = false;
                        isToughWorkdayFri = false;

                        lblNonworkDayFri.setTextColor(getResources().getColor(R.color.setting_inactive_day));
                        lblToughWorkdayFri.setTextColor(getResources().getColor(R.color.setting_inactive_day));
                        settingInfo.getDayEvents().get(settingInfo.getDayEvents().size() - 3).setType("med_carb");
                    }
                }
            }
        });

        // Saturday, second row.
        lblStandardWorkdaySat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isStandardWorkdaySat) {
                    lblStandardWorkdaySat.setTextColor(getResources().getColor(R.color.setting_active_day));
                    isStandardWorkdaySat = !isStandardWorkdaySat;

                    if (isStandardWorkdaySat) {
                        isNonworkDaySat = false;
                        isToughWorkdaySat = false;

                        lblNonworkDaySat.setTextColor(getResources().getColor(R.color.setting_inactive_day));
                        lblToughWorkdaySat.setTextColor(getResources().getColor(R.color.setting_inactive_day));
                        settingInfo.getDayEvents().get(settingInfo.getDayEvents().size() - 2).setType("med_carb");
                    }
                }
            }
        });

        // Sunday, second row.
        lblStandardWorkdaySun.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isStandardWorkdaySun) {
                    lblStandardWorkdaySun.setTextColor(getResources().getColor(R.color.setting_active_day));
                    isStandardWorkdaySun = !isStandardWorkdaySun;

                    if (isStandardWorkdaySun) {
                        isNonworkDaySun = false;
                        isToughWorkdaySun = false;

                        lblNonworkDaySun.setTextColor(getResources().getColor(R.color.setting_inactive_day));
                        lblToughWorkdaySun.setTextColor(getResources().getColor(R.color.setting_inactive_day));
                        settingInfo.getDayEvents().get(settingInfo.getDayEvents().size() - 1).setType("med_carb");
                    }
                }
            }
        });

        // Third row handlers follow the same pattern and write "high_carb", the type initInfo maps
        // back to these labels.
        lblToughWorkdayMon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isToughWorkdayMon) {
                    lblToughWorkdayMon.setTextColor(getResources().getColor(R.color.setting_active_day));
                    isToughWorkdayMon = !isToughWorkdayMon;

                    if (isToughWorkdayMon) {
                        isNonworkDayMon = false;
                        isStandardWorkdayMon = false;

                        lblNonworkDayMon.setTextColor(getResources().getColor(R.color.setting_inactive_day));
                        lblStandardWorkdayMon.setTextColor(getResources().getColor(R.color.setting_inactive_day));
                        // Monday, third row, at size() - 7.
                        settingInfo.getDayEvents().get(settingInfo.getDayEvents().size() - 7).setType("high_carb");
                    }
                }
            }
        });

        // Tuesday, third row.
        lblToughWorkdayTue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isToughWorkdayTue) {
                    lblToughWorkdayTue.setTextColor(getResources().getColor(R.color.setting_active_day));
                    isToughWorkdayTue = !isToughWorkdayTue;

                    if (isToughWorkdayTue) {
                        isNonworkDayTue = false;
                        isStandardWorkdayTue = false;

                        lblNonworkDayTue.setTextColor(getResources().getColor(R.color.setting_inactive_day));
                        lblStandardWorkdayTue.setTextColor(getResources().getColor(R.color.setting_inactive_day));
                        settingInfo.getDayEvents().get(settingInfo.getDayEvents().size() - 6).setType("high_carb");
                    }
                }
            }
        });

        // Wednesday, third row.
        lblToughWorkdayWed.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isToughWorkdayWed) {
                    lblToughWorkdayWed.setTextColor(getResources().getColor(R.color.setting_active_day));
                    isToughWorkdayWed = !isToughWorkdayWed;

                    if (isToughWorkdayWed) {
                        isNonworkDayWed = false;
                        isStandardWorkdayWed = false;

                        lblNonworkDayWed.setTextColor(getResources().getColor(R.color.setting_inactive_day));
                        lblStandardWorkdayWed.setTextColor(getResources().getColor(R.color.setting_inactive_day));
                        settingInfo.getDayEvents().get(settingInfo.getDayEvents().size() - 5).setType("high_carb");
                    }
                }
            }
        });

        // Thursday, third row.
        lblToughWorkdayThu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isToughWorkdayThu) {
                    lblToughWorkdayThu.setTextColor(getResources().getColor(R.color.setting_active_day));
                    isToughWorkdayThu = !isToughWorkdayThu;

                    if (isToughWorkdayThu) {
                        isNonworkDayThu = false;
                        isStandardWorkdayThu = false;

                        lblNonworkDayThu.setTextColor(getResources().getColor(R.color.setting_inactive_day));
                        lblStandardWorkdayThu.setTextColor(getResources().getColor(R.color.setting_inactive_day));
                        settingInfo.getDayEvents().get(settingInfo.getDayEvents().size() - 4).setType("high_carb");
                    }
                }
            }
        });

        // Friday, third row.
        lblToughWorkdayFri.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isToughWorkdayFri) {
                    lblToughWorkdayFri.setTextColor(getResources().getColor(R.color.setting_active_day));
                    isToughWorkdayFri = !isToughWorkdayFri;

                    if (isToughWorkdayFri) {
                        isNonworkDayFri = false;
                        isStandardWorkdayFri = false;

                        lblNonworkDayFri.setTextColor(getResources().getColor(R.color.setting_inactive_day));
                        lblStandardWorkdayFri.setTextColor(getResources().getColor(R.color.setting_inactive_day));
                        settingInfo.getDayEvents().get(settingInfo.getDayEvents().size() - 3).setType("high_carb");
                    }
                }
            }
        });

        // Saturday, third row.
        lblToughWorkdaySat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isToughWorkdaySat) {
                    lblToughWorkdaySat.setTextColor(getResources().getColor(R.color.setting_active_day));
                    isToughWorkdaySat = !isToughWorkdaySat;

                    if (isToughWorkdaySat) {
                        isNonworkDaySat = false;
                        isStandardWorkdaySat = false;

                        lblNonworkDaySat.setTextColor(getResources().getColor(R.color.setting_inactive_day));
                        lblStandardWorkdaySat.setTextColor(getResources().getColor(R.color.setting_inactive_day));
                        settingInfo.getDayEvents().get(settingInfo.getDayEvents().size() - 2).setType("high_carb");
                    }
                }
            }
        });

        // Sunday, third row.
        lblToughWorkdaySun.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isToughWorkdaySun) {
                    lblToughWorkdaySun.setTextColor(getResources().getColor(R.color.setting_active_day));
                    isToughWorkdaySun = !isToughWorkdaySun;

                    if (isToughWorkdaySun) {
                        isNonworkDaySun = false;
                        isStandardWorkdaySun = false;

                        lblNonworkDaySun.setTextColor(getResources().getColor(R.color.setting_inactive_day));
                        lblStandardWorkdaySun.setTextColor(getResources().getColor(R.color.setting_inactive_day));
                        settingInfo.getDayEvents().get(settingInfo.getDayEvents().size() - 1).setType("high_carb");
                    }
                }
            }
        });

        learnMore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {}
        });

        // Opens a fixed address through FunctionUtils.openUrl; the setting data is not involved.
        faq.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                FunctionUtils.openUrl(SettingActivity.this, "http://www.mealplanner.example/landing.do?page=info&select=faq");
            }
        });
    }
}
