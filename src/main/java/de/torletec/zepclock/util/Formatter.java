/*
 * Static helpers turn numbers, dates, money and coordinates into display strings and parse a few
 * of them back. All methods share static DecimalFormat and SimpleDateFormat instances built once
 * with the default locale, so month names, weekday names and decimal separators follow the device
 * locale. Times of day and durations are passed around as whole minutes and split into hours and
 * minutes here.
 */
package de.torletec.zepclock.util;

import android.location.Location;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

public class Formatter {

	static final DecimalFormat NUMBER_FORMAT_X0 = new DecimalFormat("#0");
	static final DecimalFormat NUMBER_FORMAT_00 = new DecimalFormat("00");
	static final DecimalFormat NUMBER_FORMAT_0000 = new DecimalFormat("0000");

	/**
	 * These are aliases rather than new instances, so hours and minutes both use the two-digit
	 * zero-padded "00" pattern.
	 */
	static final DecimalFormat HOURS_FORMAT = NUMBER_FORMAT_00;
	static final DecimalFormat MINUTES_FORMAT_0 = NUMBER_FORMAT_X0;
	static final DecimalFormat MINUTES_FORMAT_00 = HOURS_FORMAT;

	public static final DecimalFormat  CURRENCY_FORMAT = new DecimalFormat("#0.00");
	
	static final Format DATE_FORMAT_SHORT = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
	static final Format DATE_FORMAT_SHORT_MEDIUM = new SimpleDateFormat("EEE, dd.MM.yy", Locale.getDefault());
	static final Format DATE_FORMAT_MEDIUM = new SimpleDateFormat("EEE, dd.MM.yyyy", Locale.getDefault());
	static final Format DATE_FORMAT_FULL = new SimpleDateFormat("EEEE, dd.MM.yyyy", Locale.getDefault());
	
	static final Format MONTH_NAME_FORMAT = new SimpleDateFormat("MMMM", Locale.getDefault());
	static final Format DAYOFWEEK_NAME_FORMAT = new SimpleDateFormat("EEEE", Locale.getDefault());
	
	static final Format DA_FORMAT_SHORT = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
	static final Format DB_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	static final Format TIME_FORMAT_HHMMSS = new SimpleDateFormat("HH.mm.ss", Locale.getDefault());
	static final Format TIME_FORMAT_HHMM = new SimpleDateFormat("HH:mm", Locale.getDefault());

	static DateFormatSymbols dateFormatSymbols = new DateFormatSymbols();

	public static String formatHours(int hours) {
		return HOURS_FORMAT.format(hours);
	}
	
	/**
	 * Pads to two digits like formatHours, for example 5 becomes "05".
	 */
	public static String formatMinutes(int minutes) {
		return HOURS_FORMAT.format(minutes);
	}
	
	public static String formatForDb(Date date) {
		return DB_DATE_FORMAT.format(date);
	}

	/**
	 * Splits a minute count into hours and minutes, for example 125 becomes 2 and 5, which format
	 * as "02:05".
	 */
	public static String formatZeit(int vonMinuten) {
		return formatZeit(vonMinuten / 60, vonMinuten % 60);
	}
	
	public static String formatZeit(int hours, int minutes) {
		return MINUTES_FORMAT_00.format(hours) + ":" + MINUTES_FORMAT_00.format(minutes);
	}
	
	public static String formatZeitVonBis(int vonMinuten, int bisMinuten) {
		return formatZeit(vonMinuten) + " - " + formatZeit(bisMinuten);
	}
	public static String formatZeitVonBisDauer(int vonMinuten, int bisMinuten) {
		// The bracketed duration is bis minus von, for example 480 and 605 give "08:00 - 10:05
		// (2:05)".
		return formatZeitVonBis(vonMinuten, bisMinuten) + "  (" + formatDauer(bisMinuten - vonMinuten) + ")";
	}
	
	
	public static String formatTime(Date date) {
		return TIME_FORMAT_HHMMSS.format(date);
	}
	
	public static String formatTimeHHMM(Date date) {
		return TIME_FORMAT_HHMM.format(date);
	}
	
	/**
	 * Expects an "H:M" string: "08:30" gives 8 * 60 + 30 = 510. Text without a colon makes the
	 * second nextToken throw, and non-numeric parts make Integer.valueOf throw.
	 */
	public static int minutesFrom(String text) {
		
		StringTokenizer tokenizer = new StringTokenizer(text, ":");
		String hours = tokenizer.nextToken();
		String minutes = tokenizer.nextToken();
		
		return Integer.valueOf(hours) * 60 + Integer.valueOf(minutes);		
	}
	
	public static int minutesFrom(String hours, String minutes) {
		return Integer.valueOf(hours) * 60 + Integer.valueOf(minutes);		
	}
	
	public static String formatDatumShort(Date date) {
		if (date == null)
			return "";
		
		return DATE_FORMAT_SHORT.format(date);
	}
	
	public static String formatDatumShortMedium(Date date) {
		if (date == null)
			return "";
		
		return DATE_FORMAT_SHORT_MEDIUM.format(date);
	}
	
	public static String formatDatumMedium(Date date) {
		if (date == null)
			return "";
		
		return DATE_FORMAT_MEDIUM.format(date);
	}
	
	public static String formatDatumFull(Date date) {
		if (date == null)
			return "";
		
		return DATE_FORMAT_FULL.format(date);
	}
	
	/**
	 * Unlike formatZeit, the hour part is not padded, so 125 gives "2:05" and 600 gives "10:00".
	 */
	public static String formatDauer(int minutes) {
		int hours = minutes / 60;
		minutes = minutes % 60;
		
		return NUMBER_FORMAT_X0.format(hours) + ":" + MINUTES_FORMAT_00.format(minutes);
	}
	
	public static String formatDay(int day) {
		return NUMBER_FORMAT_X0.format(day);
	}
	
	/**
	 * nr is zero-based like Calendar.MONTH, so 0 gives the locale's first month name.
	 */
	public static String getMonthName(int nr) {
		return dateFormatSymbols.getMonths()[nr];
	}
	
	/**
	 * With a null date the fresh Calendar keeps the current time, so the current month's name is
	 * returned.
	 */
	public static String getMonthName(Date datum) {
		Calendar cal = Calendar.getInstance();
		if (datum != null)
			cal.setTime(datum);
		
		return getMonthName(cal.get(Calendar.MONTH));

	}
	
	public static String formatYear(int year) {
		return NUMBER_FORMAT_0000.format(year);
	}
	
	public static String getWeekdayName(Date date) {
		if (date == null)
			return "";
		
		return DAYOFWEEK_NAME_FORMAT.format(date);
	}
	
	/**
	 * Null or empty text is formatted as zero; otherwise the text is parsed first, and a parse
	 * failure also ends up as zero because asBigDecimal then returns null.
	 */
	public static String formatCurrency(String betrag) {
		if (betrag == null || TextUtils.isEmpty(betrag))
			return formatCurrency((BigDecimal)null);
		
		return formatCurrency(asBigDecimal(betrag));
	}
	
	public static String formatCurrency(BigDecimal betrag) {
		
		if (betrag == null)
			betrag = BigDecimal.ZERO;
		
		return CURRENCY_FORMAT.format(betrag);
	}
	
	/**
	 * Changes the shared CURRENCY_FORMAT, so parseBigDecimal stays switched on for all later
	 * callers. On a ParseException it prints the stack trace and returns null.
	 */
	public static BigDecimal asBigDecimal(String betrag) {
		
		DecimalFormat format = CURRENCY_FORMAT;
		
		format.setParseBigDecimal(true);
		BigDecimal result = null;
		try {
			result = (BigDecimal)format.parse(betrag);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Prints the raw doubles and always labels them N and E, whatever their sign.
	 */
	public static String formatPosition0(double lat, double lon) {
		return "Lat: "+lat +"°N, Lon: "+lon+"°E";
	}
	
	public static String formatPosition(Location location) {
		return formatPosition(location.getLatitude(), location.getLongitude());
	}
	
	public static String formatPosition(double lat, double lon) {
		return formatLatitude(lat) + " / " + formatLongitude(lon);
	}
	
	public static String formatLatitude(double latitude) {
		return formatCoordinate(latitude, true);
	}
	
	public static String formatLongitude(double longitude) {
		return formatCoordinate(longitude, false);
	}
	
	/**
	 * Rounds the absolute value to whole seconds before splitting, so a fraction of a second
	 * carries into minutes and degrees. For example, 48.1375 gives 173295 seconds, which is 48
	 * degrees with 495 seconds left over, so 8 minutes and 15 seconds: "48° 8' 15" N". The sign
	 * only chooses the letter, and zero counts as N or E.
	 */
	private static String formatCoordinate(double value, boolean latitude) {
		
		int totalSeconds = (int)Math.round(Math.abs(value * 3600));
		
		int degrees = totalSeconds / 3600;
		int secondsOfDegree = totalSeconds % 3600;
		int minutes = secondsOfDegree / 60;
		int seconds = secondsOfDegree % 60;
		
		char qualifier;
		if (latitude)
			qualifier = value >= 0 ? 'N' : 'S';
		else
			qualifier = value >= 0 ? 'E' : 'W';
		
		StringBuffer sb = new StringBuffer();
		sb.append(degrees).append('°').append(' ');
		sb.append(minutes).append('\'').append(' ');
		sb.append(seconds).append('"').append(' ');
		sb.append(qualifier);
		
		return sb.toString();		
	}
}
