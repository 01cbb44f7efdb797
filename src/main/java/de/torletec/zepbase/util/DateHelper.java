/*
 * Converts between Date values and the app's fixed text forms, and does local-calendar arithmetic
 * on days and times. The ISO day and timestamp formatters are single shared SimpleDateFormat
 * instances. SimpleDateFormat keeps mutable state while formatting and parsing, so every method
 * that touches them is synchronized on the class. The UTC and display formatters are created per
 * call instead and need no lock. Day-level checks such as isDateInRange and isVonHeute go through
 * isoDate and compare strings. The other helpers build a Calendar in the default time zone,
 * overwrite fields and read the result back.
 */
package de.torletec.zepbase.util;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateHelper {

    static String FMT_ISO_DATE = "yyyy-MM-dd";
    static String FMT_ISO_TIMESTAMP_MILLIS = "yyyy-MM-dd HH:mm:ss.SSS";
    static String FMT_ISO_TIMESTMP = "yyyy-MM-dd HH:mm:ss";
    /**
     * Shared by isoDate and dateFromString and set to the default time zone; SimpleDateFormat is
     * lenient by default, so out-of-range fields roll over instead of failing.
     */
    static Format ISO_DATE_FORMAT = new SimpleDateFormat(FMT_ISO_DATE, Locale.GERMANY);
    static Format ISO_TIMESTAMP_FORMAT = new SimpleDateFormat(FMT_ISO_TIMESTMP, Locale.GERMANY);

    static String FMT_DD_MM = "dd.MM";

    /**
     * Each UTC method sets this on its own fresh SimpleDateFormat, so the shared ISO formatters
     * stay in the default zone.
     */
    final static TimeZone UTC_TIMEZONE = TimeZone.getTimeZone("UTC");

    public static synchronized String isoDate(Date date) {
        if (date == null)
            return null;
        return ISO_DATE_FORMAT.format(date);
    }

    public static synchronized String isoTimestamp(Date date) {
        if (date == null)
            return null;
        return ISO_TIMESTAMP_FORMAT.format(date);
    }

    public static synchronized Date dateFromString(String date) {
        if (date == null)
            return null;
        try {
            // parseObject reads from the start and may stop before the end, so text after a valid
            // day, such as a time, is ignored; text that does not start with a day, including the
            // empty string, yields null.
            return (Date) ISO_DATE_FORMAT.parseObject(date);
        } catch (ParseException unused) {
            return null;
        }
    }

    public static synchronized Date timestampFromString(String date) {
        // Unlike dateFromString, an empty string is turned away here before any parsing.
        if (TextUtils.isEmpty(date))
            return null;
        try {
            return (Date) ISO_TIMESTAMP_FORMAT.parseObject(date);
        } catch (ParseException unused) {
            return null;
        }
    }

    /**
     * month is Calendar's zero-based index, so makeDate(y, 0, 1) is the first of January of year y
     * at local midnight; the time fields are cleared because getInstance starts from the current
     * moment.
     */
    public static Date makeDate(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DATE, day);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    public static Date makeStartDate(Date value) {
        Calendar cal = Calendar.getInstance();
        // A null value means today, so callers get the current day's local midnight.
        if (value == null)
            value = new Date();
        cal.setTime(value);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    public static Date makeEndDate(Date value) {
        Calendar cal = Calendar.getInstance();
        if (value == null)
            value = new Date();
        cal.setTime(value);
        // The last millisecond of the same local day, so an inclusive comparison with this bound
        // covers the whole day.
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        return cal.getTime();
    }

    public static Date dateByAddingDays(Date date, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // add carries across month and year ends, so adding 1 day to the 31st of January gives the
        // 1st of February; negative days go back.
        cal.add(Calendar.DATE, days);
        return cal.getTime();
    }

    public static boolean isMontag(Date date) {
        return isDayOfWeek(date, Calendar.MONDAY);
    }

    public static boolean isSamstag(Date date) {
        return isDayOfWeek(date, Calendar.SATURDAY);
    }

    public static boolean isSonntag(Date date) {
        return isDayOfWeek(date, Calendar.SUNDAY);
    }

    public static boolean isWochenende(Date date) {
        return isSamstag(date) || isSonntag(date);
    }

    /**
     * The weekday is read in the default time zone, so an instant near midnight can fall on a
     * different day than it would in UTC.
     */
    private static boolean isDayOfWeek(Date date, int dayOfWeek) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int day = cal.get(Calendar.DAY_OF_WEEK);
        return day == dayOfWeek;
    }

    public static String utcNow() {
        // A new formatter per call keeps the UTC zone off the shared ISO formatters and needs no
        // synchronization.
        SimpleDateFormat utc = new SimpleDateFormat(FMT_ISO_TIMESTMP, Locale.GERMANY);
        utc.setTimeZone(UTC_TIMEZONE);
        return utc.format(new Date());
    }

    public static String utcTimestamp(Date date) {
        if (date == null)
            date = new Date();
        SimpleDateFormat utc = new SimpleDateFormat(FMT_ISO_TIMESTMP, Locale.GERMANY);
        utc.setTimeZone(UTC_TIMEZONE);
        return utc.format(date);
    }

    public static int getKW(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // WEEK_OF_YEAR follows the default locale's first day of the week and its minimal days in
        // the first week, so the same date can get different numbers in different locales.
        return cal.get(Calendar.WEEK_OF_YEAR);
    }

    public static CharSequence formatDDMM(Date date) {
        // No locale is given, so the default one applies; day and month get two digits each, e.g.
        // 05.03.
        return (new SimpleDateFormat(FMT_DD_MM).format(date));
    }

    public static CharSequence formatDisplayDate(Date date) {
        // Uses the short date and time styles of the default locale, so the layout follows device
        // settings.
        return (SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date));
    }

    /**
     * Compares ISO day strings, so times are ignored and both bounds are inclusive. A null bound
     * becomes a string that sorts before or after every real date; a null date is in no range.
     */
    public static boolean isDateInRange(Date datum, Date von, Date bis) {
        String dVon = von == null ? "0000-00-00" : DateHelper.isoDate(von);
        String dBis = bis == null ? "9999-99-99" : DateHelper.isoDate(bis);
        String dD = datum == null ? null : DateHelper.isoDate(datum);
        // A time on the bound day itself still counts, because only day strings are compared:
        // 18:00 on the day of bis formats to the same string as dBis.
        return dD != null && dD.compareTo(dVon) >= 0 && dD.compareTo(dBis) <= 0;
    }

    public static long makeId(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so day 5 of March in year Y gives Y*10000 + 2*100 + 5.
        // Equal days give equal ids, and a later day always gives a larger id.
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        return year * 10000 + month * 100 + day;
    }

    public static long makeId(String date) {
        // A null or unparsable string reaches makeId(Date) as null.
        return makeId(dateFromString(date));
    }

    public static Date makeDateWithTime(Date date, int minutesOfDay) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // TimeHelper splits the minutes, so 510 becomes hour 8 and minute 30; the calendar is
        // lenient by default, so 1440 or more rolls into the next day.
        cal.set(Calendar.HOUR_OF_DAY, TimeHelper.getHours(minutesOfDay));
        cal.set(Calendar.MINUTE, TimeHelper.getMinutes(minutesOfDay));
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    public static boolean isVonHeute(Date date) {
        if (date == null)
            return false;
        // Both sides go through the same formatter in the default zone, so this is true for any
        // time on the current local day.
        String dd = DateHelper.isoDate(date);
        String now = DateHelper.isoDate(new Date());
        return dd.equals(now);
    }

    public static boolean isVonAktuellemMonat(Date date) {
        if (date == null)
            return false;
        Calendar cal = Calendar.getInstance();
        // currentMonth is read before setTime, so it comes from now and month comes from the
        // argument.
        int currentMonth = cal.get(Calendar.MONTH);
        cal.setTime(date);
        int month = cal.get(Calendar.MONTH);
        return currentMonth == month;
    }

    // Shifts the date by the local time zone offset and formats it in the local time zone
    public static String utcToLocalTime(Date date) {
        // A null date yields an empty string rather than null, unlike isoTimestamp.
        if (date == null)
            return ("");

        TimeZone tz = Calendar.getInstance().getTimeZone();
        SimpleDateFormat sdf = new SimpleDateFormat(DateHelper.FMT_ISO_TIMESTMP);
        sdf.setTimeZone(tz);
        // getOffset is taken at the given instant, so the daylight saving state of that date
        // applies, not the state of now.
        long millisLocal = date.getTime() + tz.getOffset(date.getTime());
        return (sdf.format(new Date(millisLocal)));
    }
}
