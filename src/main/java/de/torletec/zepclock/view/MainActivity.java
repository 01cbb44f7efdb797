/*
 * Hosts the app's main screen. It swaps one fragment container between a connect screen and a user
 * state list, depending on whether a connection code is stored in ZepSettings. QR scans and
 * connect fragment callbacks store the name, then run a ConnectTask whose outcome switches
 * fragments and updates the connected flag. A disconnect clears the stored connection settings and
 * local user states and events, then shows the connect screen again. Most other methods end in
 * updateUI, which redraws the views from ZepSettings and starts or stops location tracking. A
 * network receiver, registered while resumed, triggers a sync when the device goes from offline to
 * online, and a debug-only ticker redraws once per second.
 */
package de.torletec.zepclock.view;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import de.torletec.zepbase.Device;
import de.torletec.zepbase.ZepContextProvider;
import de.torletec.zepbase.service.DbService;
import de.torletec.zepbase.service.XmlService;
import de.torletec.zepbase.util.DateHelper;
import de.torletec.zepclock.Constants;
import de.torletec.zepclock.R;
import de.torletec.zepclock.ZepClock;
import de.torletec.zepclock.ZepSettings;
import de.torletec.zepclock.db.model.Event;
import de.torletec.zepclock.service.BoService;
import de.torletec.zepclock.service.ServiceManager;
import de.torletec.zepclock.task.ConnectTask;
import de.torletec.zepclock.task.DisconnectTask;
import de.torletec.zepclock.util.Formatter;
import de.torletec.zepclock.util.SynchHelper;
import de.torletec.zepclock.view.about.AboutActivity;
import de.torletec.zepclock.view.components.DateTimeFragment;
import de.torletec.zepclock.view.connect.ConnectFragment;
import de.torletec.zepclock.view.dialogs.ConfirmCodeDialog;
import de.torletec.zepclock.view.eventlist.EventListActivity;
import de.torletec.zepclock.view.map.ClockMapsActivity;
import de.torletec.zepclock.view.scanner.ScannerActivity;
import de.torletec.zepclock.view.userlist.UserStateListFragment;
import de.torletec.zepclock.view.util.UIHelper;
import de.torletec.zepclock.xml.XmlConnectData;
import de.torletec.zepsynch.util.Reachability;

import java.io.IOException;
import java.net.URLDecoder;
import java.sql.SQLException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Fragments in the container R.id.sample_content_fragment call back into this activity through the
 * implemented listener interfaces, for example to scan a QR code, connect or disconnect.
 */
public class MainActivity extends AppCompatActivity implements DateTimeFragment.OnFragmentInteractionListener, ConnectFragment.OnQRCodeScannedListener, UserStateListFragment.OnFragmentInteractionListener, ConnectFragment.OnConnectListener {
    public static final String TAG = "MainActivity";

    /**
     * Request codes route results in onActivityResult and onRequestPermissionsResult; they only
     * need to differ from each other and from the code 12 used when starting the event list and
     * about screens.
     */
    static final int PERMISSIONS_REQUEST_ENABLE_GPS = 8000;
    static final int ERROR_DIALOG_REQUEST = 8002;
    static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 8010;

    static final int MY_CAMERA_REQUEST_CODE = 1000;
    static final int ZBAR_QR_SCANNER_REQUEST = 1234;

    Toolbar toolbar;
    TextView txtDebug1, txtDebug2;
    TextView txtMessage;
    TextView offlineInfo;
    View gpsView;
    TextView txtLongitude, txtLatitude, txtLastUpdate, txtSpeed;
    View timerView;
    View adminView;
    TextView txtInactive;
    View permissionView;
    TextView permissionMsg;
    Button permissionButton;
    /**
     * Set by getLocationPermission and by the permission result callback, and read when the GPS
     * settings screen returns.
     */
    boolean mLocationPermissionGranted = false;
    /**
     * Holds the most recent task; each call to connect replaces it with a new one.
     */
    ConnectTask mConnectTask;
    /**
     * Guards the ticker so mTicker is in the handler queue at most once; read and written only
     * inside the synchronized start and stop methods.
     */
    boolean mAttached = false;
    int mLastMinutesOfDay = 0;

    // NFC
    NfcAdapter mNfcAdapter;
    PendingIntent mNfcPendingIntent;
    IntentFilter[] mIntentFiltersArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Registers this activity with the application object as its connect listener before any
        // fragment is created.
        ZepClock.get().setConnectListener(this);

        // connect or update user list
        Fragment fragment;
        // disconnectIntern and onZepConnectFailed both set the code back to null, so an empty code
        // means "not connected" and the connect screen is chosen.
        if (TextUtils.isEmpty(ZepSettings.get().getVerbindungsCode())) {
            fragment = new ConnectFragment();
        } else {
            fragment = new UserStateListFragment();
        }
        // After a recreation the fragment manager restores the previous fragment itself, so the
        // replace is skipped and the fragment built above is simply dropped.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.sample_content_fragment, fragment);
            fragmentTransaction.commit();
        }

        // color statusbar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Window.setStatusBarColor exists only from Lollipop on.
            getWindow().setStatusBarColor(ZepSettings.get().getZepColor());
        }

        // toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // updateUI at the end of onCreate recolors the toolbar, timer and status bar with
        // getThemeColor, so that color is the one that stays.
        toolbar.setBackgroundColor(ZepSettings.get().getZepColor());

        timerView = findViewById(R.id.idTimer);
        timerView.setBackgroundColor(ZepSettings.get().getZepColor());

        String deviceName = ZepSettings.get().getDeviceName();
        // Falls back to a fixed title when no device name is stored.
        setTitle(TextUtils.isEmpty(deviceName) ? "ZEP Clock" : deviceName);

        // admin mode
        adminView = findViewById(R.id.adminView);
        // updateUI and updateAdminView later keep this visibility in step with the admin flag.
        adminView.setVisibility(ZepSettings.get().isAdminMode() ? View.VISIBLE : View.GONE);

        // offline info
        offlineInfo = findViewById(R.id.offlineInfo);
        // Hidden until updateOfflineInfo, called from updateUI, decides what to show.
        offlineInfo.setVisibility(View.GONE);

        // message view
        txtMessage = findViewById(R.id.txtMessage);

        // gps
        gpsView = findViewById(R.id.gpsView);
        txtLongitude = findViewById(R.id.txtLongitude);
        txtLatitude = findViewById(R.id.txtLatitude);
        txtLastUpdate = findViewById(R.id.txtLastUpdate);
        txtSpeed = findViewById(R.id.txtSpeed);
        // Cleared here; in debug mode updateUIWithLocation fills these fields each second.
        txtLongitude.setText("");
        txtLatitude.setText("");
        txtLastUpdate.setText("");
        txtSpeed.setText("");
        txtDebug1 = findViewById(R.id.txtDebug1);
        txtDebug2 = findViewById(R.id.txtDebug2);
        // The whole GPS and debug block is shown only in debug mode.
        gpsView.setVisibility(ZepSettings.get().isDebug() ? View.VISIBLE : View.GONE);

        txtInactive = findViewById(R.id.txtInactive);
        // updateInactiveInfo shows this text when the device is not active.
        txtInactive.setVisibility(View.GONE);

        // permission view
        permissionView = findViewById(R.id.permissionView);
        permissionMsg = findViewById(R.id.permissionMsg);
        permissionButton = findViewById(R.id.permissionButton);
        permissionButton.setText(getString(R.string.weiter));
        // The button starts the location check and permission flow in
        // onContinueWithPermissionsClicked.
        permissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContinueWithPermissionsClicked();
            }
        });
        // checkQueryLocationPermissions shows this view when the device is connected but location
        // permissions are missing.
        permissionView.setVisibility(View.GONE);

        String html = getString(R.string.locationPermission);
        // The two-argument Html.fromHtml exists from Android N on; older versions use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            permissionMsg.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
        } else {
            permissionMsg.setText(Html.fromHtml(html));
        }

        // start online check
        Reachability.startMonitoringInternetAvailability();

        // update ui and set properties
        updateUI();

        // The ticker runs only in debug mode; onDestroy stops it again.
        if (ZepSettings.get().isDebug()) {
            startTicker();
        }
    }

    /**
     * Redraws every settings-driven view. It is called from onCreate, after connects, disconnects,
     * user list updates, syncs and network changes, and each second in debug mode. It ends in
     * checkQueryLocationPermissions, so it can also start or stop the location service.
     */
    private void updateUI() {
        // gps information
        gpsView.setVisibility(ZepSettings.get().isDebug() ? View.VISIBLE : View.GONE);

        // color statusbar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ZepSettings.getThemeColor());
        }

        // toolbar
        toolbar.setBackgroundColor(ZepSettings.getThemeColor());
        timerView.setBackgroundColor(ZepSettings.getThemeColor());

        // message view
        if (TextUtils.isEmpty(ZepSettings.get().getMessage())) {
            txtMessage.setVisibility(View.GONE);
        } else {
            txtMessage.setText(Html.fromHtml(ZepSettings.get().getMessage()));
            txtMessage.setVisibility(View.VISIBLE);
        }

        // admin mode
        adminView.setVisibility(ZepSettings.get().isAdminMode() ? View.VISIBLE : View.GONE);

        // inactive info
        updateInactiveInfo();

        updateOfflineInfo();

        checkQueryLocationPermissions();
    }

    private void updateInactiveInfo() {
        if (ZepSettings.get().isActive()) {
            txtInactive.setVisibility(View.GONE);
        } else {
            txtInactive.setVisibility(View.VISIBLE);
            txtInactive.setText(getString(R.string.msgDeviceInactivated));
        }
    }

    /**
     * Shows the offline state and pending events. Example: offline with an offline date and 3
     * stored events gives "offline" plus the offlineSince text, " - " and the countEvents text, in
     * red. A failing count is treated as 0 events.
     */
    private void updateOfflineInfo() {
        boolean isOffline = ZepSettings.get().isOffline();

        // Any exception while counting leaves the count at 0, so the line then acts as if nothing
        // were pending.
        long countEvents = 0;
        try {
            countEvents = DbService.get().count(Event.class);
        } catch (Exception ex) {
        }
        if (isOffline) {
            offlineInfo.setVisibility(View.VISIBLE);
            String txt = "offline";

            Date dt = ZepSettings.get().getOfflineSince();
            if (dt != null) {
                txt = "offline " + getString(R.string.offlineSince, dt);
            }

            if (countEvents > 0) {
                // txt always starts with "offline" here, so the separator is always added.
                if (txt.length() > 0) {
                    txt += " - ";
                }

                txt += getString(R.string.countEvents, countEvents);
            }

            offlineInfo.setText(txt);
            // With no pending events the text uses the secondary text color (gray before
            // Lollipop); with pending events it is red.
            if (countEvents == 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    offlineInfo.setTextColor(UIHelper.textColorSecondary(this));
                } else {
                    offlineInfo.setTextColor(getResources().getColor(R.color.gray));
                }
            } else {
                offlineInfo.setTextColor(getResources().getColor(R.color.red));
            }
        } else if (countEvents > 0) {
            // give system time to synchronize data, so we don't show an offline message on start
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    long countEvents = 0;
                    try {
                        countEvents = DbService.get().count(Event.class);
                    } catch (Exception ex) {
                    }

                    // Exactly one event uses its own singular string resource; more use the plural
                    // one.
                    if (countEvents == 1) {
                        offlineInfo.setText(getString(R.string.notSynchronized1, 1));
                    } else if (countEvents > 1) {
                        offlineInfo.setText(getString(R.string.notSynchronized, countEvents));
                    }
                    offlineInfo.setTextColor(getResources().getColor(R.color.red));
                    // The line stays visible only if events are still pending after the delay.
                    offlineInfo.setVisibility(countEvents > 0 ? View.VISIBLE : View.GONE);
                }
            }, 2000);
        } else {
            offlineInfo.setVisibility(View.GONE);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Item visibility is set in onPrepareOptionsMenu, not here.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Recomputed each time the menu is prepared; checkQueryLocationPermissions calls
        // invalidateOptionsMenu to force this. Login, admin logoff, sync, logout, reset and maps
        // all require the connected flag.
        boolean connected = ZepSettings.get().isConnected();

        // Admin-login
        MenuItem loginItem = menu.findItem(R.id.action_adminLogin);
        boolean hasPass = !TextUtils.isEmpty(ZepSettings.get().getDevicePassword());
        // Login is offered only when a device password is stored and admin mode is not already on.
        loginItem.setVisible( connected && hasPass && !ZepSettings.get().isAdminMode());

        // Admin-logoff
        MenuItem logoffItem = menu.findItem(R.id.action_adminLogoff);
        logoffItem.setVisible( connected && ZepSettings.get().isAdminMode());

        // Synchronize
        MenuItem syncItem = menu.findItem(R.id.action_sync);
        // Manual sync is hidden whenever Device.isLollipop() returns true.
        syncItem.setVisible( connected && !Device.isLollipop());

        // Logout
        MenuItem logoutItem = menu.findItem(R.id.action_logoff);
        logoutItem.setVisible( connected && ZepSettings.get().isAdminMode());

        // Reset Events
        boolean hasEvents = false;
        // Events are counted only when the reset item could be shown; a failing count hides it.
        if (connected && ZepSettings.get().isAdminMode()) {
            try {
                hasEvents = DbService.get().count(Event.class) > 0;
            } catch (Exception ex) {
                hasEvents = false;
            }
        }
        MenuItem resetEvents = menu.findItem(R.id.action_resetEvents);
        resetEvents.setVisible(hasEvents);

        // About
        MenuItem aboutItem = menu.findItem(R.id.action_about);

        // Maps
        MenuItem mapsItem = menu.findItem(R.id.action_map);
        // Maps needs a connection, the track setting and the location service's permissions; the
        // null check covers a menu without this item.
        if (mapsItem != null) {
            boolean mapsVisible = connected && ZepSettings.get().getTrack() && ServiceManager.location().hasRequiredPermissions();
            mapsItem.setVisible( mapsVisible );
        }

        // Adminmode and Events to synch
        MenuItem eventsItem = menu.findItem(R.id.action_events);
        boolean eventsVisible = false;
        if (eventsItem != null && ZepSettings.get().isAdminMode()) {
            try {
                // Shown in admin mode when getEventsToSynch(null) returns any event; a
                // SQLException is printed and the item stays hidden.
                eventsVisible = BoService.get().getEventsToSynch(null).size() > 0;
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (eventsItem != null) {
            eventsItem.setVisible( eventsVisible );
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the item as handled; unknown ids go to the superclass.
        int id = item.getItemId();
        switch (id) {
            case R.id.action_adminLogin:
                onAdminLoginMenuItem();
                return true;

            case R.id.action_adminLogoff:
                onAdminLogoffMenuItem();
                return false;

            case R.id.action_events:
                onAdminEventsMenuItem();
                return true;

            case R.id.action_resetEvents:
                onResetEventsMenuItem();
                return true;

            case R.id.action_logoff:
                onLogoffMenuItem();
                return true;

            case R.id.action_sync:
                doSynchronize();
                return true;

            case R.id.action_about:
                onAboutZepClockMenuItem();
                return true;

            case R.id.action_map:
                // Opens the map screen; the menu only shows this item under the conditions set in
                // onPrepareOptionsMenu.
                Intent intent = new Intent(this, ClockMapsActivity.class);
                startActivity(intent);
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    private void connect(String verbindungsCode) {
        // The anonymous task overrides only its callbacks: success swaps in the user list, failure
        // clears the stored code and shows a toast.
        mConnectTask = new ConnectTask(verbindungsCode) {
            @Override
            protected void onSuccess() {
                onZepConnectSuccessful();
            }

            @Override
            protected void onFailure() {
                onZepConnectFailed();
            }
        };

        mConnectTask.execute();
    }

    private void onZepConnectSuccessful() {
        Log.d(TAG, "onZepConnectSuccessful");
        UIHelper.hideSoftKeyboard(this);

        // replace with userlist
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.sample_content_fragment, new UserStateListFragment());
        // The connect may finish after the app was left and its state saved.
        fragmentTransaction.commitAllowingStateLoss();

        // Must come before updateUI, because checkQueryLocationPermissions returns early unless
        // the connected flag is set.
        ZepSettings.get().setConnected(true);

        String deviceName = ZepSettings.get().getDeviceName();
        setTitle(deviceName);

        updateUI();
    }

    private void onZepConnectFailed() {
        Log.d(TAG, "onZepConnectFailed");
        // Clearing the code makes the next onCreate show the connect screen; the fragment
        // currently shown is left in place.
        ZepSettings.get().setVerbindungsCode(null);
        ZepSettings.get().setConnected(false);
        Toast.makeText(this, getString(R.string.errConnectFailed), Toast.LENGTH_LONG).show();
    }

    @Override
    public void disconnect() {
        // The no-argument form only clears local state and never contacts the server.
        disconnect(false);
    }

    /**
     * With disconnectRemote and a stored device key, a DisconnectTask runs and local state is
     * cleared on both success and failure, so a server error still leaves the device disconnected
     * locally.
     */
    public void disconnect(boolean disconnectRemote) {
        Log.d(TAG, "disconnect");
        if (disconnectRemote) {
            String key = ZepSettings.get().getDeviceKey();
            if (key != null) {
                DisconnectTask disconnectTask = new DisconnectTask(key) {
                    @Override
                    protected void onSuccess() {
                        disconnectIntern();
                    }

                    @Override
                    protected void onFailure() {
                        disconnectIntern();
                    }
                };

                disconnectTask.execute();
            }
        } else {
            disconnectIntern();
        }
    }

    /**
     * Clears the connection settings first, so the updateUI calls below already see a disconnected
     * device; then clears local user states and events, redraws, and shows the connect screen.
     */
    private void disconnectIntern() {
        Resources res = getResources();
        String title = res.getString(R.string.app_name);
        setTitle(title);

        ZepSettings.get().setZepName(null);
        ZepSettings.get().setConnected(false);
        ZepSettings.get().setVerbindungsCode(null);
        ZepSettings.get().setDeviceKey(null);
        // The device name falls back to the app name, so the title set by onUserlistUpdated below
        // shows the app name.
        ZepSettings.get().setDeviceName(getString(R.string.app_name));
        ZepSettings.get().setDevicePassword(null);
        ZepSettings.get().setAdminMode(false);
        ZepSettings.get().setZepColor(null);
        ZepSettings.get().setLinkColor(null);
        ZepSettings.get().setDarkModeColor(null);

        ((ZepClock) this.getApplication()).setNextSynchMillis(0);

        try {
            BoService.get().deleteAllUserStates();
            // The same call the reset-events menu item uses to clear stored events; a SQLException
            // is only printed and the disconnect continues.
            BoService.get().deleteEventsBefore(null);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Resets the state count in the date/time fragment and the title, and runs updateUI.
        onUserlistUpdated(0, 0);

        updateUI();

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.sample_content_fragment);
        // If the user list is still shown, it redraws from the now empty local data before being
        // replaced below.
        if (fragment != null && fragment instanceof UserStateListFragment) {
            ((UserStateListFragment) fragment).updateUserlist();
        }

        // colorize toolbar and timer
        int color = ZepSettings.get().getZepColor();
        if (toolbar != null) {
            toolbar.setBackgroundColor(color);
        }
        if (timerView != null) {
            timerView.setBackgroundColor(color);
        }

        // create new connect fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.sample_content_fragment, new ConnectFragment());
        // A rejected sync may disconnect after the app was left and its state saved.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * onlineCount goes to the date/time fragment, found by the tag Constants.TAG_DATETIME; if that
     * fragment is absent, only the title and updateUI run.
     */
    public void onUserlistUpdated(int onlineCount, int offlineCount) {
        String deviceName = ZepSettings.get().getDeviceName();
        setTitle(deviceName);

        DateTimeFragment dateTimeFragment = (DateTimeFragment)getSupportFragmentManager().findFragmentByTag(Constants.TAG_DATETIME);
        if (dateTimeFragment != null) {
            dateTimeFragment.setStateCount(onlineCount);
            dateTimeFragment.updateColor();
        }

        updateUI();
    }

    /**
     * Stores zepName as both synch URL and ZEP name before the task starts, then mirrors the
     * values into the connect screen.
     */
    public void doConnect(String zepName, String verbindungsCode) {
        ZepSettings.get().setSynchUrl(zepName);
        ZepSettings.get().setZepName(zepName);

        updateConnectFragment(zepName, verbindungsCode);

        // neu verbinden
        connect(verbindungsCode);
    }

    public void doDisconnect() {
        // Always asks for the remote disconnect as well as the local one.
        disconnect(true);
    }

    private void updateConnectFragment(String zepName, String verbindungsCode) {
        // Does nothing unless the connect screen is the fragment currently shown.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.sample_content_fragment);
        if (fragment != null && fragment instanceof ConnectFragment) {
            ((ConnectFragment) fragment).updateZepNameAndCode(zepName, verbindungsCode);
        }
    }

    public boolean isCameraAvailable() {
        // FEATURE_CAMERA_ANY is true for a camera facing either way.
        return (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY));
    }

    @Override
    public void doScanQR() {
        // Without any camera the request ends silently. From Marshmallow on, camera permission is
        // checked at runtime; when it is missing, scanning resumes only through
        // onRequestPermissionsResult. Below Marshmallow the scanner starts directly.
        if (!isCameraAvailable()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // If the user denied before, a dialog explains why first; "yes" asks for the
                // permission, "no" just closes the dialog.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA)) {

                    final MainActivity mainActivity = this;
                    new AlertDialog.Builder(this)
                        .setTitle(R.string.strDialogQuestion)
                        .setMessage(R.string.msgAllowScanQR)
                        .setPositiveButton(R.string.ja, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(mainActivity, new String[]{android.Manifest.permission.CAMERA}, MY_CAMERA_REQUEST_CODE);
                            }
                        })
                        .setNegativeButton(R.string.nein, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .create()
                        .show();

                } else {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, MY_CAMERA_REQUEST_CODE);
                }
            } else {
                startActivityForResult(new Intent(this, ScannerActivity.class), ZBAR_QR_SCANNER_REQUEST);
            }
        } else {
            startActivityForResult(new Intent(this, ScannerActivity.class), ZBAR_QR_SCANNER_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_CAMERA_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(this, ScannerActivity.class), ZBAR_QR_SCANNER_REQUEST);
                }
                break;

            case PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mLocationPermissionGranted = true;

                } else {
                    mLocationPermissionGranted = false;
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case PERMISSIONS_REQUEST_ENABLE_GPS:
                if (!mLocationPermissionGranted) {
                    getLocationPermission();
                }
            case ZBAR_QR_SCANNER_REQUEST:
                if (resultCode == RESULT_OK) {
                    String data = intent.getStringExtra("qrdata");
                    // Vibrates for 100 ms on any successful scan, even before the text is checked.
                    Device.vibrate(this, 100);
                    if (!TextUtils.isEmpty(data)) {
                        String url = URLDecoder.decode(data);

                        // The HTTP and HTTPS prefixes are checked one after the other, so each is
                        // stripped at most once.
                        if (url.startsWith(Constants.GOOGLE_PLAY_STORE_URL_HTTP)) {
                            url = url.substring(Constants.GOOGLE_PLAY_STORE_URL_HTTP.length());
                        }
                        if (url.startsWith(Constants.GOOGLE_PLAY_STORE_URL_HTTPS)) {
                            url = url.substring(Constants.GOOGLE_PLAY_STORE_URL_HTTPS.length());
                        }

                        // Splits on the last dot, so only the text after it becomes the code:
                        // "a.b.c" gives zepName "a.b" and verbindungsCode "c". posPoint > 0
                        // rejects input with no dot or with the dot only in front.
                        int posPoint = url.lastIndexOf('.');
                        if (posPoint > 0) {
                            String zepName = url.substring(0, posPoint);
                            String verbindungsCode = url.substring(posPoint + 1);

                            if (!TextUtils.isEmpty(zepName) && !TextUtils.isEmpty(verbindungsCode)) {
                                onQRCodeScanned(zepName, verbindungsCode);
                                return;
                            }
                        }
                    }

                    // Fallback when the text has no usable dot form; a null parse result counts as
                    // cancelled, and parse errors are only logged.
                    try {
                        XmlConnectData result = XmlService.get().parseXml(XmlConnectData.class, data);
                        if (result != null) {
                            onQRCodeScanned(result);
                        } else {
                            onQRCodeCancelled();
                        }
                    } catch (XmlPullParserException | IOException ex) {
                        Log.e(TAG, ex.getMessage());
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    // A cancel is reported only when the scanner returned an intent.
                    if (intent != null) {
                        onQRCodeCancelled();
                    }
                }
                break;
        }
    }

    /**
     * Both url and key must be non-empty; otherwise a toast names the missing part and nothing is
     * stored. url becomes the zepName and key the verbindungsCode.
     */
    public void onQRCodeScanned(XmlConnectData data) {
        Log.d(TAG, "QRCode scanned: " + data.getUrl());
        if (TextUtils.isEmpty(data.getUrl())) {
            Log.e(TAG, "No url in QR code.");
            Toast.makeText(this, "QR code invalid: no url", Toast.LENGTH_LONG).show();
            return;
        }

        if (TextUtils.isEmpty(data.getKey())) {
            Log.e(TAG, "No key in QR code.");
            Toast.makeText(this, "QR code invalid: no key", Toast.LENGTH_LONG).show();
            return;
        }

        onQRCodeScanned(data.getUrl(), data.getKey());
    }

    public void onQRCodeScanned(String zepName, String verbindungsCode) {
        // Same steps as doConnect: zepName becomes synch URL and ZEP name, verbindungsCode is the
        // code passed to the connect task.
        ZepSettings.get().setSynchUrl(zepName);
        ZepSettings.get().setZepName(zepName);

        updateConnectFragment(zepName, verbindungsCode);

        // connect
        connect(verbindungsCode);
    }

    public void onQRCodeCancelled() {
        // Only logs; no state changes on a cancelled scan.
        Log.d(TAG, "QR Code cancelled");
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onFragmentInteraction(String value) {

    }

    @Override
    public void deactivate() {
        Log.d(TAG, "deactivate");
    }

    private void updateUIWithLocation(Location location) {
        // Without a location, longitude and latitude show dashes. Speed is shown as the raw float
        // followed by "m/s".
        if (location != null) {
            txtLongitude.setText("Lon: " + location.getLongitude());
            txtLatitude.setText("Lat: " + location.getLatitude());

            if (location.hasSpeed()) {
                txtSpeed.setText(location.getSpeed() + "m/s");
            } else {
                txtSpeed.setText("");
            }
        } else {
            txtLongitude.setText("Lon: ---");
            txtLatitude.setText("Lat: ---");
            txtSpeed.setText("");
        }

        // The time shown is the wall clock at redraw, not the time of the location fix.
        txtLastUpdate.setText(Formatter.formatTime(new Date()));

        String txtSynch = "Synch: " + ZepSettings.get().getLastSyncUtc();
        String txtGps = "GPS: " + DateHelper.isoTimestamp(ZepClock.getLastLocationUpdate());
        txtDebug1.setText(txtSynch + " - " + txtGps);

        // If counting events fails, txtDebug2 keeps its previous text.
        try {
            String txtEvents = "#Events: " + DbService.get().count(Event.class);
            String txtPhpDebug = "PHP-Debug: " + (ZepSettings.get().isPhpDebug() ? ZepSettings.get().getDebugHost() : "off");
            txtDebug2.setText(txtEvents + " - " + txtPhpDebug);
        } catch (Exception ex) {

        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //
    //   Administrators mode
    //
    //   methods for handling the administrator mode
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public void onAdminLoginMenuItem() {
        // The dialog compares the entry with the stored device password. Admin mode is set to the
        // result, so a wrong code also switches admin mode off. The dialog is not cancelable, so
        // it closes only through an entry.
        ConfirmCodeDialog dlg = new ConfirmCodeDialog();
        dlg.setValidCode(ZepSettings.get().getDevicePassword());
        dlg.setTitle(getString(R.string.strDialogTitleEnterAdminCode));
        dlg.setOnCodeEnteredListener(new ConfirmCodeDialog.OnCodeEnteredListener() {
            @Override
            public void onCodeEntered(boolean isValid, String entry) {
                ZepSettings.get().setAdminMode( isValid);
                updateAdminView();
            }
        });
        dlg.setCancelable(false);
        dlg.show(getSupportFragmentManager(), "codeDialog");
    }

    public void onAdminLogoffMenuItem() {
        // Only the admin view changes here; the menu items follow the next time the menu is
        // prepared.
        ZepSettings.get().setAdminMode(false);
        updateAdminView();
    }

    public void onAdminEventsMenuItem() {
        Intent intent = new Intent(this, EventListActivity.class);
        // onActivityResult has no case for request code 12, so the result of this screen is
        // ignored.
        startActivityForResult(intent, 12, null );
    }

    private void updateAdminView() {
        // Updates only the admin view; other admin-dependent views wait for the next updateUI.
        boolean visible = ZepSettings.get().isAdminMode();
        adminView.setVisibility((visible ? View.VISIBLE : View.GONE));
    }

    private void onLogoffMenuItem() {
        // After confirmation, disconnect(true) also disconnects remotely; "no" just closes the
        // dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.strBitteBestaetigen)
                .setMessage(R.string.msgWirklichAbmelden)
                .setPositiveButton(R.string.ja, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // disconnect and remove remote in background
                        disconnect(true);
                    }
                })
                .setNegativeButton(R.string.nein, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .create()
                .show();
    }

    private void onAboutZepClockMenuItem() {
        Intent intent = new Intent(this, AboutActivity.class);
        // Uses the same request code 12 as the event list, and its result is likewise ignored.
        startActivityForResult(intent, 12, null );
    }

    private void onResetEventsMenuItem() {
        // After confirmation, stored events are deleted and updateUI refreshes the offline info
        // and its event count; a SQLException is only printed.
        new AlertDialog.Builder(this)
                .setTitle(R.string.strBitteBestaetigen)
                .setMessage(R.string.msgWirklichEventsLoeschen)
                .setPositiveButton(R.string.ja, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            BoService.get().deleteEventsBefore(null);

                            updateUI();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(R.string.nein, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .create()
                .show();
    }

    /**
     * Shared by all instances of this activity and used by the ticker, synchronize and the network
     * receiver.
     */
    private static Handler mHandler = new Handler();
    private Handler getHandler() {
        return mHandler;
    }

    /**
     * mAttached makes repeated calls post only one chain of ticks.
     */
    private synchronized void startTicker() {
        if (!mAttached) {
            mAttached = true;
            getHandler().post(mTicker);
        }
    }

    /**
     * Removing the pending callback ends the chain, because each tick posts the next one.
     */
    private synchronized void stopTicker() {
        if (mAttached) {
            getHandler().removeCallbacks(mTicker);
            mAttached = false;
        }
    }

    /**
     * Each tick reschedules itself at the next full second of uptime. Example: now = 12345 ms
     * gives next = 12345 + (1000 - 345) = 13000; at exactly 13000 it gives 14000.
     */
    private final Runnable mTicker = new Runnable() {

        public void run() {
            onTimeChanged();
            long now = SystemClock.uptimeMillis();
            long next = now + (1000 - now % 1000);
            getHandler().postAtTime(mTicker, next);
        }
    };

    private void onTimeChanged() {
        // Does nothing outside debug mode; in debug mode the whole UI, including its event counts,
        // is redrawn each second.
        if (ZepSettings.get().isDebug()) {
            Location location = ZepClock.getLocation();
            updateUIWithLocation(location);
            updateUI();
        }
    }

    /*
     * NFC
     */
    private void createNfcForgroundDispatch() {
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mNfcPendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        IntentFilter intentFilter = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        try {
            intentFilter.addDataType("text/plain");
            mIntentFiltersArray = new IntentFilter[]{intentFilter};
        } catch(Throwable t ) {
            t.printStackTrace();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The new intent is only logged.
        super.onNewIntent(intent);
        Log.d("Nfc", "New intent");
    }

    private void doSynchronize() {
        // Reuses the user list's pull-to-refresh; does nothing while the connect screen is shown.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.sample_content_fragment);
        if (fragment != null && fragment instanceof UserStateListFragment) {
            ((UserStateListFragment) fragment).onPullToRefresh();
        }
    }

    @Override
    protected void onResume() {
        // Syncs on each resume. The receiver is registered here and unregistered in onPause, so
        // the two calls must stay paired; unregistering a receiver that is not registered throws.
        super.onResume();

        synchronize();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkChangeReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();

        unregisterReceiver(networkChangeReceiver);
    }

    @Override
    protected void onDestroy() {
        // The ticker was started in onCreate and would keep this activity alive.
        stopTicker();
        super.onDestroy();
    }

    /**
     * Only WIFI and MOBILE network types count as online; no active network, or any other type,
     * counts as offline. A sync is started only on an offline-to-online change. Example: stored
     * offline, now on WIFI gives doSynch true; online before and after gives false.
     */
    private BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("app", "Network connectivity change: " + intent.getAction());
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

                // Is there a connection?
                boolean wasOnline = !ZepSettings.get().isOffline(); // connected before?
                boolean isOnline = false;
                if(activeNetwork != null) {
                    if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                        isOnline = true;
                    }

                    if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                        isOnline = true;
                    }
                }

                ZepSettings.get().setIsOffline(!isOnline);
                // The offline date is recorded only on an online-to-offline change, so a run of
                // offline broadcasts keeps the first date.
                if (wasOnline != isOnline) {
                    if (!isOnline) {
                        ZepSettings.get().setOfflineSince(new Date());
                    }
                }

                final boolean doSynch = wasOnline != isOnline && isOnline;

                if (mHandler != null) {
                    // The sync and the UI update are posted to the shared handler rather than run
                    // inside onReceive.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (doSynch) {
                                SynchHelper helper = new SynchHelper();
                                helper.synchronize(new SynchHelper.SynchListener() {
                                    @Override
                                    public void onSynchSuccessful() {
                                        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.sample_content_fragment);
                                        if (fragment instanceof UserStateListFragment) {
                                            ((UserStateListFragment) fragment).updateUserlist();
                                        }
                                        updateUI();
                                    }

                                    @Override
                                    public void onSynchFailed(int status) {
                                    }
                                });
                            }

                            // Runs whether or not a sync started, so the offline info shows the
                            // new state at once.
                            updateUI();
                        }
                    });
                }
            }
        }
    };

    /*
     * Location
     */
    private void checkQueryLocationPermissions() {
        // Nothing happens while disconnected, so neither the permission view nor the location
        // service changes state.
        if (!ZepSettings.get().isConnected()) {
            return;
        }

        if (!ServiceManager.location().hasRequiredPermissions()) {
            // When the view is already visible, the method returns early, so repeated updateUI
            // calls do not stop the service or rebuild the menu again.
            if (permissionView.getVisibility() == View.VISIBLE) {
                return;
            }

            ServiceManager.location().stop();
            permissionView.setVisibility(View.VISIBLE);
            invalidateOptionsMenu();

        } else {
            permissionView.setVisibility(View.GONE);
            // With permissions present, tracking follows the track setting, and the menu is
            // rebuilt so the maps item matches.
            if (ZepSettings.get().getTrack()) {
                ServiceManager.location().start();
            } else {
                ServiceManager.location().stop();
            }
            invalidateOptionsMenu();
        }
    }

    private void onContinueWithPermissionsClicked() {
        // The && makes the GPS check, with its dialog, run only after Play Services passed.
        if (checkMapServices()) {
            getLocationPermission();
        }
    }

    private boolean checkMapServices() {
        return isGooglePlayServicesOK() && isMapsEnabled();
    }

    /**
     * "Yes" opens the location settings with PERMISSIONS_REQUEST_ENABLE_GPS; on return,
     * onActivityResult asks for location permission if it is not yet granted. The dialog cannot be
     * dismissed otherwise.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("This application requires GPS to work properly, do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        Intent enableGpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(enableGpsIntent, PERMISSIONS_REQUEST_ENABLE_GPS);
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    public boolean isMapsEnabled(){
        // Checks only the GPS provider; when it is off, the dialog is shown as a side effect and
        // false is returned.
        final LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );

        if ( !manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ) {
            buildAlertMessageNoGps();
            return false;
        }

        return true;
    }

    private boolean hasRequiredPermissions() {
        if (!ZepSettings.get().getTrack()) {
            return true;
        }

        return hasLocationPermission();
    }

    private void queryRequiredPermissions() {
        if (!hasRequiredPermissions()) {
            getLocationPermission();
        }
    }

    /**
     * Granted: only the flag is set. If the system says a rationale should be shown, the
     * permission dialog is requested and the answer arrives in onRequestPermissionsResult.
     * Otherwise the app's details page in the system settings is opened.
     */
    private void getLocationPermission() {

        /* Request user to manually enable location permission
         * if it's already set to "don't ask again" */

        if (ContextCompat.checkSelfPermission(this.getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLocationPermissionGranted = true;

        } else {
            /* If feature is disabled not permanently, recheck in 'onRequestPermissionsResult' */
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", this.getPackageName(), null);
                intent.setData(uri);
                this.startActivity(intent);

            } else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
            }
        }
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this.getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true only on SUCCESS. A user-resolvable error shows Google's error dialog with
     * ERROR_DIALOG_REQUEST, and any other error shows a toast; both return false.
     */
    public boolean isGooglePlayServicesOK() {
        Log.d(TAG, "isGooglePlayServicesOK: checking google services version");

        Context context = ZepContextProvider.getContext();
        int available = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);

        if (available == ConnectionResult.SUCCESS) {
            //everything is fine and the user can make map requests
            Log.d(TAG, "isGooglePlayServicesOK: Google Play Services is working");
            return true;

        } else if (GoogleApiAvailability.getInstance().isUserResolvableError(available)) {
            //an error occured but we can resolve it
            Log.d(TAG, "isGooglePlayServicesOK: an error occured but we can fix it");
            Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(this, available, ERROR_DIALOG_REQUEST);
            dialog.show();
            
        } else {
            Toast.makeText(context, "You can't make map requests", Toast.LENGTH_SHORT).show();
        }

        return false;
    }

    /**
     * Posts the sync to the shared handler. On success, a user list on screen redraws and the UI
     * refreshes; failures are ignored.
     */
    private void synchronize() {
        if (mHandler == null) {
            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                SynchHelper helper = new SynchHelper();
                helper.synchronize(new SynchHelper.SynchListener() {
                    @Override
                    public void onSynchSuccessful() {
                        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.sample_content_fragment);
                        if (fragment instanceof UserStateListFragment) {
                            ((UserStateListFragment) fragment).updateUserlist();
                        }
                        updateUI();
                    }

                    @Override
                    public void onSynchFailed(int status) {
                    }
                });
            }
        });
    }
}
