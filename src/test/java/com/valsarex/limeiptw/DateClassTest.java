/*
 * Checks DateClass's Moscow-time helpers: date and time formatting, the server offset that moves
 * the Moscow clock, the shift set by hoursDifference, and wall-clock comparison. Tests change the
 * default locale, the time zone and DateClass's static state. tearDown restores all of them so
 * other tests run unaffected.
 */
package com.valsarex.limeiptw;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DateClassTest {
    /**
     * Captured when the test object is created, before any test changes the defaults.
     */
    private final Locale locale = Locale.getDefault();
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        TimeZone.setDefault(zone);
        DateClass.setTimeDiffMskDev(0);
        DateClass.hoursDifference = 0;
    }

    private static Calendar at(String zone, int y, int m, int d, int h, int min, int s) {
        // clear() zeroes every field, milliseconds included, before set, so the instant depends
        // only on the given fields and zone; months are zero-based, as Calendar's constants are.
        Calendar c = new GregorianCalendar(TimeZone.getTimeZone(zone));
        c.clear();
        c.set(y, m, d, h, min, s);
        return c;
    }

    @Test
    public void datesFormatInMoscowOrTheCalendarsZone() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        // 21:00 UTC on 31 December is Moscow midnight on 1 January, three hours ahead, and the
        // Tokyo default zone has no effect.
        long newYearMsk = at("UTC", 2023, Calendar.DECEMBER, 31, 21, 0, 0).getTimeInMillis();
        assertEquals("20240101", DateClass.format(newYearMsk));
        assertEquals("20231231", DateClass.format(newYearMsk - 1));
        Calendar ny = Calendar.getInstance(TimeZone.getTimeZone("America/New_York"));
        // Five hours later is 02:00 UTC on 1 January, which is still 21:00 on 31 December in New
        // York, so the Calendar overload uses the calendar's own zone.
        ny.setTimeInMillis(newYearMsk + 5 * 3600 * 1000L);
        assertEquals("20231231", DateClass.format(ny));
    }

    @Test
    public void timesArePaddedAsciiDigits() {
        // A locale whose default digits may not be ASCII shows that the format keeps ASCII digits
        // and two-digit padding.
        Locale.setDefault(new Locale("ar", "EG"));
        Calendar start = at("GMT+3", 2024, Calendar.MARCH, 1, 9, 5, 59);
        Calendar end = at("GMT+3", 2024, Calendar.MARCH, 1, 23, 40, 0);
        // Seconds are dropped, not rounded: 09:05:59 prints as 09:05.
        assertEquals("09:05 - 23:40", DateClass.getPeriodFormat(start, end));
    }

    @Test
    public void moscowClockFollowsServerOffsetAndMapsBackToDevice() {
        DateClass.setTimeDiffMskDev(3600 * 1000L);
        long before = System.currentTimeMillis();
        Calendar msk = DateClass.getMoscowTime();
        long after = System.currentTimeMillis();
        // A one-hour offset puts the Moscow instant an hour past device time, while the calendar's
        // zone stays three hours ahead of UTC.
        assertEquals(3 * 3600 * 1000, msk.getTimeZone().getOffset(msk.getTimeInMillis()));
        assertTrue(msk.getTimeInMillis() >= before + 3600 * 1000L && msk.getTimeInMillis() <= after + 3600 * 1000L);
        // Converting back removes the offset, so the device instant falls between the two clock
        // readings taken around getMoscowTime.
        long dev = DateClass.getDevCalFromMskCal(msk).getTimeInMillis();
        assertTrue(dev >= before && dev <= after);
        assertEquals(dev, DateClass.getDevDateFromMskCal(msk).getTime());
    }

    @Test
    public void hoursDifferenceShiftsACopyUnlessIgnored() {
        DateClass.hoursDifference = 10;
        Calendar noon = at("GMT+3", 2024, Calendar.MARCH, 1, 12, 0, 0);
        DateClass.initIgnoreHoursDifference(false);
        // With the ignore flag off, a value of 10 moves a copy of noon to 12:10 and leaves the
        // original at 12:00.
        Calendar shifted = DateClass.addHoursDifference(noon);
        assertNotSame(noon, shifted);
        assertEquals("12:10", DateClass.getMyTimeFormat(shifted));
        assertEquals("12:00", DateClass.getMyTimeFormat(noon));
        DateClass.setIgnoreHoursDifference(true);
        // With the flag on, the same Calendar object comes back unchanged.
        assertSame(noon, DateClass.addHoursDifference(noon));
        assertEquals("12:00", DateClass.getMyTimeFormat(noon));
    }

    @Test
    public void myDateTimeComparesWallClockMinutesAcrossZones() {
        Calendar msk = at("GMT+3", 2024, Calendar.MARCH, 1, 12, 34, 56);
        Calendar ny = at("America/New_York", 2024, Calendar.MARCH, 1, 12, 34, 10);
        // Both calendars read 12:34 in their own zones, so they compare equal although they differ
        // as instants and in seconds.
        assertEquals(DateClass.toMyDateTime(msk), DateClass.toMyDateTime(ny));
        assertEquals(12, DateClass.toMyDateTime(msk).getHourOfDay());
    }
}
