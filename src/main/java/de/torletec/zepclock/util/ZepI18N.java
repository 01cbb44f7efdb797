package de.torletec.zepclock.util;

import de.torletec.zepbase.ZepBaseApplication;
import de.torletec.zepclock.R;
import de.torletec.zepclock.ZepSettings;

public class ZepI18N {

	/**
	 * Resolved through the application context, so the result follows the app's loaded string
	 * resources.
	 */
	public static String getString(int resId) {
		return ZepBaseApplication.getContext().getResources().getString(resId);
	}
	
	public static String getString(int resId, Object... formatArgs) {
		return ZepBaseApplication.getContext().getResources().getString(resId, formatArgs);
	}
	
	/**
	 * Reads the locale string resource, so the answer depends on which resource set is loaded, not
	 * on java.util.Locale.
	 */
	public static boolean isDe() {
		return "de".equals(getString(R.string.locale));
	}
	
	public static boolean isEn() {
		return "en".equals(getString(R.string.locale));
	}
	
	public static String getErrorMessage(int errorCode) {
		// Every call resets the offline flag. Only 101, 104 and 105 leave it true afterwards.
		ZepSettings.get().setIsOffline(false);
		switch (errorCode) {

		case 100:
			return ZepI18N.getString(R.string.error_synch_not_allowed);

		case 101:
			ZepSettings.get().setIsOffline(true);
			return ZepI18N.getString(R.string.error_host_not_reachable);
					
		case 102:
			return ZepI18N.getString(R.string.error_request_interrupted);

		case 104:
			ZepSettings.get().setIsOffline(true);
			return ZepI18N.getString(R.string.error_no_network);

		case 105:
			ZepSettings.get().setIsOffline(true);
			return ZepI18N.getString(R.string.error_wlan_not_available);
					
		case 106:
			return ZepI18N.getString(R.string.error_invalid_url);
					
		case 1001:
			return ZepI18N.getString(R.string.error_zep_license_invalid);
					
		case 1002:
			return ZepI18N.getString(R.string.error_zep_license_expired);
					
		case 1003:
			return ZepI18N.getString(R.string.error_zep_webkit_not_licensed);

		// Device error messages
		case 2000:
			return ZepI18N.getString(R.string.errDeviceNotFound);
		case 2001:
			return ZepI18N.getString(R.string.errDeviceAlreadyConnect);
		case 2002:
			return ZepI18N.getString(R.string.errDeviceDisabled);
					
		case 9000:
			return ZepI18N.getString(R.string.error_zep_force_logoff);
					
		// The unknown code is passed as a format argument into the message.
		default:
			return ZepI18N.getString(R.string.error_unknown_errorcode, errorCode);
	}
	}
}
