package de.torletec.zepclock;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import de.torletec.zepclock.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric, as the manifest declares it, prints the texts on the
 * screen and writes target/screen.png. Not part of the test suite; see the README. With
 * -Dzep.address=... -Dzep.code=... it types both into the connect screen and connects first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppTestSupport.installProviders();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        String address = System.getProperty("zep.address");
        if (address != null) {
            ((EditText) activity.findViewById(R.id.edtZepName)).setText(address);
            ((EditText) activity.findViewById(R.id.edtPinCode)).setText(System.getProperty("zep.code"));
            activity.findViewById(R.id.btnConnect).performClick();
            AppTestSupport.waitFor(() -> ZepSettings.get().isConnected() || ShadowToast.getLatestToast() != null);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        }
        System.out.println("Title: " + activity.getTitle());
        for (String text : AppTestSupport.visibleTexts(activity)) {
            System.out.println(text);
        }
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }
}
