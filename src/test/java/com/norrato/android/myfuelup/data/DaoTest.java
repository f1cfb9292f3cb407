/*
 * Checks the SQLite DAOs on the Robolectric application context. It covers a user row with its
 * diet id and default tracking alarm time, a week of day events with one alarm each, and tracking
 * days read by exact date or by date range. Each test makes its DAOs from the shared context and
 * closes them at the end.
 */
package com.norrato.android.myfuelup.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norrato.android.myfuelup.model.AlarmItem;
import com.norrato.android.myfuelup.model.DayEvent;
import com.norrato.android.myfuelup.model.TrackingData;
import com.norrato.android.myfuelup.model.UserSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Seven events are inserted as low_carb, then updateDayEvents rewrites days 0 to 4 as med_carb
     * and days 5 and 6 as high_carb, each with one 07:00 AM alarm, and all are read back.
     */
    @Test
    public void aUsersSettingWithItsWeekAndAlarmsIsSavedAndReadBack() {
        UserDao userDao = new UserDao(context);
        DayEventDao dayEventDao = new DayEventDao(context);
        AlarmDao alarmDao = new AlarmDao(context);
        assertFalse(userDao.isExistUser("ann"));
        userDao.insertUser("ann", true);
        // After the insert, the update stores the diet id read back as getDietId below.
        userDao.updateUser("ann", true, "plan-7");

        List<DayEvent> week = new ArrayList<DayEvent>();
        for (int day = 0; day < 7; day++) {
            dayEventDao.insertDayEvent("ann", "low_carb", "ann_" + day);
            DayEvent event = new DayEvent();
            event.setId("ann_" + day);
            event.setType(day < 5 ? "med_carb" : "high_carb");
            List<AlarmItem> alarms = new ArrayList<AlarmItem>();
            AlarmItem alarm = new AlarmItem();
            alarm.setName("breakfast_" + day);
            alarm.setTime("07:00 AM");
            alarms.add(alarm);
            event.setListAlarm(alarms);
            week.add(event);
        }
        // The batch update must report success for all seven events.
        assertTrue(dayEventDao.updateDayEvents(week));
        dayEventDao.close();

        UserSetting setting = userDao.getUserSetting("ann");
        assertTrue(userDao.isExistUser("ann"));
        assertTrue(setting.isActiveMealAlarm());
        assertEquals("plan-7", setting.getDietId());
        // No tracking alarm time is set in this test, so 20:00 is the value the user row starts
        // with.
        assertEquals("20:00", setting.getTrackingAlarmTime());
        List<DayEvent> read = new DayEventDao(context).getDayEventList("ann");
        assertEquals(7, read.size());
        for (DayEvent event : read) {
            // Ids are ann_ followed by the day, so substring(4) yields the day number, and the
            // read order is not relied on.
            int day = Integer.parseInt(event.getId().substring(4));
            assertEquals(day < 5 ? "med_carb" : "high_carb", event.getType());
            List<AlarmItem> alarms = alarmDao.getAlarmList(event.getId());
            assertEquals(1, alarms.size());
            assertEquals("breakfast_" + day, alarms.get(0).getName());
            assertEquals("07:00 AM", alarms.get(0).getTime());
        }
        userDao.close();
        alarmDao.close();
    }

    /**
     * Only the date and the choices vary; user, weight, unit, body fat and mood are fixed.
     */
    private static TrackingData day(int dayOfMonth, String choices) {
        TrackingData data = new TrackingData();
        data.setUsername("ann");
        data.setSelectedDate(new GregorianCalendar(2024, 2, dayOfMonth).getTime());
        data.setChoices(choices);
        data.setWeight("180");
        data.setWeightElement("lbs");
        data.setBodyFat("20");
        data.setMood(3);
        return data;
    }

    @Test
    public void trackingDataIsInsertedUpdatedAndListedByDateRange() {
        TrackingDao dao = new TrackingDao(context);
        // Rows exist for days 1, 3, 5, 7 and 9 only.
        for (int dayOfMonth = 1; dayOfMonth <= 9; dayOfMonth += 2) {
            dao.insertTrackingData(day(dayOfMonth, "breakfast:1"));
        }
        // Updating day 5 changes one row; day 6 has no row, so the update returns 0 and adds
        // nothing.
        assertEquals(1, dao.updateTrackingData(day(5, "breakfast:4")));
        assertEquals(0, dao.updateTrackingData(day(6, "breakfast:4")));

        Date from = new GregorianCalendar(2024, 2, 3).getTime();
        Date to = new GregorianCalendar(2024, 2, 7).getTime();
        List<TrackingData> range = dao.getListTrackingData("ann", from, to);
        // The range from day 3 to day 7 includes both ends, so it holds days 3, 5 and 7.
        assertEquals(3, range.size());
        assertEquals("breakfast:4", dao.getTrackingData("ann", new GregorianCalendar(2024, 2, 5).getTime()).getChoices());
        assertEquals("lbs", dao.getTrackingData("ann", from).getWeightElement());
        // A date without a row gives null rather than an empty object.
        assertNull(dao.getTrackingData("ann", new GregorianCalendar(2024, 2, 6).getTime()));
        // Rows are filtered by user, so another name over the same range gets none.
        assertEquals(0, dao.getListTrackingData("bob", from, to).size());
        dao.close();
    }
}
