/*
 * Settings store backed by the default SharedPreferences of the application context, reached
 * through a singleton that is created on first use. Every value is saved as text: flags as "1"/"0"
 * or as "on"/"off" depending on the key, numbers as decimal text read back with Integer or Long,
 * and colors as "#RRGGBB" text parsed to an int, with a resource as fallback. Writes use apply, so
 * they take effect in memory at once and reach disk asynchronously. The offline flag is forwarded
 * to the instance from ZepSynchSettings.get() and is not kept in these preferences.
 */
package de.torletec.zepclock;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.preference.PreferenceManager;

import de.torletec.zepbase.ZepBaseApplication;
import de.torletec.zepbase.util.TimeHelper;
import de.torletec.zepsynch.settings.ZepSynchSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class ZepSettings extends ZepSynchSettings
{
	static final String TAG = "ZepSettings";
	private static final String ON = "on";
	private static final String OFF = "off";
	private static ZepSettings sInstance;
	private static final String PREF_APP_KEY = "appKey";
	private static final String PREF_ZEP_KEY = "zepKey";
	private static final String PREF_DEVICE_NAME = "deviceName";
	private static final String PREF_DEVICE_PWD = "devicePassword";
	private static final String PREF_CONNECTED = "connected";
	private static final String PREF_LAST_SYNC = "lastSync";
	private static final String PREF_USER_CHECKSUM = "userChecksum";
	private static final String PREF_DEVICE_CHECKSUM = "deviceChecksum";
	private static final String PREF_ZEP_NAME = "zepName";
	private static final String PREF_ADMIN_MODE = "adminMode";
	private static final String PREF_DEVICE_ACTIVE = "deviceActive";
	private static final String ZEP_COLOR = "zepColor";
	private static final String LINK_COLOR = "linkColor";
	private static final String DARK_MODE_COLOR = "darkModeColor";

	/**
	 * Created on first use; the instance holds no values, since each access looks the preferences
	 * up anew.
	 */
	public static ZepSettings get()
	{
		if (sInstance == null)
		{
			ZepSettings.sInstance = new ZepSettings();
		}
		return ZepSettings.sInstance;
	}

	private ZepSettings()
	{
	}

	/**
	 * Looked up on every access, so ZepClock's context must be set before the first read or write.
	 */
	private SharedPreferences getPreferences()
	{
		return PreferenceManager.getDefaultSharedPreferences(ZepClock.getContext());
	}

	private void putString(String key, String value)
	{
		final SharedPreferences.Editor editor = getPreferences().edit();
		editor.putString(key, value);
		editor.apply();
	}

	private String getString(String key, String defaultValue)
	{
		return getPreferences().getString(key, defaultValue);
	}

	/**
	 * Stores "1" or "0"; getBoolean compares against "1", so any other stored text reads as false.
	 */
	private void putBoolean(String key, boolean b)
	{
		String value = "0";
		if (b)
		{
			value = "1";
		}
		putString(key, value);
	}

	/**
	 * The default is turned into its text form so that a missing key returns it: with defaultValue
	 * true the fallback is "1", which equals "1" and gives true.
	 */
	private boolean getBoolean(String key, boolean defaultValue)
	{
		String value = "0";
		if (defaultValue)
		{
			value = "1";
		}

		return "1".equals(getString(key, value));
	}

	/**
	 * device / app (unique) key
	 */
	public String getDeviceKey()
	{
		// On first read a key is made from the current time in milliseconds, e.g. a reading of
		// 12345 becomes "12345", and it is stored so that later reads return the same key.
		String key = getPreferences().getString(PREF_APP_KEY, null);

		if (key == null)
		{
			key = "" + System.currentTimeMillis();
			setDeviceKey(key);
		}

		return key;
	}

	public void setDeviceKey(String key)
	{
		putString(PREF_APP_KEY, key);
	}

	public String getVerbindungsCode()
	{
		return getString(PREF_ZEP_KEY, "");
	}

	public void setVerbindungsCode(String code)
	{
		putString(PREF_ZEP_KEY, code);
	}


	public String getLastSyncUtc()
	{
		return getString(PREF_LAST_SYNC, null);
	}

	public void setLastSyncUtc(String lastSynch)
	{
		putString(PREF_LAST_SYNC, lastSynch);
	}

	public String getUserChecksum()
	{
		return getString(PREF_USER_CHECKSUM, "");
	}

	public void setUserChecksum(String checksum)
	{
		putString(PREF_USER_CHECKSUM, checksum);
	}

	public String getDeviceChecksum()
	{
		return getString(PREF_DEVICE_CHECKSUM, "");
	}

	public void setDeviceChecksum(String checksum)
	{
		putString(PREF_DEVICE_CHECKSUM, checksum);
	}

	@Override
	public String getZepName()
	{
		return getString(PREF_ZEP_NAME, "");
	}

	@Override
	public void setZepName(String zepName)
	{
		putString(PREF_ZEP_NAME, zepName);
	}

	public String getDeviceName()
	{
		return getString(PREF_DEVICE_NAME, null);
	}

	public void setDeviceName(String deviceName)
	{
		putString(PREF_DEVICE_NAME, deviceName);
	}

	public String getDevicePassword()
	{
		return getString(PREF_DEVICE_PWD, null);
	}

	public void setDevicePassword(String devicePassword)
	{
		putString(PREF_DEVICE_PWD, devicePassword);
	}

	public boolean isConnected()
	{
		// A missing key reads as "off"; only the exact text "on" counts as connected.
		return (getString(PREF_CONNECTED, OFF).equals(ON));
	}

	public void setConnected(boolean connected)
	{
		String isOn = OFF;
		if (connected)
		{
			isOn = ON;
		}
		putString(PREF_CONNECTED, isOn);
	}

	public boolean isAdminMode()
	{
		return (getString(PREF_ADMIN_MODE, OFF).equals(ON));
	}

	public void setAdminMode(boolean adminMode)
	{
		String isOn = OFF;
		if (adminMode)
		{
			isOn = ON;
		}
		putString(PREF_ADMIN_MODE, isOn);
	}

	public String getMinTimeHHMM()
	{
		return getString("minTimeHHMM", null);
	}


	public void setMinTimeHHMM(String minTimeHHMM)
	{
		putString("minTimeHHMM", minTimeHHMM);
	}

	public String getMaxTimeHHMM()
	{
		return getString("maxTimeHHMM", null);
	}

	public void setMaxTimeHHMM(String maxTimeHHMM)
	{
		putString("maxTimeHHMM", maxTimeHHMM);
	}

	public int getMinMinutesOfDay()
	{
		// Defaults to 0, the start of the day, when no minimum is stored; otherwise TimeHelper
		// converts the stored text.
		int result = 0;

		String minTimeHHMM = getMinTimeHHMM();
		if (minTimeHHMM != null)
		{
			result = TimeHelper.minutesOfDay(minTimeHHMM);
		}
		return result;
	}

	public int getMaxMinutesOfDay()
	{
		// Defaults to 1440, that is 24 times 60 minutes, the end of the day.
		int result = 1440;

		String maxTimeHHMM = getMaxTimeHHMM();
		if (maxTimeHHMM != null)
		{
			result = TimeHelper.minutesOfDay(maxTimeHHMM);
		}

		return result;
	}

	public boolean getTrack()
	{
		String track = getString("track", OFF);
		return ON.equals(track);
	}

	public void setTrack(boolean track)
	{
		putString("track", track ? ON : OFF);
	}

	public int getTrackDistanceMeters()
	{
		// Integer.valueOf throws NumberFormatException if the stored text is not a decimal
		// integer; the default "0" gives 0.
		return Integer.valueOf(getString("trackDistanceMeters", "0"));
	}

	public void setTrackDistanceMeters(int trackDistance)
	{
		putString("trackDistanceMeters", "" + trackDistance);
	}

	public int getTrackIntervalSeconds()
	{
		return Integer.valueOf(getString("trackIntervalSeconds", "0"));
	}

	public void setTrackIntervalSeconds(int trackInterval)
	{
		putString("trackIntervalSeconds", "" + trackInterval);
	}

	public void setDisplayConfig(long displayConfig)
	{
		putString("displayConfig", "" + displayConfig);
	}

	public long getDisplayConfig()
	{
		return Long.valueOf(getString("displayConfig", "0"));
	}

	public int getNameFormat()
	{
		return Integer.valueOf(getString("nameFormat", "0"));
	}

	public void setNameFormat(int nameFormat)
	{
		putString("nameFormat", "" + nameFormat);
	}

	public void setDeviceActive(boolean bActive)
	{
		putString(PREF_DEVICE_ACTIVE, bActive ? "1" : "0");
	}

	public boolean isActive()
	{
		// A missing key counts as active, unlike the on/off flags, which default to off.
		return ("1".equals(getString(PREF_DEVICE_ACTIVE, "1")));
	}

	public String getMessage()
	{
		return getString("message", null);
	}

	public void setMessage(String newMessage)
	{
		putString("message", newMessage);
	}

	public String getCompany()
	{
		return getString("company", "");
	}

	public void setCompany(String company)
	{
		putString("company", company);
	}

	public String getZepVersion()
	{
		return getString("zepversion", "");
	}

	public void setZepVersion(String version)
	{
		putString("zepversion", version);
	}

	/**
	 * Splits on "|", trims each piece and drops empty pieces and repeats, keeping first-seen
	 * order; e.g. "a| b ||a" gives the tokens "a", " b ", "a", which become [a, b].
	 */
	public List<String> getComments()
	{
		String sComments = getString("comments", "");
		List<String> result = new ArrayList<String>();

		StringTokenizer tokenizer = new StringTokenizer(sComments, "|");
		while (tokenizer.hasMoreTokens())
		{
			String comment = tokenizer.nextToken().trim();

			if (comment.length() > 0 && !result.contains(comment))
			{
				result.add(comment.trim());
			}
		}

		return result;
	}

	public void setComments(String comments)
	{
		putString("comments", comments);
	}

	// --------------------

	@Override
	public boolean isOffline()
	{
		// Forwards to the instance returned by ZepSynchSettings.get() and does not use these
		// preferences.
		return ZepSynchSettings.get().isOffline();
	}

	@Override
	public void setIsOffline(boolean isOffline)
	{
		ZepSynchSettings.get().setIsOffline(isOffline);
	}

	// --------------------

	public int getZepColor()
	{
		String color = getString(ZEP_COLOR, null);
		// Only text of seven characters that starts with "#", such as "#12AB34", is parsed;
		// anything else, a missing value included, falls back to the zepgreen resource.
		// Color.parseColor throws IllegalArgumentException if the six characters are not hex
		// digits.
		if (color != null && color.startsWith("#") && color.length() == 7)
		{
			return Color.parseColor(color);
		}

		return ZepClock.getContext().getResources().getColor(R.color.zepgreen); // default
	}

	public void setZepColor(String color)
	{
		putString(ZEP_COLOR, color);
	}

	public int getLinkColor()
	{
		// A missing value defaults to the literal "#7Ab51e"; the resource is used only when the
		// stored text fails the format check.
		String color = getString(LINK_COLOR, "#7Ab51e");
		if (color != null && color.startsWith("#") && color.length() == 7)
		{
			return Color.parseColor(color);
		}

		return ZepClock.getContext().getResources().getColor(R.color.zepgreen); // default
	}

	public void setLinkColor(String color)
	{
		putString(LINK_COLOR, color);
	}

	public int getDarkModeColor()
	{
		String color = getString(DARK_MODE_COLOR, "#7Ab51e");
		if (color != null && color.startsWith("#") && color.length() == 7)
		{
			return Color.parseColor(color);
		}

		return ZepClock.getContext().getResources().getColor(R.color.zepgreen); // default
	}

	public void setDarkModeColor(String color)
	{
		putString(DARK_MODE_COLOR, color);
	}

	/**
	 * Returns the dark-mode color while the current configuration is in night mode, and the main
	 * color otherwise.
	 */
	public static int getThemeColor()
	{
		if (isDarkMode())
		{
			return get().getDarkModeColor();
		}

		return get().getZepColor();
	}

	public static boolean isDarkMode()
	{
		boolean result = false;
		Context context = ZepBaseApplication.getContext();

		if (context != null)
		{
			// Masks uiMode down to its night bits; only UI_MODE_NIGHT_YES gives true, and a null
			// context also gives false.
			int nightModeFlags = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
			switch (nightModeFlags)
			{
				case Configuration.UI_MODE_NIGHT_YES:
					result = true;
					break;

				case Configuration.UI_MODE_NIGHT_NO:
					break;

				case Configuration.UI_MODE_NIGHT_UNDEFINED:
					break;
			}
		}

		return result;
	}
}
