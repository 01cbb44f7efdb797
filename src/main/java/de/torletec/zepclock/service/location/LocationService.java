/*
 * Wraps a lazily created singleton around the fused location provider client. start() builds a
 * high-accuracy request and a callback once and registers them on the main looper. Each delivered
 * location is stored in the fields and passed to ZepClock.setLocation. stop() unregisters the
 * callback and clears both, so a later start() rebuilds them. hasRequiredPermissions() requires
 * fine-location permission only when tracking is enabled in ZepSettings.
 */
package de.torletec.zepclock.service.location;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import de.torletec.zepclock.Constants;
import de.torletec.zepclock.ZepClock;
import de.torletec.zepclock.ZepSettings;

import java.util.Locale;

public class LocationService implements OnSuccessListener<Location> {
	static LocationService					sInstance;

	private FusedLocationProviderClient		fusedLocationClient;
	private LocationCallback				locationCallback;
	private LocationRequest					locationRequest;

	private Location						lastLocation;

	double									lastLatitude;
	double									lastLongitude;
	
	final static String			TAG						= LocationService.class.getSimpleName();
	boolean						mLocationPermissionGranted	= false;

	private LocationService() {
		// The client is fetched eagerly, so ZepClock.getContext() must already return a usable
		// context when get() is first called.
		getFusedLocationClient();
	}

	public static LocationService get() {
		if (sInstance == null) {
			sInstance = new LocationService();
		}
		return sInstance;
	}
	
	public Location getLastLocation() {
		return lastLocation;
	}

	public FusedLocationProviderClient getFusedLocationClient() {
		if (fusedLocationClient == null) {
			fusedLocationClient = LocationServices.getFusedLocationProviderClient(ZepClock.getContext());
		}
		return fusedLocationClient;
	}
	
	public boolean isTrack() {
		return ZepSettings.get().getTrack();
	}

	public void start() {
		FusedLocationProviderClient client = getFusedLocationClient();
		
		if (locationRequest == null) {
			locationRequest = LocationRequest.create();
			locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			locationRequest.setInterval(Constants.LOCATION_UPDATE_INTERVAL_MILLIS);
			locationRequest.setFastestInterval(Constants.LOCATION_FASTEST_INTERVAL_MILLIS);
		}
		
		// A non-null callback means updates are already registered, so repeated start() calls do
		// not register a second time.
		if (locationCallback == null) {
			locationCallback = new LocationCallback() {
				@Override
				public void onLocationResult(LocationResult locationResult) {
					if (locationResult == null) {
						return;
					}
					// A result may batch several locations; each non-null one is forwarded in
					// order, and the fields end up holding the last one.
					for (Location location : locationResult.getLocations()) {
						if (location != null) {
							lastLocation = location;
							lastLatitude = location.getLatitude();
							lastLongitude = location.getLongitude();
							ZepClock.setLocation(location);


							Log.d("", String.format(Locale.US, "%s -- %s", lastLatitude, lastLongitude));
						}
					}
				}
			};
			
			client.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
		}
	}
	public void stop() {
		// Both are non-null only after start(); clearing them is what lets the next start() create
		// and register a fresh pair.
		if (locationCallback != null && locationRequest != null) {
			FusedLocationProviderClient client = getFusedLocationClient();
			client.removeLocationUpdates(locationCallback);
			locationCallback = null;
			locationRequest = null;
		}
	}

	public boolean hasRequiredPermissions() {
		// With tracking off no permission is needed, so this returns true even when fine location
		// is not granted.
		if (! isTrack()) {
			return true;
		}
		
		return hasLocationPermission();
	}

	private boolean hasLocationPermission() {
		return ContextCompat.checkSelfPermission(ZepClock.getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED;
	}

	@Override public void onSuccess(Location location) {
		Log.d("", "Got a location: " + location);
	}
}
