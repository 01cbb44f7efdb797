/*
 * Reads the referrer extra from a received broadcast and splits it at its last dot. The part
 * before is URL-decoded as the system and passed, with the part after, to
 * ZepClock.connectByInstallationreceiver.
 */
package de.torletec.zepclock.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import de.torletec.zepclock.ZepClock;

import java.net.URLDecoder;

public class InstallationReceiver extends BroadcastReceiver {
	private static String	TAG							= InstallationReceiver.class.getSimpleName();
	private static String	referrer					= "";

	@Override
	public void onReceive(Context context, Intent intent) {
		referrer = "";
		Bundle extras = intent.getExtras();
		if (extras != null) {
			referrer = extras.getString("referrer");
		}
		Log.d("REFERRER", "Referer is: " + referrer);
		if (!TextUtils.isEmpty(referrer)) {
			
			int punktIndex = referrer.lastIndexOf('.'); 
			// An index of 0 or -1 skips the call. For example, "a%20b.c" gives system "a b" and
			// mandant "c", while ".c" does nothing.
			if (punktIndex > 0) {
				String system = URLDecoder.decode(referrer.substring(0, punktIndex));
				String mandant = referrer.substring(punktIndex + 1 );
				
				ZepClock.connectByInstallationreceiver(system, mandant);
			}
		}
	}
}
