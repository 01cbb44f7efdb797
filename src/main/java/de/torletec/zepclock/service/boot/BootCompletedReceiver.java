/*
 * Responds to any broadcast it receives, ignoring the intent's contents, by logging a notice and
 * posting a notification through NotificationHelper with a fixed title and text.
 */
package de.torletec.zepclock.service.boot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import de.torletec.zepclock.util.NotificationHelper;

public class BootCompletedReceiver extends BroadcastReceiver {
	static final String	TAG	= BootCompletedReceiver.class.getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("NOTICE", "ZEP Clock boot completed.");
		
		NotificationHelper.notify(context, "ZepClock", "Registered geofences");
	}

	private void registerGeofences() {
	}
}
