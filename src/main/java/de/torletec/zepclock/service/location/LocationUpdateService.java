/*
 * Keeps a single instance, created by startup(), that connects a GoogleApiClient for the location
 * services API as soon as it is built. When the connection succeeds, onConnected requests
 * high-accuracy updates with the stored interval and distance. These updates are delivered through
 * a PendingIntent that starts MyLocationHandler. The static helpers read and stop that instance:
 * isConnected reports the client state, getCurrentLocation asks for the last known fix, and
 * stopLocationUpdates removes the updates and disconnects.
 */
package de.torletec.zepclock.service.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import de.torletec.zepbase.service.Service;
import de.torletec.zepclock.view.util.MyLocationHandler;

public class LocationUpdateService extends Service implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	// Location update intervals and minimum required displacement/distance
    static final float DEFAULT_SMALLEST_DISTANCE_METERS = 1000;	
	/**
	 * 2 * 60 * 5 * 1000 evaluates to 600000 milliseconds.
	 */
	static final long DEFAULT_INTERVAL_MILLIS = 2 * 60 * 5*1000; // 10 minutes
	static final long DEFAULT_FASTEST_INTERVAL_MILLIS = 2 * 60 * 5*1000; // 10 minutes
	
    private long mIntervalMillis;
	private float mDistanceInMeters;
	
	// Internal constants
	static final String TAG = "LocationService";
	
	/** Singleton instance of this service. */
	private static LocationUpdateService sInstance; 

	private GoogleApiClient mGoogleApiClient;    
	private Context mContext;
	private	PendingIntent mPendingIntent;
	
    boolean mRequestingLocationUpdates = true;

	private LocationUpdateService(Context context,
			long intervalMillis, float distanceInMeters) {
		super();
		
		mContext = context;
		mIntervalMillis = intervalMillis;
		mDistanceInMeters = distanceInMeters;

		// Connect the client.
		buildGoogleApiClient();
	}
	
	/**
	 * The first call creates the instance and starts connecting; later calls only overwrite
	 * interval and distance and keep the first context. onConnected reads these values, so a
	 * change reaches a request only after the next connection.
	 */
	public static void startup(Context context, long intervalMillis, float distanceInMeters) {
		if (sInstance == null) {
			sInstance = new LocationUpdateService(context, intervalMillis, distanceInMeters);
		}
		sInstance.mIntervalMillis = intervalMillis;
		sInstance.mDistanceInMeters = distanceInMeters;
	}
	
    /**
     * Method to verify google play services on the device
     * */
    public boolean isGooglePlayServicesAvailable() {
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext) == ConnectionResult.SUCCESS) {
            Log.d(TAG, "Google Play services is available.");
            return true;
        } else {
            Log.d(TAG, "Google Play services is available.");
            return false;
        }
    }

	/**
	 * The client is built only once, but connect() runs on every call; the outcome arrives later
	 * through onConnected or onConnectionFailed.
	 */
	synchronized private void buildGoogleApiClient() {
		if (mGoogleApiClient == null) {
			mGoogleApiClient = new GoogleApiClient.Builder(mContext)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
			.build();
		}
		mGoogleApiClient.connect();
	}
	
    /**
     * False when startup() has not run, when the client is missing, or when it has not finished
     * connecting.
     */
    public static boolean isConnected() {
        if (sInstance != null) {
	        if (sInstance.mGoogleApiClient != null) {
	        	if (sInstance.mGoogleApiClient.isConnected()) {
	        		return true;
	        	}
	        }
        }
        return false;
    }
    
    
    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d(TAG, "connected");

        // Updates are requested only here because the FusedLocationApi calls need an already
        // connected client.
        startLocationUpdates();
    }
    
    public void onDisconnected() {
        Log.d(TAG, "disconnected");
    }
    
    @Override
    public void onConnectionSuspended(int cause) {
        // The connection to Google Play services was lost for some reason.
        Log.i(TAG, "GoogleApiClient connection has been suspend");
    }
    
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Refer to the javadoc for ConnectionResult to see what error codes might
        // be returned in onConnectionFailed.
        Log.i(TAG, "GoogleApiClient connection has failed");
    }
    
    /**
     * startup() must have run first, since sInstance is dereferenced without a check; the fused
     * API returns null when no location is known.
     */
    public static Location getCurrentLocation() {
		return LocationServices.FusedLocationApi.getLastLocation(
				sInstance.mGoogleApiClient);
    }

    
    /**
     * Requests location updates from the FusedLocationApi.
     */
    private void startLocationUpdates() {
    	// Passing the stored interval twice means updates arrive no more often than the requested
    	// interval.
    	startLocationUpdates(mIntervalMillis, mIntervalMillis, mDistanceInMeters);
    }
    
    private void startLocationUpdates(long intervalMillis,
    		long fastestIntervalMillis, float minDisplacement) {
        // Create the location request to start receiving updates
        LocationRequest locationRequest = new LocationRequest()
        .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Set the update interval
        if (intervalMillis > 0) {
        	locationRequest.setInterval(intervalMillis);
        }
        
        // Set the fastest update interval
        if (fastestIntervalMillis > 0) {
        	locationRequest.setFastestInterval(fastestIntervalMillis); 
        }

        // Only update location after the minimum displacement in meters
        if (minDisplacement > 0) {
        	locationRequest.setSmallestDisplacement(minDisplacement);
        }
        
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on each call.
        // Keeping it in the field lets stopLocationUpdates remove exactly these updates.
        mPendingIntent = 
            	PendingIntent.getService(mContext, 0, 
            			new Intent(mContext, MyLocationHandler.class), 
            			PendingIntent.FLAG_UPDATE_CURRENT); 
        
        Log.d(TAG, "requestLocationUpdates");
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
                locationRequest, mPendingIntent);
    }
    

    /**
     * Removes location updates from the FusedLocationApi.
     */
    public static void stopLocationUpdates() {
    	// Disconnect the client.
        Log.d(TAG, "stopLocationUpdates");
        if (sInstance != null) {
	        if (sInstance.mGoogleApiClient != null) {
	            // Removal and disconnect happen only on a connected client; otherwise nothing is
	            // done, and in every case the singleton stays in place.
	            if (sInstance.mGoogleApiClient.isConnected()) {
					Log.d(TAG, "disconnecting...");
	            	LocationServices.FusedLocationApi.removeLocationUpdates(sInstance.mGoogleApiClient,
	            			sInstance.mPendingIntent);
			        sInstance.mGoogleApiClient.disconnect();
					Log.d(TAG, "disconnected.");
	            }
	        }
        }
    }
}
