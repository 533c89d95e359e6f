/*
 * Static helpers that turn yyyy-MM-dd strings into epoch milliseconds, count calendar days between
 * instants and format times for display. Both parsers read through the shared dateFormat and turn
 * any parse failure into 0. formatMillis then shows that 0 as an empty string, and isExpired
 * treats it as long past. Day counts compare midnights built by startOfDay, so the time of day
 * never changes them.
 */
package ru.talnelia.dateutil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateUtils {

    private static final TimeZone timezone = TimeZone.getTimeZone("Etc/GMT-3");
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");

    /**
     * A date that fails to parse becomes 0, which lies before now, so the result is 0. Past dates
     * also give 0, because the count never goes negative.
     */
    public static long daysUntil(String date) {
        final long ts = System.currentTimeMillis();
        final long tsDeadline = parseMillis(date);
        return daysBetween(new Date(ts), new Date(tsDeadline));
    }

    /**
     * Moves start's midnight forward one day at a time until it reaches end's midnight, so Monday
     * 23:00 to Wednesday 01:00 counts 2. When end falls on or before start's day, the loop never
     * runs and 0 is returned.
     */
    public static long daysBetween(Date start, Date end) {
        Calendar startCal = startOfDay(start);
        Calendar endCal = startOfDay(end);

        long cnt = 0;
        while (startCal.before(endCal)) {
            startCal.add(Calendar.DATE, 1);
            ++cnt;
        }
        return cnt;
    }

    public static String formatMillis(long millis, SimpleDateFormat format) {
        if (millis == 0)
            return "";

        Calendar c = currentCalendar();
        c.setTimeInMillis(millis);
        return format.format(c.getTime());
    }

    public static Calendar currentCalendar() {
        return Calendar.getInstance(TimeZone.getDefault());
    }

    public static Calendar startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public static boolean isHourPassed(int hour) {
        final Calendar calendar = currentCalendar();
        calendar.setTimeInMillis(System.currentTimeMillis());
        return calendar.get(Calendar.HOUR_OF_DAY) >= hour;
    }

    public static String currentDateTime() {
        Calendar c = currentCalendar();
        c.setTimeInMillis(System.currentTimeMillis());
        return dateTimeFormat.format(c.getTime());
    }

    public static String deadlineText(String issue) {
        return formatMillis(deadlineMillis(issue), dateFormat);
    }

    // Issue date plus 70 days; 0 if the date can't be parsed
    public static long deadlineMillis(String issue) {
        try {
            long millis = dateFormat.parse(issue).getTime();
            // TimeUnit returns a long, so 70 days is 6,048,000,000 ms, computed in long arithmetic
            // with no int overflow.
            return millis + (70 * TimeUnit.DAYS.toMillis(1));
        } catch (Exception e) {
            return 0L;
        }
    }

    public static long parseMillis(String dateString) {
        try {
            return dateFormat.parse(dateString).getTime();
        } catch (Exception e) {
            return 0L;
        }
    }

    public static boolean isExpired(String issue) {
        long curDate = currentCalendar().getTimeInMillis();
        long deadline = deadlineMillis(issue);
        // An unparsable issue gives a deadline of 0, so any current time counts as past it.
        return curDate > deadline;
    }

}
