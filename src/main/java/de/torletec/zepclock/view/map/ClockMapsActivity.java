package de.torletec.zepclock.view.map;

import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import de.torletec.zepclock.R;
import de.torletec.zepclock.ZepSettings;
import de.torletec.zepclock.service.ServiceManager;

/**
 * Screen that shows a map centred on the device's last known location.
 */
public class ClockMapsActivity extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_maps);
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map loads asynchronously, so mMap stays null until onMapReady runs.
        mapFragment.getMapAsync(this);
    }


    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * Enables the my-location layer and buildings and moves the camera to the last known
     * location, marked with the device name if one is set.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        String deviceName = ZepSettings.get().getDeviceName();
        Location loc = ServiceManager.location().getLastLocation();

        mMap.setMyLocationEnabled(true);
        mMap.setBuildingsEnabled(true);
        // With no last known location the camera keeps its default position and no marker is
        // placed.
        if (loc != null) {
            LatLng pos = new LatLng(loc.getLatitude(), loc.getLongitude());
            if (!TextUtils.isEmpty(deviceName)) {
                // The marker is only added when a device name is set, since it is used as the
                // marker title.
                mMap.addMarker(new MarkerOptions().position(pos).title(deviceName));
            }
            // Zoom 18 is close enough for the enabled building layer to be visible.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(pos, 18));
        }
    }
}
