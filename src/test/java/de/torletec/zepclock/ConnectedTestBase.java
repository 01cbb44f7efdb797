package de.torletec.zepclock;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import de.torletec.zepclock.db.model.UserState;
import de.torletec.zepclock.service.BoService;
import de.torletec.zepclock.view.MainActivity;
import de.torletec.zepclock.view.userlist.UserStateListFragment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;

import syncserver.SyncServer;

/** Starts the sync server stand-in and the app; connect() connects by typing, as a person would. */
public abstract class ConnectedTestBase {

    protected SyncServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startServerAndApp() throws Exception {
        server = AppTestSupport.startServer();
        // the scheduler's first synchronisation would race with the test; tests that need it set it again
        ZepClock.get().setNextSynchMillis(0);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        AppTestSupport.waitFor(() -> true);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Replaces the stand-in by one whose demo data has text replaced by replacement. */
    protected void useServer(String text, String replacement) throws Exception {
        server.stop();
        server = AppTestSupport.startServer(text, replacement);
    }

    protected String address() {
        return "http://127.0.0.1:" + server.getPort() + "/demo";
    }

    /** An address on a port that was free a moment ago, so nobody answers there. */
    protected String addressNobodyAnswers() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/demo";
        }
    }

    protected void typeAndConnect(String address, String code) {
        ((EditText) activity.findViewById(R.id.edtZepName)).setText(address);
        ((EditText) activity.findViewById(R.id.edtPinCode)).setText(code);
        activity.findViewById(R.id.btnConnect).performClick();
    }

    protected void connect() throws Exception {
        typeAndConnect(address(), "DEMO-4711");
        AppTestSupport.waitFor(() -> ZepSettings.get().isConnected());
        idle();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected UserStateListFragment userList() {
        return (UserStateListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.sample_content_fragment);
    }

    protected ListView listView() {
        return activity.findViewById(android.R.id.list);
    }

    protected UserState user(String userid) {
        return BoService.get().getUserStateByUserid(userid);
    }
}
