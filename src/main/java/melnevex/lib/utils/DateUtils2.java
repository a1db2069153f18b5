package melnevex.lib.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Date and time helpers for the service's time stamps (UTC, "yyyy-MM-dd'T'HH:mm:ss", with or
 * without a trailing "Z") and the "HH:mm:ss" durations of the freemium timers.
 */
public final class DateUtils2 {

    public static final String DEFAULT_FORMAT = "dd/MM/yyyy";
    public static final String DISPLAY_FORMAT = "dd MMM yyyy, HH:mm";
    public static final SimpleDateFormat DATE_TIME_FORMAT = utc("yyyy-MM-dd'T'HH:mm:ss");

    private static final String ISO = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String DURATION = "HH:mm:ss";

    private DateUtils2() {
    }

    private static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    // ---- now ----

    public static String getCurrentUtcTime() {
        return utc(ISO).format(new Date()) + "Z";
    }

    public static String getCurrentTimeStamp() {
        return getCurrentUtcTime();
    }

    public static String getCurrentTimestamp() {
        return getCurrentUtcTime();
    }

    public static String currentTimestamp() {
        return getCurrentUtcTime();
    }

    public static String getTimeStamp() {
        return getCurrentUtcTime();
    }

    public static String getCurrentDate() {
        return getCurrentUtcTime();
    }

    // ---- parsing ----

    /** A service time stamp as a Date, or null when it does not parse. */
    public static Date parseDate(String timestamp) {
        if (timestamp == null) {
            return null;
        }
        String text = timestamp.endsWith("Z") ? timestamp.substring(0, timestamp.length() - 1) : timestamp;
        int dot = text.indexOf('.');
        if (dot > 0) {
            text = text.substring(0, dot);
        }
        try {
            return utc(ISO).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date parse(String timestamp) {
        return parseDate(timestamp);
    }

    /** An "HH:mm:ss" time as a Date on 1 January 1970 UTC, so getTime() is its length in ms. */
    public static Date parseTime(String time) throws ParseException {
        return utc(DURATION).parse(time);
    }

    /** An "HH:mm:ss" duration, as parseTime gives it (getTime() is its length in ms). */
    public static Date parseDuration(String duration) throws ParseException {
        return parseTime(duration);
    }

    // ---- formatting ----

    public static String formatDate(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * A time stamp in the given pattern; the two may come in either order. A value that is not a
     * time stamp is returned as it is.
     */
    public static String formatDate(String first, String second) {
        Date date = parseDate(first);
        if (date != null) {
            return formatDate(date, second);
        }
        date = parseDate(second);
        return date != null ? formatDate(date, first) : (second != null ? second : "");
    }

    /** A time stamp in the given pattern, or "" when it does not parse. */
    public static String convert(String pattern, String timestamp) {
        Date date = parseDate(timestamp);
        return date == null ? "" : formatDate(date, pattern);
    }

    public static String convertDateFormat(String value, String fromPattern, String toPattern) {
        if (value == null) {
            return "";
        }
        try {
            return new SimpleDateFormat(toPattern, Locale.getDefault()).format(utc(fromPattern).parse(value));
        } catch (ParseException e) {
            return value;
        }
    }

    public static String format(Date date) {
        return formatDate(date, DISPLAY_FORMAT);
    }

    /** An "HH:mm:ss" duration in whole minutes ("01:30:00" gives "90"). */
    public static String format(String duration) {
        try {
            return String.valueOf(TimeUnit.MILLISECONDS.toMinutes(parseDuration(duration).getTime()));
        } catch (ParseException e) {
            return duration;
        }
    }

    /** An "HH:mm:ss" duration as "H:mm" (hours and minutes). */
    public static String formatTime(String duration) {
        try {
            long minutes = TimeUnit.MILLISECONDS.toMinutes(parseDuration(duration).getTime());
            return String.format(Locale.US, "%d:%02d", minutes / 60, minutes % 60);
        } catch (ParseException e) {
            return duration;
        }
    }

    /** An "HH:mm:ss" time left as "HH:mm:ss", normalised; the text itself when it does not parse. */
    public static String formatTimeLeft(String timeLeft) {
        try {
            long seconds = TimeUnit.MILLISECONDS.toSeconds(parseDuration(timeLeft).getTime());
            return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
        } catch (ParseException e) {
            return timeLeft;
        }
    }

    // ---- arithmetic ----

    public static Date addSeconds(Date date, int seconds) {
        return new Date(date.getTime() + seconds * 1000L);
    }

    /** Whole days from start to end (negative when end is earlier). */
    public static int daysBetween(Date start, Date end) {
        return (int) TimeUnit.MILLISECONDS.toDays(end.getTime() - start.getTime());
    }

    /**
     * The time from start to end as [days, hours, minutes], the hours and minutes being the rest
     * after the whole days and hours; empty when a date is missing.
     */
    public static List<Long> getTimeDifference(Date start, Date end) {
        List<Long> result = new ArrayList<>();
        if (start == null || end == null) {
            return result;
        }
        long diff = Math.abs(end.getTime() - start.getTime());
        result.add(TimeUnit.MILLISECONDS.toDays(diff));
        result.add(TimeUnit.MILLISECONDS.toHours(diff) % 24);
        result.add(TimeUnit.MILLISECONDS.toMinutes(diff) % 60);
        return result;
    }
}
