/*
 * Drives the connect and sync flows end to end against the local sync server that
 * ConnectedTestBase starts. The app connects by typing, through an install referrer, or fails on a
 * wrong code or a dead address. A sync is triggered by pull to refresh, resume, a connectivity
 * broadcast or the scheduler, and each trigger must send the one locally stored clock event and
 * apply the answer. Other tests cover device rejection, log-off, user removal after a checksum
 * change and state parsing, with the activity stopped or destroyed while answers arrive.
 */
package de.torletec.zepclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import de.torletec.zepbase.service.DbService;
import de.torletec.zepclock.db.model.Event;
import de.torletec.zepclock.db.model.UserState;
import de.torletec.zepclock.response.types.XmlUserState;
import de.torletec.zepclock.service.EventService;
import de.torletec.zepclock.service.sync.UserStateSyncHelper;
import de.torletec.zepclock.service.receiver.InstallationReceiver;
import de.torletec.zepclock.view.MainActivity;
import de.torletec.zepclock.view.connect.ConnectFragment;
import de.torletec.zepsynch.util.Reachability;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import androidx.appcompat.app.AlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ConnectSyncTest extends ConnectedTestBase {

    @Test
    public void connectByTypingStoresDeviceAndShowsUsers() throws Exception {
        connect();

        assertEquals("Empfang Musterstadt", activity.getTitle().toString());
        assertTrue(userList() != null);
        // Four rows, one for each user in the demo data, counted through the list adapter.
        assertEquals(4, listView().getAdapter().getCount());
        assertEquals("DEMO-4711", ZepSettings.get().getVerbindungsCode());
        assertEquals("2468", ZepSettings.get().getDevicePassword());
        assertEquals(3, ZepSettings.get().getComments().size());
        // A direct request to the server confirms that the stored key was also registered there.
        assertTrue(serverKnows(ZepSettings.get().getDeviceKey()));
    }

    @Test
    public void wrongCodeShowsToastAndClearsCode() throws Exception {
        // WRONG is not accepted by the server, so the connect attempt fails.
        typeAndConnect(address(), "WRONG");
        // The failure arrives asynchronously, so the test first waits until any toast has been
        // shown and only then reads its text.
        AppTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals(activity.getString(R.string.errConnectFailed), ShadowToast.getTextOfLatestToast());
        // The rejected code is cleared from the settings rather than kept.
        assertEquals("", ZepSettings.get().getVerbindungsCode());
        assertFalse(ZepSettings.get().isConnected());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.sample_content_fragment) instanceof ConnectFragment);
    }

    /** Leaves the app, as the home button does, and returns to it once done holds. */
    private void inBackgroundUntil(Callable<Boolean> done) throws Exception {
        // Follows the order Android uses when the user leaves: pause, save state, stop. waitFor
        // keeps idling the main looper, so results posted now are delivered while the activity is
        // stopped.
        controller.pause().saveInstanceState(new Bundle()).stop();
        AppTestSupport.waitFor(done);
        // Restarts and resumes, then runs whatever was posted on resume before the caller asserts.
        controller.start().resume();
        idle();
    }

    @Test
    public void connectFinishingWhileTheAppIsInTheBackgroundShowsTheUsersOnReturn() throws Exception {
        typeAndConnect(address(), "DEMO-4711");
        // The connect completes while the activity is stopped, and the list must be built once it
        // returns.
        inBackgroundUntil(() -> ZepSettings.get().isConnected());
        assertEquals(4, listView().getAdapter().getCount());
    }

    @Test
    public void addressNobodyAnswersFailsTheSameWay() throws Exception {
        // That port had no listener a moment ago, so the request fails at connection time and must
        // give the same toast as a wrong code.
        typeAndConnect(addressNobodyAnswers(), "DEMO-4711");
        AppTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals(activity.getString(R.string.errConnectFailed), ShadowToast.getTextOfLatestToast());
        assertFalse(ZepSettings.get().isConnected());
    }

    private void sendInstallReferrer() throws Exception {
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
        // The referrer string is the URL-encoded server address, then a dot, then the connection
        // code.
        intent.putExtra("referrer", URLEncoder.encode(address(), "UTF-8") + ".DEMO-4711");
        // The receiver is called directly rather than through a broadcast, so it runs
        // synchronously on the test thread.
        new InstallationReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
    }

    @Test
    public void installReferrerConnectsWhileMainActivityIsOpen() throws Exception {
        sendInstallReferrer();

        AppTestSupport.waitFor(() -> ZepSettings.get().isConnected());
        // The stored sync URL is the given address with the sync endpoint path appended.
        assertEquals(address() + "/sync/app.php", ZepSettings.get().getSynchUrl());
        assertEquals("DEMO-4711", ZepSettings.get().getVerbindungsCode());
    }

    @Test
    public void installReferrerBeforeFirstStartConnectsWhenTheAppIsOpened() throws Exception {
        // as in a process that the store's broadcast started: no MainActivity has registered yet
        controller.pause().stop().destroy();
        // With no connect listener set, the referrer alone must not connect, as the assertion
        // below shows.
        ZepClock.get().setConnectListener(null);
        sendInstallReferrer();
        idle();
        assertFalse(ZepSettings.get().isConnected());

        // A new activity is built from scratch, and opening it must pick up the earlier referrer
        // and connect.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.waitFor(() -> ZepSettings.get().isConnected());
        idle();
        assertEquals(4, listView().getAdapter().getCount());
    }

    /** Clocks Bernd in locally, runs the trigger and waits until the event is sent and the answer applied. */
    private void assertSyncSendsEvents(Runnable trigger) throws Exception {
        connect();
        // Toggling presence stores exactly one unsent Event locally, as the count confirms.
        EventService.get().toggleAnwesenheit(user("bkrause"));
        assertEquals(1, DbService.get().count(Event.class));

        trigger.run();
        // The event table empties only after the event was sent, so zero rows means the sync ran.
        AppTestSupport.waitFor(() -> DbService.get().count(Event.class) == 0);
        idle();
        assertTrue(user("bkrause").isAnwesend());
    }

    @Test
    public void pullToRefreshSynchronises() throws Exception {
        assertSyncSendsEvents(() -> userList().onPullToRefresh());
    }

    @Test
    public void resumeSynchronises() throws Exception {
        assertSyncSendsEvents(() -> controller.pause().resume());
    }

    @Test
    public void networkComingBackSynchronises() throws Exception {
        assertSyncSendsEvents(() -> {
            // Marking the app offline first lets the connectivity broadcast count as the network
            // coming back; the assertion after the sync checks the flag was reset.
            ZepSettings.get().setIsOffline(true);
            activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        });
        assertFalse(ZepSettings.get().isOffline());
    }

    @Test
    public void schedulerSynchronisesWhenDue() throws Exception {
        // A due time of 1 ms after the epoch already lies in the past, so the scheduler syncs at
        // its next check.
        assertSyncSendsEvents(() -> ZepClock.get().setNextSynchMillis(1));
    }

    @Test
    public void checksumChangeRemovesUsersTheServerNoLongerHas() throws Exception {
        connect();
        // A user the server does not have, together with a checksum that cannot match, makes the
        // next sync reconcile the whole user list.
        UserState gone = new UserState("gone", "Gerd", "Gone");
        gone.setZepKurz("GG");
        DbService.get().saveOrUpdate(gone);
        ZepSettings.get().setUserChecksum("old");

        userList().onPullToRefresh();
        AppTestSupport.waitFor(() -> user("gone") == null);
        // The list is back to the four demo users, so only the extra row was removed.
        assertEquals(4, listView().getAdapter().getCount());
    }

    /** Connects, then swaps the stand-in for one that no longer knows the device. */
    private void connectThenServerForgetsDevice() throws Exception {
        connect();
        // Restarting on the same port keeps the app's stored URL working, while the new server has
        // no record of the key that connect registered.
        int port = server.getPort();
        server.stop();
        server = syncserver.SyncServer.start(port, new java.io.File("stubs/server/syncserver/demo.xml"));
    }

    @Test
    public void deviceUnknownToServerDisconnects() throws Exception {
        connectThenServerForgetsDevice();
        userList().onPullToRefresh();
        // A rejected device must disconnect the app and delete the local users, as the assertions
        // below check.
        AppTestSupport.waitFor(() -> !ZepSettings.get().isConnected());
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.sample_content_fragment) instanceof ConnectFragment);
        assertEquals(0, DbService.get().count(UserState.class));
    }

    @Test
    public void rejectedSyncAnsweredWhileTheAppIsInTheBackgroundDisconnects() throws Exception {
        connectThenServerForgetsDevice();
        userList().onPullToRefresh();
        inBackgroundUntil(() -> !ZepSettings.get().isConnected());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.sample_content_fragment) instanceof ConnectFragment);
    }

    @Test
    public void rejectedSyncAnsweredAfterTheAppWasClosedDoesNotCrash() throws Exception {
        connectThenServerForgetsDevice();
        ShadowLog.clear();
        userList().onPullToRefresh();
        // The activity is destroyed before the answer arrives; reaching the fragment's failure log
        // without an exception is the whole check.
        controller.pause().stop().destroy();
        AppTestSupport.waitFor(() -> ShadowLog.getLogsForTag("UserStateListFragment").stream()
                .anyMatch(log -> log.msg.equals("synch failed")));
    }

    /**
     * Builds a parsed server state from raw attributes; with a null status the attribute is left
     * out entirely.
     */
    private static XmlUserState state(String id, String status) {
        Map<String, String> attributes = new HashMap<>();
        attributes.put("id", id);
        attributes.put("action", "insert");
        attributes.put("modified", "2026-12-18 08:00:00");
        if (status != null) {
            attributes.put("status", status);
        }
        return new XmlUserState(attributes);
    }

    @Test
    public void stateWithoutStatusKeepsTheOthers() throws Exception {
        // Both states go through one call, so a missing status in the first must not keep the
        // second from being applied.
        UserStateSyncHelper.syncUserStates(Arrays.asList(state("nostatus", null), state("present", "1")), false);
        // A state without a status ends up absent.
        assertTrue(user("nostatus").isAbwesend());
        assertTrue(user("present").isAnwesend());
    }

    @Test
    public void deviceWithoutMobileRadioIsNotOnMobile() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the mobile network info models a device without a mobile radio; isMobile must
        // then answer false rather than fail.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertFalse(Reachability.isMobile());
    }

    @Test
    public void logOffDeviceClearsEverythingAndServerForgetsKey() throws Exception {
        connect();
        String key = ZepSettings.get().getDeviceKey();
        EventService.get().toggleAnwesenheit(user("bkrause"));
        ZepSettings.get().setAdminMode(true);

        // Log-off asks for confirmation, and pressing the positive button of the latest dialog
        // confirms it.
        shadowOf(activity).clickMenuItem(R.id.action_logoff);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The test waits for both the disconnect and the fragment swap, since the swap may come
        // after the settings change.
        AppTestSupport.waitFor(() -> !ZepSettings.get().isConnected()
                && activity.getSupportFragmentManager().findFragmentById(R.id.sample_content_fragment) instanceof ConnectFragment);

        assertEquals(0, DbService.get().count(UserState.class));
        assertEquals(0, DbService.get().count(Event.class));
        // The device password is removed from the settings, not just emptied.
        assertNull(ZepSettings.get().getDevicePassword());
        assertFalse(serverKnows(key));
    }

    /** Asks the stand-in directly whether a device key is connected. */
    private boolean serverKnows(String key) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address() + "/sync/app.php").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // A minimal sync request that carries only the key and an empty header.
            out.write(("<clockSync appKey=\"" + key + "\"><header/></clockSync>").getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The \A delimiter reads the whole response as one token; the key counts as known
            // unless the answer contains code 2000.
            return !in.useDelimiter("\\A").next().contains("<code>2000</code>");
        }
    }
}
