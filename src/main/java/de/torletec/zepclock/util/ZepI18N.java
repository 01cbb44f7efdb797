/*
 * Reads localized strings through the application context held by ZepBaseApplication. It reports
 * the active language from a locale string resource and maps error codes to user messages. While
 * it maps an error code, it also updates the global offline flag in ZepSettings.
 */
package de.torletec.zepclock.util;

import de.torletec.zepbase.ZepBaseApplication;
import de.torletec.zepclock.Constants;
import de.torletec.zepclock.R;
import de.torletec.zepclock.ZepSettings;

public class ZepI18N {

	/**
	 * Depends on ZepBaseApplication.getContext() being ready, so these methods can only be called
	 * after the application has been set up.
	 */
	public static String getString(int resId) {
		return ZepBaseApplication.getContext().getResources().getString(resId);
	}
	
	public static String getString(int resId, Object... formatArgs) {
		return ZepBaseApplication.getContext().getResources().getString(resId, formatArgs);
	}
	
	/**
	 * The language comes from the R.string.locale resource rather than the device Locale, so it
	 * follows whichever resource folder Android chose.
	 */
	public static boolean isDe() {
		return "de".equals(getString(R.string.locale));
	}
	
	public static boolean isEn() {
		return "en".equals(getString(R.string.locale));
	}
	
	public static String getErrorMessage(int errorCode) {
		// The offline flag is cleared first. Only the host-not-reachable, no-network and
		// WLAN-unavailable branches set it to true again, so any other code, even an unknown one,
		// marks the app as online.
		ZepSettings.get().setIsOffline(false);
		switch (errorCode) {

		case Constants.ERR_SYNCH_NOT_ALLOWED:
			return ZepI18N.getString(R.string.error_synch_not_allowed);

		case Constants.ERR_HOST_NOT_REACHABLE:
			ZepSettings.get().setIsOffline(true);
			return ZepI18N.getString(R.string.error_host_not_reachable);
					
		case Constants.ERR_REQUEST_INTERRUPTED:
			return ZepI18N.getString(R.string.error_request_interrupted);

		case Constants.ERR_NO_NETWORK:
			ZepSettings.get().setIsOffline(true);
			return ZepI18N.getString(R.string.error_no_network);

		case Constants.ERR_WLAN_NOT_AVAILABLE:
			ZepSettings.get().setIsOffline(true);
			return ZepI18N.getString(R.string.error_wlan_not_available);
					
		case Constants.ERR_INVALID_URL:
			return ZepI18N.getString(R.string.error_invalid_url);
					
		case 1001:
			return ZepI18N.getString(R.string.error_zep_license_invalid);
					
		case 1002:
			return ZepI18N.getString(R.string.error_zep_license_expired);
					
		case 1003:
			return ZepI18N.getString(R.string.error_zep_webkit_not_licensed);

		// Device error messages
		case Constants.ERR_CLOCK_DEVICE_NOT_FOUND:
			return ZepI18N.getString(R.string.errDeviceNotFound);
		case Constants.ERR_CLOCK_DEVICE_ALREADY_CONNECTED:
			return ZepI18N.getString(R.string.errDeviceAlreadyConnect);
		case Constants.ERR_CLOCK_DEVICE_DISABLED:
			return ZepI18N.getString(R.string.errDeviceDisabled);
					
		case Constants.ERR_ZEP_FORCE_LOGOFF:
			return ZepI18N.getString(R.string.error_zep_force_logoff);
					
		default:
			// An unknown code is passed as a format argument, so the message shows the numeric
			// code.
			return ZepI18N.getString(R.string.error_unknown_errorcode, errorCode);
	}
	}
}
