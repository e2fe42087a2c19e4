/*
 * Converts between the server's Moscow clock and the device clock using the millisecond offset
 * stored by setTimeDiffMskDev, and applies the minute shift in hoursDifference to times unless the
 * ignore flag is set. initIgnoreHoursDifference must run before addHoursDifference or
 * setIgnoreHoursDifference, since the flag is null until then. The formatting helpers produce
 * yyyyMMdd day keys and HH:mm labels.
 */
package com.valsarex.limeiptw;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class DateClass {
    public static int hoursDifference; // difference between device and Moscow time, in minutes
    public static int timezone;
    private static AtomicBoolean ignoreHoursDifference = null;
    private static long timeDiffMskDev;

    /**
     * Device millis plus the stored offset give the server's current instant, shown in a fixed
     * UTC+3 zone.
     */
    public static Calendar getMoscowTime() {
        return new DateTime(System.currentTimeMillis() + timeDiffMskDev,
                DateTimeZone.forOffsetHours(3)).toGregorianCalendar();
    }

    /**
     * Removes the offset, turning a server instant back into the matching device clock instant;
     * with an offset of 2000, a server time of 10:00:02 maps to 10:00:00 on the device.
     */
    public static Calendar getDevCalFromMskCal(@NonNull Calendar c) {
        Calendar devCal = Calendar.getInstance();
        devCal.setTimeInMillis(c.getTimeInMillis() - timeDiffMskDev);
        return devCal;
    }

    public static Date getDevDateFromMskCal(@NonNull Calendar mskCal) {
        return new Date(mskCal.getTimeInMillis() - timeDiffMskDev);
    }

    public static String format(@NonNull Calendar calendar) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        formatter.setTimeZone(calendar.getTimeZone());
        return formatter.format(calendar.getTime());
    }

    public static String format(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        // The fixed +3 zone makes the day key follow Moscow dates whatever the device zone is.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+3:00"));
        return formatter.format(new Date(time));
    }

    public static String getMyTimeFormat(@NonNull Calendar calendar) {
        // A null locale disables localization, so 9:05 always renders as "09:05" with ASCII
        // digits.
        return String.format((Locale) null, "%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    public static String getPeriodFormat(@NonNull Calendar start, @NonNull Calendar end) {
        return String.format("%s - %s", getMyTimeFormat(start), getMyTimeFormat(end));
    }

    public static Calendar addHoursDifference(@NonNull Calendar current) {
        if (!getIgnoreHoursDifference().get()) {
            // A clone is shifted so the caller's calendar is unchanged; for example, 20:00 with a
            // difference of 120 becomes 22:00.
            Calendar res = (Calendar) current.clone();
            res.add(Calendar.MINUTE, hoursDifference);
            return res;
        } else {
            // The argument itself is returned, not a copy, so later changes by the caller affect
            // it.
            return current;
        }
    }

    public static void setTimeDiffMskDev(long timeDiffMsk) {
        DateClass.timeDiffMskDev = timeDiffMsk;
    }

    @Nullable
    public static AtomicBoolean getIgnoreHoursDifference() {
        return ignoreHoursDifference;
    }

    public static void setIgnoreHoursDifference(boolean v) {
        DateClass.ignoreHoursDifference.set(v);
    }

    public static void initIgnoreHoursDifference(boolean v) {
        DateClass.ignoreHoursDifference = new AtomicBoolean(v);
    }

    public static DateTime toMyDateTime(@NonNull Calendar calendar) {
        // Copies the calendar's wall-clock fields into a UTC DateTime, dropping seconds,
        // milliseconds and the calendar's own zone, so two calendars compare by what their clocks
        // read.
        return new DateTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), DateTimeZone.forOffsetHours(0));
    }
}
