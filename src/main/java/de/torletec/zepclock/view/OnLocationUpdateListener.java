/*
 * Callback contract through which a new Location fix is handed to a listener.
 */
package de.torletec.zepclock.view;

import android.location.Location;

public interface OnLocationUpdateListener {
    public void onLocationUpdated(Location loc);
}
