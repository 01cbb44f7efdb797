/*
 * Works with times of day held as an int count of minutes since midnight. It parses and formats
 * HH:MM text, splits a count into hours and minutes, reads the count from a Date in the default
 * time zone, rounds it to a step and counts the minutes elapsed since a moment. getHours and
 * getMinutes are the split used by the rounding method here and by DateHelper.makeDateWithTime.
 */
package de.torletec.zepbase.util;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeHelper {

    static MessageFormat TIME_FORMATTER = new MessageFormat("%02d:%02d");
    static String TIME_REGEXP = "^([0-9]+):([0-9]+)[:([0-9]+)]*$";
    static Pattern TIME_PATTERN = Pattern.compile(TIME_REGEXP);

    public static int minutesOfDay(String timeString) {
        Matcher m = TIME_PATTERN.matcher(timeString);
        // Only the first two digit groups are used, so 08:30 gives 8*60+30 = 510; text that does
        // not match gives 0, and digit runs too long for an int make Integer.valueOf throw.
        if (m.matches() && m.groupCount() >= 2) {
            int hours = Integer.valueOf(m.group(1));
            int minutes = Integer.valueOf(m.group(2));
            return (hours * 60 + minutes);
        }
        return (0);
    }

    public static String getHHMM(int minutesOfDay) {
        // Java division truncates toward zero, so for a negative count both parts are negative and
        // are made positive after the sign: -90 gives hours -1 and minutes -30, printed as -01:30.
        // Hours above 99 print with more digits.
        String vz = minutesOfDay < 0 ? "-" : "";
        int hours = minutesOfDay / 60;
        int minutes = minutesOfDay % 60;
        return (vz + String.format("%02d:%02d", Math.abs(hours), Math.abs(minutes)));
    }
    public static String getHHMMSS(int minutesOfDay) {
        String vz = minutesOfDay < 0 ? "-" : "";
        int hours = minutesOfDay / 60;
        int minutes = minutesOfDay % 60;
        return (String.format(vz+"%02d:%02d:00", Math.abs(hours), Math.abs(minutes)));
    }

    public static String formatVonBis(int minutesFrom, int minutesTo) {
        return (getHHMM(minutesFrom) + " - " + getHHMM(minutesTo));
    }

    /**
     * Negative durations print as 0:00, and hours are not padded, so 125 gives 2:05.
     */
    public static String formatDauer(int minutes) {
        if (minutes < 0)
            minutes = 0;
        int hours = minutes / 60;
        minutes = minutes % 60;
        return (String.format("%d:%02d", hours, minutes));
    }

    public static int getHours(int minutesOfDay) {
        return (minutesOfDay / 60);
    }

    public static int getMinutes(int minutesOfDay) {
        return (minutesOfDay % 60);
    }

    public static int minutesOfDayFromDate(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        return (hour * 60 + minute);
    }

    public static int nowMinutesOfDay() {
        return (minutesOfDayFromDate(new Date()));
    }

    public static int minutesOfDay(Date date, int roundToNextMinutes, float roundFactor) {
        int minutes = minutesOfDayFromDate(date);
        int hours = getHours(minutes);
        minutes = getMinutes(minutes);
        int step = minutes / roundToNextMinutes;
        // The remainder inside the step decides: at or below roundToNextMinutes*roundFactor it
        // rounds down, otherwise up. With step 15 and factor 0.5, 10:07 gives 600 and 10:08 gives
        // 615. At 10:53 it rounds to minute 60, which minutesOfDayFrom turns into 660.
        // roundToNextMinutes must not be zero.
        minutes = step * roundToNextMinutes + (minutes % roundToNextMinutes <= (roundToNextMinutes * roundFactor) ? 0 : roundToNextMinutes);
        return(minutesOfDayFrom(hours, minutes));
    }

    public static int getMinutesSince(Date date) {
        if (date == null)
            return(0);
        // Both instants are cut to whole minutes since the epoch before subtracting, so 12:00:59
        // to 12:01:00 counts as one minute; dates in the future give 0.
        long now = (new Date()).getTime() / (1000 * 60);
        long then = date.getTime() / (1000 * 60);
        int minutes = ((int) (now - then));
        return (minutes >= 0 ? minutes : 0);
    }

    public static int getMinutesSinceMidnight() {
        Calendar cal = Calendar.getInstance();
        // Clearing the time fields of now yields today's local midnight.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return(getMinutesSince(cal.getTime()));
    }

    public static String getHHMMSSFromTimeInterval(int timeInterval) {
        return(null);
    }

    public static int minutesOfDayFrom(int hours, int minutes) {
        return (hours * 60 + minutes);
    }
}
