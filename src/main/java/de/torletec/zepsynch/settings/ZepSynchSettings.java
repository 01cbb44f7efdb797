/*
 * Stores sync and debug settings as string or boolean preferences through ZepBaseApplication,
 * reached through one lazily created shared instance. Numeric values are kept as decimal strings
 * and parsed back with Integer.valueOf, and debug flags are kept as "on" or "off". setSynchUrl
 * normalises free-form input into an absolute URI before storing it. The wifi-only check is fixed
 * to return false.
 */
package de.torletec.zepsynch.settings;

import android.util.Log;

import de.torletec.zepbase.ZepBaseApplication;
import de.torletec.zepsynch.ZepSynchConstants;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;

public class ZepSynchSettings
{
    static final String TAG = "ZepSynchSettings";

    /**
     * Fallbacks used by getDebugHost and getDebugPort when nothing has been stored.
     */
    public static int DEBUG_PORT = 0;
    public static String DEBUG_HOST = "192.168.0.124";
    public static boolean DEBUG = true;
    public static boolean PHP_DEBUG = true;
    public static String PREF_OFFLINE = "offline";
    public static String PREF_OFFLINE_SINCE = "offlineSince";

    static ZepSynchSettings sInstance;

    public static ZepSynchSettings get() {
        if (sInstance == null) {
            sInstance = new ZepSynchSettings();
        }
        return sInstance;
    }

    protected ZepSynchSettings() {
    }

    public String getSynchUrl() {
        // Returns null when no URL was ever stored, so callers must handle that.
        return ZepBaseApplication.getString("synchUrl", null);
    }

    /**
     * For example, " srv/zep/ " is trimmed to "srv/zep/", then one trailing slash is dropped to
     * give "srv/zep". Since that lacks "sync/app.php", SYNC_APP_PHP is appended. The result has no
     * host, so it is prefixed with the fixed https base.
     */
    public void setSynchUrl(String synchUrl) {

        if (synchUrl == null) { synchUrl = ""; }
        synchUrl = synchUrl.trim();
        if (synchUrl.endsWith("/")) {
            // Removes only one trailing slash; "a//" becomes "a/".
            synchUrl = synchUrl.substring(0, synchUrl.lastIndexOf('/'));
        }
        if (!synchUrl.endsWith("sync/app.php")) {
            synchUrl += ZepSynchConstants.SYNC_APP_PHP;
        }
        URI uri = null;

        try {
            // Input with characters invalid in a URI throws IllegalArgumentException. That is
            // logged, and the text then goes to the fallback below.
            uri = URI.create(synchUrl);
        } catch ( IllegalArgumentException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        // no host defined
        if (uri == null || uri.getHost() == null) {
            try {
                uri = new URI("https://www.sync-host.example/" + synchUrl);
            } catch (URISyntaxException use) {
                Log.e(TAG, use.getMessage(), use);
            }
        }

        // If even the prefixed form fails to parse, nothing is stored and the previous value
        // stays.
        if (uri != null) {
            setSynchUrl(uri);
        }
    }

    public void setSynchUrl(URI synchUrl) {

        ZepBaseApplication.putString("synchUrl", synchUrl.toString());
    }

    public void setApiLevel(int apiLevel) {
        ZepBaseApplication.putString("apiLevel", "" + apiLevel);
    }

    public int getApiLevel() {
        // Parses back what setApiLevel wrote, defaulting to 0. A stored non-numeric value would
        // throw NumberFormatException.
        return Integer.valueOf(ZepBaseApplication.getString("apiLevel", "0"));
    }

    public int getAppApiLevel() {
        return Integer.valueOf(ZepBaseApplication.getString("appApiLevel", "0"));
    }

    public void setAppApiLevel(int appApiLevel) {
        ZepBaseApplication.putString("appApiLevel", "" + appApiLevel);
    }

    public void setZepApiLevel(int zepApiLevel) {
        ZepBaseApplication.putString("zepApiLevel", "" + zepApiLevel);
    }

    public int getZepApiLevel() {
        // Defaults to -1, unlike the other API levels, which default to 0.
        return Integer.valueOf(ZepBaseApplication.getString("zepApiLevel", "-1"));
    }

    public String getZepName() {
        return ZepBaseApplication.getString("zepName", "");
    }

    public void setZepName(String zepName) {
        ZepBaseApplication.putString("zepName", zepName);
    }


    public boolean isDebug() {
        return ZepBaseApplication.getString("debug", "off").equals("on");
    }

    public void setDebug(boolean debug) {
        ZepBaseApplication.putString("debug", debug?"on":"off");
    }

    public boolean isPhpDebug() {
        return ZepBaseApplication.getString("phpDebug", "off").equals("on");
    }

    public void setPhpDebug(boolean debug) {
        ZepBaseApplication.putString("phpDebug", debug? "on": "off");
    }

    /**
     * Stores only host and port; the on/off flag is set separately through setPhpDebug(boolean).
     */
    public void setPhpDebug(String debugHost, int debugPort) {
        ZepBaseApplication.putString("debugHost", debugHost);
        ZepBaseApplication.putString("debugPort", "" + debugPort);
    }

    public String getDebugHost() {
        return ZepBaseApplication.getString("debugHost", DEBUG_HOST);
    }

    public int getDebugPort() {
        return Integer.valueOf(ZepBaseApplication.getString("debugPort", "" + DEBUG_PORT));
    }

    public boolean isOffline() {
        return ZepBaseApplication.getBoolean(PREF_OFFLINE, false);
    }

    public void setIsOffline(boolean isOffline) {
        ZepBaseApplication.putBoolean(PREF_OFFLINE, isOffline);
    }

    public  Date getOfflineSince() {
        return ZepBaseApplication.getDate(PREF_OFFLINE_SINCE);
    }

    public void setOfflineSince(Date date) {
        ZepBaseApplication.putDate(PREF_OFFLINE_SINCE, date);
    }

    public boolean isAppSynchOnWifiOnly() {
        return false;
    }

}
