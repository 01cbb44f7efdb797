/*
 * Drives the main screen of a connected clock under Robolectric and checks what it shows against
 * server answers, network state, admin mode and stored bookings. Each test starts from connect()
 * and reads views of the shared activity through the small helpers at the top. Helpers that change
 * state idle the main looper before returning, so the screen has caught up before anything is
 * asserted. Server answers are varied by passing useServer two fragments, and the effect is then
 * checked after connect(), or after a pull-to-refresh that syncUntil polls until a condition
 * holds.
 */
package de.torletec.zepclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import de.torletec.zepbase.service.DbService;
import de.torletec.zepclock.db.model.Event;
import de.torletec.zepclock.service.EventService;
import de.torletec.zepclock.view.MainActivity;
import de.torletec.zepclock.view.about.AboutActivity;
import de.torletec.zepclock.view.eventlist.EventListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends ConnectedTestBase {

    /**
     * Reads the current text of a TextView by id; a ClassCastException here means the id names
     * some other kind of view.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * True only for VISIBLE, so INVISIBLE and GONE both count as hidden.
     */
    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Starts a sync the way the pull gesture does, then polls the condition. The sync finishes in
     * the background, so an assertion made straight after onPullToRefresh could still see the old
     * state.
     */
    private void syncUntil(Callable<Boolean> condition) throws Exception {
        userList().onPullToRefresh();
        AppTestSupport.waitFor(condition);
    }

    private Menu menu() {
        // Invalidating and idling makes the activity prepare its options menu again, so item
        // visibility reflects the current settings and not the state at the time the menu was
        // first built.
        activity.invalidateOptionsMenu();
        idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    private void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network info for true, and no active network at all for false.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // The broadcast lets the app's connectivity receivers react, and idling runs them before
        // the caller asserts.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    private void adminLogin(String code) {
        shadowOf(activity).clickMenuItem(R.id.action_adminLogin);
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("codeDialog");
        // The digits are typed into the dialog window's own views, because the dialog is not part
        // of the activity's view tree.
        AppTestSupport.typeDigits(dialog.getDialog().getWindow().getDecorView(), code);
        // Advances the looper clock by 600 ms so that work posted with a delay after the last
        // digit has run. A refused code leaves the dialog open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void messageAndColourFollowTheServer() throws Exception {
        useServer("<customer zepColor=\"#7AB51E\">", "<customer zepColor=\"#123456\">");
        connect();
        assertTrue(shown(R.id.txtMessage));
        assertEquals("Willkommen! Bitte beim Kommen und Gehen buchen.", text(R.id.txtMessage));
        assertFalse(shown(R.id.txtInactive));
        // The fragment's "#123456" is expected as 0xFF123456, the same RGB with full alpha, on
        // both the toolbar and the timer backgrounds.
        assertEquals(0xFF123456, ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor());
        assertEquals(0xFF123456, ((ColorDrawable) activity.findViewById(R.id.idTimer).getBackground()).getColor());

        // Clearing the stored colour and then awaiting 0xFF123456 again shows that a later sync
        // writes the colour back, not only the connect step.
        ZepSettings.get().setZepColor(null);
        syncUntil(() -> ZepSettings.get().getZepColor() == 0xFF123456);
    }

    @Test
    public void inactiveDeviceLine() throws Exception {
        useServer("<active>1</active>", "<active>0</active>");
        connect();
        assertTrue(shown(R.id.txtInactive));
        // After connecting with this answer, the inactive line is shown with the
        // device-inactivated text.
        assertEquals(activity.getString(R.string.msgDeviceInactivated), text(R.id.txtInactive));
    }

    @Test
    public void offlineLineShowsSinceAndPendingEventsThenNotSynchronised() throws Exception {
        connect();
        // The network is cut before booking, so the event stays pending in the database.
        setNetwork(false);
        EventService.get().toggleAnwesenheit(user("bkrause"));
        // Calls the list callback directly so the offline line is redrawn without waiting for a
        // sync.
        activity.onUserlistUpdated(1, 3);
        assertTrue(shown(R.id.offlineInfo));
        // Expects a date as dd.MM., a time as HH:mm, and then the count of pending events; one
        // booking still gives "1 Buchungen".
        assertTrue(text(R.id.offlineInfo).matches("offline seit \\d\\d\\.\\d\\d\\. \\d\\d:\\d\\d - 1 Buchungen"));
        assertEquals(activity.getResources().getColor(R.color.red), ((TextView) activity.findViewById(R.id.offlineInfo)).getCurrentTextColor());

        // With the network back but the server stopped, three seconds of looper time let the
        // reconnect attempt fail. The line then switches to the singular not-synchronised form and
        // stays visible.
        server.stop();
        setNetwork(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(shown(R.id.offlineInfo));
        assertEquals("1 Buchung nicht synchronisiert", text(R.id.offlineInfo));
    }

    @Test
    public void offlineLineGoesOnceTheServerAnswersAgain() throws Exception {
        connect();
        // Kept so the working address can be restored later in the test.
        String synchUrl = ZepSettings.get().getSynchUrl();
        // A sync against an address that never answers fails, and that failure is what sets the
        // offline flag awaited below.
        ZepSettings.get().setSynchUrl(addressNobodyAnswers());
        EventService.get().toggleAnwesenheit(user("bkrause"));
        syncUntil(() -> ZepSettings.get().isOffline());
        activity.onUserlistUpdated(1, 3);
        // Unlike the network-loss case above, this line carries no since-time.
        assertEquals("offline - 1 Buchungen", text(R.id.offlineInfo));

        ZepSettings.get().setSynchUrl(synchUrl);
        // the events are deleted in the background, the flag is cleared once the result is back
        syncUntil(() -> DbService.get().count(Event.class) == 0 && !ZepSettings.get().isOffline());
        // Lets the screen apply the cleared flag before the line is checked.
        idle();
        assertFalse(shown(R.id.offlineInfo));
    }

    @Test
    public void serverControlSwitchesDebugView() throws Exception {
        useServer("<device code=\"DEMO-4711\">", "<device code=\"DEMO-4711\" debug=\"1\">");
        connect();
        // The debug row stays hidden right after connecting and only appears once a sync brings
        // the debug flag.
        assertFalse(shown(R.id.gpsView));
        syncUntil(() -> shown(R.id.gpsView));

        // A fresh activity is built so that its debug rows are filled from settings during setup;
        // one second of looper time lets them update.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(((TextView) again.findViewById(R.id.txtDebug1)).getText().toString().startsWith("Synch: "));
        // No booking was made, so the event count is zero; the longitude reads "---" because no
        // fix was delivered.
        assertEquals("#Events: 0 - PHP-Debug: off", ((TextView) again.findViewById(R.id.txtDebug2)).getText().toString());
        assertEquals("Lon: ---", ((TextView) again.findViewById(R.id.txtLongitude)).getText().toString());
    }

    @Test
    public void serverControlStateZeroTurnsDebugOff() throws Exception {
        useServer("<device code=\"DEMO-4711\">", "<device code=\"DEMO-4711\" debug=\"0\">");
        connect();
        // Debug is switched on locally first, so only the server's debug="0" can explain it being
        // off afterwards.
        ZepSettings.get().setDebug(true);
        syncUntil(() -> !ZepSettings.get().isDebug() && !shown(R.id.gpsView));
    }

    @Test
    public void adminLoginWithDevicePasswordAndLogoff() throws Exception {
        connect();
        // The first code is refused, so admin mode stays off.
        adminLogin("1111");
        assertFalse(ZepSettings.get().isAdminMode());
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("codeDialog")).dismiss();
        idle();

        adminLogin("2468");
        assertTrue(ZepSettings.get().isAdminMode());
        assertTrue(shown(R.id.adminView));

        // Logging off takes effect without idling, and the admin view hides at once.
        shadowOf(activity).clickMenuItem(R.id.action_adminLogoff);
        assertFalse(ZepSettings.get().isAdminMode());
        assertFalse(shown(R.id.adminView));
    }

    @Test
    public void menuItemsFollowConnectionAdminModeAndEvents() throws Exception {
        // Before connecting, About is the only item visible.
        Menu menu = menu();
        for (int id : new int[] {R.id.action_adminLogin, R.id.action_adminLogoff, R.id.action_logoff,
                R.id.action_resetEvents, R.id.action_events, R.id.action_map, R.id.action_sync}) {
            assertFalse(menu.findItem(id).isVisible());
        }
        assertTrue(menu.findItem(R.id.action_about).isVisible());

        connect();
        menu = menu();
        // Once connected, admin login is offered but user logoff is not.
        assertTrue(menu.findItem(R.id.action_adminLogin).isVisible());
        assertFalse(menu.findItem(R.id.action_logoff).isVisible());

        // Admin mode swaps admin login for admin logoff and shows logoff, while the event items
        // stay hidden until something is stored.
        ZepSettings.get().setAdminMode(true);
        menu = menu();
        assertFalse(menu.findItem(R.id.action_adminLogin).isVisible());
        assertTrue(menu.findItem(R.id.action_adminLogoff).isVisible());
        assertTrue(menu.findItem(R.id.action_logoff).isVisible());
        assertFalse(menu.findItem(R.id.action_events).isVisible());

        // One stored booking is enough to show both the event list item and the reset item.
        EventService.get().toggleAnwesenheit(user("bkrause"));
        menu = menu();
        assertTrue(menu.findItem(R.id.action_events).isVisible());
        assertTrue(menu.findItem(R.id.action_resetEvents).isVisible());
    }

    @Test
    public void eventListGroupsPendingEventsByUser() throws Exception {
        connect();
        ZepSettings.get().setAdminMode(true);
        EventService.get().toggleAnwesenheit(user("bkrause"));
        EventService.get().toggleAnwesenheit(user("aberg"));

        shadowOf(activity).clickMenuItem(R.id.action_events);
        // The menu click only records the intent, so the list activity is built from it by hand.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<EventListActivity> list = Robolectric.buildActivity(EventListActivity.class, intent).setup();
        ExpandableListView view = list.get().findViewById(R.id.eventList);

        assertEquals("Offene Buchungen", list.get().getSupportActionBar().getTitle().toString());
        // Two users with one booking each give two groups. Group 0 is the user who booked second,
        // so groups are not kept in booking order.
        assertEquals(2, view.getExpandableListAdapter().getGroupCount());
        TextView group = view.getExpandableListAdapter().getGroupView(0, false, null, view).findViewById(R.id.txtName);
        assertEquals("Anna Berg (1 Events)", group.getText().toString());
        // Child 0 of group 1 is the first user's clock-in, shown as "Kommt".
        View child = view.getExpandableListAdapter().getChildView(1, 0, true, null, view);
        assertEquals("Kommt", ((TextView) child.findViewById(R.id.txtTyp)).getText().toString());

        // Navigating up finishes the list activity.
        list.get().onSupportNavigateUp();
        assertTrue(list.get().isFinishing());
    }

    @Test
    public void resetEventsAfterConfirmation() throws Exception {
        connect();
        ZepSettings.get().setAdminMode(true);
        EventService.get().toggleAnwesenheit(user("bkrause"));

        shadowOf(activity).clickMenuItem(R.id.action_resetEvents);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, DbService.get().count(Event.class));

        shadowOf(activity).clickMenuItem(R.id.action_resetEvents);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, DbService.get().count(Event.class));
        assertFalse(shown(R.id.offlineInfo));
    }

    @Test
    public void aboutShowsVersionsAndConnectionDetails() throws Exception {
        connect();
        EventService.get().toggleAnwesenheit(user("bkrause"));

        shadowOf(activity).clickMenuItem(R.id.action_about);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // As with the event list, About is built from the intent the menu click recorded.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();

        assertEquals("2.2.1", ((TextView) about.findViewById(R.id.txtAppVersion)).getText().toString());
        assertTrue(((TextView) about.findViewById(R.id.txtAndroidVersion)).getText().toString().contains("API Level 35"));
        assertEquals(address(), ((TextView) about.findViewById(R.id.txtZepName)).getText().toString());
        // The last-sync time is shown as yyyy-MM-dd HH:mm:ss.
        assertTrue(((TextView) about.findViewById(R.id.txtLastSynch)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("1", ((TextView) about.findViewById(R.id.txtAnzahlEvents)).getText().toString());
        assertEquals("1", ((TextView) about.findViewById(R.id.txtApiLevel)).getText().toString());

        // Deletes the only booking and builds About again from the same intent; with zero events
        // the whole count row is GONE.
        DbService.get().deleteObject(DbService.get().getAll(Event.class).get(0));
        about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals(View.GONE, about.findViewById(R.id.viewAnzahlEvents).getVisibility());
    }
}
