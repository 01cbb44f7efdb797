/*
 * Tests receivers, intent services, database setup and two views on their own, each on a fresh
 * Robolectric application and without the sync server. A boot broadcast must post a notification
 * that opens MainActivity, and the geofence and location services must accept their intents. The
 * database must create its tables and upgrade old userstates tables, and a tool run in a child JVM
 * must write the ORMLite config. The numeric keypad and the archive user list are driven by
 * clicks.
 */
package de.torletec.zepclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.gms.location.Geofence;

import de.torletec.zepbase.db.DaoManager;
import de.torletec.zepbase.service.DbService;
import de.torletec.zepclock.db.model.Event;
import de.torletec.zepclock.db.model.UserState;
import de.torletec.zepclock.service.BoService;
import de.torletec.zepclock.service.geofence.GeofenceTransitionsIntentService;
import de.torletec.zepclock.view.MainActivity;
import de.torletec.zepclock.view.archiv.FixedRecyclerView;
import de.torletec.zepclock.view.archiv.UserAdapter;
import de.torletec.zepclock.view.dialogs.ConfirmWithCodeDialogEx;
import de.torletec.zepclock.view.util.MyLocationHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HandlersAndViewsTest {

    /**
     * The Robolectric application for the current test, used as the context for broadcasts,
     * services and the database.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bootCompletedPostsNotificationOpeningMainActivity() {
        // The broadcast goes through the application, so receivers declared in the manifest are
        // resolved and run once the main looper is idled.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by tag and id, so the receiver must post it with exactly
        // this pair.
        Notification notification = shadowOf(manager).getNotification("ZepClock", 1);
        assertEquals("ZepClock", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Registered geofences", notification.extras.getString(Notification.EXTRA_TEXT));
        // The content intent must target MainActivity, which is checked through the intent saved
        // in the PendingIntent's shadow.
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void geofenceServiceHandlesErrorEnterAndExit() throws Exception {
        ShadowLog.clear();
        // An intent carrying only a geofencing error code; the service's first log line under its
        // tag must contain that code.
        Intent error = new Intent().putExtra("gms_error_code", 1000);
        Robolectric.buildIntentService(GeofenceTransitionsIntentService.class, error).create().handleIntent();
        assertTrue(ShadowLog.getLogsForTag("GeofenceTransitionsIntentService").get(0).msg.contains("error: 1000"));

        // Geofencing intents carry their geofences as marshalled parcels, so the built geofence is
        // written to a parcel and its bytes are put under the geofence list extra.
        Geofence office = new Geofence.Builder().setRequestId("office").setCircularRegion(52.52, 13.405, 100)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build();
        Parcel parcel = Parcel.obtain();
        ((Parcelable) office).writeToParcel(parcel, 0);
        ArrayList<byte[]> geofences = new ArrayList<>();
        geofences.add(parcel.marshall());
        Intent enter = new Intent()
                .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra("com.google.android.location.intent.extra.geofence_list", geofences);
        List<Throwable> failures = new ArrayList<>();
        GeofenceTransitionsIntentService service = Robolectric.buildIntentService(GeofenceTransitionsIntentService.class, enter).create().get();
        // onHandleIntent is protected, so it is called through reflection, which lets the test
        // choose the thread it runs on.
        Method onHandleIntent = GeofenceTransitionsIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        // on the service's worker thread, as IntentService runs it: blockingConnect may not run on the main thread
        Thread worker = new Thread(() -> {
            try {
                onHandleIntent.invoke(service, enter);
            } catch (Throwable t) {
                failures.add(t);
            }
        });
        worker.start();
        // The join waits at most ten seconds; any exception from the worker is collected, and
        // comparing the list with an empty one prints it on failure.
        worker.join(10000);
        assertEquals(new ArrayList<Throwable>(), failures);

        Intent exit = new Intent().putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_EXIT)
                .putExtra("com.google.android.location.intent.extra.geofence_list", geofences);
        Robolectric.buildIntentService(GeofenceTransitionsIntentService.class, exit).create().handleIntent();
        // Neither transition adds a log line under this tag; the single entry is the error from
        // the first intent.
        assertEquals(1, ShadowLog.getLogsForTag("GeofenceTransitionsIntentService").size());
    }

    @Test
    public void myLocationHandlerTakesTheLocationIntent() {
        ShadowLog.clear();
        Intent intent = new Intent().putExtra("com.google.android.location.LOCATION", new Location("fused"));
        Robolectric.buildIntentService(MyLocationHandler.class, intent).create().handleIntent();
        // One line under the tag Hallo shows that the handler received the location.
        assertEquals(1, ShadowLog.getLogsForTag("Hallo").size());
    }

    /**
     * Lists every table name recorded in sqlite_master, including internal tables, which is why
     * callers test with contains.
     */
    private static List<String> tables(SQLiteDatabase db) {
        List<String> names = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names;
    }

    @Test
    public void firstStartCreatesTheModelTables() {
        // getWritableDatabase opens the database and runs the helper's creation on first use, so
        // the tables exist afterwards.
        List<String> tables = tables(DaoManager.get().getHelper().getWritableDatabase());
        assertTrue(tables.contains("events"));
        assertTrue(tables.contains("userstates"));
        assertTrue(tables.contains("comments"));
    }

    @Test
    public void upgradeFromVersionsOneAndTwoKeepsUsers() {
        // Userstates columns for the old schema versions; version 2 also gets an image BLOB
        // column.
        String columns = "id INTEGER PRIMARY KEY AUTOINCREMENT, created VARCHAR NOT NULL, deleted VARCHAR, modified VARCHAR, "
                + "synched VARCHAR, userid VARCHAR(60) NOT NULL, vorname VARCHAR, name VARCHAR, status VARCHAR NOT NULL, "
                + "statusSince VARCHAR, code VARCHAR, message VARCHAR, errorCode INTEGER, errorMessage VARCHAR, zepName VARCHAR, "
                + "zepKurz VARCHAR, phone VARCHAR, mobile VARCHAR, email VARCHAR, bemerkung VARCHAR, token VARCHAR, "
                + "entgeltzeitTag INTEGER, regelarbeitszeitTag INTEGER, entgeltzeitMonat INTEGER, obergrenzeMonat INTEGER, "
                + "offlineDauerHeute INTEGER, offlineDauer INTEGER, offlineDauerHeuteDatum VARCHAR, lastSynchronized VARCHAR";
        for (int version = 1; version <= 2; version++) {
            // The current helper is closed and the file deleted, so the old schema is written from
            // scratch under the same database name.
            DaoManager.get().getHelper().close();
            app.deleteDatabase("zepclock");
            SQLiteDatabase old = app.openOrCreateDatabase("zepclock", Context.MODE_PRIVATE, null);
            old.execSQL("CREATE TABLE userstates (" + columns + (version == 2 ? ", image BLOB" : "") + ")");
            old.execSQL("INSERT INTO userstates (created, userid, vorname, name, status, entgeltzeitTag) "
                    + "VALUES ('2020-01-01 08:00:00.000000', 'aberg', 'Anna', 'Berg', 'ANWESEND', 120)");
            // setVersion writes SQLite's user_version, which the open helper compares with its own
            // version to decide whether to run onUpgrade.
            old.setVersion(version);
            old.close();

            // A new helper sees the old version number on its first open and runs its upgrade
            // path.
            DaoManager.get().setDatabaseHelper(new de.torletec.zepclock.db.ZepClockDatabaseHelper(app));
            UserState anna = BoService.get().getUserStateByUserid("aberg");
            assertEquals("Anna", anna.getVorname());
            assertEquals(120, anna.getEntgeltzeitTag());
            assertTrue(anna.isAnwesend());
            // Columns the old table lacked come back empty: getUeberstundenSaldo returns null and
            // hasImage returns false.
            assertNull(anna.getUeberstundenSaldo());
            assertFalse(anna.hasImage());
        }
    }

    @Test
    public void configToolWritesOrmliteConfigIntoResRaw() throws Exception {
        File project = Files.createTempDirectory("tool").toFile();
        File raw = new File(project, "res/raw");
        assertTrue(raw.mkdirs());
        // Runs the tool in a separate JVM with the test classpath, and with the temporary project
        // as working directory so that it writes into that project's res/raw.
        Process tool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "tools.ZepClockDatabaseConfigUtil")
                .directory(project).redirectErrorStream(true).start();
        tool.getInputStream().close();
        // Exit code 0 must come before the written file is read.
        assertEquals(0, tool.waitFor());
        String config = new String(Files.readAllBytes(new File(raw, "ormlite_config.txt").toPath()), "UTF-8");
        assertTrue(config.contains("tableName=events"));
        assertTrue(config.contains("tableName=userstates"));
        assertTrue(config.contains("tableName=comments"));
    }

    @Test
    public void numericKeypadKeepsPlacesSignAndHandsOnTheNumber() {
        MainActivity host = Robolectric.setupActivity(MainActivity.class);
        List<String> numbers = new ArrayList<>();
        ConfirmWithCodeDialogEx keypad = new ConfirmWithCodeDialogEx().setup("Betrag", "12.5", 3, 2, true)
                .setOnNumberSetListener(numbers::add);
        keypad.show(host.getSupportFragmentManager(), "keypad");
        shadowOf(Looper.getMainLooper()).idle();
        View view = keypad.getView();
        TextView number = view.findViewById(R.id.txtNumber);

        // With two decimal places, typing 3 and 4 after 12.5 adds only the 3, which gives 12.53.
        AppTestSupport.typeDigits(view, "34");
        assertEquals("12.53", number.getText().toString());
        // Sign, then backspace: -12.53 loses its last digit and becomes -12.5.
        view.findViewById(R.id.buttonSign).performClick();
        view.findViewById(R.id.btnBackspace).performClick();
        assertEquals("-12.5", number.getText().toString());
        // Fertig passes the shown number to the listener, which collects it as a string.
        view.findViewById(R.id.btnFertig).performClick();
        assertEquals("[-12.5]", numbers.toString());

        ConfirmWithCodeDialogEx whole = new ConfirmWithCodeDialogEx().setup("Anzahl", "", 2, 0, false);
        whole.show(host.getSupportFragmentManager(), "whole");
        shadowOf(Looper.getMainLooper()).idle();
        View keys = whole.getView();
        // Typing 0, 1, dot, 2, 3 on a keypad with two whole places and no decimals yields 12: the
        // leading 0 and the dot are dropped, and the 3 exceeds the places.
        for (int id : new int[] {R.id.button0, R.id.button1, R.id.buttonDot, R.id.button2, R.id.button3}) {
            keys.findViewById(id).performClick();
        }
        assertEquals("12", whole.getNumber());
        // When no sign is allowed, the sign key is hidden but keeps its space, since it is
        // INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, keys.findViewById(R.id.buttonSign).getVisibility());

        // Start values are kept as given, including a zero before the point and a minus sign.
        assertEquals("0.05", new ConfirmWithCodeDialogEx().setup("Betrag", "0.05", 3, 2, true).getNumber());
        assertEquals("-0.5", new ConfirmWithCodeDialogEx().setup("Betrag", "-0.5", 3, 2, true).getNumber());
    }

    @Test
    public void archiveUserRowTogglesPresenceOnTap() throws Exception {
        MainActivity host = Robolectric.setupActivity(MainActivity.class);
        UserState bernd = new UserState("bkrause", "Bernd", "Krause");
        UserState anna = new UserState("aberg", "Anna", "Berg");
        // Anna gets a code and Bernd has none, so tapping each of them takes a different path.
        anna.setCode("1234");
        DbService.get().saveOrUpdate(anna);
        DbService.get().saveOrUpdate(bernd);
        // The clicks below assume this order, with Anna at position 0 and Bernd at position 1.
        List<UserState> users = BoService.get().getAllUserStates();

        FixedRecyclerView list = new FixedRecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(new UserAdapter(host, host.getSupportFragmentManager(), users));
        host.setContentView(list);
        // The list is measured and laid out by hand at 480 by 800, so the view holders for both
        // rows exist before they are looked up.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        // Bernd has no code, so a single tap makes him present at once.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(BoService.get().getUserStateByUserid("bkrause").isAnwesend());

        // Anna's tap opens the dialog tagged codeDialog; typing her four digits confirms it, and
        // idling for 400 ms lets delayed posts run.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment code = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("codeDialog");
        AppTestSupport.typeDigits(code.getDialog().getWindow().getDecorView(), "1234");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(BoService.get().getUserStateByUserid("aberg").isAnwesend());
        // Two events result, one for each toggle.
        assertEquals(2, DbService.get().getAll(Event.class).size());
    }
}
