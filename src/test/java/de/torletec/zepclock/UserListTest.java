/*
 * Exercises the user list of a connected clock: rows built from user states, clocking in and out
 * through the activity and code dialogs, the long-press menu, and the search filter. Users are
 * addressed by user id, and position scans the adapter for that id on every call, so the helpers
 * keep working when filtering moves rows. Dialogs and the popup are looked up after each action,
 * and actions idle the main looper first so those lookups see the new state. A sync is started by
 * pull-to-refresh and counts as finished once the local event table is empty.
 */
package de.torletec.zepclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import de.torletec.zepbase.service.DbService;
import de.torletec.zepclock.db.model.Event;
import de.torletec.zepclock.db.model.UserState;
import de.torletec.zepclock.util.Formatter;
import de.torletec.zepclock.view.userlist.UserStateItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserListTest extends ConnectedTestBase {

    /**
     * Linear scan over the adapter. A missing id throws an AssertionError naming it, so a failing
     * test points at the user and not at an index.
     */
    private int position(String userid) {
        ListAdapter adapter = listView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((UserState) adapter.getItem(i)).getUserid().equals(userid)) {
                return i;
            }
        }
        throw new AssertionError(userid + " not in list");
    }

    private UserStateItemView row(String userid) {
        int pos = position(userid);
        // Passing null as convertView makes the adapter build a new row view rather than return
        // the one on screen, which is enough for reading texts.
        return (UserStateItemView) listView().getAdapter().getView(pos, null, listView());
    }

    private void tap(String userid) {
        int pos = position(userid);
        // The row's position is passed both as position and as id.
        listView().performItemClick(row(userid), pos, pos);
        idle();
    }

    private Dialog dialog(String tag) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Null when the fragment is absent or no longer added, so a dismissed dialog counts as
        // closed.
        return fragment == null || !fragment.isAdded() ? null : fragment.getDialog();
    }

    private void pickActivity(String taetigkeit) {
        ListView list = dialog("taetigkeitDialog").findViewById(R.id.idList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches items by equals against the activity name; the click passes a null view.
            if (taetigkeit.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError(taetigkeit + " not offered");
    }

    private void typeCode(String tag, String code) {
        AppTestSupport.typeDigits(dialog(tag).getWindow().getDecorView(), code);
        // Advances 600 ms of looper time so work posted with a delay after the last digit has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private void syncAndWait() throws Exception {
        userList().onPullToRefresh();
        // An empty event table means the server has taken every booking; idling then lets the list
        // show the answer.
        AppTestSupport.waitFor(() -> DbService.get().count(Event.class) == 0);
        idle();
    }

    /** Long-presses the user's row and returns the titles of the popup's visible items. */
    private ListView longPress(String userid) {
        int pos = position(userid);
        View row = row(userid);
        // Calls the long-click listener directly and then reads the latest popup the app opened.
        listView().getOnItemLongClickListener().onItemLongClick(listView(), row, pos, pos);
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return findList(popup.getContentView());
    }

    /**
     * Depth-first search that returns the first ListView it finds, or null if there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> titles(ListView menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // The popup's items are MenuItems, and their titles are what the menu shows.
            titles.add(String.valueOf(((android.view.MenuItem) menu.getAdapter().getItem(i)).getTitle()));
        }
        return titles;
    }

    private void choose(ListView menu, String title) {
        int i = titles(menu).indexOf(title);
        // A missing title fails with its name instead of clicking index -1.
        assertTrue(title + " not in menu", i >= 0);
        menu.performItemClick(null, i, i);
        idle();
    }

    @Test
    public void listShowsUsersHoursAndPresentCount() throws Exception {
        connect();
        tap("bkrause");
        pickActivity("Büro");
        syncAndWait();

        UserStateItemView bernd = row("bkrause");
        assertEquals("Bernd Krause", ((TextView) bernd.findViewById(R.id.txtName)).getText().toString());
        assertTrue(((TextView) bernd.findViewById(R.id.txtSince)).getText().toString().matches("\\d\\d:\\d\\d"));
        assertEquals(View.VISIBLE, bernd.findViewById(R.id.txtDauer).getVisibility());
        assertEquals("Büro", ((TextView) bernd.findViewById(R.id.txtBemerkung)).getText().toString());
        assertEquals(View.VISIBLE, bernd.findViewById(R.id.tagInfo).getVisibility());
        // The overtime balance is the one the server sent for this user.
        assertEquals("-00:45", ((TextView) bernd.findViewById(R.id.txtUeberstundenSaldo)).getText().toString());

        UserStateItemView anna = row("aberg");
        assertEquals("Anna Berg", ((TextView) anna.findViewById(R.id.txtName)).getText().toString());
        // An absent user has no day-info row, and the time text starts with "abwesend".
        assertEquals(View.GONE, anna.findViewById(R.id.tagInfo).getVisibility());
        assertTrue(((TextView) anna.findViewById(R.id.txtSince)).getText().toString().startsWith("abwesend"));

        // The header shows today's short date and weekday.
        assertEquals(Formatter.formatDatumShort(new Date()), ((TextView) activity.findViewById(R.id.txtDatum)).getText().toString());
        assertEquals(Formatter.getWeekdayName(new Date()), ((TextView) activity.findViewById(R.id.txtWochentag)).getText().toString());
    }

    @Test
    public void tapWithActivityAndPinClocksInAndServerConfirms() throws Exception {
        connect();
        tap("aberg");
        pickActivity("Homeoffice");
        // Typing the right code completes the clock-in.
        typeCode("codeDialog", "1234");

        // The user is present locally before any sync and is still present once the server
        // confirms.
        assertTrue(user("aberg").isAnwesend());
        syncAndWait();
        UserState anna = user("aberg");
        assertTrue(anna.isAnwesend());
        assertEquals("Homeoffice", anna.getBemerkung());

        // A second tap clocks out and asks only for the code; after the sync the activity remark
        // is gone.
        tap("aberg");
        typeCode("codeDialog", "1234");
        syncAndWait();
        assertTrue(user("aberg").isAbwesend());
        assertNull(user("aberg").getBemerkung());
    }

    @Test
    public void wrongPinChangesNothingAndAdminModeSkipsPin() throws Exception {
        connect();
        tap("aberg");
        pickActivity("Büro");
        // A wrong code records no booking and changes no state; the dialog is cancelled to clear
        // it.
        typeCode("codeDialog", "9999");
        assertTrue(user("aberg").isAbwesend());
        assertEquals(0, DbService.get().count(Event.class));
        dialog("codeDialog").findViewById(R.id.btnCancel).performClick();
        idle();

        // In admin mode, picking an activity clocks in at once, with no code dialog.
        ZepSettings.get().setAdminMode(true);
        tap("cvogel");
        pickActivity("Büro");
        assertNull(dialog("codeDialog"));
        assertTrue(user("cvogel").isAnwesend());
    }

    @Test
    public void inactiveDeviceOrMissingLocationPermissionOnlyShowsToast() throws Exception {
        connect();
        // An inactive device only shows a toast on tap.
        ZepSettings.get().setDeviceActive(false);
        tap("bkrause");
        assertEquals(activity.getString(R.string.msgDeviceInactive), ShadowToast.getTextOfLatestToast());

        ZepSettings.get().setDeviceActive(true);
        // With tracking on but no location permission, the tap shows a toast and nothing else: no
        // dialog, no booking.
        ZepSettings.get().setTrack(true);
        tap("bkrause");
        assertEquals(activity.getString(R.string.msgMissingLocationPermission), ShadowToast.getTextOfLatestToast());
        assertNull(dialog("taetigkeitDialog"));
        assertTrue(user("bkrause").isAbwesend());
        assertEquals(0, DbService.get().count(Event.class));
    }

    @Test
    public void changeActivityOfPresentUser() throws Exception {
        connect();
        tap("bkrause");
        pickActivity("Büro");
        syncAndWait();

        // Changing the activity goes through the long-press menu and the same activity dialog.
        choose(longPress("bkrause"), activity.getString(R.string.action_change_activity));
        pickActivity("Außendienst");
        // The change is booked and synced, and the user stays present with the new remark.
        AppTestSupport.waitFor(() -> DbService.get().count(Event.class) == 0);
        idle();
        assertTrue(user("bkrause").isAnwesend());
        assertEquals("Außendienst", user("bkrause").getBemerkung());
    }

    @Test
    public void changePinTwiceConfirmedReachesServer() throws Exception {
        connect();
        choose(longPress("aberg"), activity.getString(R.string.action_change_pin));
        // Three dialogs in order: the current code, the new code, and the new code again.
        typeCode("confirmCodeDialog", "1234");
        typeCode("enterNewCodeDialog", "5678");
        typeCode("confirmNewCodeDialog", "5678");

        // The single stored booking is a code change carrying the new code as its data.
        Event event = DbService.get().getAll(Event.class).get(0);
        assertEquals(Constants.EVENT_TYPE_CHANGE_PIN, event.getEventType());
        assertEquals("5678", event.getData());
        syncAndWait();
        // After the sync, the user holds the new code.
        assertEquals("5678", user("aberg").getCode());
    }

    @Test
    public void adminChangesPinWithoutOldOne() throws Exception {
        connect();
        ZepSettings.get().setAdminMode(true);
        // In admin mode the old code is not asked for.
        choose(longPress("bkrause"), activity.getString(R.string.action_change_pin));
        typeCode("enterNewCodeDialog", "4321");
        typeCode("confirmNewCodeDialog", "4321");

        assertEquals(Constants.EVENT_TYPE_CHANGE_PIN_BY_ADMIN, DbService.get().getAll(Event.class).get(0).getEventType());
        // The user's code is already changed locally before any sync.
        assertEquals("4321", user("bkrause").getCode());
    }

    @Test
    public void contactItemsOnlyInAdminModeAndOnlyWithValue() throws Exception {
        connect();
        // Outside admin mode, the long-press menu offers no phone number.
        assertFalse(titles(longPress("aberg")).contains("+49 170 1234561"));

        ZepSettings.get().setAdminMode(true);
        List<String> dieter = titles(longPress("dweber"));
        assertTrue(dieter.contains("+49 30 1234570"));
        // In admin mode, a user with only a phone number set gets exactly two items, so items
        // without a value are left out.
        assertEquals(2, dieter.size());

        ListView menu = longPress("aberg");
        choose(menu, "+49 170 1234561");
        Intent call = shadowOf(activity).getNextStartedActivity();
        // The call intent's data is "tel:" followed by the number exactly as stored, spaces
        // included.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+49 170 1234561", call.getData().toString());

        choose(longPress("aberg"), "anna.berg@example.com");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Mail goes through a chooser that wraps the send intent, with the address as the first
        // EXTRA_EMAIL entry.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("anna.berg@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void searchFiltersByNameOrInitials() throws Exception {
        connect();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();

        // A query set without submitting filters the list at once: three matches, then one, and an
        // empty query restores all four users.
        search.setQuery("ber", false);
        assertEquals(3, listView().getAdapter().getCount());
        search.setQuery("cv", false);
        assertEquals(1, listView().getAdapter().getCount());
        search.setQuery("", false);
        assertEquals(4, listView().getAdapter().getCount());
    }
}
