/*
 * Holds app-wide constants and inherits those of ZepSynchConstants, so any implementer, or any
 * code reading through Constants, sees both sets. Groups cover version and build values, sync and
 * location intervals, fragment tags, event type codes, display thresholds, error codes, the store
 * link, database name and versions, and field lengths.
 */
package de.torletec.zepclock;

import de.torletec.zepsynch.ZepSynchConstants;

public interface Constants extends ZepSynchConstants {

    /**
     * VERSION and the major, minor and patch numbers are literals, while DEBUG and
     * PLAY_STORE_VERSION come from BuildConfig.
     */
    String VERSION = "2.2.1";
    boolean DEBUG = BuildConfig.DEBUG;

    int ZEP_CLOCK_MAJOR = 2;
    int ZEP_CLOCK_MINOR = 2;
    int ZEP_CLOCK_PATCH = 1;

    int PLAY_STORE_VERSION = BuildConfig.VERSION_CODE;

    boolean ZEPCOLOR = true;

    int API_LEVEL = 1;
    int API_LEVEL_1 = 1;
    int API_LEVEL_2 = 2;
    int API_LEVEL_3 = 3;

    /**
     * 2 * 60 gives 120 seconds.
     */
    int BACKGROUND_SYNCH_INTERVAL_IN_SECONDS = 2 * 60;
    int UPDATE_INTERVAL_IN_SECONDS = 10 * 2;
    /**
     * Updates every 20 seconds, fastest every quarter of that, which is 5 seconds; the millisecond
     * values below work out to 20000 and 5000.
     */
    int FASTEST_INTERVAL_IN_SECONDS = UPDATE_INTERVAL_IN_SECONDS / 4;
    int MILLISECONDS_PER_SECOND = 1000;

    long LOCATION_UPDATE_INTERVAL_MILLIS = MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;
    long LOCATION_FASTEST_INTERVAL_MILLIS = MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;

    String TAG_CONNECT = "connectFragment";
    String TAG_USERSTATELIST = "userStateList";
    String TAG_DATETIME = "dateTimeFragment";

    /**
     * Codes fall into groups: 1 to 4 for the clocking actions, 10 and 11 for fences, 20 for
     * tracking, 30 for QR codes and 90 and 91 for PIN changes.
     */
    int EVENT_TYPE_KOMMT     = 1;
    int EVENT_TYPE_GEHT      = 2;
    int EVENT_TYPE_PAUSE     = 3;
    int EVENT_TYPE_WEITER    = 4;
    int EVENT_TYPE_FENCE_ENTER = 10;
    int EVENT_TYPE_FENCE_EXIT = 11;
    int EVENT_TYPE_GPS_TRACK = 20;
    int EVENT_TYPE_QR_CODE = 30;
    int EVENT_TYPE_CHANGE_PIN = 90;
    int EVENT_TYPE_CHANGE_PIN_BY_ADMIN = 91;

    /**
     * Both are in seconds: 300 and 7200.
     */
    int HideSecondsInDauer = 5 * 60;
    int HideAbwesendSeitSeconds = 2 * 60 * 60;

    int ERR_CLOCK_DEVICE_NOT_FOUND = 2000;
    int ERR_CLOCK_DEVICE_ALREADY_CONNECTED = 2001;
    int ERR_CLOCK_DEVICE_DISABLED = 2002;

    String GOOGLE_PLAY_STORE_URL_HTTP = "http://play.google.com/store/apps/details?id=de.torletec.zepclock&referrer=";
    String GOOGLE_PLAY_STORE_URL_HTTPS = "https://play.google.com/store/apps/details?id=de.torletec.zepclock&referrer=";
    String PLAY_STORE_STARTUP_LINK = Constants.GOOGLE_PLAY_STORE_URL_HTTPS + "zepname#key#md5";

    /**
     * Equal to DB_VERSION_3.
     */
    int DATABASE_VERSION = 3;

    String DATABASE_NAME = "zepclock";
    int DB_VERSION_1 = 1;
    int DB_VERSION_2 = 2;
    int DB_VERSION_3 = 3;

    int FIELD_LENGTH_COMMENT = 200;
    int FIELD_LENGTH_DATA = 100;
    int FIELD_LENGTH_KEY = 32;
    int FIELD_LENGTH_NAME = 60;
    int FIELD_LENGTH_USERID = 60;

}
