/*
 * Handles geofencing intents one at a time on the IntentService worker thread, using a
 * GoogleApiClient for the location services API that is built in onCreate. Each intent is parsed
 * into a GeofencingEvent. Errors are only logged. An enter transition connects the client for up
 * to two seconds and reads the first triggering geofence before disconnecting, and an exit
 * transition just disconnects. The connection callbacks are empty.
 */
package de.torletec.zepclock.service.geofence;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationServices;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class GeofenceTransitionsIntentService extends IntentService implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {
	
	final static String	TAG	= GeofenceTransitionsIntentService.class.getSimpleName();

	private GoogleApiClient	mGoogleApiClient;
	
	public GeofenceTransitionsIntentService() {
		super("GeofenceTransitionsIntentService");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).build();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
		if (geofencingEvent.hasError()) {
			int errorCode = geofencingEvent.getErrorCode();
			Log.e(TAG, "Location Services error: " + errorCode);
		} else {
			// Get the type of transition (entry or exit).
			int geofenceTransition = geofencingEvent.getGeofenceTransition();
			// Transition types other than enter and exit, such as dwell, match neither branch and
			// leave the client untouched.
			if (Geofence.GEOFENCE_TRANSITION_ENTER == geofenceTransition) {
				mGoogleApiClient.blockingConnect(2000, TimeUnit.MILLISECONDS);

				List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();

				// Only the first triggering geofence is read, so the list must be non-empty here.
				Geofence geofence = triggeringGeofences.get(0);
				geofence.getRequestId();
				
				mGoogleApiClient.disconnect();
			} else if (Geofence.GEOFENCE_TRANSITION_EXIT == geofenceTransition) {
				mGoogleApiClient.disconnect();
			}
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

}
