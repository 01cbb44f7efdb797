/*
 * On creation, stores the application context in a static field and also passes it to
 * ZepContextProvider. Static helpers then read and write the default SharedPreferences through
 * that context. Every helper calls getContext(), so they work only after onCreate has run and
 * before onTerminate clears the field. Writes use apply(), which updates memory at once and saves
 * to disk in the background. A Date is stored as a string made by DateHelper.isoTimestamp and read
 * back with DateHelper.timestampFromString.
 */
package de.torletec.zepbase;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.torletec.zepbase.util.DateHelper;

import java.util.Date;

public class ZepBaseApplication extends Application {

    static Context mContext;

    public static Context getContext() {
        return mContext;
    }

    protected ZepBaseApplication() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Keeps the application context rather than an Activity, so the static reference is not
        // tied to any screen.
        mContext = getApplicationContext();
        ZepContextProvider.setContext(mContext);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Preference helpers called after this get a null context.
        mContext = null;
    }
// Preferences............................................................................
    public static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putString(key, value);
        spe.apply();
    }

    public static void putFloat(String key, float value) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putFloat(key, value);
        spe.apply();
    }

    public static String getString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public static float getFloat(String key, float defaultValue) {
        return getPreferences().getFloat(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor spe = getPreferences().edit();

        spe.putBoolean(key, value);
        spe.apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public static void putDate(String key, Date value) {
        SharedPreferences.Editor spe = getPreferences().edit();
        spe.putString(key, DateHelper.isoTimestamp(value));
        spe.apply();
    }

    public static Date getDate(String key) {
        // A null default lets a missing key be told apart from a stored value, so getDate returns
        // null instead of parsing.
        String timestamp = getPreferences().getString(key, null);

        return timestamp != null ? DateHelper.timestampFromString(timestamp) : null;
    }
}
