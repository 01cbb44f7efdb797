/*
 * Robolectric tests of the user rules, run through the app's singletons (DbService, ZepSettings,
 * EventService) and real views. The tests cover clock events clamped into the configured time
 * window, and how clocking out adds minutes present to the user's offline totals. They also cover
 * name formats, which item-view parts each DisplayConfig and status show, the code dialog's keypad
 * and modes, and two helper edge cases. anna() stores the sample user, and onlyEvent() reads back
 * the single Event a toggle should have stored. Settings changed in a test stay set on the
 * ZepSettings singleton for its later steps.
 */
package de.torletec.zepclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import de.torletec.zepbase.service.DbService;
import de.torletec.zepbase.util.DateHelper;
import de.torletec.zepbase.util.TimeHelper;
import de.torletec.zepclock.db.model.Event;
import de.torletec.zepclock.db.model.UserState;
import de.torletec.zepclock.service.EventService;
import de.torletec.zepclock.util.DisplayConfig;
import de.torletec.zepclock.util.UserStateNameFormatter;
import de.torletec.zepclock.view.MainActivity;
import de.torletec.zepclock.view.dialogs.ConfirmCodeDialog;
import de.torletec.zepclock.view.userlist.UserStateItemView;
import de.torletec.zepclock.view.util.UIHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserRulesTest {

    /**
     * Builds the sample user with ZEP name and short code set, saves it through DbService, and
     * returns the instance the tests go on to toggle and change.
     */
    private static UserState anna() {
        UserState user = new UserState("aberg", "Anna", "Berg");
        user.setZepName("Berg, Anna (Vertrieb)");
        user.setZepKurz("ABE");
        DbService.get().saveOrUpdate(user);
        return user;
    }

    /**
     * Fails the test unless exactly one Event is stored, so each check must follow a single
     * toggle.
     */
    private static Event onlyEvent() {
        List<Event> events = DbService.get().getAll(Event.class);
        assertEquals(1, events.size());
        return events.get(0);
    }

    @Test
    public void clockEventsAreClampedIntoTheDevicesTimeWindow() {
        UserState user = anna();
        // A minimum time of 23:59 lies at or after any current time of day, so the event fired now
        // must be moved up to 23*60+59 = 1439 minutes.
        ZepSettings.get().setMinTimeHHMM("23:59");
        EventService.get().toggleAnwesenheit(user);
        assertEquals(23 * 60 + 59, TimeHelper.minutesOfDayFromDate(onlyEvent().getFired()));

        // Removes the first event so that onlyEvent() again finds exactly one after the next
        // toggle.
        DbService.get().deleteObject(onlyEvent());
        ZepSettings.get().setMinTimeHHMM("00:00");
        // With both limits at 00:00 the window is the single minute 0, so the event lands at
        // minute 0 whatever the clock says.
        ZepSettings.get().setMaxTimeHHMM("00:00");
        EventService.get().toggleAnwesenheit(user);
        assertEquals(0, TimeHelper.minutesOfDayFromDate(onlyEvent().getFired()));
        // The second toggle still changes the status back to absent even though its time was
        // clamped.
        assertTrue(user.isAbwesend());
    }

    @Test
    public void clockingOutAddsTheMinutesPresentToTheOfflineTimes() {
        UserState user = anna();
        EventService.get().toggleAnwesenheit(user);
        int sinceMidnight = TimeHelper.getMinutesSinceMidnight();
        // Puts the start of presence at half the minutes since midnight, for example 300 minutes
        // ago at 10:00, so the whole span falls on today.
        Date sinceToday = new Date(System.currentTimeMillis() - sinceMidnight / 2 * 60000L);
        user.setStatusSince(sinceToday);
        user.getOfflineDauerHeute(); // as the list row does when it shows the user
        EventService.get().toggleAnwesenheit(user);
        // Clocking out adds the 300 minutes to both the overall and today's offline time and
        // clears the start time.
        assertEquals(sinceMidnight / 2, user.getOfflineDauer());
        assertEquals(sinceMidnight / 2, user.getOfflineDauerHeute());
        assertNull(user.getStatusSince());

        UserState bernd = new UserState("bkrause", "Bernd", "Krause");
        bernd.setStatus(UserState.Status.ANWESEND);
        // Bernd is present since exactly 24 hours ago and is not saved, so the span starts
        // yesterday.
        bernd.setStatusSince(new Date(System.currentTimeMillis() - 24 * 60 * 60000L));
        EventService.get().toggleAnwesenheit(bernd);
        // All 1440 minutes go into the overall total, but today's total only gets the part since
        // midnight.
        assertEquals(24 * 60, bernd.getOfflineDauer());
        assertEquals(TimeHelper.getMinutesSinceMidnight(), bernd.getOfflineDauerHeute());
    }

    @Test
    public void nameFormatsGiveDisplayNameAndInitials() {
        UserState user = new UserState("aberg", "Anna", "Berg");
        user.setZepName("Berg, Anna (Vertrieb)");
        user.setZepKurz("ABE");
        // The row index is the format code, for example format 2 gives "Berg, Anna" with initials
        // "BA" and format 5 uses the login "aberg". None of the formats use the ZEP short code
        // "ABE" as initials.
        String[][] expected = {
                {"Berg, Anna (Vertrieb)", "AB"}, {"Anna Berg", "AB"}, {"Berg, Anna", "BA"},
                {"Anna", "A"}, {"Berg", "B"}, {"aberg", "AB"}};
        for (int format = 0; format < expected.length; format++) {
            UserStateNameFormatter formatter = new UserStateNameFormatter(format);
            assertEquals(expected[format][0], formatter.getDisplayName(user));
            assertEquals(expected[format][1], formatter.getInitials(user));
        }
        // With no first name, formats 2 and 1 give the last name alone, without a dangling comma
        // or space.
        UserState noFirstName = new UserState("x", null, "Berg");
        assertEquals("Berg", new UserStateNameFormatter(2).getDisplayName(noFirstName));
        assertEquals("Berg", new UserStateNameFormatter(1).getDisplayName(noFirstName));
    }

    @Test
    public void itemViewShowsOnlyWhatDisplayConfigAndStateAllow() {
        UserState user = anna();
        user.setStatus(UserState.Status.ANWESEND);
        user.setBemerkung("Büro");
        // 480 minutes show as " / 8:00" after the day's time.
        user.setRegelarbeitszeitTag(480);
        user.setEntgeltzeitMonat(6000);
        // The monthly paid time of 6000 is above the limit of 5000, which the view marks by
        // colouring the value red.
        user.setObergrenzeMonat(5000);
        // A negative balance of 30 minutes shows with its sign as "-00:30".
        user.setUeberstundenSaldo(-30);
        user.setLastSynchronized(new Date());
        user.setErrorMessage("PIN gesperrt");
        UserStateItemView view = new UserStateItemView(RuntimeEnvironment.getApplication());

        ZepSettings.get().setDisplayConfig(DisplayConfig.SHOW_ALL);
        view.setUser(user);
        assertEquals(View.VISIBLE, view.findViewById(R.id.txtBemerkung).getVisibility());
        assertEquals("Tag", text(view, R.id.txtTag));
        assertEquals(" / 8:00", text(view, R.id.regelarbeitszeitTag));
        assertEquals(android.graphics.Color.RED, ((TextView) view.findViewById(R.id.entgeltzeitMonat)).getCurrentTextColor());
        assertEquals("-00:30", text(view, R.id.txtUeberstundenSaldo));
        assertEquals("PIN gesperrt", text(view, R.id.txtErrorMessage));

        // With only the start time and duration flags set, the remark, the day block and the
        // balance block are hidden while the duration stays visible.
        ZepSettings.get().setDisplayConfig(DisplayConfig.SHOW_STARTZEIT | DisplayConfig.SHOW_DAUER);
        view.setUser(user);
        assertEquals(View.GONE, view.findViewById(R.id.txtBemerkung).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.tagInfo).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.saldoInfo).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.txtDauer).getVisibility());

        // Once absent, the since-text switches to "abwesend seit" and the month block is hidden.
        user.setStatus(UserState.Status.ABWESEND);
        view.setUser(user);
        assertTrue(text(view, R.id.txtSince).startsWith("abwesend seit"));
        assertEquals(View.GONE, view.findViewById(R.id.monatInfo).getVisibility());
        // isSet with a combined mask needs every bit, so one missing flag gives false.
        assertFalse(new DisplayConfig(DisplayConfig.SHOW_DAUER).isSet(DisplayConfig.SHOW_DAUER | DisplayConfig.SHOW_BEMERKUNG));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Shows a code dialog whose results go into results and returns its root view. */
    private static View showCodeDialog(MainActivity activity, String validCode, ConfirmCodeDialog.Mode mode, List<String> results) {
        ConfirmCodeDialog dialog = new ConfirmCodeDialog();
        dialog.setValidCode(validCode);
        dialog.setMode(mode);
        dialog.setOnCodeEnteredListener((valid, code) -> results.add(valid + ":" + code));
        dialog.show(activity.getSupportFragmentManager(), "codeDialog");
        // dialog.show() only commits a fragment transaction, so the main looper must run before
        // getDialog() returns the shown dialog.
        shadowOf(Looper.getMainLooper()).idle();
        // The root view holds both the code display and the keypad, so typeDigits and the button
        // lookups work on the returned view.
        return dialog.getDialog().findViewById(R.id.txtCode).getRootView();
    }

    @Test
    public void codeDialogBackspaceCancelAndNewCodeMode() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        List<String> results = new ArrayList<>();
        View view = showCodeDialog(activity, "1234", ConfirmCodeDialog.Mode.CONFIRMATION, results);

        AppTestSupport.typeDigits(view, "17");
        // Each typed digit shows as "*" and each still-open place of the four as "-".
        assertEquals("**--", text(view, R.id.txtCode));
        view.findViewById(R.id.btnBackspace).performClick();
        assertEquals("*---", text(view, R.id.txtCode));
        view.findViewById(R.id.btnCancel).performClick();
        // Cancel reports invalid with a null code.
        assertEquals("[false:null]", results.toString());

        results.clear();
        View keys = showCodeDialog(activity, "0000", ConfirmCodeDialog.Mode.QUERY_NEW, results);
        // Five digits go in, but only the first four are taken. In QUERY_NEW mode the new code
        // "9876" is reported as valid although it differs from "0000".
        AppTestSupport.typeDigits(keys, "98765");
        // Moves the looper clock forward so that any delayed callback has run before the result is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("[true:9876]", results.toString());

        results.clear();
        View wrongKeys = showCodeDialog(activity, "1234", ConfirmCodeDialog.Mode.CONFIRMATION, results);
        AppTestSupport.typeDigits(wrongKeys, "9999");
        wrongKeys.findViewById(R.id.btnCancel).performClick();
        // Cancelling right after a wrong code and then waiting 600 ms still leaves only the single
        // cancel result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("[false:null]", results.toString());
    }

    @Test
    public void helpersTakeNoDateAndALiteralThemeColour() {
        // With all three arguments null the range check gives false.
        assertFalse(DateHelper.isDateInRange(null, null, null));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The activity's theme gives opaque black for panelColorBackground.
        assertEquals(0xFF000000, UIHelper.resolveColorAttr(activity, android.R.attr.panelColorBackground));
    }
}
