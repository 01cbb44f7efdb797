/*
 * Posts one auto-cancelling notification with the app icon that opens MainActivity when tapped.
 * The fixed tag and id mean that a new call replaces the previous notification.
 */
package de.torletec.zepclock.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.core.app.NotificationCompat;

import de.torletec.zepclock.R;
import de.torletec.zepclock.view.MainActivity;

public class NotificationHelper {

	public static void notify(Context context, String title, String text) {

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
		notificationBuilder.setContentTitle(title);
		notificationBuilder.setContentText(text);
		notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
		Resources res = context.getResources();
		// Assumes the launcher drawable is a BitmapDrawable; any other drawable type fails this
		// cast.
		Bitmap largeIcon = ((BitmapDrawable)res.getDrawable(R.drawable.ic_launcher)).getBitmap();
		// Scales the bitmap to the platform's large-icon dimensions so that it matches the space
		// the notification shade reserves for it.
		int width = (int) res.getDimension(android.R.dimen.notification_large_icon_width);
		int height = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
		notificationBuilder.setLargeIcon(Bitmap.createScaledBitmap(largeIcon, width, height, false));
		
		//Set Intent
		Intent notificationIntent = new Intent(context, MainActivity.class);
		// Request code 0 together with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes
		// its extras on each call.
		PendingIntent intent = PendingIntent
				.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notificationBuilder.setContentIntent(intent);
		notificationBuilder.setOngoing(false);
		notificationBuilder.setAutoCancel(true);
		Notification notification = notificationBuilder.build();
		// DEFAULT_ALL turns on the default sound, vibration and lights for this notification.
		notification.defaults = Notification.DEFAULT_ALL;
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The tag "ZepClock" and the id 1 identify the notification, so each call replaces the
		// last one instead of adding another.
		notificationManager.notify("ZepClock", 1, notification);

	}
}
