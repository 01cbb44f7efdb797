/*
 * Covers connecting by scanning a QR code, location tracking switched on by the server's track
 * flag, and the map screen, all without camera hardware, Play services or the maps host. Location
 * is faked by putting a proxy, built through reflection, into the LocationService singleton. The
 * proxy logs each method name in locationCalls and keeps the callback passed to
 * requestLocationUpdates, and deliverFix later pushes a fixed position through that callback.
 * Because the singleton is static, it is cleared before a fake is installed and again after every
 * test. Scanning runs in three steps: camera permission, ScannerActivity, then its result fed back
 * to the main activity.
 */
package de.torletec.zepclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.MarkerOptions;

import de.torletec.zepbase.service.DbService;
import de.torletec.zepclock.db.model.Event;
import de.torletec.zepclock.request.SynchronizeRequest;
import de.torletec.zepclock.service.EventService;
import de.torletec.zepclock.service.ServiceManager;
import de.torletec.zepclock.service.location.LocationService;
import de.torletec.zepclock.view.MainActivity;
import de.torletec.zepclock.view.map.ClockMapsActivity;
import de.torletec.zepclock.view.scanner.ScannerActivity;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QrLocationTest extends ConnectedTestBase {

    /**
     * The scanned payload is this link followed by the URL-encoded address and code as the
     * referrer value.
     */
    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=de.torletec.zepclock&referrer=";

    /** Calls the app made on the fused location client, which stands in for Play services here. */
    private final List<String> locationCalls = new ArrayList<>();
    /**
     * Set only after the app calls requestLocationUpdates; deliverFix throws a
     * NullPointerException if it is called before that.
     */
    private LocationCallback locationCallback;

    @After
    public void forgetLocationService() throws Exception {
        // Drops the singleton so the next test cannot pick up this test's fake client.
        setStatic(LocationService.class, "sInstance", null);
    }

    /**
     * Writes a static field by reflection, private ones included; the null target works only
     * because the field is static.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** A fake of Play services' location client (an interface): it records the calls and keeps the callback. */
    private void fakeFusedLocationClient() throws Exception {
        // Cleared first, so the LocationService.get() call below cannot return an instance left
        // behind by earlier code.
        setStatic(LocationService.class, "sInstance", null);
        // The handler returns null for every method, whatever its declared return type.
        Object fake = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {FusedLocationProviderClient.class},
                (proxy, method, args) -> {
                    locationCalls.add(method.getName());
                    if (method.getName().equals("requestLocationUpdates")) {
                        // In the call the app makes, the callback is the second argument.
                        locationCallback = (LocationCallback) args[1];
                    }
                    return null;
                });
        Field client = LocationService.class.getDeclaredField("fusedLocationClient");
        client.setAccessible(true);
        client.set(LocationService.get(), fake);
    }

    /**
     * Pushes one fix, longitude 13.4050 and latitude 52.5200, as a one-element LocationResult and
     * returns the same object so tests can compare by identity.
     */
    private Location deliverFix() {
        Location location = new Location("fused");
        location.setLongitude(13.4050);
        location.setLatitude(52.5200);
        locationCallback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        return location;
    }

    private void connectWithTracking() throws Exception {
        // Connects with an answer whose track flag is 1, so tracking is on after connecting.
        useServer("<track>0</track>", "<track>1</track>");
        connect();
    }

    private MainActivity activityWithBackCamera() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Both camera features are set before the activity is built, because the scan view's
        // visibility is settled during setup.
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        // Replaces the shared activity, so the later helpers act on this one.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    private Intent scanWithCameraPermission() {
        activity.findViewById(R.id.btnScanQR).performClick();
        // Clicking scan must request the camera permission first, before any scanner is opened.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric does not answer permission requests, so the grant and its result are
        // delivered by hand.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        // After a grant, the next started intent is expected to be the scanner.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void qrStoreLinkConnects() throws Exception {
        activityWithBackCamera();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scanQRCode).getVisibility());
        Intent scan = scanWithCameraPermission();
        assertEquals(ScannerActivity.class.getName(), scan.getComponent().getClassName());

        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, scan).setup().get();
        // The referrer carries the address and the code joined by a dot. After connecting, the
        // settings hold "DEMO-4711" as the code and address() as the name.
        scanner.handleResult(new Result(STORE_LINK + URLEncoder.encode(address() + ".DEMO-4711", "UTF-8"), BarcodeFormat.QRCODE));
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());

        // Hands the scanner's result back as if from startActivityForResult; connecting runs in
        // the background, hence the wait.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        AppTestSupport.waitFor(() -> ZepSettings.get().isConnected());
        assertEquals("DEMO-4711", ZepSettings.get().getVerbindungsCode());
        assertEquals(address(), ZepSettings.get().getZepName());
    }

    @Test
    public void foreignOrNonQrCodeKeepsScanning() {
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        // A QR code that is not the app's link shows the error toast, and the scanner keeps
        // running.
        scanner.handleResult(new Result("https://example.com/other", BarcodeFormat.QRCODE));
        assertEquals(scanner.getString(R.string.errNoZepQrCode), ShadowToast.getTextOfLatestToast());
        assertFalse(scanner.isFinishing());

        // The right link inside a non-QR format is ignored as well.
        scanner.handleResult(new Result(STORE_LINK + "demo.1234", new BarcodeFormat("EAN13")));
        assertFalse(scanner.isFinishing());
    }

    @Test
    public void deniedCameraOpensNothingAndXmlWithoutKeyIsRefused() {
        activityWithBackCamera();
        activity.findViewById(R.id.btnScanQR).performClick();
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        Intent next = shadowOf(activity).getNextStartedActivity();
        // After a denial, no scanner is started.
        assertFalse(next.getComponent() != null && next.getComponent().getClassName().equals(ScannerActivity.class.getName()));

        Intent scan = new Intent(activity, ScannerActivity.class);
        activity.startActivityForResult(scan, 1234);
        // A result whose XML payload has no key is refused with a toast and leaves the app
        // unconnected.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("qrdata", "<zep><url>demo</url></zep>"));
        assertEquals("QR code invalid: no key", ShadowToast.getTextOfLatestToast());
        assertFalse(ZepSettings.get().isConnected());
    }

    @Test
    public void locationPromptThenFixGoesIntoClockEvents() throws Exception {
        fakeFusedLocationClient();
        connectWithTracking();
        // Tracking is on but fine location is not granted, so the permission view is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.permissionView).getVisibility());
        activity.findViewById(R.id.permissionButton).performClick();
        // The button opens an explanation dialog first instead of requesting the system permission
        // straight away.
        assertNotNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getLastRequestedPermission());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Refreshing the list checks the permission again, hides the view and starts location
        // updates.
        userList().updateUserlist();
        assertEquals(View.GONE, activity.findViewById(R.id.permissionView).getVisibility());
        assertTrue(locationCalls.contains("requestLocationUpdates"));
        Location fix = deliverFix();
        // The fix reaches the app as the same object.
        assertEquals(fix, ZepClock.getLocation());
        assertNotNull(ZepClock.getLastLocationUpdate());

        // The server is stopped so the new booking stays in the database instead of being removed
        // by a sync.
        server.stop();
        EventService.get().toggleAnwesenheit(user("bkrause"));
        Event event = DbService.get().getAll(Event.class).get(0);
        assertEquals(13.4050, event.getLongitude(), 0.0001);
        StringWriter request = new StringWriter();
        // Serialising a sync request shows the booking's coordinates as the server would receive
        // them.
        ServiceManager.networkService().getSerializer().write(new SynchronizeRequest(), request);
        // Doubles are written without trailing zeros: 13.4050 becomes "13.405" and 52.5200 becomes
        // "52.52".
        assertTrue(request.toString().contains("lon=\"13.405\""));
        assertTrue(request.toString().contains("lat=\"52.52\""));
    }

    @Test
    public void lifecycleStartsAndStopsLocationUpdates() throws Exception {
        fakeFusedLocationClient();
        // Tracking, the location permission and the providers are all set before the activity is
        // built, because updates start during setup.
        ZepSettings.get().setTrack(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppTestSupport.installProviders();

        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(ZepClock.runsInForeground());
        assertTrue(locationCalls.contains("requestLocationUpdates"));

        // After pause and stop, one second of looper time lets the app leave the foreground and
        // remove its location updates.
        second.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ZepClock.runsInForeground());
        assertTrue(locationCalls.contains("removeLocationUpdates"));
        second.destroy();
    }

    @Test
    public void mapOpensAndCentresOnTheLastFix() throws Exception {
        fakeFusedLocationClient();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The permission is granted before connecting so updates start, and the fix below has a
        // callback to go through.
        connectWithTracking();
        deliverFix();

        shadowOf(activity).clickMenuItem(R.id.action_map);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ClockMapsActivity map = Robolectric.buildActivity(ClockMapsActivity.class, intent).setup().get();
        // Without the maps host, the screen shows the Play services message.
        assertTrue(String.join(" ", AppTestSupport.visibleTexts(map)).contains("Google Play services"));

        // the maps host is absent: a fake of its delegates receives what onMapReady does
        List<String> mapCalls = new ArrayList<>();
        List<Object> markers = new ArrayList<>();
        // Installs a camera-update delegate that returns its arguments wrapped, so
        // CameraUpdateFactory calls made in onMapReady complete without the host.
        CameraUpdateFactory.zza((ICameraUpdateFactoryDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ICameraUpdateFactoryDelegate.class}, (proxy, method, args) -> ObjectWrapper.wrap(args)));
        map.onMapReady(new GoogleMap((IGoogleMapDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IGoogleMapDelegate.class}, (proxy, method, args) -> {
                    // Logs each map call by name, adding "=value" when the first argument is a
                    // Boolean; setMyLocationEnabled(true), for example, logs
                    // "setMyLocationEnabled=true".
                    mapCalls.add(method.getName() + (args != null && args[0] instanceof Boolean ? "=" + args[0] : ""));
                    if (args != null && args[0] instanceof MarkerOptions) {
                        // Keeps each marker's title; every call returns null.
                        markers.add(((MarkerOptions) args[0]).getTitle());
                    }
                    return null;
                })));
        assertTrue(mapCalls.contains("setMyLocationEnabled=true"));
        assertTrue(mapCalls.contains("setBuildingsEnabled=true"));
        assertTrue(mapCalls.contains("animateCamera"));
        // Exactly one marker is placed.
        assertEquals(Collections.singletonList("Empfang Musterstadt"), markers);
    }
}
