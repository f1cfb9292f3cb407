/*
 * Checks DateUtils.parseDate and formatDate with the app's date and time patterns, comparing
 * against dates built at local midnight by day().
 */
package com.norrato.android.myfuelup.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtilsTest {

    private static Date day(int year, int month, int dayOfMonth) {
        // GregorianCalendar months count from zero, so day(2024, 3, 5) is 5 March 2024 at 00:00 in
        // the default time zone.
        return new GregorianCalendar(year, month - 1, dayOfMonth).getTime();
    }

    @Test
    public void parsesTheAppsPatternsToMidnight() {
        // The single-digit day and month in "5-3-2024" still parse under dd-MM-yyyy.
        assertEquals(day(2024, 3, 5), DateUtils.parseDate("5-3-2024", "dd-MM-yyyy"));
        assertEquals(day(2014, 3, 12), DateUtils.parseDate("12.03.2014", "dd.MM.yyyy"));
        // Month comes first here, so 03/05 is 5 March, not 3 May.
        assertEquals(day(2024, 3, 5), DateUtils.parseDate("03/05/2024", "MM/dd/yyyy"));
        assertEquals(day(2024, 12, 31), DateUtils.parseDate("2024-12-31", "yyyy-MM-dd"));
        Calendar time = Calendar.getInstance();
        // Only the time fields are checked: "7:30 pm" gives hour-of-day 19.
        time.setTime(DateUtils.parseDate("7:30 pm", "hh:mm a"));
        assertEquals(19, time.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, time.get(Calendar.MINUTE));
    }

    @Test
    public void formatsWithThePattern() {
        assertEquals("03/05/2024", DateUtils.formatDate(day(2024, 3, 5), "MM/dd/yyyy"));
        // Expects an English short month name, so it depends on the default locale.
        assertEquals("Mar 05", DateUtils.formatDate(day(2024, 3, 5), "MMM dd"));
    }

    @Test
    public void aTextThatDoesNotMatchGivesNull() {
        // A mismatched pattern, an empty text and a null text each yield null rather than an
        // exception.
        assertNull(DateUtils.parseDate("2024-12-31", "dd.MM.yyyy"));
        assertNull(DateUtils.parseDate("", "yyyy-MM-dd"));
        assertNull(DateUtils.parseDate(null, "yyyy-MM-dd"));
    }
}
