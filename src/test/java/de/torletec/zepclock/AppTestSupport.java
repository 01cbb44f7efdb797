package de.torletec.zepclock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import syncserver.SyncServer;

/** Helpers shared by the tests and the start command. */
public class AppTestSupport {

    /** What a device does and Robolectric does not: create the content providers of the manifest. */
    @SuppressWarnings("unchecked")
    public static void installProviders() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        for (ProviderInfo p : ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider((Class<? extends ContentProvider>) Class.forName(p.name), p.authority);
        }
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            Thread.sleep(20);
        }
    }

    private static final int[] DIGITS = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
            R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};

    /** Presses the digit keys of a keypad (code dialog, numeric keypad) below root. */
    public static void typeDigits(View root, String digits) {
        for (char c : digits.toCharArray()) {
            root.findViewById(DIGITS[c - '0']).performClick();
        }
    }

    /** The sync server stand-in with its demo data, on a free port of 127.0.0.1. */
    public static SyncServer startServer() throws Exception {
        return SyncServer.start(0, new File("stubs/server/syncserver/demo.xml"));
    }

    /** The stand-in with a copy of the demo data in which text is replaced by replacement. */
    public static SyncServer startServer(String text, String replacement) throws Exception {
        File data = File.createTempFile("demo", ".xml");
        data.deleteOnExit();
        String demo = new String(Files.readAllBytes(new File("stubs/server/syncserver/demo.xml").toPath()), "UTF-8");
        Files.write(data.toPath(), demo.replace(text, replacement).getBytes("UTF-8"));
        return SyncServer.start(0, data);
    }

    /** Texts a person sees on the activity's screen, top to bottom. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText().length() > 0 || !(tv instanceof EditText) ? tv.getText() : tv.getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
