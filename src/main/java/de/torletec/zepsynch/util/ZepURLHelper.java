/*
 * Turns an address typed by the user into a full URL, then into the sync endpoint URL by appending
 * the sync script path; isValidUrl and makeZepSyncUrl both go through makeZepUrl.
 */
package de.torletec.zepsynch.util;

import android.text.TextUtils;
import android.webkit.URLUtil;

import de.torletec.zepsynch.ZepSynchConstants;

public class ZepURLHelper
{
	public static String makeZepUrl(String address)
	{
		if(TextUtils.isEmpty(address)) return "";

		// Strip leading and trailing slashes from the entered address:
		address = address.trim();
		while(address.endsWith("/")) address = address.substring(0, address.length() - 1);
		while(address.startsWith("/")) address = address.substring(1);

		if(address.startsWith("http")) return checkWww(address);
		else if(address.contains("/")) return checkWww("http://" + address);

		return "https://www.zep-online.de/" + address;
	}

	private static String checkWww(String url)
	{
		if(url.contains("//zep-online.de"))
			url = url.replace("//zep-online.de", "//www.zep-online.de");
		if(url.contains("//www2.zep-online.de"))
			url = url.replace("//www2.zep-online.de", "//www.zep-online.de");
		return url;
	}

	public static String makeZepSyncUrl(String address)
	{
		address = makeZepUrl(address);

		if(!address.endsWith(ZepSynchConstants.SYNC_APP_PHP))
		{
			address += ZepSynchConstants.SYNC_APP_PHP;
		}

		// When the built URL fails the platform's check, null is returned instead of a string, and
		// isValidUrl depends on that.
		return URLUtil.isValidUrl(address) ? address : null;
	}

	public static boolean isValidUrl(String address)
	{
		return makeZepSyncUrl(address) != null;
	}
}
