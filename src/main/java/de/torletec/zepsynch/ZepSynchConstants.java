/*
 * Constants shared by the sync code: the sync endpoint path, the events that trigger a sync, and
 * two families of error codes. Codes in the 100s are raised on the client side. Codes in the 1000s
 * and 9000 come from ZEP.
 */
package de.torletec.zepsynch;

public interface ZepSynchConstants {
    /**
     * The path starts with a slash so it can be joined to a host address.
     */
    public static final String SYNC_APP_PHP = "/sync/app.php";

    /**
     * The modes are distinct ints from 0 to 4, and 0 turns syncing off.
     */
    public static final int SYNCH_MODE_NO_SYNCH = 0;
    public static final int SYNCH_ON_START = 1;
    public static final int SYNCH_AFTER_SUCCESSFUL_LOGIN = 2;
    public static final int SYNCH_ON_PULL_TO_REFRESH = 3;
    public static final int SYNCH_ON_SAVE = 4;

    /**
     * These fields have no modifiers, but they are still public, static and final, as every
     * interface field is. ERR_OK, ERR_NO_ERROR and ERR_ZEP_NO_ERROR all equal 0.
     */
    public int ERR_OK                            = 0;

    public int ERR_SYNCH_NOT_ALLOWED             = 100;
    public int ERR_HOST_NOT_REACHABLE            = 101;
    public int ERR_REQUEST_INTERRUPTED           = 102;
    public int ERR_EXCEPTION                     = 103;
    public int ERR_NO_NETWORK                    = 104;
    public int ERR_WLAN_NOT_AVAILABLE            = 105;
    public int ERR_INVALID_URL                   = 106;
    public int ERR_IO_EXCEPTION                  = 107;
    public int ERR_UNKNOWN_ERROR                 = 108;
    public int ERR_XML_PARSER                    = 109;
    public int ERR_INTERNAL_ERROR                = 111;

    public int ERR_NO_ERROR                      = 0;
    public int ERR_ZEP_NO_ERROR                     = 0;           // no error from ZEP
    /**
     * Its value, 100, is the same as ERR_SYNCH_NOT_ALLOWED, so a bare int only has a meaning once
     * you know which family it comes from.
     */
    public int ERR_ZEP_UNKNOWN_ERROR                = 100;         // unknwon error
    public int ERR_ZEP_NO_DATA                      = 1000;        // no data
    public int ERR_ZEP_LICENSE_INVALID              = 1001;        // license is not valid
    public int ERR_ZEP_LICENSE_EXPIRED              = 1002;        // license did expire
    public int ERR_ZEP_WEBKIT_NOT_LICENSED          = 1003;        // webkit is not licensed
    public int ERR_ZEP_INVALID_ACTION               = 1005;        // invalid app action
    public int ERR_ZEP_INVALID_PASSWORD             = 1010;        // invalid password
    public int ERR_ZEP_INVALID_USERID               = 1011;        // invalid user id
    public int ERR_ZEP_ERR_USER_NOT_ACTIVE          = 1012;        // user not active
    public int ERR_ZEP_FORCE_LOGOFF                 = 9000;        // forced logoff
    public int ERR_ZEP_PARSE_ERROR                  = 1200;
}
