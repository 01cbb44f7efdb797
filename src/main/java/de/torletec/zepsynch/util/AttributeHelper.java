package de.torletec.zepsynch.util;

import android.text.TextUtils;

import de.torletec.zepbase.util.DateHelper;

import java.util.Date;
import java.util.Map;

public class AttributeHelper
{
	/**
	 * Return attribute value, return default if not found.
	 */
	public static String getAttribute(Map<String, String> map, String name, String defaultValue)
	{
		return (map != null && map.containsKey(name)) ? map.get(name) : defaultValue;
	}

	/**
	 * Return attribute number, return default if not found or not a number.
	 */
	public static int getAttribute(Map<String, String> map, String name, int defaultValue)
	{
		if(map == null || !map.containsKey(name)) return defaultValue;

		String string = map.get(name);
		try {
			return !TextUtils.isEmpty(string) && TextUtils.isDigitsOnly(string) ? Integer.valueOf(string) : defaultValue;
		} catch (NumberFormatException e) {
			// digits beyond the int range
			return defaultValue;
		}
	}


	/**
	 * Return attribute flag, return default if not found.
	 */
	public static boolean getAttribute(Map<String, String> map, String name, boolean defaultValue)
	{
		if(map == null || !map.containsKey(name)) return defaultValue;

		String string = map.get(name);
		return "1".equals(string) || "true".equalsIgnoreCase(string) ||
				"j".equalsIgnoreCase(string) || "ja".equalsIgnoreCase(string) ||
				"y".equalsIgnoreCase(string) || "yes".equalsIgnoreCase(string);
	}

	/**
	 * Return attribute date, return default if not found.
	 */
	public static Date getAttribute(Map<String, String> map, String name, Date defaultDate)
	{
		return (map != null && map.containsKey(name)) ?
				DateHelper.dateFromString(map.get(name)) :
				defaultDate;
	}
}
